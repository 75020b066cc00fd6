/*
 * Card for one offer line of a parking service: shows its name, a DKK price and bullet options,
 * and emits the offer line when Reserve is tapped. The content and configuration setters must be
 * called before data is bound, because onBindData uses the configuration id to find the extra
 * product in the content and then uses the offer line id to find the variant whose bullets are
 * listed. OfferLineData pairs the offer line with its sold-out flag, which hides Reserve.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.parking.ParkingContent;
import dk.elvotec.cphairport.model.parking.ParkingService;
import dk.elvotec.cphairport.model.parking.ParkingServiceConfiguration;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Unit;
import com.jakewharton.rxbinding3.view.RxView;

public class ParkingServiceOfferlineCard extends BaseCardWidget<ParkingServiceOfferlineCard.OfferLineData> {

    @BindView(R.id.parking_service_offerline_title) TextView mTVTitle;
    @BindView(R.id.parking_service_offerline_price) TextView mTVPrice;
    @BindView(R.id.parking_service_offerline_options_container) ViewGroup mOptionsContainer;
    @BindView(R.id.parking_service_offerline_reserve) Button mBtnReserve;
    @BindDimen(R.dimen.default_spacing_half) int mCheckmarkPadding;
    @BindColor(R.color.cph_text_secondary) int mColorSecondary;
    /**
     * Set through setContent and read on each bind to look up the extra product.
     */
    private ParkingContent content;
    /**
     * Set through setConfiguration; its id picks the extra product in content.
     */
    private ParkingServiceConfiguration.Item configuration;
    private final PublishSubject<ParkingService.OfferLine> offerLineClicks = PublishSubject.create();

    public ParkingServiceOfferlineCard(Context context) {
        super(context);
    }

    @Override protected int getLayout() {
        return R.layout.card_parking_service_offerline;
    }

    @Override protected void onPostInit(Context context) {
        super.onPostInit(context);

        // Each tap emits the offer line of the data bound at the moment of the tap.
        RxView.clicks(mBtnReserve)
                .map(this::getOfferLine)
                .subscribe(offerLineClicks);
    }

    private ParkingService.OfferLine getOfferLine(Unit event) {
        return mData.offerLine;
    }


    public void setConfiguration(ParkingServiceConfiguration.Item configuration) {
        this.configuration = configuration;
    }

    public void setContent(ParkingContent content) {
        this.content = content;
    }

    @Override protected void onBindData(OfferLineData data) {
        Context context = getContext();

        mTVTitle.setText(data.offerLine.getName());

        mTVPrice.setText(FormatUtils.formatPrice(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), data.offerLine.getPrice(), Currency.DKK));

        // The options are cleared on every bind, so a rebind replaces the bullets and does not
        // append to them.
        mOptionsContainer.removeAllViews();

        ParkingContent.ExtraProduct extra = content.findExtraForProduct(configuration.getId());
        // Bullets are added only when both the extra product and its variant for this offer line
        // are found; otherwise the options container stays empty.
        if (extra != null) {
            ParkingContent.ExtraProduct.Variant variant = extra.findVariantForId(data.offerLine.getId());
            if (variant != null) {
                for (String s : variant.getBullets()) {
                    ParkingServiceOptionTextView tv = new ParkingServiceOptionTextView(context);
                    tv.setText(s);
                    mOptionsContainer.addView(tv);
                }
            }
        }

        // Sold-out offer lines show no Reserve button, so no tap can be emitted for them.
        mBtnReserve.setVisibility(data.soldOut ? View.GONE : View.VISIBLE);
    }

    /**
     * Holds the offer line shown on the card together with its sold-out flag; both fields are
     * final and set only in the constructor.
     */
    public static class OfferLineData {

        final ParkingService.OfferLine offerLine;
        final boolean soldOut;

        public OfferLineData(ParkingService.OfferLine offerLine, boolean isSoldOut) {
            this.offerLine = offerLine;
            this.soldOut = isSoldOut;
        }
    }

    /**
     * Returned through cast so callers get a plain Observable and cannot push items into the
     * subject.
     */
    public Observable<ParkingService.OfferLine> getOfferLineClicks() {
        return offerLineClicks.cast(ParkingService.OfferLine.class);
    }
}
