/*
 * Contract for home-screen card views: they bind a HomeCard, accept a home listener, and report
 * whether given payloads may update them.
 */
package dk.elvotec.cphairport.app.home.view;

import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.model.home.HomeCard;

import java.util.List;

public interface HomeCardView {
    void bind(HomeCard card);

    void setHomeListener(HomeFragment.HomeView listener);

    boolean canUpdateWithPayloads(HomeCard card, List<Object> payloads);
}
