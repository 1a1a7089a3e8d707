/*
 * Robolectric helpers shared by the tests. They launch activities from real intents, tap views,
 * and read back texts, image resources and frame colours. They also query or change the app's
 * database. Each click idles the main looper, so posted work such as billing callbacks has run
 * before a test asserts.
 */
package it.belvolin.figuquiz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

// Drives the app as its user does: the launcher from the launch intent, then the intents it starts
final class App {

    /**
     * Each call builds a new launcher activity, so it reads the database as earlier calls left it.
     */
    static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        // The intent must name its component; an implicit one has none and throws
        // NullPointerException here.
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible();
    }

    static Activity launch(Intent intent) throws Exception {
        return build(intent).get();
    }

    // Figu NN of the gallery reached with gal taps on next
    static Activity figu(int gal, int nn) throws Exception {
        Activity gallery = start();
        for (int i = 0; i < gal; i++) click(gallery, R.id.nextGall);
        // nn 7 gives imageButton07; a number with no such id gives 0, and click then fails on a
        // null view.
        click(gallery, gallery.getResources().getIdentifier(String.format("imageButton%02d", nn), "id",
                gallery.getPackageName()));
        // The tap only records the intent it started; launching that intent here opens the figu
        // screen.
        return launch(Shadows.shadowOf(gallery).getNextStartedActivity());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(Activity activity, int id) {
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int frame(Activity gallery, int id) {
        // Any background but a plain ColorDrawable throws ClassCastException.
        return ((ColorDrawable) gallery.findViewById(id).getBackground()).getColor();
    }

    static String value(String sql, String... args) {
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int dati(String campo) {
        // A CAMPO with no row gives null, and parseInt throws NumberFormatException.
        return Integer.parseInt(value("SELECT VALUEDEC FROM DATI WHERE CAMPO=?", campo));
    }

    static String calciatore(String column, String newId) {
        // column is pasted into the SQL, so it must be a column name; the id is bound.
        return value("SELECT " + column + " FROM CALCIATORI WHERE NEWID=?", newId);
    }

    static void exec(String sql) {
        try (SQLiteDatabase db = db()) {
            db.execSQL(sql);
        }
    }

    private static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("FiguQuizDB", Context.MODE_PRIVATE, null);
    }
}
