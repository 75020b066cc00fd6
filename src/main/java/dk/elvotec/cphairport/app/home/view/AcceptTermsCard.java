/*
 * Home card that offers the terms: one button opens the terms URL, and the other animates the card
 * away and then hard-dismisses the bound HomeCard. bind must store the card before the accept
 * button is used, because the dismiss callback calls hardDismiss on it.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import ui.gesture.DebouncedClickListener;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.util.Refreshable;
import app.idp.UrlActionHandler;
import app.translations.Translations;

public class AcceptTermsCard extends BaseHomeCard {

    @BindView(R.id.accept_terms_read_terms)
    Button mBtnReadTerms;
    @BindView(R.id.accept_terms_accept)
    Button mBtnAcceptTerms;
    /**
     * Set only by bind and read in the dismiss callback.
     */
    private HomeCard card;

    public AcceptTermsCard(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_accept_terms;
    }

    @Override
    protected void onInit(Context context) {
        mBtnReadTerms.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The URL is looked up at click time from the translation key resource, with the
                // default string resource also passed.
                String url = Translations.getInstance().translateResource(
                        R.string.terms_card_url_key, R.string.terms_card_url);
                UrlActionHandler.getInstance().openUrl(getContext(), url);
            }
        });

        mBtnAcceptTerms.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                acceptTerms();
            }
        });
    }

    private void acceptTerms() {
        // hardDismiss runs only through the Refreshable handed to dismissAnimated, not directly in
        // this method.
        dismissAnimated(new Refreshable() {
            @Override
            public void refresh() {
                card.hardDismiss();
            }
        });
    }

    @Override
    public void bind(HomeCard data) {
        this.card = data;
    }
}
