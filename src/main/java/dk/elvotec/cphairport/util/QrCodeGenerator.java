/*
 * Turns a text into a square QR code bitmap using ZXing's QR writer, painting each set module
 * black and every other pixel white. It logs the time spent, measured with the monotonic
 * elapsed-realtime clock.
 */
package dk.elvotec.cphairport.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

import timber.log.Timber;

public class QrCodeGenerator {
    private final static Writer writer = new com.google.zxing.qrcode.QRCodeWriter();

    public static Bitmap createQrBitmap(String contents, int width) {
        long startTime = SystemClock.elapsedRealtime();

        BitMatrix bm = null;
        try {
            // square code: width is used for both dimensions
            bm = writer.encode(contents, BarcodeFormat.QR_CODE, width, width);
        } catch (Exception e) {
            // Encoding failures, for example contents that do not fit in a QR code, are printed
            // and reported to the caller as a null bitmap.
            e.printStackTrace();
            return null;
        }

        // The size is read back from the matrix instead of reusing width, so the bitmap matches
        // whatever the writer produced.
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        // RGB_565 has no alpha channel, which is enough for pure black and white.
        Bitmap bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);

        for (int x = 0; x < bmWidth; x++) {
            for (int y = 0; y < bmHeight; y++) {
                int color=0;
                if (bm.get(x, y)) {
                    color = Color.BLACK;
                } else {
                    color = Color.WHITE;
                }

                bitmap.setPixel(x,y,color);
            }
        }

        Timber.d("Created QR code, time spent: %d", SystemClock.elapsedRealtime() - startTime);
        return bitmap;
    }
}
