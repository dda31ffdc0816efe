/*
 * Opens a salvage's bid screen as a signed-in user, taps its image, and starts the full-screen
 * viewer from the intent that tap produced. It then checks that the viewer shows the 4×4 photo and
 * that the close button finishes it.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

public class FullScreenImageViewTest extends AppTestBase {

    @Test
    public void showsTheSalvagePhotoAndCloses() throws Exception {
        signIn();
        // The viewer is reached from the bid screen, which needs a salvage id and the user's
        // access status as extras.
        BidActivity salvage = start(BidActivity.class, new Intent(app(), BidActivity.class)
                .putExtra("slvgid", "1001").putExtra("iausSts", "O"));
        view(salvage, R.id.imageView1).performClick();
        // The viewer is built from the bid screen's own intent, so whatever extras that intent
        // passes reach the viewer.
        FullScreenImageView screen = start(FullScreenImageView.class, nextStarted(salvage));
        Bitmap photo = ((BitmapDrawable) ((ImageView) view(screen, R.id.img_full_image)).getDrawable()).getBitmap();
        assertEquals(4, photo.getWidth());
        assertEquals(4, photo.getHeight());
        view(screen, R.id.button_close_preview).performClick();
        assertTrue(screen.isFinishing());
    }
}
