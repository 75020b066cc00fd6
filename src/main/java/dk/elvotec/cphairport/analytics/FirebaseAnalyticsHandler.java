/*
 * Turns CPHAnalytics events into Firebase Analytics events. init creates one handler and
 * subscribes one handler method to each of six affiliations; UNDEFINED events are not handled
 * here. Each handler switches on subject and action, builds a Bundle from the event's payload and
 * passes it to logEventWithParams. That method tags the bundle with an affiliation string and
 * reapplies consent before logging. Subject and action pairs without a case are dropped silently.
 * logTravelPlannerInteraction logs through a separate static path that needs no handler instance,
 * and applyConsent turns the stored statistics preference into Firebase consent settings.
 */
package dk.elvotec.cphairport.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;

import dk.elvotec.cphairport.analytics.CPHAnalytics.Action;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Affiliation;
import dk.elvotec.cphairport.analytics.CPHAnalytics.AppStatus;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Event;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Option;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Placement;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Product;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Progress;
import dk.elvotec.cphairport.analytics.CPHAnalytics.ScreenInfo;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Subject;
import dk.elvotec.cphairport.model.flights.FlightSubscription;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import app.idp.IdpBackend;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import logging.Logger2;

import app.api.AppPreferences;

/**
 * Instances are created only by init, which keeps the one handler alive through its subscriptions.
 */
public final class FirebaseAnalyticsHandler {
    private final FirebaseAnalytics analytics;

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private FirebaseAnalyticsHandler(@NonNull Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        // Consent is set at construction, so it is in place before the first event from any
        // subscription.
        applyConsent(analytics);
    }

