/*
 * Shows one gallery of 20 card thumbnails at a time, marks the ones already guessed, and opens
 * FiguActivity for the card tapped. On start it builds the database if needed through
 * Commons.creaDB. reloadGallery then draws the gallery at currGall, reading each card's IND flag
 * from CALCIATORI. Next, previous and a chooser dialog change currGall and redraw; tapping a
 * thumbnail passes its two-digit tag and the gallery position to FiguActivity.
 */
package it.belvolin.figuquiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Arrays;
import java.util.List;

public class GalleryActivity extends Activity implements View.OnClickListener {

    /**
     * Same letters as in FiguActivity; the position sent as "gal" indexes both lists, so they must
     * keep the same order.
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
    private int currGall;

    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Add click listener on button
        ImageButton butNextGall = (ImageButton) findViewById(R.id.nextGall);
        ImageButton butPrevGall = (ImageButton) findViewById(R.id.prevGall);
        ImageButton butScegliGall = (ImageButton) findViewById(R.id.butScegliGallery);

        butNextGall.setOnClickListener(this);
        butPrevGall.setOnClickListener(this);
        butScegliGall.setOnClickListener(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before reloadGallery, which queries CALCIATORI.
        Commons.getInstance().creaDB(this);
        currGall = 0;
        reloadGallery();

    }

    //Carica tutte le immagini nella gallery
    private void reloadGallery(){

        SQLiteDatabase FiguQuizDB = openOrCreateDatabase("FiguQuizDB", MODE_PRIVATE, null);

        // Assuming 20 images
        for(int i=1;i<=20;i++){
            // Find image button
            String nomeBut = "imageButton"+String.format("%02d", i);
            // Buttons are found by name, imageButton01 to imageButton20, so the layout must define
            // all twenty ids.
            int resID = getResources().getIdentifier(nomeBut, "id", getPackageName());

            ImageButton imgBut = (ImageButton) findViewById(resID);

            // The thumbnail drawable and the row code share one name, e.g. gallery "c", card 5
            // gives "c05", looked up as NEWID "C05".
            String nomeImg = codGallery[currGall]+String.format("%02d", i) ;
            int imageId = this.getResources().getIdentifier("drawable/" +
                    nomeImg, null, getPackageName());

            //Verify if player guessed Figu
            String sql = "SELECT IND FROM CALCIATORI WHERE NEWID='"+nomeImg.toUpperCase()+"'";
            Cursor c = FiguQuizDB.rawQuery(sql, null);

            if(c != null && c.moveToFirst())
            {
                String indovinato = c.getString(c.getColumnIndex("IND"));
                // Guessed cards get a green frame with 5 px padding and the others a white 2 px
                // frame. With no row, the button keeps whatever frame it had.
                if(indovinato.equals("S")){
                    imgBut.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
                    imgBut.setPadding(5,5,5,5);
                }
                else{
                    imgBut.setBackgroundColor(getResources().getColor(android.R.color.white));
                    imgBut.setPadding(2,2,2,2);
                }
            }
            c.close();

            imgBut.setImageResource(imageId);
            // The tag becomes the "idx" extra that FiguActivity parses, so it stays zero-padded.
            imgBut.setTag(String.format("%02d", i));

            // Assuming clicked figu will be shown bigger
            imgBut.setOnClickListener(this);
        }
        setTitle("Gallery "+codGallery[currGall].toUpperCase());
        FiguQuizDB.close();
    }

    @Override
    public void onClick(View view) {

        // Next and previous stop at the last and first gallery without wrapping.
        if (view.getId()==R.id.nextGall){
            // Next gallery
            if(currGall < codGallery.length-1) {
                currGall++;
                reloadGallery();
            }
        }

        else if (view.getId()==R.id.prevGall){
            // Previous gallery
            if(currGall>0) {
                currGall--;
                reloadGallery();
            }
        }

        else if (view.getId()==R.id.butScegliGallery) {

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.activity_scegli_gallery);
            dialog.setTitle("Scegli Gallery...");
            dialog.show();

            // Build click listener
            for(int i=1;i<=codGallery.length;i++) {
                // Find gallery button
                String nomeBut = "scegliGall"+String.format("%d", i);
                // Chooser buttons are named scegliGall1 to scegliGall12, one per entry of
                // codGallery.
                int resID = getResources().getIdentifier(nomeBut, "id", getPackageName());

                Button but = (Button) dialog.findViewById(resID);

                but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Button butClicked = (Button) arg0;
                        String codGall = butClicked.getText().toString();
                        List<String> codList = Arrays.asList(codGallery);
                        // The button's label, lowercased, is looked up in codGallery, and its
                        // position becomes the current gallery, e.g. label "C" selects position 2.
                        currGall = codList.indexOf(codGall.toLowerCase());
                        dialog.dismiss();
                        reloadGallery();


                    }
                });
            }
        }

        else{
            // Any other click comes from a thumbnail.
            ImageButton but = (ImageButton) view;
            String tag  = but.getTag().toString();

            Intent figuIntent = new Intent(GalleryActivity.this,
                    FiguActivity.class);

            figuIntent.putExtra("idx", tag);
            figuIntent.putExtra("gal", currGall);

            startActivity(figuIntent);
        }

    }
}
