/*
 * Shows one itinerary step of a flight as a card that expands over a blurred screen. initView
 * reads the flight, its details, the subscription, the itinerary and the step from the argument
 * bundle, and decides from the step's first background whether the card is highlighted.
 * bindStepContent then fills the title, subtitle and tag and hands off to one bind method chosen
 * by the step type. Each bind method appends views to mContentLayout, so the order of its add
 * calls is the order on screen. After layout, onCardPositioned records where the tapped row sat
 * and how tall it was and calls requestExit; startExitAnimation grows the card from that height,
 * and completeExitAnimation shrinks it back and fades it out.
 */
package dk.elvotec.cphairport.app.home.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import melderel.ViewSizeAnimator;
import melderel.ViewUtils;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.FirebaseAnalyticsHandler;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.home.view.ItineraryStepDetailsLayout;
import dk.elvotec.cphairport.app.home.view.ItineraryStepDetailsLayout.ItineraryRow;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightDetails;
import dk.elvotec.cphairport.model.flights.FlightSubscription;
import dk.elvotec.cphairport.model.travelplanner.BackgroundColor;
import dk.elvotec.cphairport.model.travelplanner.ContentBlock;
import dk.elvotec.cphairport.model.travelplanner.DepartureListContentBlock;
import dk.elvotec.cphairport.model.travelplanner.DepartureListItem;
import dk.elvotec.cphairport.model.travelplanner.ItineraryItem;
import dk.elvotec.cphairport.model.travelplanner.USPBlock;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.MathUtils;

import model.itinerary.Itinerary;

