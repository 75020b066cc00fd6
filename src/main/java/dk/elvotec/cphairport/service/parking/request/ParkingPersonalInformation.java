/*
 * Holds the personal and vehicle details for a parking booking, filled through chainable setters
 * and checked by getValidationError, which returns the first failing rule as translated text.
 * Fields marked @Expose are written to JSON under their serialized names. Phone and phone country
 * code are not exposed; the nested Serializer joins them into one mobilePhone property. Country
 * name and country code are left out of the tree the Serializer builds. Agreements carries two
 * opt-in flags, which are written only when set to true.
 */
package dk.elvotec.cphairport.service.parking.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.translations.Translations;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.parking.ParkingCountry;
import dk.elvotec.cphairport.util.EmailValidator;

import java.io.Serializable;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParkingPersonalInformation implements Serializable {

    /**
     * Created eagerly so that getAgreements does not return null on an instance built with new,
     * and its setters can be called directly.
     */
    @Expose
    @SerializedName("agreements")
    private Agreements agreements = new Agreements();
    /**
     * Zero means no country has been chosen, and getValidationError rejects it.
     */
    @Expose
    @SerializedName("countryId")
    private int countryId;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("postcode")
    private String postcode;
    @Expose
    @SerializedName("town")
    private String town;
    @Expose
    @SerializedName("membershipID")
    private String membershipID;
    @Expose
    @SerializedName("vehicleRegistrationNumber")
    private String vehicleRegistrationNumber;
    @Expose
    @SerializedName("vehicleMake")
    private String vehicleMake;
    @Expose
    @SerializedName("vehicleModel")
    private String vehicleModel;
    @Expose
    @SerializedName("vehicleColour")
    private String vehicleColour;

    private String country;
    private String countryCode;
    private String phoneCountryCode;
    private String phone;
    /**
     * When true, validation accepts an empty or null phone country code.
     */
    private boolean ignoresPhoneCountryCode = false;

    public Agreements getAgreements() {
        return agreements;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMembershipID() {
        return membershipID;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getTown() {
        return town;
    }

    /**
     * Checks the fields in a fixed order and returns the translated message for the first one that
     * fails, or null when all pass. With requireVehicleInformation false, the registration number
     * is the only vehicle field required. Each message is looked up by a key resource, with a
     * default-text resource as the fallback.
     */
    @Nullable
    public String getValidationError(boolean requireVehicleInformation) {
        Translations translations = Translations.getInstance();
        // Names and phone need at least two characters; a one-letter first name such as "A" fails
        // here, before the email is checked.
        if (getFirstName() == null || getFirstName().length() < 2) {
            return translations.translateResource(R.string.invalid_first_name_key, R.string.invalid_first_name);
        }

        if (getLastName() == null || getLastName().length() < 2) {
            return translations.translateResource(R.string.invalid_last_name_key, R.string.invalid_last_name);
        }

        // The email format rule lives in EmailValidator, not in this class.
        if (!EmailValidator.isValid(getEmail())) {
            return translations.translateResource(R.string.invalid_email_key, R.string.invalid_email);
        }

        if (getPhone() == null || getPhone().length() < 2) {
            return translations.translateResource(R.string.invalid_phone_number_key, R.string.invalid_phone_number);
        }

        // Skipped entirely when ignoresPhoneCountryCode is set; otherwise both null and "" fail.
        if (!ignoresPhoneCountryCode && TextUtils.isEmpty(getPhoneCountryCode())) {
            return translations.translateResource(R.string.invalid_phone_country_code_key, R.string.invalid_phone_country_code);
        }

        // countryId is an int, so an unset country reads as 0; setCountry(ParkingCountry) and
        // setCountryId are the only setters that fill it.
        if (getCountryId() == 0) {
            return translations.translateResource(R.string.invalid_country_key, R.string.invalid_country);
        }

        // The registration number is required even when requireVehicleInformation is false.
        if (TextUtils.isEmpty(getVehicleRegistrationNumber())) {
            return translations.translateResource(R.string.parking_vehicle_information_registration_number_error_key, R.string.parking_vehicle_information_registration_number_error);
        }
        // Make, model and colour are checked only in this mode, and in that order.
        if (requireVehicleInformation) {
            if (TextUtils.isEmpty(getVehicleMake())) {
                return translations.translateResource(R.string.parking_vehicle_information_brand_error_key, R.string.parking_vehicle_information_brand_error);
            }
            if (TextUtils.isEmpty(getVehicleModel())) {
                return translations.translateResource(R.string.parking_vehicle_information_model_error_key, R.string.parking_vehicle_information_model_error);
            }
            if (TextUtils.isEmpty(getVehicleColour())) {
                return translations.translateResource(R.string.parking_vehicle_information_colour_error_key, R.string.parking_vehicle_information_colour_error);
            }
        }

        return null;
    }

    public String getVehicleColour() {
        return vehicleColour;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getVehicleRegistrationNumber() {
        return vehicleRegistrationNumber;
    }

    @NonNull
    public ParkingPersonalInformation setCountry(@NonNull ParkingCountry country) {
        this.countryId = country.getId();
        this.countryCode = country.getCode();
        this.country = country.getName();
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setCountry(@NonNull String country) {
        this.country = country;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setCountryCode(@NonNull String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setCountryId(int countryId) {
        this.countryId = countryId;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setEmail(@NonNull String email) {
        this.email = email;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setFirstName(@NonNull String firstName) {
        this.firstName = firstName;
        return this;
    }

    /**
     * Unlike the other setters, this one returns void and cannot be chained.
     */
    public void setIgnoresPhoneCountryCode(boolean ignoresPhoneCountryCode) {
        this.ignoresPhoneCountryCode = ignoresPhoneCountryCode;
    }

    @NonNull
    public ParkingPersonalInformation setLastName(@NonNull String lastName) {
        this.lastName = lastName;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setMembershipID(String membershipID) {
        this.membershipID = membershipID;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setPhone(@NonNull String phone) {
        this.phone = phone;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setPostcode(String postcode) {
        this.postcode = postcode;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setTown(String town) {
        this.town = town;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setVehicleColour(String vehicleColour) {
        this.vehicleColour = vehicleColour;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
        return this;
    }

    @NonNull
    public ParkingPersonalInformation setVehicleRegistrationNumber(@NonNull String vehicleRegistrationNumber) {
        this.vehicleRegistrationNumber = vehicleRegistrationNumber;
        return this;
    }

    /**
     * True exactly when getValidationError finds nothing; call getValidationError instead when the
     * message itself is needed.
     */
    public boolean validate(boolean requireVehicleInformation) {
        return getValidationError(requireVehicleInformation) == null;
    }

    /**
     * Opt-in flags sent under "agreements"; they are Boolean rather than boolean so that an unset
     * flag can be null.
     */
    public static class Agreements implements Serializable {
        @Expose
        @SerializedName("emailOptIn")
        private Boolean emailOptIn;

        @Expose
        @SerializedName("privacyOptIn")
        private Boolean privacyOptIn;

        /**
         * False is stored as null, not false, so a Gson without serializeNulls omits the key.
         * Opting in gives {"emailOptIn":true}, and declining gives no emailOptIn entry.
         */
        public void setEmailOptIn(boolean emailOptIn) {
            this.emailOptIn = emailOptIn ? true : null;
        }

        /**
         * Follows the same true-or-null rule as setEmailOptIn.
         */
        public void setPrivacyOptIn(boolean privacyOptIn) {
            this.privacyOptIn = privacyOptIn ? true : null;
        }
    }

    /**
     * Gson serializer that writes the exposed fields plus a mobilePhone property; mobilePhone
     * appears only when this serializer is registered on the Gson that writes the object.
     */
    public static class Serializer implements JsonSerializer<ParkingPersonalInformation> {
        private Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        @Override
        public JsonElement serialize(@NonNull ParkingPersonalInformation personalInformation, @NonNull Type typeOfSrc,
                                     @NonNull JsonSerializationContext context) {
            JsonElement result = mGson.toJsonTree(personalInformation);
            JsonObject json = result.getAsJsonObject();
            // The parts are joined with no separator: "+45" and "12345678" give "+4512345678". A
            // null country code is left out; a null phone becomes the text "null".
            String mobilePhone = String.format("%s%s", personalInformation.phoneCountryCode != null ? personalInformation.phoneCountryCode : "", personalInformation.phone);
            // Added after the tree is built, so it comes last in the JSON object and would replace
            // any existing mobilePhone key.
            json.addProperty("mobilePhone", mobilePhone);
            return json;
        }
    }
}
