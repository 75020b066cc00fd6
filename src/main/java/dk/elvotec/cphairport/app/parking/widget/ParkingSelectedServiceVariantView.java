/*
 * Shows one selected service variant as a title and a DKK price with a remove button, and reports
 * remove taps as the bound variant. The layout is inflated and bound in the constructor.
 * bindVariant updates the texts, getRemoveClicks builds the tap stream and records each
 * subscription, and every recorded subscription is disposed when the view leaves the window.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.parking.ParkingSelectedServiceVariant;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import kotlin.Unit;
import com.jakewharton.rxbinding3.view.RxView;

public class ParkingSelectedServiceVariantView extends ConstraintLayout {

    @BindView(R.id.parking_variant_button_remove) Button mBtnRemove;
    @BindView(R.id.parking_variant_title) TextView mTVTitle;
    @BindView(R.id.parking_variant_price) TextView mTVPrice;
    /**
     * Collects subscriptions made through getRemoveClicks so that onDetachedFromWindow can dispose
     * them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ParkingSelectedServiceVariant variant;

    public ParkingSelectedServiceVariantView(Context context) {
        this(context, null, 0);
    }

    public ParkingSelectedServiceVariantView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view, which acts as its parent, before ButterKnife
        // binds the fields.
        View.inflate(context, R.layout.layout_parking_selected_service_variant, this);
        ButterKnife.bind(this);
    }

    private void setPrice(int price) {
        Context context = getContext();
        // The price is formatted in DKK with regular and bold typefaces taken from TypefaceCache.
        mTVPrice.setText(FormatUtils.formatPrice(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), price, Currency.DKK));
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear disposes all collected subscriptions but leaves the container usable, so
        // subscribing again after reattachment still works.
        disposables.clear();
    }

    public void bindVariant(ParkingSelectedServiceVariant variant) {
        // Rebinds only when given a different object; equal content in a new instance still
        // rebinds. variant must not be null, since its fields are read at once.
        if (variant != this.variant) {
            this.variant = variant;
            mTVTitle.setText(variant.variant.getOfferLine().getName());
            setPrice(variant.variant.getPrice());
        }
    }

    /**
     * Each call builds a new stream; taps before any variant is bound are dropped, later taps emit
     * the variant bound at tap time.
     */
    public Observable<ParkingSelectedServiceVariant> getRemoveClicks() {
        return RxView.clicks(mBtnRemove)
                .filter(this::hasVariant)
                .map(this::getVariant)
                .doOnSubscribe(disposables::add);
    }

    private boolean hasVariant(Unit event) {
        return variant != null;
    }

    private ParkingSelectedServiceVariant getVariant(Unit event) {
        return variant;
    }
}
