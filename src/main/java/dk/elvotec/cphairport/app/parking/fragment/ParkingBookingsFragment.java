/*
 * Shows parking bookings in a sectioned list: active bookings in section 0, the rest in section 1,
 * each sorted by arrival date. fetchAllBookings fills the list, and loadNextPage then appends
 * pages of inactive bookings, but only while a member is logged in, more pages remain and no fetch
 * is running. Bookings from the repository's subject, or after a successful find-booking result,
 * are put in front of the bookings kept from appended pages. Each section's footer is a button
 * that opens the find-booking screen, and an empty list shows a no-content cell.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.ButterKnifeBinder;
import app.list.QrCodeAdapter;

import sections.SectionedAdapter;

import butterknife.BindView;

import app.map.MapCardHolder;

import decoration.ListDividerDecoration;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.parking.widget.ParkingBookingCard;
import dk.elvotec.cphairport.app.parking.widget.ParkingBookingHistoricCard;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.service.parking.response.ParkingPagedBookingsResponse;

import kotlin.Unit;

import app.idp.IdpBackend;

import java.util.ArrayList;
import java.util.List;

import app.parking2.ParkingBookingRepository;

import io.reactivex.disposables.Disposable;

import app.translations.Translations;

import com.jakewharton.rxbinding3.view.RxView;

/**
 * Lists parking bookings. The first list comes from fetchAllBookings(). Later pages add inactive
 * bookings only, and only while a member is logged in. New bookings are prepended.
 */
public class ParkingBookingsFragment extends BaseFragment<BaseFragment.FragmentListener> {

