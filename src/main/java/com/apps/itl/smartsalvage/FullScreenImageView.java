/*
 * Shows one image full-screen in a zoomable PhotoView. The image arrives as a Base64 string in the
 * launching intent's "strImage" extra and is decoded into a Bitmap before display; the close
 * button behaves like Back.
 */
package com.apps.itl.smartsalvage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;

public class FullScreenImageView extends Activity {
    PhotoView imgFull;
    Button btnExit;
    Boolean blnVisible;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Both window settings must come before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // hide title bar of the Activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, // make full screen of the Activity
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_full_screen_imageview);

        imgFull = (PhotoView) findViewById(R.id.img_full_image);
        btnExit = (Button) findViewById(R.id.button_close_preview);

        // The launching intent must carry a "strImage" extra.
        String strImage = getIntent().getExtras().getString("strImage");

        Bitmap bmpImage = ConvertToImage(strImage);

        imgFull.setImageBitmap(bmpImage);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the preview goes through the normal Back path, which finishes this
                // activity.
                onBackPressed();
            }
        });
    }

    /**
     * Decodes the Base64 text (DEFAULT flags) into bytes, then into a Bitmap through
     * BitmapFactory. Any exception is swallowed and null is returned; BitmapFactory also returns
     * null for bytes it cannot decode.
     */
    public Bitmap ConvertToImage(String image){
        Bitmap bitmap = null;
        try{
            InputStream stream = new ByteArrayInputStream(Base64.decode(image.getBytes(), Base64.DEFAULT));
            bitmap = BitmapFactory.decodeStream(stream);
            Log.v("SMPLOG","Image Converted");
        }
        catch (Exception e){

        }
        return  bitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
