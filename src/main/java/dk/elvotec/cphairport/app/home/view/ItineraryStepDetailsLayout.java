/*
 * A vertical list that builds the detail view of a travel-planner step by appending child views in
 * call order. It can add HTML text, an image with title and text, a label/value table, USP rows,
 * link buttons, horizontal carousels and image cards; addContentBlock picks among the last three
 * by block type. HTML text goes through toSpanned. Every link, button and carousel tap first logs
 * an analytics interaction tagged with the travel type, then hands off to UrlActionHandler to open
 * a URL or report a selected id or tab. Call setTravelType before adding content, since each
 * carousel adapter keeps the travel type it was created with, while the other handlers read the
 * field when tapped.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.FirebaseAnalyticsHandler;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;
import dk.elvotec.cphairport.model.flights.FlightSubscription;
import dk.elvotec.cphairport.model.travelplanner.CarouselItem;
import dk.elvotec.cphairport.model.travelplanner.ContentBlock;
import dk.elvotec.cphairport.model.travelplanner.USPBlock;
import dk.elvotec.cphairport.util.DisplayUtils;

import java.util.List;

import app.idp.UrlActionHandler;

public class ItineraryStepDetailsLayout extends LinearLayout {

    /**
     * Views are inflated with a null root, so layout params from the XML root are dropped. Add
     * methods that need a top margin therefore supply their own params.
     */
    private LayoutInflater inflater;
    /**
     * Null until setTravelType is called; sent with every analytics event this layout logs.
     */
    private FlightSubscription.TravelType travelType;

    public ItineraryStepDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Logs the button text as the interaction label, then opens the URL with the tapped view's
     * context.
     */
    private void onLinkButtonClick(String text, String url, View button) {
        FirebaseAnalyticsHandler
                .logTravelPlannerInteraction(
                        getContext(),
                        travelType,
                        FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                        text
                );

        UrlActionHandler.getInstance().openLink(button.getContext(), url);
    }

    /**
     * Opens nothing itself; the category reference goes to UrlActionHandler as a selected id.
     */
    private void onCarouselButtonClick(String text, Integer categoryReference, View button) {
        FirebaseAnalyticsHandler.
                logTravelPlannerInteraction(
                        getContext(),
                        travelType,
                        FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                        text
                );

        UrlActionHandler.getInstance().notifyIdSelected(categoryReference);
    }

    private void onImageButtonClick(String text, String url, View button) {
        FirebaseAnalyticsHandler
                .logTravelPlannerInteraction(
                        getContext(),
                        travelType,
                        FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                        text
                );

        UrlActionHandler.getInstance().openLink(button.getContext(), url);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
    }

    /**
     * Null text adds nothing. The 16dp gap above comes from top padding rather than a margin, and
     * LinkMovementHandler makes link taps get logged before opening.
     */
    public void addTextStep(String text) {
        if (text == null) {
            return;
        }

        CustomFontTextView textView = new CustomFontTextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.cph_blue));
        textView.setLinkTextColor(getResources().getColor(R.color.cph_blue_action));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setMovementMethod(new LinkMovementHandler());
        textView.setText(toSpanned(text));
        textView.setPadding(0, DisplayUtils.dpToPx(getContext(), 16), 0, 0);
        addView(textView);
    }

    /**
     * Title and text are both required; the title is shown plain while the text is parsed as HTML.
     */
    public void addInfoStep(int imageRes, String title, String text) {
        if (title == null || text == null) {
            return;
        }

        View layout = inflater.inflate(R.layout.layout_itinerary_step_details_single_image_info, null);
        if (layout == null) {
            return;
        }

        ImageView imageView = layout.findViewById(R.id.image);
        CustomFontTextView titleView = layout.findViewById(R.id.title);
        CustomFontTextView textView = layout.findViewById(R.id.text);

        titleView.setText(title);
        textView.setMovementMethod(new LinkMovementHandler());
        textView.setText(toSpanned(text));
        imageView.setImageResource(imageRes);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 16);
        addView(layout, layoutParams);
    }

    /**
     * An empty list adds nothing. The table container is attached first, then each row is inflated
     * fresh and appended in list order.
     */
    public void addTable(List<ItineraryRow> rows) {
        if (rows.isEmpty()) {
            return;
        }

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_itinerary_step_details_table, null);
        if (layout == null) {
            return;
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 16);
        addView(layout, layoutParams);

        for (int i = 0; i < rows.size(); i++) {
            ItineraryRow itineraryRow = rows.get(i);
            View row = inflater.inflate(R.layout.layout_itinerary_step_details_table_row, null);

            TextView labelView = row.findViewById(R.id.label);
            labelView.setText(itineraryRow.getLabel());

            CustomFontTextView valueView = row.findViewById(R.id.value);
            // With a strike value the cell is rendered as HTML with the current value first. For
            // example, value 100 and strike 150 give "100 <strike>150</strike>".
            if (itineraryRow.getStrikeValue() != null) {
                valueView.setIsHtml(true);
                String strikeVal = String.format("%s <strike>%s</strike>", itineraryRow.getValue(), itineraryRow.getStrikeValue());
                valueView.setText(strikeVal);
            } else {
                valueView.setText(itineraryRow.getValue());
            }

            TextView auxiliaryView = row.findViewById(R.id.auxiliary);
            auxiliaryView.setText(itineraryRow.getAuxiliary());
            // GONE hides a null auxiliary so it takes no space.
            if (itineraryRow.getAuxiliary() == null) {
                auxiliaryView.setVisibility(GONE);
            }

            View separatorView = row.findViewById(R.id.separator);
            // Only the last row drops its separator: with three rows, index 2 loses it.
            if (i == rows.size() - 1) {
                separatorView.setVisibility(GONE);
            }

            layout.addView(row);
        }
    }

    /**
     * Added with LinearLayout's default params, full width and wrap height here, and with no top
     * margin, so consecutive USP rows sit flush.
     */
    public void addUspBlock(USPBlock uspBlock) {
        View uspLayout = inflater.inflate(R.layout.layout_itinerary_step_details_usp, null);
        if (uspLayout == null) {
            return;
        }

        TextView textView = uspLayout.findViewById(R.id.text);
        textView.setMovementMethod(new LinkMovementHandler());
        textView.setText(toSpanned(uspBlock.getText()));

        ImageView imageView = uspLayout.findViewById(R.id.icon);
        if (uspBlock.getIconUrl() != null) {
            // SVG icon URLs are not loaded; a fixed set of known URLs maps to bundled drawables.
            // An SVG URL outside that set leaves the icon as the layout defines it.
            if (uspBlock.getIconUrl().endsWith("svg")) {
                int imageRes = -1;
                switch (uspBlock.getIconUrl()) {
                    case "https://uat.elvotec.dk/4a05ba/globalassets/2.-flyinformation/itinerary/frame%202.svg":
                    case "https://www.elvotec.dk/4a22c7/globalassets/2.-flyinformation/itinerary/departure/afrejse/frame%202.svg":
                        imageRes = R.drawable.ic_icon_travelplanner_boardingpass;
                        break;
                    case "https://www.elvotec.dk/4a22e1/globalassets/2.-flyinformation/itinerary/departure/afrejse/frame.svg":
                    case "https://uat.elvotec.dk/4a05a0/globalassets/2.-flyinformation/itinerary/frame.svg":
                        imageRes = R.drawable.ic_icon_travelplanner_electronics;
                        break;
                    case "https://uat.elvotec.dk/4a05a0/globalassets/2.-flyinformation/itinerary/frame%201.svg":
                    case "https://www.elvotec.dk/4a22f3/globalassets/2.-flyinformation/itinerary/departure/afrejse/frame%201.svg":
                        imageRes = R.drawable.ic_icon_travelplanner_liquids;
                        break;
                }
                if (imageRes != -1) {
                    imageView.setImageResource(imageRes);
                }
            } else {
                // Any other URL is fetched by Glide; a null URL leaves the icon untouched.
                Glide.with(imageView).load(uspBlock.getIconUrl()).into(imageView);
            }
        }

        addView(uspLayout);
    }

    /**
     * Text and URL are both required; if the layout lacks the button id, the layout is still added
     * without a listener.
     */
    public void addButtonStep(String text, String url) {
        if (text == null || url == null) {
            return;
        }

        View layout = inflater.inflate(R.layout.layout_itinerary_step_details_button, null);
        if (layout == null) {
            return;
        }

        Button button = layout.findViewById(R.id.button);
        if (button != null) {
            button.setText(text);
            button.setOnClickListener((view) -> onLinkButtonClick(text, url, view));
        }

        addView(layout);
    }

    public void addCarouselStep(String title, String buttonText, Integer categoryReference, List<CarouselItem> items) {
        View layout = inflater.inflate(R.layout.layout_itinerary_step_details_carousel, null);
        if (layout == null) {
            return;
        }

        TextView titleButton = layout.findViewById(R.id.title);
        Button button = layout.findViewById(R.id.button);
        titleButton.setText(title);
        button.setText(buttonText);

        // Without a category reference the button is INVISIBLE rather than GONE, so it still
        // occupies its space.
        if (categoryReference != null) {
            button.setOnClickListener((view) -> onCarouselButtonClick(buttonText, categoryReference, view));
            button.setVisibility(VISIBLE);
        } else {
            button.setVisibility(INVISIBLE);
        }

        RecyclerView recyclerView = layout.findViewById(R.id.carousel);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter captures travelType now, so a later setTravelType does not change this
        // carousel's item-click analytics.
        recyclerView.setAdapter(new CarouselAdapter(items, travelType));

        addView(layout);
    }

    public void addSingleImageStep(String text, String imageUrl, String buttonText, String buttonUrl, boolean isHighlighted) {
        View layout = inflater.inflate(R.layout.layout_itinerary_step_details_single_image, null);
        if (layout == null) {
            return;
        }

        // Highlighting changes only the background of the inflated root.
        if (isHighlighted) {
            layout.setBackgroundResource(R.drawable.itinerary_image_background_highlighted);
        }

        ImageView imageView = layout.findViewById(R.id.image);
        CustomFontTextView textView = layout.findViewById(R.id.text);
        textView.setMovementMethod(new LinkMovementHandler());
        textView.setText(toSpanned(text));
        Glide.with(this).load(imageUrl).into(imageView);

        Button button = layout.findViewById(R.id.button);
        // The button shows only when both text and URL exist; otherwise GONE removes it.
        if (buttonText == null || buttonUrl == null) {
            button.setVisibility(GONE);
        } else {
            button.setText(buttonText);
            button.setOnClickListener((view) -> onImageButtonClick(buttonText, buttonUrl, view));
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 16);
        addView(layout, layoutParams);
    }

    /**
     * A single-image block needs text and an image URL, and a carousel needs its item list. A USP
     * container adds one row per USP block, and any other type adds nothing.
     */
    public void addContentBlock(ContentBlock block, boolean isHighlighted) {
        switch (block.getType()) {
            case SINGLE_IMAGE:
                if (block.getText() != null && block.getImageUrl() != null) {
                    addSingleImageStep(block.getText(), block.getImageUrl(), block.getButtonText(), block.getButtonUrl(), isHighlighted);
                }
                break;

            case USP_CONTAINER:
                for (USPBlock uspBlock : block.getUspBlocks()) {
                    addUspBlock(uspBlock);
                }
                break;

            case CAROUSEL:
                if (block.getCarouselItems() != null) {
                    addCarouselStep(block.getTitle(), block.getButtonText(), block.getCategoryReference(), block.getCarouselItems());
                }
                break;
        }
    }

    public void setTravelType(FlightSubscription.TravelType travelType) {
        this.travelType = travelType;
    }

    /**
     * Replaces the default link click. On ACTION_UP it finds the URLSpan under the finger and
     * routes it through openLink so the tap is logged; all other actions go to LinkMovementMethod
     * unchanged.
     */
    public final class LinkMovementHandler extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event);
            }

            // Touch coordinates become text-layout coordinates by removing padding and adding
            // scroll. For example, x 120 with 20 left padding and no scroll gives 100.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span at that offset is used. Its visible text, cut out by the span's
            // start and end, becomes the analytics label.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                openLink(link[0].getURL(), widget.getText().toString().substring(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])));
            }

            // The up event is consumed even when no link was hit, and super is not called, so the
            // default handler never opens the link again.
            return true;
        }

        /**
         * Reads the enclosing layout's context and travelType at tap time.
         */
        private void openLink(String url, String text) {
            FirebaseAnalyticsHandler
                    .logTravelPlannerInteraction(
                            getContext(),
                            travelType,
                            FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                            text
                    );

            UrlActionHandler.getInstance().openLink(getContext(), url);
        }
    }

    /**
     * Rewrites server HTML before parsing. The first "#timatic-anchor" becomes an absolute https
     * URL, every href starting with "/" gets a fixed absolute host prefixed, and each "<a " anchor
     * is wrapped in bold tags. Null text throws NullPointerException.
     */
    public static Spanned toSpanned(String text) {
        return Html.fromHtml(text
                .replaceFirst("#timatic-anchor", "https://timatic-anchor")
                .replaceAll("href=\"/", "href=\"https://airport.example/")
                .replaceAll("<a ", "<b><a ")
                .replaceAll("</a>", "</a></b>")
        );
    }

    /**
     * Keeps the given list itself rather than a copy, so outside changes show only after the
     * adapter is notified.
     */
    static class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder> {
        private final List<CarouselItem> items;
        private final FlightSubscription.TravelType travelType;

        public CarouselAdapter(List<CarouselItem> items, FlightSubscription.TravelType travelType) {
            this.items = items;
            this.travelType = travelType;
        }

        /**
         * Logs a card click labelled with the item title, then reports that title to
         * UrlActionHandler as the selected tab.
         */
        private void onItemClick(CarouselViewHolder holder, CarouselItem item, View view) {
            FirebaseAnalyticsHandler
                    .logTravelPlannerInteraction(
                            holder.getTitleView().getContext(),
                            travelType,
                            FirebaseAnalyticsHandler.TravelPlannerInteraction.CARD_CLICK,
                            item.getTitle()
                    );

            UrlActionHandler.getInstance().notifyTabSelected(item.getTitle());
        }

        @Override
        public CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_itinerary_step_details_carousel_item, parent, false);
            return new CarouselViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CarouselViewHolder holder, int position) {
            CarouselItem item = items.get(position);

            // The listener is set on every bind, so a recycled holder reports the item now at its
            // position rather than the one it showed before.
            holder.itemView.setOnClickListener(view -> onItemClick(holder, item, view));
            holder.getTitleView().setText(item.getTitle());
            Glide.with(holder.imageView).load(item.getImageUrl()).into(holder.getImageView());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class CarouselViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView titleView;

            public CarouselViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                titleView = itemView.findViewById(R.id.title);
            }

            public ImageView getImageView() {
                return imageView;
            }

            public TextView getTitleView() {
                return titleView;
            }
        }
    }

    /**
     * Row data for addTable. A null strikeValue shows the value alone, and a null auxiliary hides
     * that text.
     */
    public static class ItineraryRow {
        private final String label;
        private final String value;
        private final String strikeValue;
        private final String auxiliary;

        public ItineraryRow(String label, String value, String strikeValue, String auxiliary) {
            this.label = label;
            this.value = value;
            this.strikeValue = strikeValue;
            this.auxiliary = auxiliary;
        }

        public String getAuxiliary() {
            return auxiliary;
        }

        public String getLabel() {
            return label;
        }

        public String getStrikeValue() {
            return strikeValue;
        }

        public String getValue() {
            return value;
        }
    }
}
