/*
 * Checks Image's scaling, thumbnail and JPEG helpers with Robolectric's native graphics, so
 * decoding, drawing and compression are real. PNG inputs are written to temp files with ImageIO at
 * chosen sizes. Bitmaps for the other cases are built in memory. Sizes and pixel colours are then
 * compared against what each helper should produce.
 */
package org.ixbetra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: legacy mode neither rejects a file that isn't an image nor moves pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    static String png(int width, int height) throws Exception {
        File file = File.createTempFile("image", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    @Test
    public void scaleKeepsAspectAndNeverEnlarges() throws Exception {
        // A 400 by 300 image in a 100 by 100 bound scales by 100/400 = 0.25 to 100 by 75, keeping
        // the aspect ratio.
        Bitmap large = Image.getScaleBitmap(png(400, 300), 100, 100);
        assertEquals(100, large.getWidth());
        assertEquals(75, large.getHeight());
        // An image already inside the bound keeps its size and is not enlarged.
        Bitmap small = Image.getScaleBitmap(png(40, 30), 100, 100);
        assertEquals(40, small.getWidth());
        assertEquals(30, small.getHeight());
        File text = File.createTempFile("image", ".png");
        Files.write(text.toPath(), "not an image".getBytes());
        // Bytes that aren't an image give null, even with a .png name.
        assertNull(Image.getScaleBitmap(text.getPath(), 100, 100));
    }

    @Test
    public void thumbIsTheCentreSquareStretched() {
        Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // Columns 100 to 699 make the centre 600 by 600 square green, with red strips on either
        // side.
        for (int x = 100; x < 700; x++)
            for (int y = 0; y < 600; y++)
                source.setPixel(x, y, Color.GREEN);
        Bitmap thumb = Image.getThumbBitmap(source, 100, 100);
        assertEquals(100, thumb.getWidth());
        assertEquals(100, thumb.getHeight());
        // Green near both corners shows that only the centre square was used and the red sides
        // were cut off.
        assertEquals(Color.GREEN, thumb.getPixel(1, 1));
        assertEquals(Color.GREEN, thumb.getPixel(98, 98));
    }

    @Test
    public void jpegBytesAndBase64() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        byte[] jpeg = Image.bitmapToBytes(bitmap, 90);
        // Every JPEG begins with the start-of-image marker FF D8.
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { jpeg[0], jpeg[1] });
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(64, decoded.getWidth());
        assertEquals(48, decoded.getHeight());
        // The case relies on two encodings of the same bitmap at quality 90 being byte-identical,
        // so the Base64 text decodes to the same bytes.
        assertArrayEquals(jpeg, Base64.decode(Image.bitmapToBase64(bitmap, 90), Base64.DEFAULT));
    }
}
