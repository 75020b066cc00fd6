/*
 * Static factories that build CPHAnalytics options, placements, progress steps, events and product
 * records from shop, flight, merchant and parking model objects. Every event factory ends in
 * event(), which stamps the event with foreground or background status read from
 * AppForegroundTracker when the event is built. Product builders nest: carts and orders turn each
 * item into a sub-product through cartItem, which uses variantItem when a variant exists. Parking
 * booking states combine one parking product item with one service item per selected variant.
 * Where a product's currency is set, it is always the string "DKK".
 */
package dk.elvotec.cphairport.analytics;

import android.text.TextUtils;

import dk.elvotec.cphairport.app.AppForegroundTracker;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightSubscription;
import dk.elvotec.cphairport.model.merchants.Merchant;
import dk.elvotec.cphairport.model.parking.ParkingBooking;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingCarPark;
import dk.elvotec.cphairport.model.parking.ParkingProduct;
import dk.elvotec.cphairport.model.parking.ParkingService;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;
import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.model.shop.ShopPickupLocation;
import dk.elvotec.cphairport.model.shop.ShopProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AnalyticsEvents {

    /*
     * ---------
     * Parameters
     * ---------
     */
    public static CPHAnalytics.Option deliveryMethodParam(ShopCart.DeliveryMethod method) {
        // Only HOME_DELIVERY and SERVICE_POINT get a label; any other constant still yields an
        // option, but with a null value.
        return paramWithValue("delivery_method", deliveryMethodLabel(method));
    }

    public static CPHAnalytics.Option pickupOccasion(ShopCart.PickupOccasion occasion) {
        return paramWithValue("pickup_occasion", pickupOccasionLabel(occasion));
    }

    public static CPHAnalytics.Option retrievalType(ShopCart.Retrieval retrieval) {
        return paramWithValue("retrieval_type", retrievalLabel(retrieval));
    }

    public static CPHAnalytics.Option pickupLocation(ShopPickupLocation location) {
        // The location's name is used as given, so the location must be non-null.
        return paramWithValue("pickup_location", location.getName());
    }

    /**
     * Sets only the name and leaves value and date at their defaults; paramWithValue and
     * paramWithDate build on this and fill in one of them.
     */
    public static CPHAnalytics.Option newParam(String name) {
        CPHAnalytics.Option option = new CPHAnalytics.Option();
        option.name = name;
        return option;
    }

    public static CPHAnalytics.Option paramWithValue(String name, String value) {
        CPHAnalytics.Option option = newParam(name);
        option.value = value;
        return option;
    }

    public static CPHAnalytics.Option paramWithDate(String name, Date value) {
        CPHAnalytics.Option option = newParam(name);
        option.date = value;
        return option;
    }

    /*
     * ---------
     * Placement
     * ---------
     */
    public static CPHAnalytics.Placement placement(CPHAnalytics.PlacementType type, CPHAnalytics.Origin origin, String name) {
        CPHAnalytics.Placement placement = new CPHAnalytics.Placement(type);
        placement.origin = origin;
        placement.name = name;
        return placement;
    }

    public static CPHAnalytics.Placement productListPlacement(ShopCategory category) {
        // The path runs from the given category up through its parents, leaf first. For example,
        // "Whisky" under "Spirits" under "Drinks" gives ["Whisky", "Spirits", "Drinks"].
        CPHAnalytics.Placement placement = new CPHAnalytics.Placement(CPHAnalytics.PlacementType.PRODUCT_LIST);
        List<String> path = new ArrayList<>();
        path.add(category.getTitle());
        ShopCategory parent = category.getParent();
        // The walk stops at the first category whose getParent() returns null. A top-level
        // category therefore yields a one-element path.
        while (parent != null) {
            path.add(parent.getTitle());
            parent = parent.getParent();
        }
        placement.path = path.toArray(new String[0]);
        return placement;
    }

    /*
     * --------
     * Progress
     * --------
     */
    public static CPHAnalytics.Progress position(int step) {
        CPHAnalytics.Progress progress = new CPHAnalytics.Progress();
        progress.step = step;
        return progress;
    }

    /*
     * -----
     * Event
     * -----
     */
    public static CPHAnalytics.Event screenView(CPHAnalytics.Screen screen) {
        // Passes null for both childEdge and args, so ScreenInfo gets only the screen.
        return screenViewArgs(screen, null, null);
    }

    public static CPHAnalytics.Event screenViewArgs(CPHAnalytics.Screen screen, Class<?> childEdge, Object[] args) {
        // Screen views always use APP affiliation with subject SCREEN and action VIEW, whatever
        // part of the app shows the screen.
        return appEvent(CPHAnalytics.Subject.SCREEN, CPHAnalytics.Action.VIEW).setScreen(new CPHAnalytics.ScreenInfo(screen, childEdge, args));
    }

    private static String deliveryMethodLabel(ShopCart.DeliveryMethod method) {
        // Switching on a null enum throws NullPointerException, so the caller must pass a non-null
        // method.
        switch (method) {
            case HOME_DELIVERY:
                return "Home";
            case SERVICE_POINT:
                return "Service Point";
            default:
                return null;
        }
    }

    private static String pickupOccasionLabel(ShopCart.PickupOccasion occasion) {
        switch (occasion) {
            case DEPARTURE:
                return "Departure";
            case ARRIVAL:
                return "Arrival";
            default:
                return null;
        }
    }

    /**
     * These labels differ from the delivery-method wording: PICKUP maps to "Preorder" and DELIVERY
     * maps to "Homedelivery".
     */
    private static String retrievalLabel(ShopCart.Retrieval retrieval) {
        switch (retrieval) {
            case PICKUP:
                return "Preorder";
            case DELIVERY:
                return "Homedelivery";
            default:
                return null;
        }
    }

    public static CPHAnalytics.Event event(CPHAnalytics.Affiliation affiliation, CPHAnalytics.Subject subject, CPHAnalytics.Action action) {
        // Status is captured when the event is created, not when it is sent. An event built while
        // the app is in the background keeps BACKGROUND even if it is dispatched later in the
        // foreground.
        CPHAnalytics.AppStatus status = AppForegroundTracker
                .getInstance()
                .isInBackground() ? CPHAnalytics.AppStatus.BACKGROUND : CPHAnalytics.AppStatus.FOREGROUND;
        return new CPHAnalytics.Event(affiliation, subject, action, status);
    }

    public static CPHAnalytics.Event appEvent(CPHAnalytics.Subject subject, CPHAnalytics.Action action) {
        // The affiliation wrappers below differ only in the fixed Affiliation they pass to
        // event().
        return event(CPHAnalytics.Affiliation.APP, subject, action);
    }

    public static CPHAnalytics.Event facilitiesEvent(CPHAnalytics.Subject subject, CPHAnalytics.Action action) {
        return event(CPHAnalytics.Affiliation.FACILITIES, subject, action);
    }

    public static CPHAnalytics.Event flightsEvent(CPHAnalytics.Subject subject, CPHAnalytics.Action action) {
        return event(CPHAnalytics.Affiliation.FLIGHTS, subject, action);
    }

    public static CPHAnalytics.Event parkingEvent(CPHAnalytics.Subject subject, CPHAnalytics.Action action) {
        return event(CPHAnalytics.Affiliation.PARKING, subject, action);
    }

    public static CPHAnalytics.Event profileEvent(CPHAnalytics.Subject subject, CPHAnalytics.Action action) {
        return event(CPHAnalytics.Affiliation.PROFILE, subject, action);
    }

    /**
     * The three push-message events share APP affiliation and subject PUSH_MESSAGE and differ only
     * in the action.
     */
    public static CPHAnalytics.Event pushDismissEvent() {
        return event(CPHAnalytics.Affiliation.APP, CPHAnalytics.Subject.PUSH_MESSAGE, CPHAnalytics.Action.DISMISS);
    }

    public static CPHAnalytics.Event pushOpenEvent() {
        return event(CPHAnalytics.Affiliation.APP, CPHAnalytics.Subject.PUSH_MESSAGE, CPHAnalytics.Action.OPEN);
    }

    public static CPHAnalytics.Event pushReceiveEvent() {
        return event(CPHAnalytics.Affiliation.APP, CPHAnalytics.Subject.PUSH_MESSAGE, CPHAnalytics.Action.RECEIVE);
    }

    public static CPHAnalytics.Event pushStatusEvent(boolean enabled) {
        // true maps to ENABLE and false maps to DISABLE, both under subject PUSH_STATUS.
        return event(CPHAnalytics.Affiliation.APP, CPHAnalytics.Subject.PUSH_STATUS, enabled ? CPHAnalytics.Action.ENABLE : CPHAnalytics.Action.DISABLE);
    }

    public static CPHAnalytics.Event taxFreeEvent(CPHAnalytics.Subject subject, CPHAnalytics.Action action) {
        return event(CPHAnalytics.Affiliation.TAX_FREE, subject, action);
    }

    /*
     * -------
     * Product
     * -------
     */
    public static CPHAnalytics.Product cartEvent(ShopCart cart) {
        // Id, total and quantity come from the cart itself, while name and category stay unset.
        // The cart's quantity total is copied as reported, not recomputed from the sub-items.
        CPHAnalytics.Product product = new CPHAnalytics.Product();
        product.id = cart.getId();
        product.amountMinor = cart.getCartTotalAmount();
        product.currency = "DKK";
        product.quantity = cart.getTotalItemQuantity();

        product.subItems = new ArrayList<>();
        // Each cart item becomes one sub-product through cartItem, in the order the cart returns
        // them.
        for (ShopItem item : cart.getAllItemsInCart(false)) {
            product.subItems.add(cartItem(item));
        }

        return product;
    }

    public static CPHAnalytics.Product flightEvent(Flight flight, FlightSubscription.TravelType travelType) {
        CPHAnalytics.Product product = new CPHAnalytics.Product();
        product.id = flight.getFlightId();
        product.name = flight.getFlight();
        // Any direction other than DEPARTURE, including null, is reported as "arrival".
        product.category = flight.getDirection() == Flight.Direction.DEPARTURE ? "departure" : "arrival";
        // A null travel type, or a constant not listed below, leaves subtype unset.
        if (travelType != null) {
            switch (travelType) {
                case DEPARTURE:
                    product.subtype = "Departure";
                    break;
                case ARRIVAL:
                    product.subtype = "Arrival";
                    break;
                case PICKUP:
                    product.subtype = "Pickup";
                    break;
                case TRANSFER:
                    product.subtype = "Transfer";
                    break;
            }
        }
        return product;
    }

    public static CPHAnalytics.Product merchantEvent(Merchant merchant) {
        CPHAnalytics.Product product = new CPHAnalytics.Product();
        // The numeric merchant number becomes the id through String.valueOf.
        product.id = String.valueOf(merchant.getMerchantNumber());
        product.name = merchant.getPageTitle();
        // TextUtils.equals tolerates null, so only a kind of exactly "Spis" gives "dining"; a null
        // or any other kind gives "shopping".
        product.groups = Collections.singletonList(TextUtils.equals(merchant.getKind(), "Spis") ? "dining" : "shopping");

        product.categories = new ArrayList<>();
        for (int selectedCategory : merchant.getSelectedCategories()) {
            // Locale.ROOT keeps the digits in plain ASCII whatever the device locale is. For
            // example, category 12 becomes "12".
            product.categories.add(String.format(Locale.ROOT, "%d", selectedCategory));
        }

        return product;
    }

    public static CPHAnalytics.Product parkingBookingEvent(ParkingBookingDetails bookingDetails) {
        // Reads the product and car park from the details and passes both straight on;
        // parkingProductItem dereferences both.
        return parkingProductItem(bookingDetails.getProduct(), bookingDetails.getCarPark());
    }

    public static CPHAnalytics.Product parkingBookingStateEvent(ParkingBookingState bookingState) {
        // When details, booking or product are missing, an empty Product is returned rather than
        // null, so callers always get an object.
        CPHAnalytics.Product product = new CPHAnalytics.Product();

        ParkingBookingDetails bookingDetails = bookingState.getBookingDetails();
        if (bookingDetails == null) {
            return product;
        }

        ParkingBooking booking = bookingDetails.getBooking();
        ParkingProduct bookingProduct = bookingDetails.getProduct();
        ParkingCarPark carPark = bookingDetails.getCarPark();
        if (booking == null || bookingProduct == null) {
            return product;
        }

        product.id = booking.getReference();
        product.alternateId = booking.getGuid();

        product.subItems = new ArrayList<>();
        // The parking product itself is always the first sub-item, and the services follow it.
        product.subItems.add(parkingBookingEvent(bookingDetails));

        List<ParkingBookingDetails.SelectedService> selectedServices = bookingDetails.getSelectedServices();
        // One service item is added per variant, so a service with two variants adds two sub-items
        // that share the service name.
        for (ParkingBookingDetails.SelectedService selectedService : selectedServices) {
            for (ParkingBookingDetails.SelectedService.Variant variant : selectedService.getVariants()) {
                ParkingService bookingService = selectedService.getProduct();
                ParkingService.OfferLine offerLine = variant.getOfferLine();
                product.subItems.add(parkingServiceItem(bookingService, offerLine));
            }
        }

        product.amountMinor = booking.getTotalAmount();
        product.currency = "DKK";
        // Quantity counts the sub-items, including the parking product. For example, a product
        // plus two service variants gives 3.
        product.quantity = product.subItems.size();
        product.coupon = booking.getPromotionName();

        // Both booking dates are converted through toDate(), so both must be present on the
        // booking.
        product.fromDate = booking.getArrivalDate().toDate();
        product.toDate = booking.getDepartureDate().toDate();

        return product;
    }

    public static CPHAnalytics.Product parkingProductItem(ParkingProduct bookingProduct, ParkingCarPark carPark) {
        // No amount is set here; the booking total is carried only by the enclosing booking
        // product.
        CPHAnalytics.Product product = new CPHAnalytics.Product();
        product.id = String.valueOf(bookingProduct.getId());
        product.name = bookingProduct.getName();
        product.variant = carPark.getName();
        product.category = "parking product";
        product.currency = "DKK";
        product.quantity = 1;
        return product;
    }

    public static CPHAnalytics.Product parkingServiceItem(ParkingService bookingService, ParkingService.OfferLine offerLine) {
        CPHAnalytics.Product product = new CPHAnalytics.Product();
        // The id comes from the offer line, not the service, so the line can be told apart from
        // other lines of the same service.
        product.id = String.valueOf(offerLine.getId());
        product.name = bookingService.getName();
        product.variant = offerLine.getName();
        product.category = "parking service";
        product.amountMinor = offerLine.getPrice();
        product.currency = "DKK";
        product.quantity = 1;
        return product;
    }

    public static CPHAnalytics.Product structuredParkingItem(ParkingStructuredProduct structuredProduct) {
        return parkingProductItem(structuredProduct.getProduct(), structuredProduct.getCarPark());
    }

    /**
     * With a variant, the variant's fields are used and the cart item's own quantity is carried
     * over. Without one, only the quantity and the product id (as alternateId) are
     * set.
     */
    public static CPHAnalytics.Product cartItem(ShopItem cartItem) {
        ShopProduct.Variant variant = cartItem.getVariant();
        if (variant != null) {
            CPHAnalytics.Product product = variantItem(variant);
            // variantItem sets quantity to 1, so it is overwritten here with the cart line's
            // quantity; a line of 3 reports 3.
            product.quantity = cartItem.getQuantity();
            return product;
        } else {
            CPHAnalytics.Product product = new CPHAnalytics.Product();
            product.quantity = cartItem.getQuantity();
            // In this branch the id, name, category and amount stay unset; only alternateId
            // identifies the product.
            product.alternateId = cartItem.getProductId();
            return product;
        }
    }

    public static CPHAnalytics.Product orderEvent(ShopOrder order) {
        // Mirrors cartEvent, but reads totals and items from a placed order instead of the live
        // cart.
        CPHAnalytics.Product product = new CPHAnalytics.Product();
        product.id = order.getId();
        product.amountMinor = order.getTotalAmount();
        product.currency = "DKK";
        product.quantity = order.getTotalItemQuantity();

        product.subItems = new ArrayList<>();
        for (ShopItem item : order.getAllItems()) {
            product.subItems.add(cartItem(item));
        }

        return product;
    }

    public static CPHAnalytics.Product variantItem(ShopProduct.Variant variant) {
        CPHAnalytics.Product product = new CPHAnalytics.Product();
        product.id = variant.getId();
        // orEmpty turns a null title or category into "", so name and category are never null
        // here; the id is passed through unchanged.
        product.name = orEmpty(variant.getTitle());
        product.category = orEmpty(variant.getDefaultCategoryName());
        // The price is requested in DKK to match the currency string set on the next line.
        product.amountMinor = variant.getCurrentPrice(Currency.DKK);
        product.currency = "DKK";
        product.quantity = 1;
        return product;
    }

    public static CPHAnalytics.Product productItem(ShopProduct product) {
        ShopProduct.Variant variant = product.getDefaultVariant();
        if (variant != null) {
            return variantItem(variant);
        } else {
            // Returns the shared EMPTY product rather than null, so productItems still produces
            // one entry per input product.
            return CPHAnalytics.Product.EMPTY;
        }
    }

    public static List<CPHAnalytics.Product> productItems(List<ShopProduct> products) {
        List<CPHAnalytics.Product> items = new ArrayList<>();
        // Output keeps input order with one entry per product, and an empty list gives an empty
        // list.
        for (ShopProduct product : products) {
            items.add(productItem(product));
        }
        return items;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

}
