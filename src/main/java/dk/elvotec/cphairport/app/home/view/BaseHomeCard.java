/*
 * Abstract base for home-screen cards built on a card widget that carries no data of its own.
 * Binding and the payload check go through HomeCardUtils, and the home listener is stored for
 * subclasses to use.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;

import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.model.home.HomeCard;

import java.util.List;

public abstract class BaseHomeCard extends BaseCardWidget<Void>
        implements HomeCardView {

    /**
     * Stays null until setHomeListener is called, so subclasses must check it before use.
     */
    protected HomeFragment.HomeView homeListener;

    public BaseHomeCard(Context context) {
        super(context);
    }

    @Override
    public void bind(HomeCard card) {
        HomeCardUtils.bindDefault(this, card);
    }

    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List payloads) {
        return HomeCardUtils.canUpdateWithPayloads(this, card, payloads);
    }

    @Override
    protected void onBindData(Void aVoid) {
        // let's ignore this in base
    }

    @Override
    public void setHomeListener(HomeFragment.HomeView listener) {
        this.homeListener = listener;
    }
}
