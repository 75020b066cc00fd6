/*
 * Offers place autocomplete suggestions for a form's street, postal code and locality fields, and
 * fills the form from a chosen place. create checks the root layout and adds a transparent
 * suggestion list to it; attachStreet, attachPostalCode and attachLocality register each field
 * with its own prediction filter. Focusing a field records it as focusedField with its filter,
 * positions the list under it and queries predictions, and each text change in that field queries
 * again. Results fill a reusable pool of row populaters. Tapping a row geocodes the prediction on
 * a background AsyncTask and writes street, postal code and locality, while a row's add button
 * only copies the prediction into the focused field.
 */
package dk.elvotec.cphairport.app.common.view.places;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import melderel.ViewUtils;

import dk.elvotec.cphairport.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logging.Logger2;

import places.AutocompletePrediction;
import places.FindAutocompletePredictionsResponse;
import places.Places;
import places.PlacesClient;

import com.google.android.gms.tasks.OnSuccessListener;

public class GooglePlacesAddressSuggester implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Passed as the location bias of every prediction query; the corners are labelled southwest
     * and northeast.
     */
    private static final LatLngBounds DENMARK_BOUNDS = new LatLngBounds(
            new LatLng(54.4, 7.9),  // southwest
            new LatLng(57.8, 12.9)  // northeast
    );

    /**
     * Shared by every row as the style passed to getPrimaryText.
     */
    private final static CharacterStyle boldSpan = new StyleSpan(Typeface.BOLD);
    /**
     * Filled by the attach methods; showSuggestionsFor looks up the filter of the field that gains
     * focus.
     */
    private final Map<EditText, AutocompleteFilter> filtersByField = new HashMap<>();

    private final PlacesClient placesClient;
    private final Geocoder geocoder;

    private final LinearLayout suggestionsLayout;
    private final ViewGroup rootView;
    /**
     * Grows to the largest result count seen and never shrinks; unused rows are hidden.
     */
    private final List<AddressSuggestionPopulater> populaters = new ArrayList<>();

    private AutocompleteFilter currentFilter;
    private EditText focusedField;
    private EditText streetField;
    private EditText localityField;
    private EditText postalCodeField;
    /**
     * Latest geocode request. The next selection cancels and replaces it, and the add button
     * cancels it.
     */
    private GeocodeTask geocodeTask;
    /**
     * The street field's autofill importance as it was when that field last gained focus; it is
     * restored when a query returns nothing.
     */
    private int savedImportantForAutofill;

    public static GooglePlacesAddressSuggester create(ViewGroup rootLayout) {
        // Null and every other layout type are rejected before the list is added.
        if(rootLayout == null || !(rootLayout instanceof FrameLayout) && !(rootLayout instanceof ConstraintLayout) && !(rootLayout instanceof RelativeLayout)) {
            throw new IllegalArgumentException("Address Suggester must be created in a root view of type FrameLayout, ConstraintLayout or RelativeLayout");
        }
        return new GooglePlacesAddressSuggester(rootLayout);
    }

    private GooglePlacesAddressSuggester(ViewGroup rootLayout) {
        final Context context = rootLayout.getContext();
        this.rootView = rootLayout;
        placesClient = Places.getClient(context);
        geocoder = new Geocoder(context, Locale.getDefault());

        suggestionsLayout = new LinearLayout(context);
        suggestionsLayout.setOrientation(LinearLayout.VERTICAL);
        suggestionsLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.address_suggestions_background));
        // The largest Z keeps the list drawn over sibling views, and alpha 0 keeps it invisible
        // until showSuggestions fades it in.
        suggestionsLayout.setZ(Float.MAX_VALUE);
        suggestionsLayout.setAlpha(0f);
        rootLayout.addView(suggestionsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void attachWatchers(EditText editText) {
        if(editText == null) {
            throw new IllegalArgumentException("EditText must not be null");
        }
        editText.addTextChangedListener(this);
        // The suggester becomes the field's only focus listener, replacing any listener set
        // earlier.
        editText.setOnFocusChangeListener(this);
    }

    private void fillFocusedField(AutocompletePrediction autocompletePrediction) {
        if(focusedField != null) {
            // Setting the text fires onTextChanged while the field still has focus, so predictions
            // are requested again for the full text.
            focusedField.setText(autocompletePrediction.getFullText(null));
            focusedField.setSelection(focusedField.length());
        }
        // Cancels a pending geocode so its result cannot overwrite the fields after this manual
        // choice.
        if(geocodeTask != null) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }
    }

    private void fillFromAddress(Address address) {
        if(streetField != null) {
            String street = address.getThoroughfare();
            String streetNumber = address.getSubThoroughfare();
            // Example: thoroughfare "Main St" and sub-thoroughfare "5" give "Main St 5". With no
            // number the bare street is used, and an empty result leaves the field untouched.
            if(street != null && streetNumber != null) {
                street = String.format("%s %s", street, streetNumber);
            }
            if(!TextUtils.isEmpty(street)) {
                streetField.setText(street);
            }
        }

        if(postalCodeField != null) {
            String postalCode = address.getPostalCode();
            if(!TextUtils.isEmpty(postalCode)) {
                postalCodeField.setText(address.getPostalCode());
            }
        }
        if(localityField != null) {
            String locality = address.getSubLocality();
            // Sub-locality is preferred, with locality as the fallback.
            if(TextUtils.isEmpty(locality)) {
                locality = address.getLocality();
            }
            if(!TextUtils.isEmpty(locality)) {
                localityField.setText(locality);
            }
        }
    }

    private void showPredictions(FindAutocompletePredictionsResponse response) {
        int count = response.getCount();
        // Autofill for the street field is off while predictions are listed and restored when
        // there are none.
        updateAutofill(count == 0);
        ensurePopulaters(count);
        for (int i = 0; i < count; i++) {
            // Only the last shown row hides its separator.
            populaters.get(i).bind(response.get(i), i == count - 1);
        }
        if(count < populaters.size()) {
            for (int i = count; i < populaters.size(); i++) {
                populaters.get(i).hide();
            }
        }
        // Called even for zero predictions, which shows the list with all its rows hidden.
        showSuggestions();
    }

    private void selectPrediction(AutocompletePrediction autocompletePrediction) {
        hideSuggestions();
        if(focusedField != null) {
            // Clearing focus runs onFocusChange with false, which hides the keyboard and resets
            // focusedField.
            focusedField.clearFocus();
        }

        if (geocodeTask != null) {
            // A cancelled task's onPostExecute skips the callback, so only the latest selection
            // fills the fields.
            geocodeTask.cancel(true);
        }
        geocodeTask = new GeocodeTask(geocoder, new GeocodeCallback() {
            @Override
            public void onGeocoded(Address address) {
                if(address != null) {
                    fillFromAddress(address);
                }
            }
        });
        // The unstyled full text is used as the geocoder query.
        geocodeTask.execute(autocompletePrediction.getFullText(null).toString());
    }

    private void requestPredictions(String query) {
        // Only successful responses are handled; a failed query leaves the list as it was.
        placesClient.findAutocompletePredictions(query, DENMARK_BOUNDS, currentFilter).addOnSuccessListener(resultCallback);
    }

    private final OnSuccessListener<FindAutocompletePredictionsResponse> resultCallback = new OnSuccessListener<FindAutocompletePredictionsResponse>() {
        @Override
        public void onSuccess(FindAutocompletePredictionsResponse predictionsResult) {
            showPredictions(predictionsResult);
        }
    };

    private void updateAutofill(boolean enableAutofill) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up this always acts on streetField, whichever field is focused, so a
            // street field must be attached before predictions arrive.
            streetField.setImportantForAutofill(enableAutofill ? savedImportantForAutofill : View.IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    private void ensurePopulaters(int numberOfPredictions) {
        // Example: with 3 populaters and 5 predictions, 2 rows are inflated; with 2 predictions
        // nothing is added.
        if(numberOfPredictions > populaters.size()) {
            LayoutInflater layoutInflater = LayoutInflater.from(suggestionsLayout.getContext());
            for (int i = populaters.size(); i < numberOfPredictions; i++) {
                populaters.add(new AddressSuggestionPopulater(layoutInflater, suggestionsLayout));
            }
        }
    }

    private void showSuggestionsFor(EditText field) {
        this.focusedField = field;
        currentFilter = filtersByField.get(field);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && field == streetField) {
            // Saved before showPredictions can set it to NO, so the value restored later is the
            // original one.
            savedImportantForAutofill = field.getImportantForAutofill();
        }
        // Example: an offset of 200, a field height of 50 and a root top padding of 16 give y 234,
        // placing the list along the field's lower edge.
        suggestionsLayout.setY( ViewUtils.getOffsetTop(field, rootView) + field.getHeight() - rootView.getPaddingTop());
        // Queries right away with the current text, so suggestions appear on focus without typing.
        requestPredictions(field.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void hideSuggestions() {
        // A later showSuggestions cancels this fade, and the cancel also drops the end action, so
        // the list is not set GONE after it reappears.
        suggestionsLayout.animate().cancel();
        suggestionsLayout.animate()
                .alpha(0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        suggestionsLayout.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if(focused) {
            // The cast holds because only EditTexts get this listener.
            showSuggestionsFor((EditText) view);
        } else {
            // Only the blur of the tracked field hides the list and the keyboard.
            if(focusedField != null && focusedField == view) {
                hideSuggestions();
                focusedField = null;
                InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputManager != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence seq, int start, int before, int count) {
        // Text set while no field is tracked sends no query. fillFromAddress writes fields after
        // selectPrediction has cleared focus, so its changes are skipped here.
        if(focusedField != null) {
            requestPredictions(seq.toString());
        }
    }

    public GooglePlacesAddressSuggester attachLocality(EditText editText) {
        localityField = editText;
        attachWatchers(editText);
        // Each attach method stores a field-specific type filter limited to country DK and returns
        // this for chaining. Attaching the same field again replaces its filter.
        filtersByField.put(editText, new AutocompleteFilter.Builder().setTypeFilter(5).setCountry("DK").build());
        return this;
    }

    public GooglePlacesAddressSuggester attachPostalCode(EditText editText) {
        postalCodeField = editText;
        attachWatchers(editText);
        filtersByField.put(editText, new AutocompleteFilter.Builder().setTypeFilter(4).setCountry("DK").build());
        return this;
    }

    public GooglePlacesAddressSuggester attachStreet(EditText editText) {
        streetField = editText;
        attachWatchers(editText);
        filtersByField.put(editText, new AutocompleteFilter.Builder().setTypeFilter(2).setCountry("DK").build());
        return this;
    }

    public void showSuggestions() {
        suggestionsLayout.setVisibility(View.VISIBLE);
        suggestionsLayout.animate().cancel();
        suggestionsLayout.animate().alpha(1f);
    }

    /**
     * One suggestion row: an inflated cell followed by a 1-pixel separator in the suggestions
     * layout.
     */
    class AddressSuggestionPopulater {
        @BindView(R.id.address_suggestion_text)
        TextView mTVText;
        @BindView(R.id.address_suggestion_add)
        ImageButton mBtnAdd;
        @BindColor(R.color.separator)
        int mColorSeparator;
        private final View cellView;
        private final View separatorView;
        /**
         * Null while the row is hidden.
         */
        private AutocompletePrediction prediction;

        AddressSuggestionPopulater(LayoutInflater inflater, LinearLayout parent) {
            cellView = inflater.inflate(R.layout.cell_address_suggestion, parent, false);
            // The cell and its separator are added in that order, so rows and separators alternate
            // in the list.
            parent.addView(cellView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Binding must come before the separator setup, since it supplies mColorSeparator.
            ButterKnife.bind(this, cellView);
            separatorView = new View(parent.getContext());
            separatorView.setBackgroundColor(mColorSeparator);
            parent.addView(separatorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads prediction at click time, so a rebound row acts on its newest
                    // prediction.
                    fillFocusedField(prediction);
                }
            });
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPrediction(prediction);
                }
            });
        }

        void hide() {
            cellView.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            prediction = null;
        }

        void bind(AutocompletePrediction predicition, boolean isLastItem) {
            mTVText.setText(predicition.getPrimaryText(boldSpan));
            cellView.setVisibility(View.VISIBLE);
            this.separatorView.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
            this.prediction = predicition;
        }
    }

    /**
     * Geocodes one place name off the main thread and delivers the first match on the main thread.
     */
    private static class GeocodeTask extends AsyncTask<String, Void, Address> {

        private final Geocoder geocoder;
        private final GeocodeCallback callback;

        private GeocodeTask(Geocoder geocoder, GeocodeCallback callback) {
            this.geocoder = geocoder;
            this.callback = callback;
        }

        @Override
        protected Address doInBackground(String... addresses) {
            String address = addresses[0];
            try {
                // Asks for at most one match; an IOException is logged and yields null.
                List<Address> result = geocoder.getFromLocationName(address, 1);
                if(result != null && !result.isEmpty()) {
                    return result.get(0);
                }
            } catch (IOException e) {
                Logger2.error(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // A null address still reaches the callback, which ignores it.
            if(callback != null && !isCancelled()) {
                callback.onGeocoded(address);
            }
        }
    }

    private interface GeocodeCallback {
        void onGeocoded(Address address);
    }
}
