package it.belvolin.figuquiz;

public class Commons {
    private static Commons ourInstance = new Commons();

    public static Commons getInstance() {
        return ourInstance;
    }

    private Commons() {
    }
}
