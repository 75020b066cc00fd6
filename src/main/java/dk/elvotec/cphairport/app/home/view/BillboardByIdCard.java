/*
 * Home card that shows one billboard chosen by the numeric id in the card's content id, fetching
 * it through Billboard and passing the result to the inherited billboard rendering.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;

import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.main.Billboard;

import logging.Logger2;

import java.util.List;

public class BillboardByIdCard extends BillboardCard implements HomeCardView {

    public BillboardByIdCard(Context context) {
        super(context);
    }

    @Override
    public void bind(HomeCard card) {
        // -1 means there is no usable id: a non-numeric content id is logged and leaves it at -1,
        // so nothing is fetched, and a content id of "-1" is skipped the same way.
        int id = -1;
        try {
            id = Integer.parseInt(card.getContentId());
        }
        catch (NumberFormatException e) {
            Logger2.error(e);
        }
        
        if (id != -1) {
            Billboard.getBillboard(id, this::onBindData);
        }
    }

    
    @Override
    public void setHomeListener(HomeFragment.HomeView listener) {
    }

    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List payloads) {
        return HomeCardUtils.canUpdateWithPayloads(this, card, payloads);
    }
}
