/*
 * Compares the bitmap from QrCodeGenerator.createQrBitmap with ZXing's QRCodeWriter matrix for the
 * same text and size. It also checks that inputs which cannot be encoded give null.
 */
package dk.elvotec.cphairport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The QR codes of parking bookings and shop orders (X2 QR code viewer). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeGeneratorTest {

    @Test
    public void theBitmapIsASquareWithBlackModulesOnWhite() throws Exception {
        Bitmap bitmap = QrCodeGenerator.createQrBitmap("PARK-12345", 200);
        // The reference matrix is encoded at the same 200x200 size. A set module must become
        // Color.BLACK and an unset one Color.WHITE.
        BitMatrix expected = new QRCodeWriter().encode("PARK-12345", BarcodeFormat.QR_CODE, 200, 200);

        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // Every third pixel in each direction is sampled, 67 by 67 = 4489 checks instead of all
        // 40000.
        for (int x = 0; x < 200; x += 3) {
            for (int y = 0; y < 200; y += 3) {
                assertEquals("pixel " + x + "," + y, expected.get(x, y) ? Color.BLACK : Color.WHITE, bitmap.getPixel(x, y));
            }
        }
    }

    @Test
    public void contentsThatCannotBeEncodedGiveNoBitmap() {
        // Both empty contents and a negative size must give null rather than an exception.
        assertNull(QrCodeGenerator.createQrBitmap("", 200));
        assertNull(QrCodeGenerator.createQrBitmap("PARK-1", -1));
    }
}