    @BindView(R.id.parking_bookings_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Last requested page; it moves ahead when a fetch starts and steps back if that fetch fails.
     */
    private int page = 0;
    private boolean hasMorePages = true;
    /**
     * Holds only bookings from appended pages; prependNewBookings rebuilds the list from it.
     */
    private final List<ParkingBookingDetails> bookings = new ArrayList<>();
	private Adapter adapter;
	/**
	 * Non-null while a page fetch runs; loadNextPage checks it to start only one fetch at a time.
	 */
	private Disposable pendingRequest;

    /**
     * Matches the find-booking result in onActivityResult.
     */
    private static final int REQUEST_CODE_FIND_BOOKING = 328;

    /**
     * Example: page 2 of lastPage 5 keeps paging on; page 5 of 5 stops it.
     */
    private void updatePaging(ParkingPagedBookingsResponse response) {
        hasMorePages = response.getPage() < response.getLastPage();
    }

    /**
     * Paged results keep only inactive bookings.
     */
    private static boolean isInactive(ParkingBookingDetails d) {
        return !d.getBooking().isActive();
    }

    private void clearPendingRequest() {
        pendingRequest = null;
    }

    /**
     * Kept in bookings as well, so a later prepend keeps these pages.
     */
    private void appendBookings(List<ParkingBookingDetails> bookingDetails) {
        bookings.addAll(bookingDetails);
        adapter.addItems(bookingDetails);
    }

    /**
     * The given bookings come first, then the paged ones, and the whole set replaces the adapter's
     * items.
     */
    private void prependNewBookings(List<ParkingBookingDetails> bookingDetails) {
		List<ParkingBookingDetails> newList = new ArrayList<>(bookingDetails);
		newList.addAll(bookings);
		adapter.setItems(newList);
    }

    /**
     * Replaces all items, then asks for the first page.
     */
    private void showBookings(List<ParkingBookingDetails> bookingDetails) {
        adapter.setItems(bookingDetails);
        loadNextPage();
    }

    private void openFindBooking() {
		// The find screen reports to its target, which must share its fragment manager: the
		// parking root, which passes results on to its pages.
		getNavigator().push().navigateTo(ParkingFindBookingFragment.class).startForResult(getParentFragment(), REQUEST_CODE_FIND_BOOKING);
    }

    /**
     * A booking found (or a reminder sent) on the find screen: the stored bookings are read again,
     * followed by the appended pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped before the adapter exists, since the result can't be shown yet.
        if (requestCode == REQUEST_CODE_FIND_BOOKING && resultCode == Activity.RESULT_OK && adapter != null) {
            disposables.add(ParkingBookingRepository.getInstance().fetchAllBookings().subscribe(this::prependNewBookings));
        }
    }

    private void loadNextPage() {
        // Example: logged in, hasMorePages true and no pending request start page 1 from page 0;
        // any false check leaves the call without effect.
        if (IdpBackend.getInstance().isLoggedIn() && hasMorePages && pendingRequest == null) { // Member logged in & has more pages & not current fetching next page
			int nextPage = page + 1;
			pendingRequest = ParkingBookingRepository.getInstance()
					.getBookingsPage(nextPage)
                    .doOnSuccess(this::updatePaging) // Save page metadata
                    .toObservable()
                    .flatMapIterable(ParkingPagedBookingsResponse::getBookings) // Get list of bookings
                    .filter(ParkingBookingsFragment::isInactive)
                    .toList() // Collect into list
					.doFinally(this::clearPendingRequest)
                    .subscribe(this::appendBookings, e -> page = nextPage - 1); // Append to list

			// Delay update of state
			page = nextPage;

            // Register request for disposal
            disposables.add(pendingRequest);
        }
    }

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(context));
		adapter = new Adapter();
        mRecyclerView.setAdapter(adapter);
        // Initial list, followed by the first page.
        disposables.add(ParkingBookingRepository.getInstance().fetchAllBookings().subscribe(this::showBookings));
		// Each emission of the repository's subject is put in front of the paged bookings.
		disposables.add(ParkingBookingRepository.getInstance().getBookingsSubject().subscribe(this::prependNewBookings));
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PARKING_RESERVATIONS;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_parking_bookings;
    }


	/**
	 * Sorts bookings into an active and a historic section, each with its own card holder, a
	 * shared header type and an import-button footer.
	 */
	class Adapter extends SectionedAdapter<ParkingBookingDetails, Integer> {
		Adapter(){
			addExtension(new ButterKnifeBinder());
			addExtension(new MapCardHolder(ParkingBookingsFragment.this, ParkingBookingsFragment.this));
			QrCodeAdapter qrCodeAdapter = new QrCodeAdapter(ParkingBookingsFragment.this);
			disposables.add(qrCodeAdapter);
			addExtension(qrCodeAdapter);
			configureTypes(1, 1);
		}

		static final int IMPORT_BOOKING = 1;
		static final int HEADER = 2;
		static final int ACTIVE_BOOKING = 3;
		static final int HISTORIC_BOOKING = 4;
		static final int FIND_BOOKING = 5;

		@Override
		protected int getHeaderViewType(Integer section, int type) {
			return HEADER;
		}

		@Override
		protected int getSectionItemViewType(Integer section) {
			// Only 0 and 1 come from getSection, so any other value throws.
			switch (section){
				case 0:
					return ACTIVE_BOOKING;
				case 1:
					return HISTORIC_BOOKING;
				default:
					throw new IllegalArgumentException("Invalid section");
			}
		}

		@Override
		public boolean isSameItem(ParkingBookingDetails oldItem, ParkingBookingDetails newItem, Integer oldSection, Integer newSection) {
			// Items are the same when their guids match; TextUtils.equals also treats two null
			// guids as equal.
			return TextUtils.equals(oldItem.getGuid(), newItem.getGuid());
		}

		@Override
		protected int getFooterViewType(Integer section) {
			// Type 1 is IMPORT_BOOKING, so each section ends with the find-booking button.
			return 1;
		}

		@Override
		protected int getEmptyViewType() {
			return FIND_BOOKING;
		}

		@Override
		protected Integer getSection(ParkingBookingDetails bookingDetails) {
			// Active bookings go to section 0 and all others to 1.
			return bookingDetails.getBooking().isActive()? 0:1;
		}

		@Override
		protected int compareSections(Integer oldSection, Integer newSection) {
			// Ascending, so active bookings come before historic ones.
			return Integer.compare(oldSection, newSection);
		}

		@Override
		protected boolean isSectionSortingEnabled() {
			return true;
		}

		@Override
		protected int compareItems(Integer section, ParkingBookingDetails oldItem, ParkingBookingDetails newItem) {
			// Compares newItem's date to oldItem's, the reverse of the argument order, so later
			// arrivals sort first.
			return newItem.getBooking().getArrivalDate().compareTo(oldItem.getBooking().getArrivalDate()) ;
		}

		@Override
		protected boolean isItemSortingEnabled() {
			return true;
		}

		@Override
		protected boolean showFooter(Integer itemType) {
			return true;
		}

		@Override
		public SectionedAdapter.ViewHolder createHolder(Context context, ViewGroup viewGroup, int viewType) {
			// Each type from the constants gets its own holder; anything else throws.
			switch (viewType) {
				case FIND_BOOKING:
					return new SectionedAdapter.ViewHolder(
							LayoutInflater.from(context).inflate(
									R.layout.cell_paking_bookings_no_content,
									viewGroup,
									false)
					);
				case IMPORT_BOOKING:
					return new ImportBookingViewHolder(
							LayoutInflater.from(context).inflate(
									R.layout.cell_action_button,
									viewGroup,
									false)
					);
				case ACTIVE_BOOKING:
					return new BookingCardViewHolder(new ParkingBookingCard(context));
				case HISTORIC_BOOKING:
					return new HistoricCardViewHolder(new ParkingBookingHistoricCard(context));
				case HEADER:
					return new SectionHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_section_header,viewGroup,false));
				default:
					throw new IllegalArgumentException();
			}
		}