import app.translations.Translations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItineraryStepDetailsFragment extends BaseBlurFragment<BaseBlurFragment.BlurSource> {
    @BindView(R.id.itinerary_step_details_card)
    CardLayout mDetailsCard;
    @BindView(R.id.itinerary_step_details_close)
    Button mBtnCloseDetails;
    @BindView(R.id.itinerary_step_details_title)
    TextView mTVTitle;
    @BindView(R.id.itinerary_step_details_subtitle)
    TextView mTVSubtitle;
    @BindView(R.id.itinerary_step_details_tag)
    TextView mTVTag;
    @BindView(R.id.itinerary_step_details_content_layout)
    ItineraryStepDetailsLayout mContentLayout;

    /**
     * One interpolator serves both animations, so growing and shrinking ease the same way.
     */
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Y of the tapped row relative to the card's parent, in pixels, set in onCardPositioned. The
     * grow animation starts the card here and the shrink animation returns it here.
     */
    private float dragOffset;
    /**
     * Height the card grows from and shrinks back to, taken from the "h0" argument.
     */
    private float collapsedHeight;

    private Flight flight;
    private FlightSubscription subscription;
    private FlightDetails flightDetails;
    private Itinerary itinerary;
    private ItineraryItem step;

    /**
     * Set from the first background's isSelected. It is passed to every addContentBlock call and
     * switches the card to the aqua background.
     */
    private boolean highlighted = false;

    /**
     * Logs the same fold-close event as onCloseClicked, labelled with the current title, so
     * closing by back and closing by button are both counted; it only logs when a subscription
     * exists.
     */
    @Override
    public boolean handleBack() {
        if (subscription != null) {
            FirebaseAnalyticsHandler.logTravelPlannerInteraction(
                    getContext(),
                    subscription.getTravelType(),
                    FirebaseAnalyticsHandler.TravelPlannerInteraction.FOLD_CLOSE,
                    mTVTitle.getText().toString());
        }

        return super.handleBack();
    }

    /**
     * Boarding shows a table of gate, status and, when known, the walk time from security to the
     * gate, between the leading content blocks and the text and button.
     */
    private void bindBoardingStep() {
        if (step.getContentBlocksBeforeText() != null) {
            for (ContentBlock contentBlock : step.getContentBlocksBeforeText()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        // A null or empty gate is replaced by the translated gate fallback.
        String gate = flight.getGate() != null && !flight.getGate().isEmpty() ? flight.getGate()
                : Translations.getInstance().translateResource(R.string.tp_gateFallbackValue_key, R.string.tp_gateFallbackValue);

        // A public remark of "None" means no status is known, so the translated fallback is shown
        // instead. The remark is compared directly, so it must not be null.
        String status = !flight.getPublicRemark().equals("None") ? flight.getPublicRemark()
                : Translations.getInstance().translateResource(R.string.tp_statusFallbackValue_key, R.string.tp_statusFallbackValue);

        String gateTitle = step.getBoardingGateLabel();
        // The status label falls back to the literal "Status". The gate label has no fallback and
        // may be null.
        String statusTitle = step.getBoardingStatusLabel() != null ? step.getBoardingStatusLabel() : "Status";

        List<ItineraryRow> rows = new ArrayList<>();
        rows.add(new ItineraryRow(gateTitle, gate, null, null));
        rows.add(new ItineraryRow(statusTitle, status, null, null));
        // The third row appears only when the itinerary has a gate with a walk time. Its subtitle
        // column stays null, and its fourth column carries the translated sub-label.
        if (itinerary.getGate() != null && itinerary.getGate().getWalkTime() != null) {
            String subTitle = null;
            String title = step.getBoardingSecurityToGateLabel() != null ? step.getBoardingSecurityToGateLabel()
                    : Translations.getInstance().translateResource(R.string.tp_boardingSecurityToGateFallbackLabel_key,
                    R.string.tp_boardingSecurityToGateFallbackLabel);
            String text = itinerary.getGate().getWalkTime();
            String subText = Translations.getInstance().translateResource(R.string.tp_boardingSecurityToGateFallbackSubLabel_key, R.string.tp_boardingSecurityToGateFallbackSubLabel);
            rows.add(new ItineraryRow(title, text, subTitle, subText));
        }

        mContentLayout.addTable(rows);

        mContentLayout.addTextStep(step.getText());
        mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }
    }

    /**
     * Check-in fills its terminal and counter values in priority order: flight data first, then
     * the translated "closed" label if the step reports roll-off, then the fallbacks. For example,
     * with no terminal and roll-off true the terminal reads "closed"; with no terminal and
     * roll-off false it keeps the translated terminal fallback.
     */
    private void bindCheckInStep() {
        if (step.getContentBlocksBeforeText() != null) {
            for (ContentBlock contentBlock : step.getContentBlocksBeforeText()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        String terminalFallback = Translations.getInstance().translateResource(R.string.tp_terminalFallbackValue_key, R.string.tp_terminalFallbackValue);
        // The counter fallback comes from the page content when present; otherwise it is the empty
        // string.
        String counterFallback = itinerary.getPageContent() != null && itinerary.getPageContent().getCheckInCounterFallbackValue() != null ? itinerary.getPageContent().getCheckInCounterFallbackValue() : "";
        String counterValue = counterFallback, terminalValue = terminalFallback;

        final boolean rollOff = step.isCheckInRollOff(flight, flightDetails);
        final String fallbackLabelRollOff = Translations.getInstance().translateResource(R.string.tp_closedLabel_key, R.string.tp_closedLabel);
        final String newCounter = step.makeCheckInCounters(flight, flightDetails);
        final String terminalTitle = step.getCheckInTerminalLabel();

        if (flight.getCheckInTerminal() != null) {
            terminalValue = flight.getCheckInTerminal();
        } else if (rollOff) {
            terminalValue = fallbackLabelRollOff;
        }

        String desk = step.getCheckInDeskLabel();
        if (newCounter != null) {
            counterValue = newCounter;
        } else if (rollOff) {
            counterValue = fallbackLabelRollOff;
        }

        // The opening label from page content wins when it is non-empty; otherwise the step's own
        // opening label is used.
        String opening = itinerary.getPageContent() != null ? itinerary.getPageContent().getBetterCheckInOpensAtLabel() : null;
        if (TextUtils.isEmpty(opening)) opening = step.getCheckInOpeningTimeLabel();
        String openingsTime = step.makeOpeningInterval(flightDetails);
        // When the details give no opening interval, the row shows the same float value used for
        // the header tag.
        if (openingsTime == null) openingsTime = step.makeFloatValue(itinerary, flight, flightDetails);

        // Arrays.asList gives a fixed-size list, so this table always has exactly three rows.
        List<ItineraryRow> rows = Arrays.asList(
                new ItineraryRow(terminalTitle, terminalValue, null, null),
                new ItineraryRow(desk, counterValue, null, null),
                new ItineraryRow(opening, openingsTime, null, null));
        mContentLayout.addTable(rows);

        mContentLayout.addTextStep(step.getText());
        mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());

        // This reduces to !rollOff && (newCounter == null || no check-in terminal). Focused blocks
        // therefore show only while check-in is open and the counters or the terminal are still
        // unknown. For example, counters "12-15" with terminal present gives false; the same
        // counters without a terminal gives true.
        boolean isShowingFocus = (!rollOff && newCounter == null) || (!rollOff && newCounter != null && flight.getCheckInTerminal() == null);
        if (isShowingFocus && step.getFocusedContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getFocusedContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }
    }

    /**
     * Each departure-list block adds its own text, then a table of upcoming departures, then its
     * own button, all between the step's text and button and its trailing content blocks.
     */
    private void bindDepartureListStep() {
        if (step.getContentBlocksBeforeText() != null) {
            for (ContentBlock contentBlock : step.getContentBlocksBeforeText()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        mContentLayout.addTextStep(step.getText());
        mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());

        if (step.getContentBlocksDepartureList() != null) {
            for (DepartureListContentBlock departureListContentBlock : step.getContentBlocksDepartureList()) {
                mContentLayout.addTextStep(departureListContentBlock.getText());

                List<ItineraryRow> rows = new ArrayList<>();
                int departuresShown = 0;
                for (DepartureListItem item : departureListContentBlock.getDepartureItems()) {

                    String time = item.getTimeUntil();
                    // Items without a time-until are skipped and do not count toward the maximum.
                    if (time == null || time.isEmpty()) continue;

                    String subtitle = "";
                    String name = item.getName();
                    if (name != null && !name.isEmpty()) subtitle = String.format("(%s)", name);

                    String finalStop = item.getFinalStop();
                    if (finalStop != null && !finalStop.isEmpty()) {
                        // The subtitle is the bracketed name, then the translated final-stop word,
                        // then the stop. With an empty name the result starts with a space, e.g. "
                        // <final-stop word> X".
                        subtitle = String.format(
                                "%s %s %s",
                                subtitle,
                                Translations.getInstance().translateResource(R.string.tp_departureListFinalStop_key, R.string.tp_departureListFinalStop),
                                finalStop);
                    }

                    Boolean isCancelled = item.getCancelled();
                    // A null cancelled flag counts as not cancelled. A cancelled item shows the
                    // cancelled text as its value and moves the time into the third column.
                    if (isCancelled != null && isCancelled) {
                        String toText = Translations.getInstance().translateResource(R.string.tp_departureListCancelled_key, R.string.tp_departureListCancelled);
                        rows.add(new ItineraryRow(subtitle, toText, time, null));
                    } else {
                        rows.add(new ItineraryRow(subtitle, time, null, null));
                    }

                    // The count rises only for rows actually added, and the limit is checked after
                    // the increment. So a maximum of zero or less still shows one row, and a
                    // maximum of 3 stops after the third timed item.
                    departuresShown++;
                    if (departuresShown >= departureListContentBlock.getMaxDeparturesShown())
                        break;
                }

                // The table is added even when every item was skipped and rows is empty.
                mContentLayout.addTable(rows);
                mContentLayout.addButtonStep(departureListContentBlock.getButtonText(), departureListContentBlock.getButtonUrl());
            }
        }

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }
    }

    /**
     * The passport table reuses the tag text already set by bindStepContent, and shows it only
     * when that text is non-empty.
     */
    private void bindPassportStep() {
        if (step.getContentBlocksBeforeText() != null) {
            for (ContentBlock contentBlock : step.getContentBlocksBeforeText()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        String html0requiresEntryData = mTVTag.getText().toString();
        if (!html0requiresEntryData.isEmpty()) {
            String eeaTitle = step.getWaitingTimeLabel() != null ? step.getWaitingTimeLabel() : "";

            List<ItineraryRow> rows = Arrays.asList(
                    new ItineraryRow(eeaTitle, html0requiresEntryData, null, step.getExpectedWaitingTimeLabel()));
            mContentLayout.addTable(rows);
        }

        // Text and button appear only when the itinerary has no passport waiting-time interval.
        boolean showExtra = !itinerary.hasPassportWaitingTimeInterval();
        if (showExtra) {
            mContentLayout.addTextStep(step.getText());
            mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());
        }

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }
    }

    /**
     * Section steps have no table: leading blocks, then text and button, then trailing blocks.
     */
    private void bindSectionStep() {
        if (step.getContentBlocksBeforeText() != null) {
            for (ContentBlock contentBlock : step.getContentBlocksBeforeText()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        mContentLayout.addTextStep(step.getText());
        mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }
    }

    /**
     * Unlike the other steps, security puts its waiting-time table before the leading content
     * blocks.
     */
    private void bindSecurityStep() {
        String html0requiresEntryData = mTVTag.getText().toString();
        if (!html0requiresEntryData.isEmpty() && step.getWaitingTimeLabel() != null) {
            // The title joins the two labels with a space. If the expected label is null the title
            // keeps a trailing space, e.g. "Wait ".
            String eeaTitle = String.format(
                    "%s %s",
                    step.getWaitingTimeLabel(),
                    step.getExpectedWaitingTimeLabel() != null ? step.getExpectedWaitingTimeLabel() : ""
            );

            List<ItineraryRow> rows = new ArrayList<>();
            rows.add(new ItineraryRow(eeaTitle, html0requiresEntryData, null, null));
            mContentLayout.addTable(rows);
        }

        if (step.getContentBlocksBeforeText() != null) {
            for (ContentBlock contentBlock : step.getContentBlocksBeforeText()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        if (step.getUSPBlocks() != null) {
            for (USPBlock uspBlock : step.getUSPBlocks()) {
                mContentLayout.addUspBlock(uspBlock);
            }
        }

        // The security-specific button comes before the step text, and the general button comes
        // after it.
        mContentLayout.addButtonStep(step.getSecurityButtonText(), step.getSecurityButtonUrl());
        mContentLayout.addTextStep(step.getText());
        mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }
    }

    /**
     * Update listener while the card grows. It interpolates with lerp between dragOffset and the Y
     * that centres the card at its final height, using the listener's targetHeight value as the
     * first argument. For a view 2000 px high and a target of 800 px, endY = 1000 - 400 = 600.
     */
    private void updateCardPosition(ViewSizeAnimator animator, View target, float targetHeight, int top, int bottom) {
        float startY = dragOffset;
        float endY = view.getHeight() * 0.5f - animator.getTargetHeight() * 0.5f;
        float y = MathUtils.lerp(targetHeight, startY, endY);
        // Y is only moved while the window's decor view bottom is below the card height.
        if (getActivity().getWindow().getDecorView().getBottom() > mDetailsCard.getHeight())
            target.setY(y);
    }

    /**
     * Update listener while the card shrinks. It interpolates from the card's Y at the start of
     * the shrink back to dragOffset, so the card lands on the row it came from.
     */
    private void updateCardPositionOnRelease(int startY, ViewSizeAnimator animator, View target, float targetHeight, int top, int bottom) {
        target.setY(MathUtils.lerp(targetHeight, (float) startY, dragOffset));
    }

    /**
     * Converts the screen-space y0 into the parent's coordinates, which is what setY expects. For
     * example, y0 = 900 with the parent's top at 150 gives dragOffset 750. The null check covers
     * the callback running after unbind has set the field to null.
     */
    private void onCardPositioned(float y0, float h0) {
        if (mDetailsCard != null) {
            final int[] l = new int[2];
            ((View) mDetailsCard.getParent()).getLocationOnScreen(l);
            dragOffset = y0 - l[1];
            collapsedHeight = h0;
            requestExit();
        }
    }

    /**
     * Logs the fold-close event and pops the fragment directly, without going through handleBack.
     */
    private void onCloseClicked(View view) {
        if (subscription != null) {
            FirebaseAnalyticsHandler.logTravelPlannerInteraction(
                    getContext(),
                    subscription.getTravelType(),
                    FirebaseAnalyticsHandler.TravelPlannerInteraction.FOLD_CLOSE,
                    mTVTitle.getText().toString());
        }

        popFragment();
    }

    /**
     * Must run after the step fields are set. removeAllViews clears earlier rows so binding again
     * does not duplicate them, and subscription must be non-null for setTravelType.
     */
    private void bindStepContent() {
        mTVTitle.setText(step.getTitle());
        mTVSubtitle.setText(step.fillSubtitleTemplate(flight));
        // An empty subtitle is removed from layout with GONE.
        if (mTVSubtitle.getText().toString().isEmpty())
            mTVSubtitle.setVisibility(View.GONE);

        // The tag keeps its space when empty, because INVISIBLE does not collapse it. Its text is
        // read back later by the passport and security bind methods.
        final String tag = step.makeFloatValue(itinerary, flight, flightDetails);
        mTVTag.setText(tag);
        if (tag == null || tag.isEmpty()) mTVTag.setVisibility(View.INVISIBLE);

        mContentLayout.removeAllViews();
        mContentLayout.setTravelType(subscription.getTravelType());

        // A step type not listed here adds nothing beyond the header.
        switch (step.getType()) {
            case SECTION:
                bindSectionStep();
                break;
            case ARRIVAL_AT_AIRPORT:
                bindArrivalStep();
                break;
            case CHECKIN:
                bindCheckInStep();
                break;
            case ARRIVAL_DEPARTURE:
                bindArrivalDepartureStep();
                break;
            case SECURITY:
                bindSecurityStep();
                break;
            case PASSPORT:
                bindPassportStep();
                break;
            case BAGGAGE:
                bindBaggageStep();
                break;
            case BOARDING:
                bindBoardingStep();
                break;
            case DEPARTURE_LIST:
                bindDepartureListStep();
                break;
        }
    }

    /**
     * Same layout as a section step.
     */
    private void bindArrivalStep() {
        if (step.getContentBlocksBeforeText() != null) {
            for (ContentBlock contentBlock : step.getContentBlocksBeforeText()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        mContentLayout.addTextStep(step.getText());
        mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }
    }

    /**
     * Shows the flight time and, for arrivals, the arrival gate.
     */
    private void bindArrivalDepartureStep() {
        if (step.getContentBlocksBeforeText() != null) {
            for (ContentBlock contentBlock : step.getContentBlocksBeforeText()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

        String timeText = step.getArrivalDepartureTimeLabel();
        String toText, fromText;
        // If there is no estimated time, or it equals the scheduled one, only the scheduled time
        // is shown. Otherwise the estimate is the value and the scheduled time goes in the third
        // column; for example, scheduled 14:05 and estimated 14:30 shows 14:30 with 14:05 beside
        // it.
        if (flight.getEstimatedPublicTime() == null || flight.getEstimatedPublicTime().equals(flight.getScheduledTime())) {
            toText = FormatUtils.formatShortTime(flight.getScheduledTime());
            fromText = null;
        } else {
            toText = FormatUtils.formatShortTime(flight.getEstimatedPublicTime());
            fromText = FormatUtils.formatShortTime(flight.getScheduledTime());
        }

        List<ItineraryRow> rows = new ArrayList<>();
        rows.add(new ItineraryRow(timeText, toText, fromText, null));
        if (flight.getDirection() == Flight.Direction.ARRIVAL) {
            String title = step.getGateLabel() != null ? step.getGateLabel()
                    : Translations.getInstance().translateResource(R.string.tp_arrivalGateFallbackLabel_key, R.string.tp_arrivalGateFallbackLabel);
            // With no gate, the step decides the text from the flight through
            // makeIsPendingOrClosed.
            String text = flight.getGate() != null && !flight.getGate().isEmpty() ? flight.getGate() : step.makeIsPendingOrClosed(flight);
            rows.add(new ItineraryRow(title, text, null, null));
        }

        mContentLayout.addTable(rows);
        mContentLayout.addTextStep(step.getText());
        mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

    }

    /**
     * The baggage table appears only when the step's flag is TRUE; null counts as off. The text,
     * odd-size info and button are added either way.
     */
    private void bindBaggageStep() {

        if (step.getShowBaggageInformation() != null && step.getShowBaggageInformation()) {

            String status;
            if (flight.getLastBagTime() != null) {
                // A passed last-bag time wins. Otherwise a passed first-bag time gives the during
                // label, and otherwise the before label. Each label has a built-in literal
                // fallback.
                status = flight.getLastBagTime().isBeforeNow()
                        ? step.getAfterLastBagLabel() != null ? step.getAfterLastBagLabel() : "Bagage leveret"
                        : flight.getFirstBagTime() != null && flight.getFirstBagTime().isBeforeNow()
                        ? step.getDuringBagLabel() != null ? step.getDuringBagLabel() : "Bagage ruller"
                        : step.getBeforeFirstBagLabel() != null ? step.getBeforeFirstBagLabel() : "Afventer";
            } else {
                status = flight.getFirstBagTime() != null && flight.getFirstBagTime().isBeforeNow()
                        ? step.getDuringBagLabel() != null ? step.getDuringBagLabel() : "Bagage ruller"
                        : step.getBeforeFirstBagLabel() != null ? step.getBeforeFirstBagLabel() : "Afventer";
            }

            String expectedTime = FormatUtils.formatShortTime(flight.getFirstBagTime());
            String expectedTimeTitle = step.getBaggageCarouselLabel() != null ? step.getBaggageCarouselLabel() : "Bagagebånd";
            String expectedTimeText = flight.getBaggageCarousel() != null ? flight.getBaggageCarousel() : Translations.getInstance().translateResource(R.string.tp_baggageCarouselFallbackValue_key, R.string.tp_baggageCarouselFallbackValue);

            String estBaggageDel = step.getEstimatedBaggageDeliveryTimeLabel() != null ? step.getEstimatedBaggageDeliveryTimeLabel() : "Forventet levering";
            // An empty formatted first-bag time is replaced by the translated delivery-time
            // fallback.
            String estBaggageDelText = expectedTime.isEmpty() ? Translations.getInstance().translateResource(R.string.tp_estimatedBaggageDeliveryTimeFallbackValue_key, R.string.tp_estimatedBaggageDeliveryTimeFallbackValue) : expectedTime;
            String statusTitle = step.getBaggageStatusLabel() != null ? step.getBaggageStatusLabel() : "Status";
            // A remark of "None" overrides the computed bag status with the translated status
            // fallback, whatever the bag times say.
            String statusText = flight.getPublicRemark().equals("None") ? Translations.getInstance().translateResource(R.string.tp_statusFallbackValue_key, R.string.tp_statusFallbackValue) : status;

            List<ItineraryRow> rows = Arrays.asList(
                    new ItineraryRow(expectedTimeTitle, expectedTimeText, null, null),
                    new ItineraryRow(estBaggageDel, estBaggageDelText, null, null),
                    new ItineraryRow(statusTitle, statusText, null, null));
            mContentLayout.addTable(rows);
        }

        mContentLayout.addTextStep(step.getBaggageText());
        mContentLayout.addInfoStep(R.drawable.ic_icon_travelplanner_oddsizedbagage, step.getOddSizeTitle(), step.getOddSizeText());
        mContentLayout.addTextStep(step.getText());
        mContentLayout.addButtonStep(step.getButtonText(), step.getButtonUrl());

        if (step.getContentBlocks() != null) {
            for (ContentBlock contentBlock : step.getContentBlocks()) {
                mContentLayout.addContentBlock(contentBlock, highlighted);
            }
        }

    }

    /**
     * The card starts INVISIBLE and becomes visible through the fade-in of the grow animation.
     */
    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
        mDetailsCard.setVisibility(View.INVISIBLE);

        if (arguments != null) {
            flight = (Flight) arguments.getSerializable("flight");
            flightDetails = (FlightDetails) arguments.getSerializable("flight_details");
            subscription = (FlightSubscription) arguments.getSerializable("flight_subscription");
            itinerary = (Itinerary) arguments.getSerializable("itinerary");
            step = (ItineraryItem) arguments.getSerializable("step");

            // Read as ints and widened to float. They are used only after layout, because the
            // parent's on-screen position is only known then.
            final float y0 = arguments.getInt("y0");
            final float h0 = arguments.getInt("h0");
            ViewUtils.runAfterLayout(mDetailsCard, () -> onCardPositioned(y0, h0));
        }

        mBtnCloseDetails.setOnClickListener(this::onCloseClicked);

        // The background list must be non-null, and only its first entry is consulted.
        List<BackgroundColor> backgrounds = step.getBackgrounds();
        if (!backgrounds.isEmpty()) {
            highlighted = backgrounds.get(0).isSelected();
        }

        // Replaces the card background with a rounded rectangle in tp_aqua, using the
        // card_corner_radius dimension.
        if (highlighted) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.card_corner_radius));
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.tp_aqua));

            mDetailsCard.setBackground(gradientDrawable);
        }

        // Runs last, because every bind method reads highlighted and the step fields.
        bindStepContent();
    }

    /**
     * Grows the card over 400 ms from collapsedHeight to its wrapped height while fading it in;
     * the animation is kept in disposables.
     */
    @Override
    protected void startExitAnimation() {
        disposables.add(ViewSizeAnimator.forView(mDetailsCard)
                .setDuration(400)
                .setInterpolator(interpolator)
                .setStartHeight((int) collapsedHeight)
                .wrapHeight()
                .fadeIn()
                .setUpdateListener(this::updateCardPosition));
    }

    @Override
    protected void completeExitAnimation() {
        // The start Y is captured once, because the card's Y changes on every frame of the
        // animation.
        final int startY = (int) mDetailsCard.getY();
        disposables.add(ViewSizeAnimator.forView(mDetailsCard)
                .setDuration(400)
                .setInterpolator(interpolator)
                .setTargetHeight((int) collapsedHeight)
                .fadeOut()
                .setUpdateListener((sizeAnimator, view, targetHeight, top, bottom) -> updateCardPositionOnRelease(startY, sizeAnimator, view, targetHeight, top, bottom)));
    }

    /**
     * Taps on the overlay are accepted.
     */
    @Override
    protected boolean isOverlayTappable() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_itinerary_step_details;
    }
}
