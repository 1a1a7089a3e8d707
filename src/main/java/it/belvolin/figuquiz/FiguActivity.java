/*
 * Shows one quiz card at full size and lets the player move between cards, buy a hint or the
 * answer with credits, type a guess, and buy credit packs through in-app billing. Every screen
 * update runs caricaFigu then caricaDati, which reads the current CALCIATORI row by the code in
 * currCod and refreshes prices, stars and buttons from it. Credits and points live as rows of DATI
 * and are re-read after each change. A credit purchase runs launchPurchaseFlow; on success it
 * queries the inventory, consumes the item, and only then adds credACQ to the credit row.
 */
package it.belvolin.figuquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.belvolin.figuquiz.utils.IabHelper;
import it.belvolin.figuquiz.utils.IabResult;
import it.belvolin.figuquiz.utils.Inventory;
import it.belvolin.figuquiz.utils.Purchase;

import java.util.ArrayList;

public class FiguActivity extends Activity implements View.OnClickListener {

    final Context context = this;
    /**
     * Gallery letters in order; a card code is the letter plus a two-digit index, so gallery 1,
     * card 7 is "b07". GalleryActivity sends the position in its own identical list as "gal", so
     * both lists must keep the same order.
     */
    private String codGallery[] = {"a"
            ,"b"
            ,"c"
            ,"d"
            ,"e"
            ,"f"
            ,"g"
            ,"h"
            ,"i"
            ,"j"
            ,"k"
            ,"l"};

    /**
     * State of the card on screen, filled by caricaDati. suggPrz and rispPrz are the credit prices
     * still to pay for the hint and the answer (0 once paid or guessed), PT is the card's point
     * value, and indovinato and acqSugg hold the row's "S" flags.
     */
    String currCod,nome,sugg,indovinato,acqSugg;
    int currIdx,PT,numStelle,suggPrz,rispPrz,credACQ,currGal,numCrediti;
    /**
     * Kept as fields because the inventory callback writes store prices onto them after showShop
     * has built the dialog.
     */
    Button but10,but30,but100,but270,but1000;

    // Log nostre entry
    private static final String TAG = "it.belvolin.figuquiz";

