package checkoutevents;

import android.net.Uri;

/**
 * The checkout page wants to open a link in another app.
 */
public class ExternalUrlEvent extends CheckoutEvent {
    public final Uri uri;

    public ExternalUrlEvent(Uri uri) {
        this.uri = uri;
    }
}