		class BookingCardViewHolder extends SectionedAdapter<ParkingBookingDetails, Integer>.ItemViewHolder {

			private final ParkingBookingCard card;

			BookingCardViewHolder(ParkingBookingCard card){
				super(card);
				this.card = card;
			}

			/**
			 * The card gets the fragment's listener only while attached and loses it on detach.
			 */
			@Override
			public void onAttach() {
				super.onAttach();
				card.setFragmentListener(listener);
			}

			@Override
			public void onDetach() {
				card.setFragmentListener(null);
				super.onDetach();
			}

			@Override
			public void bindItem(int position, Integer section, ParkingBookingDetails bookingDetails) {
				card.bindData(bookingDetails);
			}
		}

		class HistoricCardViewHolder extends SectionedAdapter<ParkingBookingDetails, Integer>.ItemViewHolder {
			private final ParkingBookingHistoricCard card;

			HistoricCardViewHolder(View cardView){
				super(cardView);
				card  = (ParkingBookingHistoricCard) cardView;
			}

			@Override
			public void bindItem(int position, Integer section, ParkingBookingDetails bookingDetails) {
				card.bindData(bookingDetails);
				// Binding the last booking (the row before the section's find-booking footer, the
				// last row) asks for the next page. loadNextPage ignores the call while a fetch is
				// running, when no pages remain, or when logged out.
				if (position >= adapter.getItemCount() - 2) {
					loadNextPage();
				}
			}
		}

		class SectionHeaderViewHolder extends SectionedAdapter<ParkingBookingDetails, Integer>.SectionViewHolder {
			private final TextView title;

			SectionHeaderViewHolder(View itemView) {
				super(itemView);
				title = (TextView)itemView;
			}

			@Override
			public void bindSection(int position, Integer section) {
				// Sections other than 0 and 1 keep the text they had.
				switch(section){
					case 0:
						title.setText(
								Translations.getInstance().translateResource(R.string.parking_bookings_active_bookings_key,
										R.string.parking_bookings_active_bookings)
						);
						break;
					case 1:
						title.setText(
								Translations.getInstance().translateResource(R.string.parking_bookings_historic_bookings_key,
										R.string.parking_bookings_historic_bookings)
						);
						break;
				}
			}
		}

		class ImportBookingViewHolder extends SectionedAdapter.ViewHolder {
			@BindView(R.id.cell_button)
			Button mBtnImportBooking;

			/**
			 * Created on the first bind and kept, so rebinding a recycled holder doesn't subscribe
			 * again.
			 */
			private Disposable clickDisposable;

			ImportBookingViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void bind() {
				TextViewCompat.setTextAppearance(mBtnImportBooking, R.style.ActionTextButton_Bold_Large);
				mBtnImportBooking.setText(Translations.getInstance().translateResource(R.string.parking_find_booking_button_key, R.string.parking_find_booking_button));
				mBtnImportBooking.setCompoundDrawablesRelativeWithIntrinsicBounds(
						0, 0, 2131230967, 0);
				// The first bind adds the click subscription to the fragment's disposables.
				if (clickDisposable == null) {
					clickDisposable = RxView.clicks(mBtnImportBooking).subscribe(this::onImportClicked);
					disposables.add(clickDisposable);
				}
			}

			private void onImportClicked(Unit cEvent) {
				openFindBooking();
			}
		}
	}
}
