package checkoutevents;

/**
 * The checkout page went back to the search page.
 */
public class BackEvent extends CheckoutEvent {
}
