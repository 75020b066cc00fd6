package decoration;

import app.recyclerview.SpacingItemDecoration;

/**
 * Spacing around the cards of a card list: above and to the sides of every card, and below the
 * last one.
 */
public class CardSpacingDecoration extends SpacingItemDecoration {

    public CardSpacingDecoration(int spacing) {
        super(spacing, false);
    }
}
