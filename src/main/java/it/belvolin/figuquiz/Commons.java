/*
 * Holds one shared instance whose only job is to build the local SQLite database on first use.
 * creaDB runs the bundled SQL script in one transaction while the database's user version is still
 * 0. It then stamps version 1, so later calls just open and close the database.
 */
package it.belvolin.figuquiz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Scanner;

public class Commons {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static Commons ourInstance = new Commons();

    public static Commons getInstance() {
        return ourInstance;
    }

    private Commons() {
    }

    // Al primo avvio crea tabelle e dati di FiguQuizDB dallo script negli assets
    public void creaDB(Context context) {
        SQLiteDatabase FiguQuizDB = context.openOrCreateDatabase("FiguQuizDB", Context.MODE_PRIVATE, null);
        if (FiguQuizDB.getVersion() == 0) {
            FiguQuizDB.beginTransaction();
            try (Scanner script = new Scanner(context.getAssets().open("figuquiz.sql"), "UTF-8")) {
                // Statements are split on semicolons, and blank pieces, such as the tail after the
                // last one, are skipped.
                script.useDelimiter(";");
                while (script.hasNext()) {
                    String sql = script.next().trim();
                    if (!sql.isEmpty()) FiguQuizDB.execSQL(sql);
                }
                // Set inside the transaction, so a script that fails part way leaves version 0 and
                // the script runs again on the next call.
                FiguQuizDB.setVersion(1);
                FiguQuizDB.setTransactionSuccessful();
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                FiguQuizDB.endTransaction();
            }
        }
        FiguQuizDB.close();
    }
}
