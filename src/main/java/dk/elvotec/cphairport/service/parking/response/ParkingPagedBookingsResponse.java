package dk.elvotec.cphairport.service.parking.response;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;

import java.util.List;

import com.google.gson.annotations.Expose;

/**
 * One page of bookings plus paging values. The fields are set only by deserialization, since the
 * class has no setters.
 */
public class ParkingPagedBookingsResponse {

    @Expose
    private List<ParkingBookingDetails> bookings;

    /**
     * The values are kept exactly as received. Nothing checks that page lies between firstPage and
     * lastPage.
     */
    @Expose
    private int page;
    @Expose
    private int pageSize;
    @Expose
    private int totalResults;
    @Expose
    private int firstPage;
    @Expose
    private int lastPage;

    /**
     * All the bookings
     *
     * @return List of {@link ParkingBookingDetails}
     */
    public List<ParkingBookingDetails> getBookings() {
        return bookings;
    }

    /**
     * First page number
     *
     * @return First page number
     */
    public int getFirstPage() {
        return firstPage;
    }

    /**
     * Last page number
     *
     * @return Last page number
     */
    public int getLastPage() {
        return lastPage;
    }

    /**
     * Actual page number
     *
     * @return Actual page number
     */
    public int getPage() {
        return page;
    }

    /**
     * Page size
     *
     * @return Page size
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Total count of results
     *
     * @return Total count of results
     */
    public int getTotalResults() {
        return totalResults;
    }

    @SuppressLint("DefaultLocale")
    @NonNull
    @Override
    public String toString() {
        // bookings is left out, so the text stays short however many bookings the page holds.
        return String.format(
                "ParkingPagedBookingsResponse{page=%d, pageSize=%d, totalResults=%d, firstPage=%d, lastPage=%d}",
                page, pageSize, totalResults, firstPage, lastPage);
    }

}
