package checkoutevents;

/**
 * The checkout page reached the receipt.
 */
public class PaymentCompletedEvent extends CheckoutEvent {
}
