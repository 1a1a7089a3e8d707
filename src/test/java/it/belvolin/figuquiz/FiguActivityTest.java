/*
 * Tests the figu screen reached from the gallery: what it shows, stepping between figus, guessing
 * by name, and buying the hint or the answer. answer types a name into the latest alert and
 * presses a button; assertGuessed checks what a guessed figu shows. Outcomes are checked on screen
 * and in the DATI and CALCIATORI tables.
 */
package it.belvolin.figuquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FiguActivityTest {

    static void answer(Activity figu, String name, int button) {
        App.click(figu, R.id.butRispondi);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(alert).getView()).setText(name);
        alert.getButton(button).performClick();
        App.idle();
        // Any press, OK or cancel, with a right or wrong name, must close the dialog.
        assertFalse(alert.isShowing());
    }

    static void assertGuessed(Activity figu, String name) {
        // A guessed figu shows its name on the disabled answer button, and the answer then costs
        // 0.
        assertEquals(name, App.text(figu, R.id.butRispondi));
        assertFalse(figu.findViewById(R.id.butRispondi).isEnabled());
        assertEquals("0", App.text(figu, R.id.butrisp));
        assertEquals(R.drawable.ok, App.image(figu, R.id.okorerr));
    }

    @Test
    public void showsTheFigu() throws Exception {
        Activity figu = App.figu(0, 3);
        assertEquals("Figu A03", figu.getTitle());
        assertEquals(R.drawable.a03big, App.image(figu, R.id.figu));
        assertEquals(R.drawable.stelle1, App.image(figu, R.id.stelle));
        assertEquals("0", App.text(figu, R.id.numStelle));
        assertEquals("500", App.text(figu, R.id.numCrediti));
        assertEquals("50", App.text(figu, R.id.butsugg));
        assertEquals("200", App.text(figu, R.id.butrisp));
        assertEquals("", App.text(figu, R.id.butRispondi));

        // A04 is marked guessed only in the database, so next must read it from there.
        App.exec("UPDATE CALCIATORI SET IND='S' WHERE NEWID='A04'");
        App.click(figu, R.id.nextFigu);
        assertGuessed(figu, "Totti");
    }

    @Test
    public void nextAndPreviousCrossGalleriesAndStopAtA01AndL20() throws Exception {
        // A20 ends gallery A: next goes on to B01.
        Activity figu = App.figu(0, 20);
        App.click(figu, R.id.nextFigu);
        assertEquals("Figu B01", figu.getTitle());
        assertEquals(R.drawable.b01big, App.image(figu, R.id.figu));
        App.click(figu, R.id.prevFigu);
        assertEquals("Figu A20", figu.getTitle());

        // A01 and L20 are the ends, where previous and next stay put; eleven taps reach gallery L.
        figu = App.figu(0, 1);
        App.click(figu, R.id.prevFigu);
        assertEquals("Figu A01", figu.getTitle());
        figu = App.figu(11, 20);
        App.click(figu, R.id.nextFigu);
        assertEquals("Figu L20", figu.getTitle());
    }

    @Test
    public void theRightNameInAnyCaseGuessesAndAWrongOneChangesNothing() throws Exception {
        Activity figu = App.figu(0, 1);
        answer(figu, "Zoff", DialogInterface.BUTTON_POSITIVE);
        // An empty answer is wrong too and shows the err image.
        answer(figu, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.err, App.image(figu, R.id.okorerr));
        // The right name cancelled is no answer: no guess and no points.
        answer(figu, "Buffon", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("N", App.calciatore("IND", "A01"));
        assertEquals(0, App.dati("PUNTI"));

        // Case is ignored. A guess scores 100 points and a star and costs no credits, so CREDI
        // stays 500.
        answer(figu, "bUFFON", DialogInterface.BUTTON_POSITIVE);
        assertEquals("S", App.calciatore("IND", "A01"));
        assertEquals(100, App.dati("PUNTI"));
        assertEquals("1", App.text(figu, R.id.numStelle));
        // Leaving and coming back reloads A01 from the database.
        App.click(figu, R.id.nextFigu);
        App.click(figu, R.id.prevFigu);
        assertGuessed(figu, "Buffon");
        assertEquals(500, App.dati("CREDI"));
    }

    @Test
    public void theHintIsPaidOnceThenShownFree() throws Exception {
        Activity figu = App.figu(1, 2);
        App.click(figu, R.id.butsugg);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Il Fenomeno", ((TextView) shadowOf(alert).getView()).getText().toString());
        // After OK the hint is recorded as bought.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("S", App.calciatore("ACQSUGG", "B02"));
        App.click(figu, R.id.nextFigu);
        App.click(figu, R.id.prevFigu);
        // A bought hint is shown again for 0 credits, so credits stay at 450: 500 less one
        // payment.
        assertEquals("0", App.text(figu, R.id.butsugg));
        App.click(figu, R.id.butsugg);
        assertEquals(450, App.dati("CREDI"));
        assertEquals("450", App.text(figu, R.id.numCrediti));
    }

    @Test
    public void theAnswerIsPaidAndGuessesTheFigu() throws Exception {
        Activity figu = App.figu(0, 2);
        // One tap, with no dialog, pays 200 of the 500 credits and guesses the figu for the usual
        // 100 points.
        App.click(figu, R.id.butrisp);
        assertEquals(300, App.dati("CREDI"));
        assertEquals("S", App.calciatore("ACQRISP", "A02"));
        assertEquals("S", App.calciatore("IND", "A02"));
        assertEquals(100, App.dati("PUNTI"));
        assertGuessed(figu, "Maldini");
    }
}
