package com.beltelio.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file scaled down close to a requested size, to limit memory use.
 */
public class BitmapReducePixel {

    String path;
    int reqwidth, reqHeight;

    public BitmapReducePixel(String path, int reqwidth, int reqHeight) {
        this.path = path;
        this.reqwidth = reqwidth;
        this.reqHeight = reqHeight;
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Integer division, so a 1000x500 image at 300x300 gives W=3, H=1 and a result of 3.
        int inSampleSizeW = width / reqWidth;
        int inSampleSizeH = height / reqHeight;
        int inSampleSize = 1;

        // Use the larger of the two ratios, provided the other one is at least 1
        if (inSampleSizeW >= inSampleSizeH && inSampleSizeH >= 1) {
            inSampleSize = inSampleSizeW;
        } else if (inSampleSizeH > inSampleSizeW && inSampleSizeW >= 1) {
            inSampleSize = inSampleSizeH;
        }


        // This prints the chosen sample size to standard output on every decode.
        System.out.println(inSampleSize);
        return inSampleSize;
    }

    public Bitmap decodeSampledBitmap() {
        BitmapFactory.Options decodeoptions = new BitmapFactory.Options();
        // The first pass only reads the dimensions into the options and does not allocate pixels.
        decodeoptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, decodeoptions);

        decodeoptions.inSampleSize = calculateInSampleSize(decodeoptions, reqwidth, reqHeight);
        // This must be reset before the second decode, or no bitmap comes back.
        decodeoptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, decodeoptions);
    }

}
