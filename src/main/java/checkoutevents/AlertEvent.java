package checkoutevents;

/**
 * The checkout page reported an error.
 */
public class AlertEvent extends CheckoutEvent {
    public final Throwable message;

    public AlertEvent(Throwable message) {
        this.message = message;
    }
}
