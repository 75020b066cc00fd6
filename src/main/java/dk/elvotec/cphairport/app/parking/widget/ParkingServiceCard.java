/*
 * Card for one parking service: shows its image, name and description, and manages a list of
 * selected-variant rows under it. Show-more taps, and taps on the card itself while that button is
 * visible, are emitted as the bound service. bindSelectedService grows or shrinks the row list to
 * match the selected variants, rebinds each row, forwards each row's remove taps into
 * variantClicks and hides show-more once the maximum count is reached. setLoading toggles the
 * loading overlay.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingSelectedServiceVariant;
import dk.elvotec.cphairport.model.parking.ParkingService;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Unit;
import com.jakewharton.rxbinding3.view.RxView;

public class ParkingServiceCard extends BaseCardWidget<ParkingService> {

    @BindView(R.id.parking_service_image) ImageView mIVImage;
    @BindView(R.id.parking_service_title) TextView mTVTitle;
    @BindView(R.id.parking_service_description_container) LinearLayout mDescriptionContainer;
    @BindView(R.id.parking_service_variants_container) LinearLayout mVariantsContainer;
    @BindView(R.id.parking_service_button_show_more) Button mBtnShowMore;
    @BindView(R.id.parking_service_loading_layout) LoadingLayout mLoadingLayout;
    /**
     * Receives show-more taps and visible-button card taps as the bound service.
     */
    private final PublishSubject<ParkingService> serviceClicks = PublishSubject.create();
    /**
     * Receives remove taps from every variant row; each row's stream is subscribed once, when the
     * row is added.
     */
    private final PublishSubject<ParkingSelectedServiceVariant> variantClicks = PublishSubject.create();

    public ParkingServiceCard(Context context) {
        super(context);
    }

    @Override protected int getLayout() {
        return R.layout.card_parking_service;
    }

    @Override protected void onPostInit(Context context) {
        super.onPostInit(context);

        // Taps before data is bound are dropped by the filter.
        RxView.clicks(mBtnShowMore)
            .filter(this::hasService)
            .map(this::getService)
            .subscribe(serviceClicks);

        setClipChildren(true);
    }

    /**
     * A tap on the card counts as show-more only while that button is visible, so once the variant
     * limit is reached tapping the card emits nothing.
     */
    @Override protected void onDepressClick() {
        if (mBtnShowMore.getVisibility() == View.VISIBLE) {
            serviceClicks.onNext(mData);
        }
    }

    @Override protected boolean shouldAddPadding() {
        return false;
    }

    @Override protected void onBindData(ParkingService data) {
        String imageUrl = data.getImageUrl();
        // A null URL leaves the image view as it is.
        if (imageUrl != null) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(mIVImage);
        }

        mTVTitle.setText(data.getName());

        // The description container is emptied first so a rebind replaces the old description
        // instead of appending to it.
        mDescriptionContainer.removeAllViews();
        data.getDescription(getContext()).insertIntoContainer(mDescriptionContainer, 0, false);
    }

    private boolean hasService(Unit event) {
        return mData != null;
    }

    private ParkingService getService(Unit event) {
        return mData;
    }

    public Observable<ParkingService> getServiceClicks() {
        return serviceClicks;
    }

    public Observable<ParkingSelectedServiceVariant> getVariantClicks() {
        return variantClicks;
    }

    /**
     * A null data is treated as zero variants, which removes all rows.
     */
    public void bindSelectedService(ParkingBookingDetails.SelectedService data, int maxVisibleCount) {
        int desiredCount = data != null ? data.getVariants().size() : 0;
        int actualCount = mVariantsContainer.getChildCount();
        if (desiredCount != actualCount) {
            Context context = getContext();
            // Existing rows are reused and only the difference is added or removed; for example 1
            // row and 3 variants adds 2 rows, while 3 rows and 1 variant removes the rows at index
            // 2 and then 1.
            if (desiredCount > actualCount) {
                // we need to add views
                while (actualCount < desiredCount) {
                    ParkingSelectedServiceVariantView view = new ParkingSelectedServiceVariantView(context);
                    mVariantsContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The subscription is added to the base class's disposables so it is disposed
                    // along with the card's other subscriptions.
                    mDisposables.add(view.getRemoveClicks().subscribe(variantClicks::onNext));
                    actualCount++;
                }
            } else {
                // delete views
                while (actualCount > desiredCount) {
                    // Removes the last row (index actualCount - 1) and then decrements the count,
                    // so rows are always taken from the end.
                    mVariantsContainer.removeViewAt(actualCount-- - 1);
                }
            }
        }
        // update the data
        for (int i = 0; i < desiredCount; i++) {
            ParkingBookingDetails.SelectedService.Variant variant = data.getVariants().get(i);
            ParkingSelectedServiceVariantView view = (ParkingSelectedServiceVariantView) mVariantsContainer.getChildAt(i);
            // A new wrapper is built on each call, so bindVariant always sees a new object and
            // rebinds the row.
            view.bindVariant(new ParkingSelectedServiceVariant(data, variant));
        }

        // Show-more is hidden once the selected count reaches the maximum; with maxVisibleCount 2,
        // two selected variants hide it and one shows it.
        mBtnShowMore.setVisibility(desiredCount >= maxVisibleCount ? View.GONE : View.VISIBLE);
    }

    public void setLoading(boolean isLoading) {
        mLoadingLayout.updateVisibility(isLoading, true);
    }
}
