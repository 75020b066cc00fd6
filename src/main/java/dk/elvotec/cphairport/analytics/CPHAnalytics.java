/*
 * Holds the app's in-process analytics event bus. initialize creates the single CPHAnalytics, and
 * callers build Event objects and hand them to post, which pushes them through an RxJava
 * PublishSubject. Listeners read either every event or only those of one Affiliation. Each Event
 * is classified by affiliation, subject and action, and carries its payload in the nested Product,
 * Option, Progress, ScreenInfo and Placement objects, set through chained setters. initialize must
 * run before getInstance returns anything but null. It attaches debug logging in debuggable builds
 * and always attaches the Firebase forwarding handler, returning one Disposable that cancels both.
 */
package dk.elvotec.cphairport.analytics;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import app.startup.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

import logging.Logger2;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Cannot be constructed from outside; the only instance is created by initialize and read through
 * getInstance.
 */
public final class CPHAnalytics {

    public enum Affiliation {
        UNDEFINED, APP, FLIGHTS, PARKING, PROFILE, TAX_FREE, FACILITIES
    }

    public enum Subject {
        UNDEFINED, SCREEN, PRODUCT, ORDER, CHECKOUT, USER, CAMPAIGN, FLIGHT, FACILITY, PUSH_STATUS,
        PUSH_MESSAGE, LOGIN, LOGOUT, SIGNUP
    }

    public enum Action {
        UNDEFINED, VIEW, IMPRESSION, CLICK, ADD, REMOVE, INITIATE, PROGRESS, COMPLETE, OPTION, SUBSCRIBE, UNSUBSCRIBE, ENABLE, DISABLE, RECEIVE, OPEN, DISMISS
    }

    public enum Origin {
        UNDEFINED, BILLBOARD, CONTENT_BANNER, TAKEOVER_BANNER, HOME_CARD, HIGHLIGHT
    }

    public enum PlacementType {
        UNDEFINED, HOME, PRODUCT_LIST, PRODUCT_DETAILS, PROFILE
    }

    /**
     * Each constant carries a readable label. Labels containing %s are format templates that
     * ScreenInfo.getName fills from its args.
     */
    public enum Screen {
        ONBOARDING("Onboarding"),
        HOME("Home"),
        MENU("Menu"),
        FLIGHTS_DEPARTURES("Flights - Departures"),
        FLIGHTS_ARRIVALS("Flights - Arrivals"),
        FLIGHTS_DETAILS("Flights - Details"),
        FLIGHTS_RETURN_FLIGHTS("Flights - Return flights"),
        PARKING("Parking"),
        PARKING_RESERVATIONS("Parking - Reservations"),
        PARKING_FIND_RESERVATION("Parking - Find reservation"),
        PARKING_PRODUCTS_MAP("Parking products - Map"),
        PARKING_PRODUCTS_LIST("Parking products - List"),
        PARKING_PRODUCTS_SHOW_ON_MAP("Parking products - Show on map"),
        PARKING_PRODUCTS_SORT_ORDER("Parking products - Sort order"),
        PARKING_PRODUCTS_MEMBER_PRICE("Parking products - Member price"),
        PARKING_PRODUCTS_MEMBER_LOGIN("Parking products - Member login"),
        PARKING_BOOKING_PERSONAL_INFORMATION("Parking booking - Personal information"),
        PARKING_BOOKING_SERVICES("Parking booking - Services"),
        PARKING_BOOKING_SELECT_COUNTRY("Parking booking - Select country"),
        PARKING_BOOKING_ORDER_SUMMARY("Parking booking - Order summary"),
        PARKING_BOOKING_PAYMENT("Parking booking - Payment"),
        PARKING_RESERVATION_QR_CODE("Parking reservation - QR code"),
        PARKING_RESERVATION_SHOW_ON_MAP("Parking reservation - Show on map"),
        PROFILE_ONBOARDING("Profile - Onboarding"),
        PROFILE("Profile"),
        PROFILE_FAQ("Profile - FAQ"),
        PROFILE_DELETE_ACCOUNT("Profile - Delete Account"),
        SHOPPING("Shopping"),
        SHOPPING_CATEGORY("Shopping - %s"),
        SHOPPING_SEARCH("Shopping - Search"),
        SHOPPING_DETAILS("Shopping - %s"),
        DINING("Dining"),
        DINING_RESTAURANTS("Dining - Restaurants"),
        DINING_CAFES("Dining - Cafes"),
        DINING_SERVY("Dining - Servy"),
        DINING_SEARCH("Dining - Search"),
        DINING_DETAILS("Facility - %s"),
        BROWSER("Browser - %s"),
        ABOUT("About"),
        CONNECTION_LOST("Connection lost");
        /**
         * This label is separate from the constant's own name(); ScreenInfo.getName reads this
         * field, not name().
         */
        final String name;