    /**
     * Opened in onCreate and closed in onDestroy; every query and update in this activity goes
     * through this one connection. Its tables come from Commons.creaDB, which GalleryActivity runs
     * before launching this screen.
     */
    SQLiteDatabase FiguQuizDB=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_figu);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        FiguQuizDB = openOrCreateDatabase("FiguQuizDB", MODE_PRIVATE, null);

        Button next = (Button) findViewById(R.id.nextFigu);
        Button prev = (Button) findViewById(R.id.prevFigu);

        next.setOnClickListener(this);
        prev.setOnClickListener(this);

        // The index arrives as a two-digit text tag such as "07". The text is used for the code
        // and the parsed value, 7, for navigation.
        String idx = getIntent().getExtras().getString("idx");

        currIdx = Integer.parseInt(idx);
        currGal = getIntent().getExtras().getInt("gal");
        // Uses the tag text directly, e.g. gallery 0 with "07" gives "a07".
        currCod = codGallery[currGal]+idx;

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Setup completes asynchronously and its result is only logged; caricaFigu runs without
        // waiting for it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    // Hooray, IAB is fully set up!
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });

        caricaFigu();
    }

    // Reloads actual figu
    // Shows information about figu||calciatore
    void caricaFigu() {

        ImageView figu = (ImageView) findViewById(R.id.figu);

        // Load current figu
        String nomeImg = currCod + "big";
        // The full-size image is the drawable named after the code plus "big", e.g. "a07big",
        // looked up by name at run time.
        int imageId = this.getResources().getIdentifier("drawable/" +
                        nomeImg, null, getPackageName());

        figu.setImageResource(imageId);

        // Set title
        setTitle("Figu "+currCod.toUpperCase());

        // Load information
        caricaDati();
    }

    void caricaDati() {

        // Retrieve data of current calciatore
        String sql = "SELECT * FROM CALCIATORI WHERE NEWID='"+currCod.toUpperCase()+"'";
        // The code is upper-cased before matching NEWID, so card "a07" matches row "A07".
        Cursor c = FiguQuizDB.rawQuery(sql, null);

        // When no row matches, no fields, buttons, credits or stars are refreshed, and the
        // previous card's values stay.
        if(c != null && c.moveToFirst())
        {
            // retrieve info
            suggPrz = c.getInt(c.getColumnIndex("SUGGPRZ"));
            rispPrz = c.getInt(c.getColumnIndex("RISPPRZ"));
            PT = c.getInt(c.getColumnIndex("PT"));
            sugg = c.getString(c.getColumnIndex("SUGG"));
            nome = c.getString(c.getColumnIndex("NOME"));
            indovinato = c.getString(c.getColumnIndex("IND"));
            acqSugg = c.getString(c.getColumnIndex("ACQSUGG"));

            Button butSugg = (Button) findViewById(R.id.butsugg);
            Button butRisp = (Button) findViewById(R.id.butrisp);
            butSugg.setOnClickListener(this);
            butRisp.setOnClickListener(this);

            //Aggiorna stelle
            String nomeImgStelle = "stelle"+String.format("%d", PT/100);
            // The star image is chosen from the card's points in hundreds: PT 300 selects
            // "stelle3", and PT 250 rounds down to "stelle2".
            int stelleImgId = this.getResources().getIdentifier("drawable/" +
                    nomeImgStelle, null, getPackageName());
            ImageView stelle = (ImageView) findViewById(R.id.stelle);
            stelle.setImageResource(stelleImgId);

            // Prepare answer button
            Button butRispondi = (Button) findViewById(R.id.butRispondi);
            butRispondi.setOnClickListener(this);

            // A guessed card shows its name on the disabled answer button and zero prices. The
            // hint button stays enabled but costs nothing.
            if(indovinato.equalsIgnoreCase("S")){

                butRispondi.setBackgroundResource(R.drawable.sfindovinato);
                butRispondi.setText(nome);
                butRispondi.setEnabled(false);
                butRisp.setEnabled(false);

                butSugg.setText("0");
                butRisp.setText("0");
                suggPrz = 0;
                rispPrz = 0;

                ImageView okerr = (ImageView) findViewById(R.id.okorerr);

                okerr.setImageResource(R.drawable.ok);
                okerr.setAlpha(1.0f);
            }
            else{
                butRispondi.setBackgroundResource(R.drawable.butindovina);
                butRispondi.setText("");
                butRispondi.setEnabled(true);

                butSugg.setText(String.format("%d", suggPrz));
                butRisp.setText(String.format("%d", rispPrz));
                butRisp.setEnabled(true);

                ImageView okerr = (ImageView) findViewById(R.id.okorerr);

                okerr.setAlpha(0.0f);

                // ACQSUGG becomes "S" when a hint is paid for in onClick, and that drops the hint
                // price to 0 here on every later visit.
                if(acqSugg.equalsIgnoreCase("S")){
                    butSugg.setText("0");
                    suggPrz=0;
                }
            }

            setNumCrediti();
            setNumStelle();
        }
        c.close();
    }

    public void setNumStelle(){

        String sql = "SELECT VALUEDEC FROM DATI WHERE CAMPO='PUNTI'";
        Cursor c = FiguQuizDB.rawQuery(sql, null);
        numStelle = 0;
        if(c != null && c.moveToFirst())
        {
            // PUNTI stores points and stars are points divided by 100, e.g. 1250 points gives 12
            // stars; without a PUNTI row the count shows 0.
            numStelle = c.getInt(c.getColumnIndex("VALUEDEC"))/100;
        }
        c.close();
        TextView txtNumStelle = (TextView) findViewById(R.id.numStelle);
        txtNumStelle.setText(String.format("%d", numStelle));

    }

    public void setNumCrediti(){

        String sql = "SELECT VALUEDEC FROM DATI WHERE CAMPO='CREDI'";
        Cursor c = FiguQuizDB.rawQuery(sql, null);
        numCrediti = 0;
        if(c != null && c.moveToFirst())
        {
            // CREDI holds the credit balance as is. With no row the balance reads 0, so every paid
            // action opens the shop.
            numCrediti = c.getInt(c.getColumnIndex("VALUEDEC"));
        }
        c.close();

        TextView txtNumCrediti = (TextView) findViewById(R.id.numCrediti);
        txtNumCrediti.setText(String.format("%d", numCrediti));

    }


    @Override
    public void onClick(View view) {

        // Next moves through the 20 cards of a gallery and, after card 20, to card 1 of the next
        // gallery. On card 20 of the last gallery nothing changes, but the card is reloaded.
        if(view.getId()==R.id.nextFigu){
            //next
            if(currIdx < 20) {

                currIdx++;
            }
            else{
                if(currGal<codGallery.length-1){
                    currIdx = 1;
                    currGal++;
                }
            }

            // Rebuilt with a zero-padded index so it matches the codes sent from the gallery, e.g.
            // gallery 0, card 20, then next gives "b01".
            currCod = codGallery[currGal]+String.format("%02d", currIdx);
            // Load Figu
            caricaFigu();
        }

        // Previous mirrors next: "b01" goes back to "a20", and "a01" stays put.
        if(view.getId()==R.id.prevFigu){
            //previous
            if(currIdx > 1) {
                currIdx--;
            }
            else{
                if(currGal>0){
                    currIdx = 20;
                    currGal--;
                }
            }
            currCod = codGallery[currGal]+String.format("%02d", currIdx);
            // Load Figu
            caricaFigu();
        }

        if(view.getId()==R.id.butsugg){

            // With a price of 0 (hint bought or card guessed), the check passes on any
            // non-negative balance, so the hint can be reread without credits.
            if(numCrediti>=suggPrz){

                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                TextView suggTxt = new TextView(this);
                suggTxt.setText(sugg);
                suggTxt.setPadding(20, 20, 20, 20);
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(suggTxt, InputMethodManager.SHOW_IMPLICIT);
                dialog.setView(suggTxt);
                dialog.setTitle("Suggerimento...");

                // Charges the price and records ACQSUGG='S' in the row, so caricaDati also treats
                // the hint as paid on later visits.
                if(suggPrz > 0) {
                    String sql = "UPDATE DATI SET VALUEDEC=VALUEDEC-" + suggPrz + " WHERE CAMPO='CREDI'";
                    FiguQuizDB.execSQL(sql);
                    setNumCrediti();

                    sql = "UPDATE CALCIATORI SET ACQSUGG='S' WHERE NEWID='" + currCod.toUpperCase() + "'";
                    FiguQuizDB.execSQL(sql);
                    // Hint already bought: showing it again is free
                    suggPrz = 0;
                }
                // OK plays the zoom animation on the credit icon as the dialog closes.
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        ImageView image = (ImageView) findViewById(R.id.dollCR);

                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoomoutin);
                        image.startAnimation(animation);
                    }
                });
                dialog.show();
                ((Button)view).setText("0");
                setNumCrediti();
            }
            else{
                // Ask user to insert money
                showShop();
            }
        }

        if(view.getId()==R.id.butrisp){

            // Buying the answer needs enough credits and a non-zero price. The price is taken from
            // CREDI, ACQRISP is set, and setIndovinato marks the card guessed and adds its PT
            // points, just as a correct typed answer would. With a price of 0 the click does
            // nothing.
            if(numCrediti>=rispPrz){
                if(rispPrz > 0) {
                    String sql = "UPDATE DATI SET VALUEDEC=VALUEDEC-" + rispPrz + " WHERE CAMPO='CREDI'";
                    FiguQuizDB.execSQL(sql);

                    sql = "UPDATE CALCIATORI SET ACQRISP='S' WHERE NEWID='" + currCod.toUpperCase() + "'";
                    FiguQuizDB.execSQL(sql);
                    setNumCrediti();

                    ((Button)view).setText("0");

                    setIndovinato();
                    setNumCrediti();

                    ImageView image = (ImageView) findViewById(R.id.dollCR);

                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoomoutin);
                    image.startAnimation(animation);
                }
            }
            else{
                // Ask user to insert money
                showShop();
            }
        }

        // Typed guess: the text is compared to the stored name ignoring letter case only, so extra
        // spaces or a different spelling count as wrong.
        if(view.getId()==R.id.butRispondi){

            // Launch dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            alert.setView(input);
            alert.setTitle("Chi sono?");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    String value = input.getText().toString();

                    if(nome.equalsIgnoreCase(value)){
                        setIndovinato();
                    }
                    else{
                        // A wrong guess only shows the error mark; nothing is charged or stored.
                        ImageView okerr = (ImageView) findViewById(R.id.okorerr);
                        okerr.setImageResource(R.drawable.err);
                        okerr.setAlpha(1.0f);
                    }

                }
            });
            alert.setNegativeButton("Annulla",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });
            // The keyboard is forced open after the dialog appears, and both dialog buttons hide
            // it again using the input's window token.
            alert.show();
            input.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        }

    }

    /**
     * Shop dialog offering five credit packs. Prices are fetched asynchronously and written onto
     * the buttons by mQueryFinishedListener, so until the query ends the buttons keep their layout
     * labels. Each button stores its pack size in credACQ before starting the purchase.
     */
    private void showShop() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.activity_shop);
        dialog.setTitle("Non hai crediti sufficienti...");
        // Build prices
        ArrayList<String> additionalSkuList = new ArrayList<String>();
        // SKU names follow the pattern package + credits + "c", the same pattern acquistaCrediti
        // rebuilds from credACQ.
        additionalSkuList.add("it.belvolin.figuquiz.10000c");
        additionalSkuList.add("it.belvolin.figuquiz.30000c");
        additionalSkuList.add("it.belvolin.figuquiz.100000c");
        additionalSkuList.add("it.belvolin.figuquiz.270000c");
        additionalSkuList.add("it.belvolin.figuquiz.1000000c");
        mHelper.queryInventoryAsync(true, additionalSkuList,mQueryFinishedListener);

        dialog.show();
        but10 = (Button) dialog.findViewById(R.id.prezzo10);
        but10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                credACQ = 10000;
                acquistaCrediti();
                dialog.dismiss();
            }
        });

        but30 = (Button) dialog.findViewById(R.id.prezzo30);
        but30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                credACQ = 30000;
                acquistaCrediti();
                dialog.dismiss();
            }
        });

        but100 = (Button) dialog.findViewById(R.id.prezzo100);
        but100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                credACQ = 100000;
                acquistaCrediti();
                dialog.dismiss();
            }
        });

        but270 = (Button) dialog.findViewById(R.id.prezzo270);
        but270.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                credACQ = 270000;
                acquistaCrediti();
                dialog.dismiss();
            }
        });

        but1000 = (Button) dialog.findViewById(R.id.prezzo1000);
        but1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                credACQ = 1000000;
                acquistaCrediti();
                dialog.dismiss();
            }
        });
    }

    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // On failure the buttons keep the labels from the layout.
            if (!result.isFailure()) {
                // Display prices
                String price10 = inventory.getSkuDetails("it.belvolin.figuquiz.10000c").getPrice();
                String price30 = inventory.getSkuDetails("it.belvolin.figuquiz.30000c").getPrice();
                String price100 = inventory.getSkuDetails("it.belvolin.figuquiz.100000c").getPrice();
                String price270 = inventory.getSkuDetails("it.belvolin.figuquiz.270000c").getPrice();
                String price1000 = inventory.getSkuDetails("it.belvolin.figuquiz.1000000c").getPrice();

                but10.setText(price10);

                but30.setText(price30);

                but100.setText(price100);

                but270.setText(price270);

                but1000.setText(price1000);
            }
        }
    };

    /**
     * Marks the current card guessed in CALCIATORI, adds its PT to PUNTI, and updates the screen
     * without re-reading the row. The star count is raised locally instead of querying PUNTI
     * again, e.g. PT 300 adds 3 to numStelle.
     */
    public void setIndovinato(){

        String sql = "UPDATE CALCIATORI SET IND='S' WHERE NEWID='"+currCod.toUpperCase()+"'";
        FiguQuizDB.execSQL(sql);

        sql = "UPDATE DATI SET VALUEDEC=VALUEDEC+"+PT+" WHERE CAMPO='PUNTI'";
        FiguQuizDB.execSQL(sql);

        numStelle = numStelle+PT/100;

        Button butRispondi = (Button) findViewById(R.id.butRispondi);

        butRispondi.setBackgroundResource(R.drawable.sfindovinato);
        butRispondi.setText(nome);
        butRispondi.setEnabled(false);

        TextView txtNumStelle = (TextView) findViewById(R.id.numStelle);
        txtNumStelle.setText(String.format("%d", numStelle));

        Button butSugg = (Button) findViewById(R.id.butsugg);
        Button butRisp = (Button) findViewById(R.id.butrisp);
        butRisp.setEnabled(false);

        butSugg.setText("0");
        butRisp.setText("0");
        // Zeroed prices make later hint clicks free and answer clicks a no-op on this card.
        rispPrz = 0;
        suggPrz = 0;

        ImageView okerr = (ImageView) findViewById(R.id.okorerr);
        okerr.setImageResource(R.drawable.ok);
        okerr.setAlpha(1.0f);

        ImageView image = (ImageView) findViewById(R.id.stellePT);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoominout);
        image.startAnimation(animation);

    }

    // The helper object
    IabHelper mHelper;
    /**
     * Static and shared: holds the SKU of the purchase in progress. The purchase callback checks
     * it, and the consume step uses it to find the purchase.
     */
    static String ITEM_SKU = null;

    private void acquistaCrediti() {
        // credACQ 30000 gives "it.belvolin.figuquiz.30000c", one of the SKUs listed in showShop.
        ITEM_SKU = "it.belvolin.figuquiz."+credACQ+"c";

        mHelper.launchPurchaseFlow(this, ITEM_SKU, credACQ,
                mPurchaseFinishedListener,  "mypurchasetoken");
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (result.isFailure()) {
                return;
            }
            else if (purchase.getSku().equals(ITEM_SKU)) {
                // Only a purchase of the SKU just launched is consumed; other SKUs are ignored.
                consumeItem();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // Consumption goes through a fresh inventory query because the purchase object is
            // taken from the inventory by ITEM_SKU.
            if (!result.isFailure()) {
                mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU),
                        mConsumeFinishedListener);
            }
        }
    };

    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // Credits are added only after consumption succeeds, using credACQ, which still holds
            // the pack chosen in showShop. A failed consume adds nothing.
            if (result.isSuccess()) {
                //Accreditiamo i crediti acquistati
                String sql = "UPDATE DATI SET VALUEDEC=VALUEDEC+"+credACQ+" WHERE CAMPO='CREDI'";
                FiguQuizDB.execSQL(sql);
                setNumCrediti();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the billing helper and closes the database opened in onCreate.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        FiguQuizDB.close();
    }
}
