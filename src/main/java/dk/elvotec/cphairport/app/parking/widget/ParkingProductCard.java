/*
 * Fills an expandable card with one parking product and reports taps on its Reserve and
 * Show-on-map buttons as that product. onInit registers the show-more button and chevron with the
 * base class, builds an oval background for the icon and saves the banner's original background.
 * onPostInit routes button taps into two PublishSubjects that callers reach through
 * getReserveClicks and getShowOnMapClicks. onBindData restyles every view from the bound
 * ParkingStructuredProduct, rebuilding the bullet list in the expandable container and swapping
 * the Reserve button for a sold-out label when needed.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindColor;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.ExpandableCardWidget;
import dk.elvotec.cphairport.model.parking.ParkingCarPark;
import dk.elvotec.cphairport.model.parking.ParkingContent;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;
import dk.elvotec.cphairport.model.parking.ParkingTransferMethod;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Unit;
import com.jakewharton.rxbinding3.view.RxView;

public class ParkingProductCard extends ExpandableCardWidget<ParkingStructuredProduct> {

    @BindView(R.id.parking_product_reserve) Button mBtnReserve;
    @BindView(R.id.parking_product_show_on_map) Button mBtnShowOnMap;
    @BindView(R.id.parking_product_show_more) Button mBtnShowMore;
    @BindView(R.id.parking_product_icon) View mViewIcon;
    @BindView(R.id.parking_product_icon_text) TextView mTVIconText;
    @BindView(R.id.parking_product_icon_image) ImageView mIVIconImage;
    @BindView(R.id.parking_product_title) TextView mTVTitle;
    @BindView(R.id.parking_product_banner) TextView mTVBanner;
    @BindView(R.id.parking_product_transfer_icon) ImageView mIVIconTransfer;
    @BindView(R.id.parking_product_transfer) TextView mTVTransfer;
    @BindView(R.id.parking_product_transfer_group) Group mGroupTransfer;
    @BindView(R.id.parking_product_car_park_property_primary) TextView mTVCarParkPropertyPrimary;
    @BindView(R.id.parking_product_car_park_property_primary_icon) ImageView mIVIconCarParkPropertyPrimary;
    @BindView(R.id.parking_product_car_park_property_primary_group) Group mGroupCarParkPropertyPrimary;
    @BindView(R.id.parking_product_expand_view) LinearLayout mExpandView;
    @BindView(R.id.parking_product_price) TextView mTVPrice;
    @BindView(R.id.parking_product_show_more_chevron) View mChevronShowMore;
    @BindView(R.id.parking_product_sold_out) TextView mTVSoldOut;
    @BindColor(R.color.cph_text_primary) int mColorActive;
    @BindColor(R.color.parking_product_inactive) int mColorInactive;

    /**
     * One oval drawable, created in onInit and recoloured on each bind, so the icon colour changes
     * without a new background being set.
     */
    private GradientDrawable iconBackground;
    /**
     * The banner's background from the layout, kept so that it can be restored after
     * setBackgroundColor has replaced it with a plain colour for an earlier product.
     */
    private Drawable defaultBannerBackground;
    /**
     * Receives Reserve taps mapped to the bound product; callers see it only through
     * getReserveClicks.
     */
    private final PublishSubject<ParkingStructuredProduct> reserveClicks = PublishSubject.create();
    private final PublishSubject<ParkingStructuredProduct> showOnMapClicks = PublishSubject.create();

    public ParkingProductCard(Context context) {
        super(context);
    }

    @Override protected int getLayout() {
        return R.layout.card_parking_prouct;
    }

    @Override protected void onInit(Context context) {
        super.onInit(context);

        setShowMoreButton(mBtnShowMore);
        setChevron(mChevronShowMore);

        iconBackground = new GradientDrawable();
        iconBackground.setShape(GradientDrawable.OVAL);
        mViewIcon.setBackground(iconBackground);

        // Read here, before any onBindData call can overwrite the banner background.
        defaultBannerBackground = mTVBanner.getBackground();
    }

    @Override protected void onPostInit(Context context) {
        super.onPostInit(context);

        // The filter drops taps that arrive before any data is bound; later taps emit whatever
        // product is bound at the moment of the tap, so a rebound card reports its new product.
        RxView.clicks(mBtnReserve)
            .filter(this::hasProduct)
            .map(this::getProduct)
            .subscribe(reserveClicks);

        // Same pattern as Reserve, feeding showOnMapClicks.
        RxView.clicks(mBtnShowOnMap)
            .filter(this::hasProductForMap)
            .map(this::getProductForMap)
            .subscribe(showOnMapClicks);
    }

    private boolean hasProduct(Unit event) {
        return mData != null;
    }

    private ParkingStructuredProduct getProduct(Unit event) {
        return mData;
    }

    private boolean hasProductForMap(Unit event) {
        return mData != null;
    }

    private ParkingStructuredProduct getProductForMap(Unit event) {
        return mData;
    }

    @Override protected void onBindData(ParkingStructuredProduct data) {
        super.onBindData(data);
        Context context = getContext();

        // The flagged product shows a fixed image in the icon circle; every other product shows
        // its car park name as text instead, and only one of the two views is visible.
        if (data.isWeParkYouFly()) {
            mIVIconImage.setImageResource(2131231186);
            mIVIconImage.setVisibility(View.VISIBLE);
            mTVIconText.setVisibility(View.GONE);
        } else {
            mTVIconText.setText(data.getCarParkName());
            mTVIconText.setVisibility(View.VISIBLE);
            mIVIconImage.setVisibility(View.GONE);
        }

        // A sold-out product shows the inactive colour in both the icon circle and the title,
        // whatever colour the product itself carries.
        iconBackground.setColor(data.isSoldOut() ? mColorInactive : data.getColor());

        mTVTitle.setText(data.getName());
        mTVTitle.setTextColor(data.isSoldOut() ? mColorInactive : mColorActive);

        String banner = data.getBannerText();
        mTVBanner.setText(banner);
        // Zero is treated as "no banner colour", and the layout's background is used.
        if (data.getThirdPartyBannerColor() != 0) {
            mTVBanner.setBackgroundColor(data.getThirdPartyBannerColor());
        } else {
            mTVBanner.setBackground(defaultBannerBackground);
        }
        // The banner is hidden when its text is null or empty, even though its background was set
        // above.
        mTVBanner.setVisibility(TextUtils.isEmpty(banner) ? View.GONE : View.VISIBLE);

        ParkingTransferMethod transferMethod = data.getTransferMethod();
        // Hidden for UNDEFINED, so the transfer text and icon set below are not shown in that
        // case.
        mGroupTransfer.setVisibility(transferMethod != ParkingTransferMethod.UNDEFINED ? View.VISIBLE : View.GONE);
        mTVTransfer.setText(data.getTransferText());
        // Only WALKING and BUS set an icon; for any other method the image stays as the previous
        // bind left it.
        switch (transferMethod) {
            case WALKING:
                mIVIconTransfer.setImageResource(2131231051);
                break;
            case BUS:
                mIVIconTransfer.setImageResource(2131231050);
                break;
        }

        // The primary car park property row appears only for a defined facility type, with text
        // and icon from the product.
        if (data.getFacilityType() != ParkingCarPark.FacilityType.UNDEFINED) {
            mGroupCarParkPropertyPrimary.setVisibility(View.VISIBLE);
            mTVCarParkPropertyPrimary.setText(data.getFacilityTypeText());
            mIVIconCarParkPropertyPrimary.setImageResource(data.getFacilityTypeIconResource());
        } else {
            mGroupCarParkPropertyPrimary.setVisibility(View.GONE);
        }

        // clear all but the last view in the container
        mExpandView.removeViews(0, mExpandView.getChildCount() - 1);
        // The container is cleared first because cards are rebound, and stale description or
        // bullet views would otherwise pile up.
        data.getDescription(context).insertIntoContainer(mExpandView, 1, false);

        ParkingContent.ParkingProduct product = data.getContentProduct();

        if (product != null) {
            for (String s : product.getBullets()) {
                TextView tv = new ParkingServiceOptionTextView(context);
                tv.setText(s);
                // Inserting at childCount - 1 keeps the view that survived the clearing as the
                // last child; with two children, for example, the next bullet goes to index 1 and
                // the kept view moves to index 2.
                mExpandView.addView(tv, mExpandView.getChildCount() - 1);
            }
        }

        CharSequence price = data.getPriceDetailsText(context);
        mTVPrice.setText(price);

        // When sold out, the Reserve button is gone, so no Reserve tap can be emitted for this
        // product.
        boolean soldOut = data.isSoldOut();
        mBtnReserve.setVisibility(soldOut ? View.GONE : View.VISIBLE);
        mTVSoldOut.setVisibility(soldOut ? View.VISIBLE : View.GONE);
    }

    /**
     * Returned through cast so callers get a plain Observable and cannot push items into the
     * subject.
     */
    public Observable<ParkingStructuredProduct> getReserveClicks() {
        return reserveClicks.cast(ParkingStructuredProduct.class);
    }

    public Observable<ParkingStructuredProduct> getShowOnMapClicks() {
        return showOnMapClicks.cast(ParkingStructuredProduct.class);
    }

    @Override protected boolean shouldAddPadding() {
        return false;
    }

    /**
     * Gives the base class the container holding the description and bullets as this card's
     * expandable part.
     */
    @Override protected View getExpandView() {
        return mExpandView;
    }
}