        Screen(String name) {
            this.name = name;
        }
    }

    /**
     * A mutable payload whose package-private fields are filled directly by code in this package.
     * EMPTY is one shared object with all fields null or zero. Event.getProduct returns it when no
     * product was set, so handlers can read fields without a null check.
     */
    public static class Product {
        public static final Product EMPTY = new Product();
        String id;
        String alternateId;
        String name;
        String variant;
        String category;
        List<String> categories;
        List<String> groups;
        String subtype;
        /**
         * The price in minor currency units; for example, 12950 means 129.50 in the given
         * currency.
         */
        long amountMinor;
        String currency;
        int quantity;
        Date fromDate;
        Date toDate;
        String coupon;
        List<Product> subItems;

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            // The printed labels do not match every field name: "type" shows category and
            // "campaignCode" shows coupon. variant, categories, groups and subtype are not
            // printed.
            return String.format("Item{" +
                            "id='%s'" +
                            ", alternateId='%s'" +
                            ", name='%s'" +
                            ", type='%s'" +
                            ", amount=%d" +
                            ", currency='%s'" +
                            ", quantity=%d" +
                            ", fromDate=%s" +
                            ", toDate=%s" +
                            ", campaignCode='%s'" +
                            ", subItems=%s}",
                    id, alternateId, name, category, amountMinor, currency, quantity, fromDate, toDate, coupon, subItems);
        }

