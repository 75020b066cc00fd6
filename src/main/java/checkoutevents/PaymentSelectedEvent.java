package checkoutevents;

/**
 * The user chose a payment method on the checkout page.
 */
public class PaymentSelectedEvent extends CheckoutEvent {
    public final String method;

    public PaymentSelectedEvent(String method) {
        this.method = method;
    }
}
