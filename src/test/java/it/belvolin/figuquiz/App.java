package it.belvolin.figuquiz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

// Drives the app as its user does: the launcher from the launch intent, then the intents it starts
final class App {

    static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    // The activity that the given one started last
    static Activity follow(Activity from) throws Exception {
        return launch(Shadows.shadowOf(from).getNextStartedActivity());
    }

    // Opens figure NN of the gallery reached with 'next' pressed gal times
    static Activity figu(int gal, int nn) throws Exception {
        Activity gallery = start();
        for (int i = 0; i < gal; i++) click(gallery, R.id.nextGall);
        click(gallery, gallery.getResources().getIdentifier(String.format("imageButton%02d", nn), "id",
                gallery.getPackageName()));
        return follow(gallery);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("FiguQuizDB", 0, null);
    }

    static String value(String sql, String... args) {
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int dati(String campo) {
        return Integer.parseInt(value("SELECT VALUEDEC FROM DATI WHERE CAMPO=?", campo));
    }

    static String calciatore(String column, String newId) {
        return value("SELECT " + column + " FROM CALCIATORI WHERE NEWID=?", newId);
    }

    static void exec(String sql, Object... args) {
        try (SQLiteDatabase db = db()) {
            db.execSQL(sql, args);
        }
    }
}
