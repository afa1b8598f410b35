package com.gartevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads asset images scaled toward a requested size, using the activity only for asset access.
 * bmpTemp and returnBmp are shared fields overwritten by every load.
 */
public class Helper {
    public    Activity mContext;
    public    Bitmap bmpTemp, returnBmp;

    public Helper(Activity context){
        mContext = context;
    }

    public Activity getActivityContext(){
        return mContext;
    }

    // Calculates sample size to use on decodeStream
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means full resolution. Example: a 2000x1000 image with a 500x500 request gives height
        // ratio 2 and width ratio 4. The smaller one, 2, is used, so the image decodes to
        // 1000x500. If the bounds pass failed, outWidth and outHeight are -1 and the result stays
        // 1.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Matches the shorter source side to the requested length. Example: an 800x400 source with
     * reqHeight 200 gives 0.5, and a 400x800 source with reqWidth 200 also gives 0.5.
     */
    public float calculateScaleFactor(int sourceImgWidth, int sourceImgHeight, int reqWidth,int reqHeight) {
        float scaleFactor;
        // Check first parameter and decide how to scale
        if(sourceImgWidth > sourceImgHeight){
            // calculation is done on the height
            scaleFactor = (float)reqHeight / (float)sourceImgHeight;
        } else {
            // calculation is done on the width
            scaleFactor = (float)reqWidth / (float)sourceImgWidth;
        }
        return scaleFactor;
    }

    public Bitmap getBitmapFromAssetToDimension( String nameOfImage, int toWidth, int toHeight ){
        // Initialize temporary bitmap
        bmpTemp = null;
        returnBmp = null;
        // Create input stream
        InputStream imageStream = null;

        try {
            // Open the file
            imageStream = mContext.getAssets().open(nameOfImage);

            // Get only the configuration to get sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the dimensions without allocating pixels, but it consumes the stream.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, options);

            // Get the sample size to resize the image
            int sampleSize = calculateInSampleSize(options, toWidth, toHeight);

            // Set configuration to decode
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            options2.inJustDecodeBounds = false;
            // RGB_565 takes 2 bytes per pixel and keeps no alpha.
            options2.inPreferredConfig = Bitmap.Config.RGB_565;

            // The bounds pass moved the stream forward, so it must return to the start before the
            // real decode. If reset throws, the fallback path below runs.
            if (imageStream != null ) {
                // Reset stream to 0
                imageStream.reset();
            }
            // Decode stream to bitmap
            bmpTemp = BitmapFactory.decodeStream(imageStream, null, options2);
            imageStream.close();

        } catch (Exception e) {
            // Fallback: reopen the asset, decode it at full size, then scale it exactly with a
            // matrix.
            e.printStackTrace();

            // Re-open stream
            try {
                imageStream = mContext.getAssets().open(nameOfImage);
            } catch (IOException e1) {
                e1.printStackTrace();
                // Null is returned only when the asset cannot be reopened.
                return null;
            }

            // Allocate a temporary data array
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // 16 KB scratch buffer for the decoder.
            options.inTempStorage = new byte[16 * 1024];

            // Try decode bitmap from stream
            try {
                // Reset stream to 0
                imageStream.reset();
                // Decode stream to bitmap
                bmpTemp = BitmapFactory.decodeStream(imageStream, null, options);

                imageStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // Create float matrix to scale
            Matrix matrix = new Matrix();
            float ratio = calculateScaleFactor(bmpTemp.getWidth(), bmpTemp.getHeight(), toWidth, toHeight);
            matrix.postScale(ratio, ratio);
            // Scale image and save it to bitmap
            bmpTemp = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTemp.getWidth(), bmpTemp.getHeight(), matrix, true);

            return bmpTemp;
        }
        // Sampled result with no matrix scaling, so it can be larger than requested.
        return bmpTemp;
    }

}
