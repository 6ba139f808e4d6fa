package com.beltelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.beltelio.activity.BitmapReducePixel;
import com.beltelio.chat.utility.QustomDialogBuilder;
import com.beltelio.chat.utility.RoundedCornersDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The rules of the image and dialog utilities that can go wrong. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityRulesTest {

    private static int sampleSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return new BitmapReducePixel("", 300, 300).calculateInSampleSize(options, 300, 300);
    }

    @Test
    public void sampleSizeTakesTheLargerRatioUnlessTheOtherSideIsTooSmall() {
        assertEquals(3, sampleSize(1000, 500));
        assertEquals(3, sampleSize(500, 1000));
        assertEquals(10, sampleSize(3000, 3000));
        assertEquals(1, sampleSize(200, 3000));
    }

    @Test
    public void decodedBitmapIsScaledDown() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bitmap = new BitmapReducePixel(file.getPath(), 300, 300).decodeSampledBitmap();
        assertTrue(bitmap.getWidth() <= 300 && bitmap.getWidth() > 0);
    }

    @Test
    public void roundedBitmapShowsOnATransparentCanvas() {
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        RoundedCornersDrawable drawable = new RoundedCornersDrawable(RuntimeEnvironment.getApplication().getResources(), photo);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
    }

    @Test
    public void dialogHidesAnEmptyTitleAndIgnoresBadColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new QustomDialogBuilder(activity).setTitle("").setMessage("no title").show();
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, shown.findViewById(R.id.topPanel).getVisibility());

        QustomDialogBuilder builder = new QustomDialogBuilder(activity).setTitle("Logout")
                .setTitleColor("#FF0000").setDividerColor("not a colour");
        builder.show();
        View titled = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, titled.findViewById(R.id.topPanel).getVisibility());
        assertEquals(Color.RED, ((TextView) titled.findViewById(R.id.alertTitle)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.header_background),
                ((ColorDrawable) titled.findViewById(R.id.titleDivider).getBackground()).getColor());
    }
}