        // The amount is held in minor currency units.
        public double getValue() {
            // Dividing by 100.0 gives a double, so 12950 becomes 129.5; dividing by the int 100
            // would drop the .5.
            return amountMinor / 100.0;
        }
    }

    public static class Option {
        String name;
        Date date;
        String value;

        @Override
        public String toString() {
            return String.format("Option{" +
                            "name='%s'" +
                            ", value='%s'" +
                            ", date=%s}",
                    name, value, date);
        }
    }

    /**
     * Carries the checkout step number that the tax-free handler sends as "checkout_step".
     */
    public static class Progress {
        int step;

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("Progress{" +
                            "step=%d}",
                    step);
        }
    }

    /**
     * Pairs a Screen with the class shown for it and the optional values for the %s in its label.
     */
    public static class ScreenInfo {
        final Screen screen;
        final Class<?> screenClass;

        final Object[] args;

        public ScreenInfo(Screen screen, Class<?> screenClass, Object[] args) {
            this.screen = screen;
            this.screenClass = screenClass;
            this.args = args;
        }

        public String getName() {
            // With args, the label is formatted. For example, SHOPPING_CATEGORY with args
            // {"Perfume"} gives "Shopping - Perfume". With null args the template is returned
            // unchanged, so any %s stays literal.
            return args != null ? String.format(screen.name, args) : screen.name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ScreenInfo that = (ScreenInfo) o;
            // Equality and hashCode look only at screen. Two ScreenInfo objects for
            // SHOPPING_DETAILS with different args or classes therefore compare equal.
            return screen == that.screen;
        }

        @Override
        public int hashCode() {
            return Objects.hash(screen);
        }

        @Override
        public String toString() {
            return screen.toString();
        }
    }

    public static class Placement {
        final PlacementType type;
        /**
         * origin starts as UNDEFINED; name and path stay null until a caller sets them.
         */
        Origin origin = Origin.UNDEFINED;
        String name;
        String[] path;

        public Placement(PlacementType type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return String.format("Placement{" +
                            "type=%s" +
                            ", origin=%s" +
                            ", name='%s'" +
                            ", path=%s}",
                    type, origin, name, Arrays.toString(path));
        }
    }

    /**
     * The four classification values are fixed at construction. The payload fields are optional
     * and are set through setters that return this, so calls can be chained before post.
     */
    public static class Event {
        private final Affiliation affiliation;
        private final Subject subject;
        private final Action action;
        private final AppStatus appStatus;

        Option option;
        Progress progress;
        ScreenInfo screen;
        Placement placement;
        List<Product> products;

        public Event(Affiliation affiliation, Subject subject, Action action, AppStatus appStatus) {
            this.appStatus = appStatus;
            this.affiliation = affiliation;
            this.subject = subject;
            this.action = action;
        }

        public Action getAction() {
            // Null is mapped to UNDEFINED so the handlers' switch statements never switch on null,
            // which would throw a NullPointerException.
            return action == null ? Action.UNDEFINED : action;
        }

        public Affiliation getAffiliation() {
            return affiliation == null ? Affiliation.UNDEFINED : affiliation;
        }

        public AppStatus getAppStatus() {
            // Unlike the other classification getters, this one can return null; the push handler
            // treats null as foreground.
            return appStatus;
        }

        public Product getProduct() {
            // Only the first product is returned. With no products, or an empty list, the shared
            // EMPTY is returned instead of null.
            return products != null && !products.isEmpty() ? products.get(0) : Product.EMPTY;
        }

        public Option getOption() {
            return option;
        }

        public Placement getPlacement() {
            return placement;
        }

        public Progress getProgress() {
            return progress;
        }

        public ScreenInfo getScreen() {
            return screen;
        }

        public Subject getSubject() {
            return subject == null ? Subject.UNDEFINED : subject;
        }

        public Event setProduct(Product product) {
            // Replaces any earlier product list with an immutable one-element list.
            this.products = Collections.singletonList(product);
            return this;
        }

        public Event setProducts(List<Product> products) {
            // Copies the list so later changes to the caller's list do not alter the event. A null
            // argument throws from the ArrayList constructor.
            this.products = new ArrayList<>(products);
            return this;
        }

        public Event setOption(Option option) {
            this.option = option;
            return this;
        }

        public Event setPlacement(Placement placement) {
            this.placement = placement;
            return this;
        }

        public Event setProgress(Progress progress) {
            this.progress = progress;
            return this;
        }

        public Event setScreen(ScreenInfo screen) {
            this.screen = screen;
            return this;
        }

        @Override
        public String toString() {
            // screen and appStatus are not included in this text.
            return String.format("Event{" +
                            "mAffiliation=%s" +
                            ", mSubject=%s" +
                            ", mAction=%s" +
                            ", mProducts=%s" +
                            ", mProgress=%s" +
                            ", mOption=%s" +
                            ", mPlacement=%s}",
                    affiliation, subject, action, products, progress, option, placement);
        }
    }

    public enum AppStatus {
        FOREGROUND, BACKGROUND
    }

    /**
     * Null until initialize runs, then set once and never replaced.
     */
    private static CPHAnalytics instance;
    /**
     * A PublishSubject does not replay, so a subscriber sees only events posted after it
     * subscribes.
     */
    private final PublishSubject<Event> events = PublishSubject.create();

    private CPHAnalytics() {

    }

    public static CPHAnalytics getInstance() {
        // Returns null if initialize has not run yet.
        return instance;
    }

    public static @NonNull Disposable initialize(@NonNull Application context) {
        // A second call fails instead of replacing the bus, because that would cut off the
        // subscribers already attached to the first one.
        if (instance != null) {
            throw new IllegalStateException("Already initialized");
        }
        final CompositeDisposable disposable = new CompositeDisposable();
        instance = new CPHAnalytics();
        // Debug logging of every event is attached only when the build is debuggable.
        if (AppConfig.isDebuggable()) {
            disposable.add(instance.getEvents().subscribe(CPHAnalytics::logEvent));
        }
        // The Firebase handler attaches its own per-affiliation subscriptions. Its Disposable is
        // added to the same composite, so one dispose stops both listeners.
        disposable.add(FirebaseAnalyticsHandler.init(context, instance));
        return disposable;
    }

    private static boolean matchesAffiliation(Affiliation affiliation, Event event) {
        return event.getAffiliation() == affiliation;
    }

    private static void logEvent(Event event) {
        Logger2.debug("Event: %s", event);
    }

    @NotNull
    public Observable<Event> getEvents() {
        return events;
    }

    @NotNull
    public Observable<Event> getEventsFor(@NotNull Affiliation affiliation) {
        // Each call builds a new filtered Observable. Events whose affiliation is null compare as
        // UNDEFINED, so they reach such a filter only when asked for UNDEFINED.
        return events.filter(event -> matchesAffiliation(affiliation, event));
    }

    public void post(Event event) {
        // PublishSubject delivers synchronously on the calling thread to every current subscriber.
        // RxJava 2 rejects a null event with a NullPointerException.
        events.onNext(event);
    }
}
