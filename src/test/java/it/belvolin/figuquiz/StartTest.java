package it.belvolin.figuquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    static int frame(Activity gallery, int id) {
        return ((ColorDrawable) gallery.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void startShowsGalleryAFromTheNewDatabaseAndLaterStartsKeepProgress() throws Exception {
        Activity gallery = App.start();
        assertTrue(gallery instanceof GalleryActivity);
        assertEquals("Gallery A", gallery.getTitle());
        assertEquals("240", App.value("SELECT COUNT(*) FROM CALCIATORI WHERE IND='N'"));
        assertEquals(0, App.dati("PUNTI"));
        int white = gallery.getColor(android.R.color.white);
        assertEquals(white, frame(gallery, R.id.imageButton01));

        // The screen, as the README's start command saves it
        View screen = gallery.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        App.exec("UPDATE CALCIATORI SET IND='S' WHERE NEWID='A01'");
        gallery = App.start();
        assertEquals(gallery.getColor(android.R.color.holo_green_dark), frame(gallery, R.id.imageButton01));
        assertEquals(white, frame(gallery, R.id.imageButton02));
    }
}
