/*
 * Default home-card behaviour: bindDefault does nothing, and canUpdateWithPayloads returns false
 * whatever its arguments.
 */
package dk.elvotec.cphairport.app.home.view;

import dk.elvotec.cphairport.model.home.HomeCard;

import java.util.List;

public final class HomeCardUtils {

    static public void bindDefault(HomeCardView view, HomeCard card) {
    }

    static public boolean canUpdateWithPayloads(HomeCardView view, HomeCard card, List payloads) {
        return false;
    }
}
