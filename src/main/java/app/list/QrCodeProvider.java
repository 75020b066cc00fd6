/*
 * Implemented by item views that show a QR code. They expose the tappable view, the data for the
 * expanded screen and the analytics screen that QrCodeAdapter navigates with.
 */
package app.list;

import android.view.View;

import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.util.SerializableSparseArray;

public interface QrCodeProvider extends QrCodeSource {
    View getQrCodeView();

    QrCodeData getQrCodeData();

    CPHAnalytics.Screen getQRCodeExpandScreen();

    /**
     * The fields are package-private and are read by QrCodeAdapter when it fills the navigation
     * arguments.
     */
    class QrCodeData {
        final String qrString;
        final int contentLayout;
        final SerializableSparseArray<String> contentValues;

        public QrCodeData(String qrString, int contentLayout, SerializableSparseArray<String> contentValues) {
            this.qrString = qrString;
            this.contentLayout = contentLayout;
            this.contentValues = contentValues;
        }
    }
}
