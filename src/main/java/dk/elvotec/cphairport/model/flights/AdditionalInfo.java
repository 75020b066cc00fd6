/*
 * Stores one record of airport extras in an ORMLite table: a campaign link and flag, passport and
 * security waiting times, three advantage-program texts and a special warning. The COLUMN_
 * constants feed the field annotations, so renaming a constant changes the stored column name. The
 * three advantage texts also carry Gson names, so the same object can be filled from JSON and then
 * saved. The warning is kept as four flat columns; getSpecialWarning rebuilds it into a
 * SpecialWarning and setSpecialWarning splits it back out.
 */
package dk.elvotec.cphairport.model.flights;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.elvotec.cphairport.model.main.SpecialWarning;

import java.util.Date;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@DatabaseTable(tableName = AdditionalInfo.TABLE_NAME)
public final class AdditionalInfo {

    public static final String COLUMN_ADVANTAGE_ABOUT = "advantage_about";
    public static final String COLUMN_ADVANTAGE_MEMBER_LEVELS = "advantage_member_levels";
    public static final String COLUMN_ADVANTAGE_TERMS = "advantage_terms";
    public static final String COLUMN_CAMPAIGN_IS_ACTIVE = "campaign_is_active";

    public static final String COLUMN_CAMPAIGN_URL = "campaign_url";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PASSPORT_WAITING_TIME = "passport_waiting_time";
    public static final String COLUMN_SECURITY_WAITING_TIME = "security_waiting_time";
    public static final String COLUMN_SECURITY_WAITING_TIME_UPDATED = "security_waiting_time_updated";
    public static final String COLUMN_WARNING_MESSAGE = "warning_message";
    public static final String COLUMN_WARNING_READ_MORE_TEXT = "warning_read_more_text";
    public static final String COLUMN_WARNING_READ_MORE_URL = "warning_read_more_url";
    public static final String COLUMN_WARNING_SHOULD_SHOW_BUTTON = "warning_should_show_button";
    public static final String TABLE_NAME = "additionalinfo";

    @DatabaseField(columnName = COLUMN_CAMPAIGN_URL)
    private String _campaignUrl;

    @DatabaseField(columnName = COLUMN_PASSPORT_WAITING_TIME)
    private Integer _passportWaitingTimeInMinutes;

    @DatabaseField(columnName = COLUMN_SECURITY_WAITING_TIME)
    private Integer _securityWaitingTimeInMinutes;

    @DatabaseField(columnName = COLUMN_SECURITY_WAITING_TIME_UPDATED)
    private Date _securityWaitingTimeLastUpdated;

    @Expose
    @SerializedName("about")
    @DatabaseField(columnName = COLUMN_ADVANTAGE_ABOUT)
    private String _advantageAboutContent;

    @Expose
    @SerializedName("memberlevels")
    @DatabaseField(columnName = COLUMN_ADVANTAGE_MEMBER_LEVELS)
    private String _advantageMemberLevelsContent;

    @Expose
    @SerializedName("terms")
    @DatabaseField(columnName = COLUMN_ADVANTAGE_TERMS)
    private String _advantageTermsContent;

    @DatabaseField(columnName = COLUMN_CAMPAIGN_IS_ACTIVE)
    private Boolean _campaignIsActive;

    /**
     * Primary key, marked id=true, so ORMLite finds and updates rows by this value.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer _identifier;

    /**
     * Initialised to true. getSpecialWarning also treats a null value here as true.
     */
    @DatabaseField(columnName = COLUMN_WARNING_SHOULD_SHOW_BUTTON)
    private Boolean _shouldShowWarningDoneButton = true;

    @DatabaseField(columnName = COLUMN_WARNING_MESSAGE)
    private String _warningMessage;

    @DatabaseField(columnName = COLUMN_WARNING_READ_MORE_TEXT)
    private String _warningReadMoreText;

    @DatabaseField(columnName = COLUMN_WARNING_READ_MORE_URL)
    private String _warningReadMoreUrl;

    public final String getAdvantageAboutContent() {
        return _advantageAboutContent;
    }

    public final String getAdvantageMemberLevelsContent() {
        return _advantageMemberLevelsContent;
    }

    public final String getAdvantageTermsContent() {
        return _advantageTermsContent;
    }

    /**
     * A null flag, meaning none was stored, is reported as false.
     */
    public final boolean getCampaignIsActive() {
        return _campaignIsActive != null  ? _campaignIsActive : false;
    }

    public final String getCampaignUrl() {
        return _campaignUrl;
    }

    public Integer getIdentifier() {
        return _identifier;
    }

    /**
     * Returns null whenever no message is stored, whatever the other warning columns hold. For
     * example, the message "Strike" with a null button flag yields a warning whose done button is
     * shown.
     */
    public SpecialWarning getSpecialWarning() {
        return _warningMessage != null ? new SpecialWarning(_warningMessage,
                _shouldShowWarningDoneButton != null ? _shouldShowWarningDoneButton : true,
                _warningReadMoreUrl, _warningReadMoreText) : null;
    }

    public final void setAdvantageAboutContent(String content) {
        _advantageAboutContent = content;
    }

    public final void setAdvantageMemberLevelsContent(String content) {
        _advantageMemberLevelsContent = content;
    }

    public final void setAdvantageTermsContent(String content) {
        _advantageTermsContent = content;
    }

    /**
     * The URL and the flag are always written together. Passing null for isActive reads back as
     * false through getCampaignIsActive.
     */
    public final void setCampaign(String url, Boolean isActive) {
        _campaignUrl = url;
        _campaignIsActive = isActive;
    }

    public void setIdentifier(Integer identifier) {
        _identifier = identifier;
    }

    /**
     * The argument must be non-null, because its getters are called directly. If the stored
     * message is null, getSpecialWarning returns null afterwards, even when the URL and text
     * columns are filled.
     */
    public void setSpecialWarning(SpecialWarning specialWarning) {
        _warningMessage = specialWarning.getMessage();
        _shouldShowWarningDoneButton = specialWarning.showDoneButton();
        _warningReadMoreText = specialWarning.getReadMoreText();
        _warningReadMoreUrl = specialWarning.getReadMoreUrl();
    }
}
