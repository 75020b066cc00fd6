package checkoutevents;

/**
 * State of the terms on the checkout page.
 */
public class TermsAcceptedEvent extends CheckoutEvent {
    public final boolean accepted;

    public TermsAcceptedEvent(boolean accepted) {
        this.accepted = accepted;
    }
}
