/*
 * Makes the QR view of each bound QrCodeProvider item open an expanded QR overlay when tapped. On
 * bind it subscribes to clicks on that view, reads the provider's QR data at click time and
 * navigates to QRFragment. It passes the string, the view's screen position and width, and the
 * content layout and values. The subscription goes to the parent hook, so recycling or disposing
 * ends it.
 */
package app.list;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding3.view.RxView;

import kotlin.Unit;

import dk.elvotec.cphairport.app.common.fragment.QRFragment;

import navigation.NavigatorProvider;

public class QrCodeAdapter extends DisposableAdapter {
    private final NavigatorProvider router;

    public QrCodeAdapter(NavigatorProvider router) {
        this.router = router;
    }

    private static QrCodeProvider.QrCodeData extractQrData(QrCodeProvider ticket, Unit event) {
        // The click event carries nothing, so the data is read from the provider when the tap
        // happens.
        return ticket.getQrCodeData();
    }

    // Opens the QR screen, expanding from the QR view's on-screen position and width.
    private void showQrExpand(QrCodeProvider provider, QrCodeProvider.QrCodeData data) {
        View view = provider.getQrCodeView();
        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);
        // For a view 200 px wide at screen position (40, 600), the overlay gets start size 200, x
        // 40 and y 600.
        int startSize = view.getWidth();
        int startX = screenLocation[0];
        int startY = screenLocation[1];
        router.getNavigator()
                .fragment(QRFragment.class)
                .overlay()
                .putString("arg_qr-string", data.qrString)
                .putInt("arg_qr-start-size", startSize)
                .putInt("arg_qr-start-x", startX)
                .putInt("arg_qr-start-y", startY)
                .putInt("arg_content-layout", data.contentLayout)
                .putSerializable("arg_content-values", data.contentValues)
                .navigate(provider.getQRCodeExpandScreen());
    }

    @Override
    public void onBindViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context) {
        super.onBindViewHolder(adapter, holder, context);
        View view = holder.itemView;
        if (view instanceof QrCodeProvider) {
            final QrCodeProvider provider = (QrCodeProvider) view;
            // QrCodeProvider extends QrCodeSource, so addDisposable accepts this holder instead of
            // throwing.
            addDisposable(holder,
                    RxView.clicks(provider.getQrCodeView())
                            .map(ev -> extractQrData(provider, ev))
                            .subscribe(qr -> showQrExpand(provider, qr)));
        }
    }
}
