/*
 * Card showing a billboard image: onBindData loads the image and keeps the billboard, and a press
 * on the card passes it to UrlActionHandler with home placement and billboard origin. getBillboard
 * returns the last bound billboard.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.widget.ImageView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.model.main.Billboard;
import app.idp.UrlActionHandler;

public class BillboardCard extends BaseCardWidget<Billboard> {

    @BindView(R.id.billboard_image)
    ImageView mImageView;

    private Billboard billboard;

    public BillboardCard(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_billboard;
    }

    @Override
    protected void onDepressClick() {
        if (billboard != null) {
            UrlActionHandler.getInstance().handleBillboardClick(getContext(), billboard,
                    CPHAnalytics.PlacementType.HOME, CPHAnalytics.Origin.BILLBOARD);
        }
    }

    @Override
    protected void onBindData(Billboard data) {
        // A null billboard leaves the previous image in place but is still stored, so later
        // presses do nothing.
        if (data != null) {
            String url = data.getFormattedImageUrl(getContext());
            // Glide is scoped to this view, so the request follows the view's lifecycle.
            com.bumptech.glide.Glide
                    .with(this)
                    .load(url)
                    .into(mImageView);
        }
        this.billboard = data;
    }

    public Billboard getBillboard() {
        return billboard;
    }

    @Override
    protected boolean shouldAddPadding() {
        return false;
    }
}
