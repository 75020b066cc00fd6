package parking;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.parking.ParkingServicesFragment;
import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import app.sections.CardViewHolder;
import app.sections.PlainViewHolder;

import decoration.ListDividerDecoration;

import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseListBlurFragment;
import dk.elvotec.cphairport.app.parking.widget.ParkingServiceOfferlineCard;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingContent;
import dk.elvotec.cphairport.model.parking.ParkingService;
import dk.elvotec.cphairport.model.parking.ParkingServiceConfiguration;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;

/**
 * Modal details of one extra parking service: its description, long description and customer
 * acceptance text above the offer lines that fit the booking. Choosing an offer line books it
 * through the hosting presenter and closes the screen. The toolbar shows "arg_title".
 */
public class ParkingServiceDetailsFragment extends BaseListBlurFragment<ParkingServicesFragment.ServicesPresenter> implements BaseRecyclerAdapter.Listener {

    @Override
    protected boolean shouldDeferExit() {
        return true;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PARKING_BOOKING_SERVICES;
    }

    private ParkingService getService() {
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        ParkingService service = (ParkingService) arguments.getSerializable("arg_service");
        Objects.requireNonNull(service);
        return service;
    }

    /**
     * Null while the service is not part of the booking.
     */
    private ParkingBookingDetails.SelectedService getSelectedService() {
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        return (ParkingBookingDetails.SelectedService) arguments.getSerializable("arg_selected_service");
    }

    private ParkingServiceConfiguration getConfiguration() {
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        ParkingServiceConfiguration configuration = (ParkingServiceConfiguration) arguments.getSerializable("arg_configuration");
        Objects.requireNonNull(configuration);
        return configuration;
    }

    private ParkingContent getContent() {
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        ParkingContent content = (ParkingContent) arguments.getSerializable("arg_content");
        Objects.requireNonNull(content);
        return content;
    }

    /**
     * Required by BaseRecyclerAdapter.Listener; the details screen has no disabled state.
     */
    @Override
    public void onEnabledChanged(boolean enableOffers) {
        // Not used
    }

    private void bookOfferLine(ParkingService.OfferLine offerLine) {
        if (listener != null) {
            setLoading3(true);
            // On completion the screen closes and the booking screen shows the new selection;
            // failures go to errorHandler.
            disposables.add(listener.bookService(getService(), offerLine)
                    .doOnSubscribe(this::onBookingStarted)
                    .subscribe(this::popFragment, errorHandler));
        }
    }

    private void onBookingStarted(Disposable disposable) {
        setLoading3(true);
    }

    @Override
    protected void setupRecyclerView(Context context, RecyclerView recyclerView) {
        DetailsAdapter adapter = new DetailsAdapter(context, this, getService(), getSelectedService(), getConfiguration(), getContent());
        recyclerView.addItemDecoration(new ListDividerDecoration(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        applyListPadding();

        // The deferred exit (scale-in of the list) starts once the list has been laid out.
        recyclerView.post(this::requestExit);
    }

    private class DetailsAdapter extends BaseRecyclerAdapter<BaseViewHolder, BaseRecyclerAdapter.Listener> {
        private static final int ROW_HEADER = 1;
        private static final int ROW_OFFER_LINE = 2;

        private final ParkingService service;
        private final ParkingBookingDetails.SelectedService selectedService;
        private final ParkingServiceConfiguration.Item configurationItem;
        private final ParkingContent content;
        private final List<ParkingService.OfferLine> offerLines;

        DetailsAdapter(Context context, BaseRecyclerAdapter.Listener listener, ParkingService service, ParkingBookingDetails.SelectedService selectedService, ParkingServiceConfiguration configuration, ParkingContent content) {
            super(context, listener);
            this.service = service;
            this.selectedService = selectedService;
            // The configuration entry of this service decides which offer lines are offered.
            this.configurationItem = configuration.getConfigurationForId(service.getId());
            this.content = content;
            this.offerLines = service.getOfferLinesForConfiguration(configurationItem);
        }

        @Override
        protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            switch (viewType) {
                case ROW_HEADER:
                    return new DetailsHeaderViewHolder(new LinearLayout(context));
                case ROW_OFFER_LINE:
                    ParkingServiceOfferlineCard card = new ParkingServiceOfferlineCard(context);
                    card.setConfiguration(configurationItem);
                    card.setContent(content);
                    return new OfferLineViewHolder(card);
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public int getItemCount() {
            // Row 0 is the description header, the offer lines follow.
            return offerLines.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ROW_HEADER : ROW_OFFER_LINE;
        }

        class DetailsHeaderViewHolder extends PlainViewHolder {
            DetailsHeaderViewHolder(View view) {
                super(view);
                Context context = view.getContext();
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, context.getResources().getDisplayMetrics());
                LinearLayout layout = (LinearLayout) view;
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                layout.setPadding(0, 0, 0, margin);

                // Short description first, then the long description, then the acceptance text
                // the customer agrees to by booking.
                service.getDescription(context).insertIntoContainer(layout, 0, true);

                String longDescription = service.getLongDescription();
                if (!TextUtils.isEmpty(longDescription)) {
                    TextView longText = new TextView(context);
                    longText.setText(HtmlCompat.fromHtml(longDescription, HtmlCompat.FROM_HTML_MODE_COMPACT));
                    longText.setPadding(0, margin, 0, margin);
                    layout.addView(longText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                service.getCustomerAcceptance(context).insertIntoContainer(layout, 0, true);
            }
        }

        class OfferLineViewHolder extends CardViewHolder<ParkingServiceOfferlineCard, ParkingServiceOfferlineCard.OfferLineData> {
            OfferLineViewHolder(ParkingServiceOfferlineCard card) {
                super(card);
            }

            @Override
            protected ParkingServiceOfferlineCard.OfferLineData getItem(int position) {
                // Position 0 is the header row.
                ParkingService.OfferLine offerLine = offerLines.get(position - 1);
                // A line is marked when the booking already holds a variant of it.
                boolean isSelected = selectedService != null && selectedService.getVariantByOfferlineId(offerLine.getId()) != null;
                return new ParkingServiceOfferlineCard.OfferLineData(offerLine, isSelected);
            }

            @Override
            public void onCardAttached(ParkingServiceOfferlineCard card) {
                super.onCardAttached(card);
                addDisposable(card.getOfferLineClicks().subscribe(ParkingServiceDetailsFragment.this::bookOfferLine));
            }
        }
    }
}
