/*
 * Tests the gallery screen's moves: previous and next over galleries A to L, the chooser dialog
 * that jumps to one, and the tap that opens a figu. It also checks that loading a gallery leaves
 * no SQLite cursor for the finalizer to find open.
 */
package it.belvolin.figuquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Gallery A as it starts, its thumbnails and frames: StartTest
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void nextAndPreviousStopAtAAndL() throws Exception {
        Activity gallery = App.start();
        App.click(gallery, R.id.prevGall);
        assertEquals("Gallery A", gallery.getTitle());
        // Twelve taps try to go past L, the last gallery, and must stop there.
        for (int i = 0; i < 12; i++) App.click(gallery, R.id.nextGall);
        assertEquals("Gallery L", gallery.getTitle());
        assertEquals(R.drawable.l01, App.image(gallery, R.id.imageButton01));
        App.click(gallery, R.id.prevGall);
        assertEquals("Gallery K", gallery.getTitle());
    }

    @Test
    public void aGalleryPickedFromTheDialogShowsAndNextGoesOnFromIt() throws Exception {
        Activity gallery = App.start();
        App.click(gallery, R.id.nextGall);
        App.click(gallery, R.id.nextGall);
        App.click(gallery, R.id.prevGall);
        App.click(gallery, R.id.butScegliGallery);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Scegli Gallery...", shadowOf(dialog).getTitle());
        // Picking scegliGall10 shows gallery J and closes the chooser.
        dialog.findViewById(R.id.scegliGall10).performClick();
        App.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Gallery J", gallery.getTitle());
        assertEquals(R.drawable.j07, App.image(gallery, R.id.imageButton07));
        // Next then counts on from the picked J, not from B, where the gallery was before.
        App.click(gallery, R.id.nextGall);
        assertEquals("Gallery K", gallery.getTitle());
    }

    @Test
    public void aGalleryLoadLeavesNoCursorOpen() throws Exception {
        // The listener runs on the thread that reports the leak, the finalizer's, so the list must
        // take writes from another thread.
        List<Object> leaks = new CopyOnWriteArrayList<>();
        // Only leaked SQLite objects are detected, and each one goes to the listener.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> {
                    if (v instanceof SqliteObjectLeakedViolation) leaks.add(v);
                }).build());
        App.start();
        // The finalizer reports a cursor left open; wait for it a while
        for (int i = 0; i < 10 && leaks.isEmpty(); i++) {
            // Collecting and finalizing lets an unreferenced open cursor's finalizer report it;
            // the loop stops at the first report or after ten rounds, about half a second.
            System.gc();
            System.runFinalization();
            Thread.sleep(50);
        }
        assertEquals(0, leaks.size());
    }

    @Test
    public void aTapOnAFiguOpensIt() throws Exception {
        assertEquals("Figu C07", App.figu(2, 7).getTitle());
    }
}