    /**
     * Builds the standard item parameters for tax-free view and add-to-cart events. The same
     * getValue result goes into both VALUE and PRICE; for example, amountMinor 12950 puts 129.5
     * under both keys. A null product gives an empty bundle.
     */
    private Bundle toItemBundle(@Nullable final Product product) {
        Bundle bundle = new Bundle();
        if (product != null) {
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, product.currency);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, product.getValue());
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, product.getValue());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.name);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.category);
        }
        return bundle;
    }

    /**
     * All six subscriptions share the one handler. Disposing the returned composite ends every one
     * of them.
     */
    public static Disposable init(@NonNull Context context, @NonNull CPHAnalytics analytics) {
        final FirebaseAnalyticsHandler handler = new FirebaseAnalyticsHandler(context);
        final CompositeDisposable disposable = new CompositeDisposable();

        disposable.add(analytics.getEventsFor(Affiliation.APP).subscribe(handler::handleAppEvent));
        disposable.add(analytics.getEventsFor(Affiliation.PROFILE).subscribe(handler::handleProfileEvent));
        disposable.add(analytics.getEventsFor(Affiliation.FLIGHTS).subscribe(handler::handleFlightEvent));
        disposable.add(analytics.getEventsFor(Affiliation.PARKING).subscribe(handler::handleParkingEvent));
        disposable.add(analytics.getEventsFor(Affiliation.TAX_FREE).subscribe(handler::handleTaxFreeEvent));
        disposable.add(analytics.getEventsFor(Affiliation.FACILITIES).subscribe(handler::handleFacilityEvent));

        return disposable;
    }

    private void logEvent(@NonNull String affiliation, @NonNull String name) {
        // Shorthand for events with no parameters; logEventWithParams then creates the bundle that
        // holds the affiliation.
        logEventWithParams(affiliation, name, null);
    }

    private void logEventWithParams(@NonNull String affiliation, @NonNull String name, @Nullable Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        // Every event gets an "affiliation" parameter. The caller's bundle is changed in place,
        // and any existing "affiliation" key is overwritten.
        params.putString("affiliation", affiliation);
        Logger2.debug("Logging event: %s, params: %s", name, params);
        // Consent is read again before each event, so a change to the privacy preference takes
        // effect on the next event without restarting.
        applyConsent(analytics);
        analytics.logEvent(name, params);
    }

    /**
     * Used by the static travel-planner path. It takes the FirebaseAnalytics instance from the
     * context on each call and adds no affiliation parameter.
     */
    private static void logEventStatic(@NonNull Context context, @NonNull String name, @Nullable Bundle params) {
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        applyConsent(analytics);
        analytics.logEvent(name, params);
    }

    private void handleAppEvent(@NonNull Event event) {
        // Only SCREEN with VIEW, PUSH_STATUS, PUSH_MESSAGE with RECEIVE, OPEN or DISMISS, and
        // CAMPAIGN with CLICK produce a Firebase event; other subjects are ignored.
        switch (event.getSubject()) {
            case SCREEN:
                switch (event.getAction()) {
                    case VIEW:
                        Bundle params = new Bundle();
                        final ScreenInfo screenInfo = event.getScreen();
                        // Reads the event's ScreenInfo, so a screen view must carry one. Any args
                        // are formatted into the name, for example "Shopping - Perfume".
                        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenInfo.getName());
                        if (screenInfo.screenClass != null) {
                            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenInfo.screenClass.getSimpleName());
                        }
                        logEventWithParams("app", FirebaseAnalytics.Event.SCREEN_VIEW, params);
                        break;
                }
                break;
            case PUSH_STATUS:
                // PUSH_STATUS is logged for every action. For actions other than ENABLE and
                // DISABLE, the bundle holds only the affiliation.
                Bundle pushParams = new Bundle();
                switch (event.getAction()) {
                    case ENABLE:
                        pushParams.putString("push_status", "enabled");
                        break;
                    case DISABLE:
                        pushParams.putString("push_status", "disabled");
                        break;
                }
                logEventWithParams("app", "push_status", pushParams);
                break;
            case PUSH_MESSAGE:
                Bundle messageParams = new Bundle();
                // Stays null for any action besides RECEIVE, OPEN and DISMISS, and the null check
                // below then skips logging.
                String messageEvent = null;

                switch (event.getAction()) {
                    case RECEIVE:
                        messageEvent = "push_message_received";
                        // A null app status is reported as "foreground", because only BACKGROUND
                        // gives "background".
                        messageParams.putString("application_state", event.getAppStatus() == AppStatus.BACKGROUND ? "background" : "foreground");
                        break;
                    case OPEN:
                        messageEvent = "push_message_interaction";
                        messageParams.putString("push_message_action", "opened_from_os");
                        break;
                    case DISMISS:
                        messageEvent = "push_message_interaction";
                        messageParams.putString("push_message_action", "dismissed");
                        break;
                }

                if (messageEvent != null) {
                    logEventWithParams("app", messageEvent, messageParams);
                }
                break;
            case CAMPAIGN:
                switch (event.getAction()) {
                    case CLICK:
                        Placement placement = event.getPlacement();
                        Bundle params = new Bundle();
                        // The campaign name comes from the event's Placement name, so a campaign
                        // click must carry a Placement.
                        params.putString("campaign", placement.name);
                        logEventWithParams("app", "campaign_click", params);
                        break;
                }
                break;
        }
    }

    private void handleFacilityEvent(@NonNull Event analyticsEvent) {
        // Reads the first product, or EMPTY, whose fields are null. Bundle.putString accepts null
        // values.
        Product product = analyticsEvent.getProduct();
        Bundle bundle = new Bundle();
        bundle.putString("facility_id", product.id);
        bundle.putString("facility_name", product.name);
        if (product.groups != null && !product.groups.isEmpty()) {
            // Only the first group is sent, while all categories are joined with commas; for
            // example, ["cafe", "bakery"] becomes "cafe,bakery".
            bundle.putString("facility_group", product.groups.get(0));
        }
        if (product.categories != null && !product.categories.isEmpty()) {
            bundle.putString("facility_categories", String.join(",", product.categories));
        }

        // The bundle is built before the subject is checked, so for pairs other than FACILITY VIEW
        // and ORDER INITIATE it is built and then discarded.
        switch (analyticsEvent.getSubject()) {
            case FACILITY:
                switch (analyticsEvent.getAction()) {
                    case VIEW:
                        logEventWithParams("facilities", "view_facility", bundle);
                        break;
                }
                break;
            case ORDER:
                switch (analyticsEvent.getAction()) {
                    case INITIATE:
                        logEventWithParams("facilities", "initiate_servy", bundle);
                        break;
                }
                break;
        }
    }

    private void handleFlightEvent(@NonNull Event analyticsEvent) {
        final Product product = analyticsEvent.getProduct();
        final Bundle bundle = new Bundle();

        // Flight fields reuse Product: name holds the flight number and category the direction.
        // subtype is added only when present.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.id);
        bundle.putString("flight_number", product.name);
        bundle.putString("flight_direction", product.category);

        if (product.subtype != null) {
            bundle.putString("flight_subtype", product.subtype);
        }

        // Only the action decides the event; the subject is not checked, so any FLIGHTS event with
        // SUBSCRIBE or UNSUBSCRIBE is logged.
        switch (analyticsEvent.getAction()) {
            case SUBSCRIBE:
                logEventWithParams("flights", "flight_subscribe", bundle);
                break;
            case UNSUBSCRIBE:
                logEventWithParams("flights", "flight_unsubscribe", bundle);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void handleParkingEvent(@NonNull Event analyticsEvent) {
        final Product product = analyticsEvent.getProduct();
        Bundle bundle;
        switch (analyticsEvent.getSubject()) {
            case PRODUCT:
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, product.id);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.category);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, product.name);
                // The meaning of variant depends on category. For "parking product" it is sent as
                // "car_park", for "parking service" it is sent as the item variant, and for any
                // other category it is left out.
                if (Objects.equals(product.category, "parking product")) {
                    bundle.putString("car_park", product.variant);
                } else if (Objects.equals(product.category, "parking service")) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, product.variant);
                }
                switch (analyticsEvent.getAction()) {
                    case ADD:
                        // Currency and value are sent only for add-to-cart; removal carries just
                        // id, category, name and any variant.
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, product.currency);
                        bundle.putDouble(FirebaseAnalytics.Param.VALUE, product.getValue());
                        logEventWithParams("parking", FirebaseAnalytics.Event.ADD_TO_CART, bundle);
                        break;
                    case REMOVE:
                        logEventWithParams("parking", FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle);
                        break;
                }
                break;
            case CHECKOUT:
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, product.currency);
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, product.getValue());
                // Both begin_checkout and purchase send the product id as the transaction id. A
                // coupon is added only when one is set.
                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, product.id);

                if (product.coupon != null) {
                    bundle.putString(FirebaseAnalytics.Param.COUPON, product.coupon);
                }
                switch (analyticsEvent.getAction()) {
                    case INITIATE:
                        logEventWithParams("parking", FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
                        break;
                    case COMPLETE:
                        logEventWithParams("parking", FirebaseAnalytics.Event.PURCHASE, bundle);
                        break;
                }
                break;
        }
    }

    private void handleProfileEvent(@NonNull Event analyticsEvent) {
        // Only LOGIN with INITIATE or COMPLETE and SIGNUP with INITIATE are logged, with no
        // parameters besides the affiliation; LOGOUT and other pairs are ignored.
        final Subject subject = analyticsEvent.getSubject();
        final Action action = analyticsEvent.getAction();
        switch (subject) {
            case LOGIN:
                switch (action) {
                    case INITIATE:
                        logEvent("profile", "login_initiate");
                        break;
                    case COMPLETE:
                        logEvent("profile", "login");
                        break;
                }
                break;
            case SIGNUP:
                switch (action) {
                    case INITIATE:
                        logEvent("profile", "signup_initiate");
                        break;
                }
                break;
        }
    }

    private void handleTaxFreeEvent(@NonNull Event analyticsEvent) {
        final Subject subject = analyticsEvent.getSubject();
        final Product product = analyticsEvent.getProduct();
        // progress and option can be null. Each is read only in the cases below that need it, so
        // the poster must set them for those actions.
        final Progress progress = analyticsEvent.getProgress();
        final Option option = analyticsEvent.getOption();
        Bundle bundle;
        switch (subject) {
            case PRODUCT:
                switch (analyticsEvent.getAction()) {
                    case VIEW:
                        logEventWithParams("tax free", FirebaseAnalytics.Event.VIEW_ITEM, toItemBundle(product));
                        break;
                    case ADD:
                        bundle = toItemBundle(product);
                        // The quantity is always 1 here; the product's own quantity field is not
                        // read.
                        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
                        logEventWithParams("tax free", FirebaseAnalytics.Event.ADD_TO_CART, bundle);
                        break;
                }
                break;
            case CHECKOUT:
                switch (analyticsEvent.getAction()) {
                    case INITIATE:
                        bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, product.currency);
                        bundle.putDouble(FirebaseAnalytics.Param.VALUE, product.getValue());
                        logEventWithParams("tax free", FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
                        break;
                    case PROGRESS:
                        bundle = new Bundle();
                        // PROGRESS and OPTION both read progress.step, so those events must carry
                        // a Progress.
                        bundle.putInt("checkout_step", progress.step);
                        logEventWithParams("tax free", "checkout_progress", bundle);
                        break;
                    case OPTION:
                        bundle = new Bundle();
                        bundle.putInt("checkout_step", progress.step);
                        bundle.putString("checkout_option", option.value);
                        // A "pickup_date" option is split into separate date and time parameters.
                        // Any other option becomes a parameter named after it; for example, name
                        // "payment" with value "card" adds payment=card next to
                        // checkout_option=card.
                        if ("pickup_date".equals(option.name)) {
                            Date date = option.date;
                            bundle.putString("pickup_date", dateFormat.format(date));
                            bundle.putString("pickup_time", timeFormat.format(date));
                        } else {
                            bundle.putString(option.name, option.value);
                        }
                        logEventWithParams("tax free", "set_checkout_option", bundle);
                        break;
                    case COMPLETE:
                        bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, product.currency);
                        bundle.putDouble(FirebaseAnalytics.Param.VALUE, product.getValue());
                        // The purchase event is like begin_checkout plus the product id as the
                        // transaction id.
                        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, product.id);
                        logEventWithParams("tax free", FirebaseAnalytics.Event.PURCHASE, bundle);
                        break;
                }
                break;
            case CAMPAIGN:
                switch (analyticsEvent.getAction()) {
                    case ADD:
                        bundle = new Bundle();
                        // The campaign name for a tax-free campaign comes from option.name, not
                        // from a Placement as in app campaign clicks.
                        bundle.putString(FirebaseAnalytics.Param.CAMPAIGN, option.name);
                        logEventWithParams("tax free", "campaign_details", bundle);
                        break;
                }

                break;
        }
    }

    /**
     * Constant names are lowercased into the "interaction" parameter; for example, CARD_CLICK
     * becomes "card_click".
     */
    public enum TravelPlannerInteraction {
        FOLD_OPEN, FOLD_CLOSE, CARD_CLICK, BUTTON_CLICK
    }

    public static void logTravelPlannerInteraction(@NonNull Context context, @NonNull FlightSubscription.TravelType travelType, TravelPlannerInteraction interaction, String title) {
        // Login state is read when the interaction is logged and sent as the string "true" or
        // "false".
        String loggedIn = IdpBackend.getInstance().isLoggedIn() ? "true" : "false";
        Bundle bundle = new Bundle();
        bundle.putString("flow_name", travelType.name().toLowerCase());
        bundle.putString("logged_in", loggedIn);
        bundle.putString("interaction", interaction.name().toLowerCase());
        // A missing title is sent as "not_set". The key depends on the interaction: CARD_CLICK
        // uses "shop_name", BUTTON_CLICK uses "button_text", and both fold interactions use
        // "fold_title".
        if (title == null) {
            title = "not_set";
        }
        if (interaction == TravelPlannerInteraction.CARD_CLICK) {
            bundle.putString("shop_name", title);
        } else if (interaction == TravelPlannerInteraction.BUTTON_CLICK) {
            bundle.putString("button_text", title);
        } else {
            bundle.putString("fold_title", title);
        }
        logEventStatic(context, "travelplanner_interaction", bundle);
        // Also written to the app log, with the title after the "not_set" substitution.
        Logger2.log("EVENT LOGGED: travelplanner_interaction: flow: %s, loggedin: %s, interaction: %s, title: %s", travelType.name(), loggedIn, interaction.name(), title);
    }

    /**
     * Applies the current consent status to Firebase.
     */
    public static void applyConsent(@NonNull FirebaseAnalytics analytics) {
        // Read from the privacy preferences on every call. A missing key counts as false, which
        // denies analytics storage.
        boolean consent = AppPreferences.getInstance().getPrivacyPreferences()
                .getBoolean("PREFS_NAME_CONSENT_STATISTICS", false);
        Map<ConsentType, ConsentStatus> consents = new EnumMap<>(ConsentType.class);
        consents.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                consent ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
        // Advertising storage and personalization are always denied.
        consents.put(FirebaseAnalytics.ConsentType.AD_STORAGE, ConsentStatus.DENIED);
        consents.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, ConsentStatus.DENIED);
        consents.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, ConsentStatus.DENIED);
        // The map sets all four consent types on each call, so every setting is stated explicitly.
        analytics.setConsent(consents);
    }
}
