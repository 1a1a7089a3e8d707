/*
 * Tests a first start and a restart. The launcher opens gallery A with white frames and all 240
 * figus unguessed. A figu guessed in the database has a dark green frame at the next start. Native
 * graphics lets the test draw the window into a PNG.
 */
package it.belvolin.figuquiz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsGalleryAFromTheNewDatabaseAndLaterStartsKeepProgress() throws Exception {
        Activity gallery = App.start();
        assertEquals(GalleryActivity.class, gallery.getClass());
        assertEquals("Gallery A", gallery.getTitle());
        assertEquals(R.drawable.a20, App.image(gallery, R.id.imageButton20));
        // 240 is 12 galleries of 20, none guessed.
        assertEquals("240", App.value("SELECT COUNT(*) FROM CALCIATORI WHERE IND='N'"));
        int white = gallery.getColor(android.R.color.white);
        assertEquals(white, App.frame(gallery, R.id.imageButton01));

        // The screen, as the README's start command saves it
        View screen = gallery.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        App.exec("UPDATE CALCIATORI SET IND='S' WHERE NEWID='A01'");
        gallery = App.start();
        // Only the guessed A01 turns green; A02 stays white.
        assertEquals(gallery.getColor(android.R.color.holo_green_dark), App.frame(gallery, R.id.imageButton01));
        assertEquals(white, App.frame(gallery, R.id.imageButton02));
    }
}
