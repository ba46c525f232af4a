/*
 * Scales, crops and JPEG-encodes Android Bitmaps using independent static helpers:
 * decode-and-scale or crop first, then bitmapToBytes or bitmapToBase64 compress the result.
 */
package org.ixbetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Image
{

    /**
     * Decodes the file at full size, then shrinks it to fit within maxWidth by maxHeight, keeping
     * the aspect ratio by taking the smaller of the two ratios. Example: 4000x3000 into 1000x1000
     * gives ratios 0.25 and 0.333, so a scale of 0.25 yields 1000x750. Returns the decoded bitmap
     * unchanged when both sides are strictly smaller than the limits, and null when decoding
     * fails.
     */
    public static Bitmap getScaleBitmap(String filePath, int maxWidth, int maxHeight)
    {
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        if (bm == null)
            return null;

        int oldWidth = bm.getWidth();
        int oldHeight = bm.getHeight();
        if (oldWidth < maxWidth && oldHeight < maxHeight) {
            return bm;
        }

        float scaleW = 1.0f * maxWidth / oldWidth;
        float scaleH = 1.0f * maxHeight / oldHeight;
        float scale = scaleW < scaleH ? scaleW : scaleH;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bm, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    /**
     * Center-crops the largest square, then stretches it to width by height, so a non-square
     * target distorts the image. Example: 800x600 gives dis 600, x 100, y 0; a 100x100 target then
     * scales by 1/6 on both axes.
     */
    public static Bitmap getThumbBitmap(Bitmap srcBm, int width, int height)
    {
        int srcW = srcBm.getWidth();
        int srcH = srcBm.getHeight();

        int dis = srcW < srcH ? srcW : srcH;

        int x = (srcW-dis)/2;
        int y = (srcH-dis)/2;

        Matrix matrix = new Matrix();
        Bitmap desBm = Bitmap.createBitmap(srcBm, x,y,dis,dis,matrix,true);

        matrix = new Matrix();
        float scaleW = width/(dis*1.0f);
        float scaleH = height/(dis*1.0f);
        matrix.postScale(scaleW,scaleH);
        desBm = Bitmap.createBitmap(desBm,0,0,dis,dis,matrix,true);
        return desBm;
    }

    /**
     * Encodes as JPEG with quality from 0 to 100; returns null if compression throws.
     */
    public static byte[] bitmapToBytes(Bitmap bm, int quality)
    {
        byte[] buff = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            buff = baos.toByteArray();
            baos.close();
        } catch (Exception e)
        {
        }
        return buff;
    }

    public static String bitmapToBase64(Bitmap bm, int quality){
        String result = null;     
        try {  
            ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);  
            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output.
            result = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
            baos.close();
        } catch (Exception e) {  
        }
        return result;  
    }  
}
