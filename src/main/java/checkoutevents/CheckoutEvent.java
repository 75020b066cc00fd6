package checkoutevents;

/**
 * An event of the payment window: published by BamboraCheckoutLoader while the checkout page runs,
 * filtered by type in BamboraPaymentFragment.
 */
public abstract class CheckoutEvent {
}
