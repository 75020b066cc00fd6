/*
 * Shows one parking service's offer lines as a list under a header holding the service's customer
 * acceptance block, and books the line the user taps. The service, an optional current selection,
 * the service configuration and the content all come from fragment arguments and are read once
 * when the list is set up. A tap on a card goes from the card's click stream through bookOfferLine
 * to the presenter's bookService. When that Completable completes, the fragment pops itself, and
 * any error goes to errorHandler. After setup, the list posts a requestExit call so that it runs
 * once layout has happened.
 */
package app.parking;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.base.fragment.BaseListBlurFragment;
import dk.elvotec.cphairport.app.parking.widget.ParkingServiceOfferlineCard;
import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import app.sections.CardViewHolder;
import app.sections.PlainViewHolder;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingContent;
import dk.elvotec.cphairport.model.parking.ParkingService;
import dk.elvotec.cphairport.model.parking.ParkingServiceConfiguration;

import decoration.ListDividerDecoration;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;

/**
 * Lists available service lines.
 */
public class ParkingServicesFragment extends BaseListBlurFragment<ParkingServicesFragment.ServicesPresenter> implements BaseRecyclerAdapter.Listener {
	/**
	 * Implemented by the host screen; completion of the Completable returned by bookService is
	 * what makes this fragment pop back.
	 */
	public interface ServicesPresenter extends BaseBlurFragment.BlurSource {
        Completable bookService(ParkingService service, ParkingService.OfferLine offerLine);
    }

    @Override
    protected boolean shouldDeferExit() {
        return true;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PARKING_BOOKING_SERVICES;
    }

    /**
     * Reads arg_service from the arguments on every call and throws NullPointerException if the
     * arguments or that entry are missing, so whoever creates the fragment must set it; the
     * configuration and content getters below follow the same rule.
     */
    private ParkingService getService() {
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        ParkingService service = (ParkingService) arguments.getSerializable("arg_service");
        Objects.requireNonNull(service);
        return service;
    }

    private ParkingBookingDetails.SelectedService getSelectedService() {
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        // May be null, meaning nothing is booked yet; getItem then marks no line as
        // selected.
        return (ParkingBookingDetails.SelectedService) arguments.getSerializable("arg_selected_service");
    }

    private ParkingServiceConfiguration getConfiguration() {
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        ParkingServiceConfiguration configuration = (ParkingServiceConfiguration) arguments.getSerializable("arg_configuration");
        Objects.requireNonNull(configuration);
        return configuration;
    }

    public ParkingContent getContent() {
        Bundle arguments = getArguments();
        Objects.requireNonNull(arguments);
        ParkingContent content = (ParkingContent) arguments.getSerializable("arg_content");
        Objects.requireNonNull(content);
        return content;
    }

    @Override
    public void onEnabledChanged(boolean enableOffers) {
        // Not used
    }

    /**
     * Does nothing when no presenter is attached. Otherwise it shows loading, asks the presenter
     * to book the line for this fragment's service, and pops back on completion; the subscription
     * is kept in disposables and failures go to errorHandler.
     */
    private void bookOfferLine(ParkingService.OfferLine offerLine) {
        if (listener != null) {
            setLoading3(true);
            ParkingService service = getService();
            disposables.add(listener.bookService(service, offerLine).doOnSubscribe(this::onBookingResponse).subscribe(() -> returnToPrevious(this), errorHandler));
        }
    }

    /**
     * Runs when the booking Completable is subscribed to, setting loading at that point as well.
     */
    private void onBookingResponse(Disposable disposable) {
        setLoading3(true);
    }

    private static void returnToPrevious(ParkingServicesFragment fragment) {
        fragment.popFragment();
    }

    /**
     * Reached only through the post at the end of setupRecyclerView, so requestExit runs after the
     * list has been laid out.
     */
    private static void resumeAfterLayout(ParkingServicesFragment fragment) {
        fragment.requestExit();
    }

