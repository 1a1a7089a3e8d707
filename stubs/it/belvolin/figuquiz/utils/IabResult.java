// Stand-in for the billing helper's result (see IabHelper): a response code, 0 for success, and a message.
package it.belvolin.figuquiz.utils;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * The real result prints the response's description, not its number.
     */
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