    @Override
    protected void setupRecyclerView(Context context, RecyclerView recyclerView) {
        ParkingService service = getService();
        ParkingBookingDetails.SelectedService selectedService = getSelectedService();
        ParkingServiceConfiguration configuration = getConfiguration();
        ParkingContent content = getContent();

        // The adapter takes this fragment as its listener and stores all four argument values in
        // final fields when it is built.
        ServicesAdapter adapter = new ServicesAdapter(context, this, service, selectedService, configuration, content);
        recyclerView.addItemDecoration(new ListDividerDecoration(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        applyListPadding();

        // Runs once the list has been laid out.
        recyclerView.post(() -> resumeAfterLayout(this));
    }

    /**
     * Row 0 is the header, and rows 1 to n map to offerLines entries 0 to n-1.
     */
    private class ServicesAdapter extends BaseRecyclerAdapter<BaseViewHolder, BaseRecyclerAdapter.Listener> {
        private final ParkingService service;
        private final ParkingBookingDetails.SelectedService selectedService;
        private final ParkingServiceConfiguration.Item configurationItem;
        private final ParkingContent content;
        private final List<ParkingService.OfferLine> offerLines;

        ServicesAdapter(Context context, BaseRecyclerAdapter.Listener listener, ParkingService service, ParkingBookingDetails.SelectedService selectedService, ParkingServiceConfiguration configuration, ParkingContent content) {
            super(context, listener);
            this.service = service;
            this.selectedService = selectedService;
            // The configuration item for this service's id filters the offer lines below and is
            // also handed to every card.
            this.configurationItem = configuration.getConfigurationForId(service.getId());
            this.content = content;
            this.offerLines = service.getOfferLinesForConfiguration(configurationItem);
        }

        @Override
        protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            BaseViewHolder viewHolder;
            // Only the two types returned by getItemViewType reach here; any other value throws
            // IllegalArgumentException.
            switch (viewType) {
                case ROW_HEADER:
                    viewHolder = new ServicesHeaderViewHolder(new LinearLayout(context));
                    break;
                case ROW_OFFER_LINE:
                    ParkingServiceOfferlineCard card = new ParkingServiceOfferlineCard(context);
                    card.setConfiguration(configurationItem);
                    card.setContent(content);
                    viewHolder = new OfferLineViewHolder(card);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return viewHolder;
        }


        private static final int ROW_HEADER = 1;
        private static final int ROW_OFFER_LINE = 2;

        @Override
        public int getItemCount() {
            // Adds one row for the header, so an empty offer list still shows the header alone,
            // and three lines give a count of 4.
            return offerLines.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return ROW_HEADER;
                default:
                    return ROW_OFFER_LINE;
            }
        }

        class ServicesHeaderViewHolder extends PlainViewHolder {
            ServicesHeaderViewHolder(View view) {
                super(view);
                Context context = view.getContext();
                // Converts 16 dp to pixels for the bottom padding; at a density of 2.0 this gives
                // 32 px.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, context.getResources().getDisplayMetrics());
                LinearLayout layout = (LinearLayout) view;
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                layout.setPadding(0, 0, 0, margin);

                // Puts the service's customer acceptance content at index 0 of the vertical
                // layout.
                service.getCustomerAcceptance(view.getContext()).insertIntoContainer(layout, 0, true);
            }
        }

        class OfferLineViewHolder extends CardViewHolder<ParkingServiceOfferlineCard, ParkingServiceOfferlineCard.OfferLineData> {
            OfferLineViewHolder(ParkingServiceOfferlineCard card) {
                super(card);
            }

			private static void onOfferLineClicked(ParkingServicesFragment fragment, ParkingService.OfferLine offerLine) {
				fragment.bookOfferLine(offerLine);
			}

            @Override
            protected ParkingServiceOfferlineCard.OfferLineData getItem(int position) {
                // Subtracts the header row, so position 1 reads offerLines entry 0 and position 3
                // reads entry 2.
                ParkingService.OfferLine offerLine = offerLines.get(position - 1);
                // A line counts as selected when the current selection has a variant for this
                // line's id; with no selection, every line is unselected.
                boolean isSelected = selectedService != null && selectedService.getVariantByOfferlineId(offerLine.getId()) != null;
                return new ParkingServiceOfferlineCard.OfferLineData(offerLine, isSelected);
            }

            @Override
			public void onCardAttached(ParkingServiceOfferlineCard card) {
				super.onCardAttached(card);
				// Each attached card's clicks are routed to bookOfferLine on the outer fragment,
				// and the subscription is registered through addDisposable.
				addDisposable(card.getOfferLineClicks().subscribe(offerLine -> onOfferLineClicked(ParkingServicesFragment.this, offerLine)));
			}
        }
    }
}
