/*
 * Turns a numeric error code into the title and body text of a dialog built on
 * CustomDialogFragment. The four-argument constructor first calls getErrorDialogTextFields, which
 * clears and then fills the two static fields title and bodyTop. Their text comes from string
 * resources or from the description the caller passes in. The constructor then hands both fields,
 * together with the two button labels, to setCustomDialogFields. Because the fields are static,
 * every instance shares them, so they must be read right after the lookup that wrote them.
 * onDestroyView dismisses a dialog that is still showing before the superclass tears the view
 * down.
 */
package com.selnonia.generic.myaccountuilibrary.ui;

import com.selnonia.generic.myaccountuilibrary.GlobalUiLibraryValues;
import com.selnonia.generic.myaccountuilibrary.R;

/**
 * The constants give names to server and client error codes. Only codes that have a case label in
 * getErrorDialogTextFields get specific text; any other int, including several constants declared
 * here, lands in the default branch.
 */
public class GenericErrorDialogFragment extends CustomDialogFragment {

    /**
     * Has its own case, which puts the caller's description under the generic error title. Codes
     * with no case reach the default branch instead, and their title differs only by a trailing
     * dash.
     */
    public static final int ERROR_999_UNEXPECTED_ERROR_OCCURED = 999;

    //MAPI
    public static final int ERROR_5000_EXPIRED_TOKEN = 5000;

    /**
     * MAPI codes from 10001 to 14100. Most of them, when they have a label, show the caller's
     * description under the generic error title rather than bundled body text; see the grouped
     * case list near the end of the switch.
     */
    public static final int ERROR_10001_NO_BYOP_COVERAGE = 10001;
    public static final int ERROR_10007_DEVICE_IN_INVALID_STATUS = 10007;
    public static final int ERROR_10008_REQUIRED_PARAMETER_MISSING = 10008;
    public static final int ERROR_10011_DEVICE_BELONGS_TO_DIFFERENT_GROUP = 10011;
    public static final int ERROR_10012_DEVICE_BELONGS_TO_DIFFERENT_ACCOUNT = 10012;
    public static final int ERROR_10014_SIM_PROFILE_INVALID = 10014;
    public static final int ERROR_10016_AIRTIME_CARD_REQUIRED = 10016;
    /**
     * This is the name used in the grouped MAPI case list, so code 10017 yields the generic error
     * title with the caller's description.
     */
    public static final int ERROR_10017_DEVICE_IS_NOT_ELIGIBLE_FOR_REQUESTED_ACTION = 10017;
    /**
     * Shares the value 10017 with the constant above, so either name selects the same case. Java
     * rejects two case labels with the same value, which is why only one of the names appears in
     * the switch.
     */
    public static final int ERROR_10017_DEVICE_NOT_ELIGIBLE_FOR_ACTION = 10017;
    public static final int ERROR_10018_INVALID_ZIPCODE = 10018;
    public static final int ERROR_10019_NO_LINE_ASSOCIATED_WITH_DEVICE = 10019;
    public static final int ERROR_10022_SIM_CARD_REQUIRED = 10022;
    public static final int ERROR_10025_SIM_CARD_ALREADY_ACTIVE = 10025;
    public static final int ERROR_10026_SIM_CARD_NOT_FOUND = 10026;
    public static final int ERROR_10027_DEVICE_SERIAL_NUMBER_INVALID = 10027;
    public static final int ERROR_10028_INVALID_BRAND = 10028;
    public static final int ERROR_10042_LINE_NOT_AVAILABLE_FOR_REACTIVATION = 10042;
    public static final int ERROR_10043_DEVICE_NOT_ELIGIBLE_FOR_LINE_TRANSFER = 10043;
    /**
     * Has a separate case label, but the result matches the grouped MAPI codes: the generic error
     * title with the caller's description.
     */
    public static final int ERROR_10045_CSR_HELP_REQURIED = 10045;
    public static final int ERROR_10062_DEVICE_NOT_ASSOCIATED_WITH_ACCOUNT = 10062;
    public static final int ERROR_10070_AIRTIME_CARD_INVALID = 10070;
    public static final int ERROR_10071_DEVICE_NOT_COMPATIBLE_WITH_SERVICE_PLAN = 10071;
    public static final int ERROR_10072_SIM_CARD_IN_INVALID_STATUS = 10072;
    public static final int ERROR_10100_DEVICE_NOT_FOUND = 10100;
    public static final int ERROR_10200_ACCOUNT_NOT_FOUND = 10200;
    /**
     * No case label uses 10201, so it goes to the default branch. The title is the error string
     * followed by '-', and the body is the caller's description.
     */
    public static final int ERROR_10201_NO_CREDIT_CARDS = 10201;
    public static final int ERROR_10300_INVALID_EMAIL_ADDRESS = 10300;
    public static final int ERROR_10400_ACCOUNT_CREATE_FAILED = 10400;
    public static final int ERROR_10402_ACCOUNT_EXISTS_ON_THIS_EMAIL = 10402;
    public static final int ERROR_10500_DEVICE_NOT_DELETED = 10500;
    public static final int ERROR_10501_CANT_DELETE_LAST_DEVICE = 10501;
    public static final int ERROR_10600_PIN_INVALID = 10600;
    public static final int ERROR_10601_PIN_IN_USE_ON_OTHER_DEVICE = 10601;
    public static final int ERROR_10602_PIN_ALREADY_REDEEMED = 10602;
    public static final int ERROR_10603_PIN_ALREADY_IN_RESERVE = 10603;
    public static final int ERROR_10604_ESN_PENDING_TRANSACTION = 10604;
    public static final int ERROR_10605_PIN_INCOMPATIBLE_WITH_DEVICE = 10605;
    public static final int ERROR_10606_DEVICE_INVALID_STATUS = 10606;
    public static final int ERROR_10607_CANNOT_REDEEM_PAYGO_PLAN = 10607;
    public static final int ERROR_10700_NO_PINS_IN_RESERVE = 10700;
    public static final int ERROR_10701_ENROLLMENT_FAILED = 10701;
    public static final int ERROR_10702_REDEEM_FROM_RESERVE_NOT_COMPLETED = 10702;
    public static final int ERROR_10800_RESERVE_PIN_IN_INVALID_STATUS = 10800;
    public static final int ERROR_10900_INVALID_PAYMENT_SOURCE = 10900;
    public static final int ERROR_10901_PAYMENT_REJECTED = 10901;
    public static final int ERROR_10902_DEVICE_INVALID_STATE = 10902;
    public static final int ERROR_10903_PLAN_INCOMPATIBLE_WITH_DEVICE = 10903;
    /**
     * 10904 has no case label, unlike 10604 which shares its name suffix. It therefore gets the
     * dashed default title rather than the plain one.
     */
    public static final int ERROR_10904_ESN_PENDING_TRANSACTION = 10904;
    public static final int ERROR_11000_ACCOUNT_UPDATE_FAILED = 11000;
    public static final int ERROR_11001_PASSWORD_INVALID = 11001;
    public static final int ERROR_11020_NO_COVERAGE_AT_ZIPCODE = 11020;
    public static final int ERROR_11046_TRANSACTION_CANNOT_BE_PROCESSED = 11046;
    public static final int ERROR_11048_INVALID_SERVICE_PLAN = 11048;
    public static final int ERROR_11100_PAYMENT_SOURCE_COULD_NOT_BE_ADDED = 11100;
    public static final int ERROR_11101_INVALID_PAYMENT_SOURCE_NUMBER = 11101;
    public static final int ERROR_11102_PAYMENT_SOURCE_ALREADY_EXISTS = 11102;
    public static final int ERROR_11103_INVALID_NAME = 11103;
    public static final int ERROR_11104_INVALID_ADDRESS = 11104;
    public static final int ERROR_11105_INVALID_EXP_DATE = 11105;
    public static final int ERROR_11106_INVALID_PHONE_NUMBER = 11106;
    public static final int ERROR_11107_INVALID_CREDIT_CARD_TYPE = 11107;
    public static final int ERROR_11200_INVALID_PAYMENT_SOURCE = 11200;
    public static final int ERROR_11201_PAYMENT_SOURCE_COULD_NOT_BE_UDPDATED = 11201;
    public static final int ERROR_11250_PAYMENT_SOURCE_COULD_NOT_BE_DELETED = 11250;
    public static final int ERROR_11251_PAYMENT_SOURCE_COULD_NOT_BE_DELETED_AUTO_REFILL = 11251;
    public static final int ERROR_11300_SECURITY_QUESTION_NOT_FOUND = 11300;
    public static final int ERROR_11400_SERVICE_PLAN_NOT_FOUND = 11400;
    public static final int ERROR_11600_RETAILERS_RETRIEVE_FAILED = 11600;
    public static final int ERROR_11700_DATA_USAGE_RETRIEVE_FAILED = 11700;
    public static final int ERROR_11800_TAX_CALCULATION_FAILED = 11800;
    public static final int ERROR_11900_TRANSACTION_HISTORY_NOT_FOUND = 11900;
    public static final int ERROR_11901_PAYMENT_HISTORY_COULD_NOT_BE_FOUND = 11901;
    public static final int ERROR_12000_NICKNAME_UPDATE_FAILED = 12000;
    public static final int ERROR_12100_SERVICE_PLAN_NOT_FOUND = 12100;
    public static final int ERROR_12300_DEVICE_IS_IN_INVALID_STATUS = 12300;
    public static final int ERROR_12301_DEVICE_COULDNOT_ADDED_TO_ACCOUNT = 12301;
    public static final int ERROR_12400_ACCOUNT_STATUS_RECOVERY_FAILED = 12400;
    public static final int ERROR_12401_ACCOUNT_CHECKPOINT_RECOVERY_FAILED = 12401;
    public static final int ERROR_12402_ACCOUNT_CHECKPOINT_VALIDATION_FAILED = 12402;
    public static final int ERROR_12403_ACCOUNT_INCORRECT_QUESTION_RESPONSE = 12403;
    public static final int ERROR_12404_ACCOUNT_VERIFICATION_CODE_INCORRECT = 12404;
    public static final int ERROR_12500_INVALID_PROMOTION_CODE = 12500;
    public static final int ERROR_12501_PROMOTION_CODE_NOT_VALIDATED = 12501;
    /**
     * Neither 12600 nor the 12650 code below has a case label, so both fall through to the default
     * branch.
     */
    public static final int ERROR_12600_BALANCE_INQUIRY_NOT_COMPLETE = 12600;
    public static final int ERROR_12650_FETCH_BALANCE_INQUIRY_NOT_COMPLETE = 12650;
    public static final int ERROR_12700_RETENTION_MATRIX_NOT_FOUND = 12700;
    public static final int ERROR_12801_APN_SETTINGS_COULD_NOT_BE_FOUND = 12801;
    public static final int ERROR_12900_REWARD_NOT_FOUND = 12900;
    public static final int ERROR_12950_VOUCHER_NOT_FOUND = 12950;
    public static final int ERROR_13000_TICKET_NOT_FOUND = 13000;
    /**
     * 13100, 13101, 13102 and 13200 have no case labels and resolve through the default branch.
     */
    public static final int ERROR_13100_HANDSET_PROTECTION_PROGRAMS_COULD_NOT_BE_FOUND = 13100;
    public static final int ERROR_13101_MANUFACTURERS_MODELS_COULD_NOT_BE_FOUND = 13101;
    public static final int ERROR_13102_HANDSET_PROTECTION_ENROLLED_PROGRAM_COULD_NOT_BE_FOUND = 13102;
    public static final int ERROR_13200_VAS_SERVICES_COULD_NOT_BE_FOUND = 13200;
    public static final int ERROR_13300_EVENT_COUNTER_COULD_NOT_BE_FOUND = 13300;
    public static final int ERROR_13401_DE_ENROLLMENT_FAILED = 13401;
    public static final int ERROR_13402_DE_ENROLLMENT_REASON_NOT_FOUND = 13402;
    public static final int ERROR_13403_ENROLLED_PLAN_NOT_FOUND = 13403;
    /**
     * No label matches 13500, so it is handled by the default branch.
     */
    public static final int ERROR_13500_CLEAR_OTA_NOT_COMPLETED = 13500;
    public static final int ERROR_13700_PREFERENCES_NOT_PERSISTED = 13700;
    public static final int ERROR_14000_GROUP_NOT_FOUND = 14000;
    public static final int ERROR_14100_GROUP_NICKNAME_COULD_NOT_BE_UPDATED = 14100;

    //API Gateway error codes
    public static final int ERROR_90013_NO_INTERNET_CONNECTION = 90013;
    /**
     * Each API gateway constant from 90013 to 90360 has its own case label. 90014 and 90015 load
     * numbered title and body resources, so no server-supplied description reaches the user for
     * them.
     */
    public static final int ERROR_90014_INVALID_SERVER_RESPONSE = 90014;
    public static final int ERROR_90015_SERVER_RESPONSE_FAILURE = 90015;
    public static final int ERROR_90020_NO_STORES_FOUND = 90020;
    public static final int ERROR_90021_NO_STORES_RETRIEVED = 90021;
    public static final int ERROR_90022_GPS_DISABLED = 90022;
    public static final int ERROR_90025_NO_STASH = 90025;
    public static final int ERROR_90030_UNKNOWN_TRANSACTION_STATUS = 90030;
    public static final int ERROR_90035_GUEST_FLASH_MESSAGE = 90035;
    public static final int ERROR_90040_CONNECTION_FAILED = 90040;
    public static final int ERROR_90050_INVALID_NAME_PASSWORD = 90050;
    public static final int ERROR_90055_UNKNOWN_EMAIL = 90055;
    public static final int ERROR_90060_SSL_ERROR = 90060;
    public static final int ERROR_90070_DE_ENROLL_WARNING = 90070;
    public static final int ERROR_90080_DEVICE_INVALID = 90080;
    public static final int ERROR_90081_GROUP_INVALID = 90081;
    public static final int ERROR_90082_NO_LINES_ASSOCIATED_WITH_CURRENT_GROUP_ID = 90082;
    public static final int ERROR_90090_ACCOUNT_HAS_NO_DEVICES = 90090;
    public static final int ERROR_90091_ACCOUNT_HAS_NO_DEVICES_NO_ADD = 90091;
    public static final int ERROR_90095_NO_GOOGLE_PLAY_SERVICE = 90095;
    public static final int ERROR_90100_LOGIN_WARNING_DIALOG = 90100;
    public static final int ERROR_90104_CHANNEL_ID_DISPLAY = 90104;
    public static final int ERROR_90110_DEVICE_NOT_FOUND = 90110;
    public static final int ERROR_90120_FETCH_BALANCE_OR_USAGE = 90120;
    public static final int ERROR_90121_FETCH_USAGE_ERROR = 90121;
    public static final int ERROR_90130_PLANS_NOT_AVAILABLE = 90130;
    public static final int ERROR_90200_SIM_CANNOT_BE_ACTIVATED = 90200;
    public static final int ERROR_90210_CONTACT_CUSTOMER_SERVICE = 90210;
    public static final int ERROR_90220_BYOD_NOT_ELIGIBLE = 90220;
    public static final int ERROR_90240_ESN_IMEIMEID_INCOMPATIBLE = 90240;
    public static final int ERROR_90250_MIN_NUMBER_DOES_NOT_MATCH = 90250;
    public static final int ERROR_90260_DEVICE_CANNOT_BE_ACTIVATED = 90260;
    public static final int ERROR_90270_ESN_MISMATCH = 90270;
    public static final int ERROR_90275_MIN_MISMATCH = 90275;
    public static final int ERROR_90280_MIN_NOT_FOUND = 90280;
    public static final int ERROR_90290_NO_GROUPS_AVAILABLE = 90290;
    public static final int ERROR_90295_NOT_QUALIFIED = 90295;
    public static final int ERROR_90297_NOT_ELIGIBLE = 90297;
    public static final int ERROR_90300_INVALID_NOTIFICATION = 90300;
    public static final int ERROR_90310_NO_PERMISSION = 90310;
    public static final int ERROR_90320_CHANNEL_ID_WORK_AROUND = 90320;
    public static final int ERROR_90321_SMART_LOCK_DISABLE = 90321;
    public static final int ERROR_90330_WRONG_ADDRESSENTERED = 90330;
    public static final int ERROR_90340_DEVICE_NOT_ELIGIBLE_FOR_UPGRADE = 90340;
    public static final int ERROR_90350_CANNOT_ADD_ESN_GROUP = 90350;
    public static final int ERROR_90360_BRAND_MISMATCH = 90360;
    /**
     * No case label matches 99999, so it is handled by the default branch: the dashed generic
     * title over the caller's description.
     */
    public static final int ERROR_99999_INCOMPATIBLE_VERSION = 99999;


    /**
     * Its case sets only a title from resources, so bodyTop stays null for this code.
     */
    public static final int ERROR_3000_FACEBOOK_EMAIL_FETCH_FAILURE =3000;
    /**
     * Also a title-only case; whatever description the caller passes is not used.
     */
    public static final int ERROR_20100_XSD_VALIDATION_ERROR = 20100;

    /**
     * Loads both a title resource and a body resource, with no caller text.
     */
    public static final int ERROR_20200_SYSTEM_DOWN = 20200;
    public static final int ERROR_20300_SERVER_DOWN = 20300;
    public static final int ERROR_20400_TOKEN_APPID_MISMATCH = 20400;

    /**
     * Together with 20400 and the codes through 20800, this code loads the same title and body
     * resources, so all five show identical dialogs.
     */
    public static final int ERROR_20500_SERVICE_UNAVAILABLE = 20500;
    public static final int ERROR_20600_ACCESSTOKEN_INVALID = 20600;
    public static final int ERROR_20700_FB_ERROR_OTHER = 20700;
    public static final int ERROR_20800_CANT_CHECK_LINK_STATUS = 20800;
    /**
     * Its case sets only the title from error_20900_already_linked.
     */
    public static final int ERROR_20900_ALREADY_LINKED = 20900;


    /**
     * Static, so every instance shares it. getErrorDialogTextFields overwrites it on each call and
     * the four-argument constructor reads it right after, so it always holds the text of the most
     * recently built dialog.
     */
    private static String title;
    /**
     * Body text for the dialog. It is left null by cases that set only the title (3000, 90060,
     * 90120, 90121, 20100 and 20900), and it holds null when the caller passes a null description
     * to a case that uses it.
     */
    private static String bodyTop;

    /**
     * Resolves no text; title and body are set only by the four-argument constructor. Android
     * fragments need a public no-argument constructor so the framework can re-create them.
     */
    public GenericErrorDialogFragment() {
    }

    /**
     * Builds the dialog for one error code. errorDescriptionString becomes the body only in the
     * cases that read it and in the default. The last two strings are forwarded to the superclass
     * as the negative and positive button labels.
     */
    public GenericErrorDialogFragment(int errorCode, String errorDescriptionString, String leftNegativeButton, String rightPositiveButton) {
        // Must run before setCustomDialogFields, because it writes the static title and bodyTop
        // that the next call reads. Swapping the two calls would pass on whatever text the
        // previous dialog left in those fields.
        getErrorDialogTextFields(errorCode, errorDescriptionString);

        // Only the title, body and the two button labels carry data here; every other argument is
        // null or false.
        setCustomDialogFields(title, bodyTop, null, false, null, null, null, null,
                null, false, null, null, null, leftNegativeButton, rightPositiveButton, null, null);

    }


    /**
     * Maps errorCode to title and body text with a single switch and returns nothing; the result
     * is visible only through the static fields. Resource strings are fetched through
     * GlobalUiLibraryValues.getAppContext(), so that context must be available before any dialog
     * is built.
     */
    private void getErrorDialogTextFields(int errorCode, String errorDescriptionString) {

        // Both fields are cleared first. A case that sets only the title then leaves bodyTop null
        // instead of carrying over the body of an earlier dialog.
        title = null;
        bodyTop = null;

        // Codes fall into four kinds: bundled title and body, bundled title with the caller's
        // description, title only, and the default for any code without a label. For example,
        // 90013 gives error_90013_title and error_90013_body, while 10600 gives the error string
        // and the description passed in.
        switch (errorCode) {

            //MAPI errors
            case ERROR_5000_EXPIRED_TOKEN://WebAPI
                // The expired-token code takes both strings from resources and ignores the
                // caller's description.
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_5000_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_5000_body);
                break;


            // Only the title is set, so bodyTop keeps the null from the reset above.
            case ERROR_3000_FACEBOOK_EMAIL_FETCH_FAILURE://WebAPI
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_3000_facebook_email_fetch_fail_title);
                break;

            case ERROR_10045_CSR_HELP_REQURIED://Mapi
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error);
                bodyTop = errorDescriptionString;
                break;


            //API Gateway errors
            case ERROR_90013_NO_INTERNET_CONNECTION://Connections
                // Most gateway cases from here to 90360 pair a numbered title resource with a
                // matching body resource and ignore errorDescriptionString. The exceptions show
                // caller text or no body at all.
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90013_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90013_body);
                break;

            case ERROR_90014_INVALID_SERVER_RESPONSE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90014_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90014_body);
                break;

            case ERROR_90015_SERVER_RESPONSE_FAILURE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90015_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90015_body);
                break;

            case ERROR_90020_NO_STORES_FOUND:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90020_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90020_body);
                break;

            case ERROR_90021_NO_STORES_RETRIEVED:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90021_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90021_body);
                break;

            // Fixed text from resources; no runtime detail is shown for this code.
            case ERROR_90022_GPS_DISABLED:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90022_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90022_body);
                break;

            case ERROR_90025_NO_STASH:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90025_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90025_body);
                break;

            case ERROR_90030_UNKNOWN_TRANSACTION_STATUS:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90030_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90030_body);
                break;

            // The title comes from resources and the body from the caller, so the text shown
            // depends on what the caller passes. A null description leaves the body null.
            case ERROR_90035_GUEST_FLASH_MESSAGE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90035_title);
                bodyTop = errorDescriptionString;
                break;

            case ERROR_90040_CONNECTION_FAILED:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90040_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90040_body);
                break;

            case ERROR_90050_INVALID_NAME_PASSWORD:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90050_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90050_body);
                break;

            case ERROR_90055_UNKNOWN_EMAIL:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90055_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90055_body);
                break;

            // Title only; bodyTop remains null and the description is ignored.
            case ERROR_90060_SSL_ERROR:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90060_title);
                break;

            case ERROR_90070_DE_ENROLL_WARNING:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90070_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90070_body);
                break;

            case ERROR_90080_DEVICE_INVALID:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90080_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90080_body);
                break;

            case ERROR_90081_GROUP_INVALID:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90081_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90081_body);
                break;

            case ERROR_90082_NO_LINES_ASSOCIATED_WITH_CURRENT_GROUP_ID:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90082_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90082_body);
                break;

            // This code and 90091 below each have their own title and body resources, so the two
            // no-devices situations can show different wording.
            case ERROR_90090_ACCOUNT_HAS_NO_DEVICES:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90090_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90090_body);
                break;

            case ERROR_90091_ACCOUNT_HAS_NO_DEVICES_NO_ADD:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90091_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90091_body);
                break;

            case ERROR_90095_NO_GOOGLE_PLAY_SERVICE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90095_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90095_body);
                break;

            case ERROR_90100_LOGIN_WARNING_DIALOG:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90100_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90100_body);
                break;

            // Like 90035, this label and the next one show a fixed title over a body supplied by
            // the caller.
            case ERROR_90104_CHANNEL_ID_DISPLAY:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90104_title);
                bodyTop = errorDescriptionString;
                break;

            case ERROR_90110_DEVICE_NOT_FOUND:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90110_title);
                bodyTop = errorDescriptionString;
                break;

            // Title-only case; no body string is loaded.
            case ERROR_90120_FETCH_BALANCE_OR_USAGE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90120_title);
                break;

            // Takes its title from the bi_usage_error resource rather than a numbered error
            // resource, and sets no body.
            case ERROR_90121_FETCH_USAGE_ERROR:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.bi_usage_error);
                break;

            case ERROR_90130_PLANS_NOT_AVAILABLE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90130_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90130_body);
                break;

            case ERROR_90200_SIM_CANNOT_BE_ACTIVATED:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90200_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90200_body);
                break;

            case ERROR_90210_CONTACT_CUSTOMER_SERVICE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90210_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90210_body);
                break;

            // Bundled title with the caller's description as the body, unlike the neighbouring
            // device codes, which use bundled bodies.
            case ERROR_90220_BYOD_NOT_ELIGIBLE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90220_title);
                bodyTop = errorDescriptionString;
                break;

            case ERROR_90240_ESN_IMEIMEID_INCOMPATIBLE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90240_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90240_body);
                break;

            case ERROR_90250_MIN_NUMBER_DOES_NOT_MATCH:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90250_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90250_body);
                break;

            case ERROR_90260_DEVICE_CANNOT_BE_ACTIVATED:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90260_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90260_body);
                break;

            case ERROR_90270_ESN_MISMATCH:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90270_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90270_body);
                break;

            case ERROR_90275_MIN_MISMATCH:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90275_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90275_body);
                break;

            case ERROR_90280_MIN_NOT_FOUND:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90280_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90280_body);
                break;

            case ERROR_90290_NO_GROUPS_AVAILABLE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90290_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90290_body);
                break;

            case ERROR_90295_NOT_QUALIFIED:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90295_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90295_body);
                break;

            case ERROR_90297_NOT_ELIGIBLE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90297_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90297_body);
                break;

            case ERROR_90300_INVALID_NOTIFICATION:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90300_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90300_body);
                break;

            case ERROR_90310_NO_PERMISSION:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90310_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90310_body);
                break;

            // This channel-id label and the smart-lock label below both take their body from
            // errorDescriptionString.
            case ERROR_90320_CHANNEL_ID_WORK_AROUND:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90320_title);
                bodyTop = errorDescriptionString;
                break;

            case ERROR_90321_SMART_LOCK_DISABLE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90321_title);
                bodyTop = errorDescriptionString;
                break;

            case ERROR_90330_WRONG_ADDRESSENTERED:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90330_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90330_body);
                break;

            case ERROR_90340_DEVICE_NOT_ELIGIBLE_FOR_UPGRADE:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90340_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90340_body);
                break;

            case ERROR_90350_CANNOT_ADD_ESN_GROUP:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90350_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90350_body);
                break;

            case ERROR_90360_BRAND_MISMATCH:
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90360_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_90360_body);
                break;


            //WebApi error codes

            case ERROR_20100_XSD_VALIDATION_ERROR://WebAPI error
                // Title only; the body stays null.
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_20100_title);
                break;

            // Loads both a title and a body from numbered resources.
            case ERROR_20200_SYSTEM_DOWN://WebAPI error
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_20200_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_20200_body);
                break;

            case ERROR_20300_SERVER_DOWN://WebAPI error
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_20300_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_20300_title);
                break;

            // This label and the next four load the same two resources, error_failed_fblogin_title
            // and error_use_tflogin_body, so codes 20400 to 20800 produce identical dialogs.
            case ERROR_20400_TOKEN_APPID_MISMATCH://WebAPI error
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_failed_fblogin_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_use_tflogin_body);
                break;

            case ERROR_20500_SERVICE_UNAVAILABLE://WebAPI error
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_failed_fblogin_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_use_tflogin_body);
                break;

            case ERROR_20600_ACCESSTOKEN_INVALID://WebAPI error
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_failed_fblogin_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_use_tflogin_body);
                break;

            case ERROR_20700_FB_ERROR_OTHER://WebAPI error
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_failed_fblogin_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_use_tflogin_body);
                break;

            case ERROR_20800_CANT_CHECK_LINK_STATUS://WebAPI error
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_failed_fblogin_title);
                bodyTop = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_use_tflogin_body);
                break;

            // Title only; bodyTop stays null.
            case ERROR_20900_ALREADY_LINKED://WebAPI error
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error_20900_already_linked);
                break;


            case ERROR_999_UNEXPECTED_ERROR_OCCURED://special.  Show description from input.
                // Same generic title as the grouped MAPI codes, without the dash that the default
                // branch appends.
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error);
                bodyTop = errorDescriptionString;
                break;

            //errors with MAPI descriptions
            case ERROR_10001_NO_BYOP_COVERAGE:
            case ERROR_10007_DEVICE_IN_INVALID_STATUS:
            case ERROR_10008_REQUIRED_PARAMETER_MISSING:
            case ERROR_10011_DEVICE_BELONGS_TO_DIFFERENT_GROUP:
            case ERROR_10012_DEVICE_BELONGS_TO_DIFFERENT_ACCOUNT:
            case ERROR_10014_SIM_PROFILE_INVALID:
            case ERROR_10016_AIRTIME_CARD_REQUIRED:
            case ERROR_10017_DEVICE_IS_NOT_ELIGIBLE_FOR_REQUESTED_ACTION:
            case ERROR_10018_INVALID_ZIPCODE:
            case ERROR_10019_NO_LINE_ASSOCIATED_WITH_DEVICE:
            case ERROR_10022_SIM_CARD_REQUIRED:
            case ERROR_10025_SIM_CARD_ALREADY_ACTIVE:
            case ERROR_10026_SIM_CARD_NOT_FOUND:
            case ERROR_10027_DEVICE_SERIAL_NUMBER_INVALID:
            case ERROR_10028_INVALID_BRAND:
            case ERROR_10042_LINE_NOT_AVAILABLE_FOR_REACTIVATION:
            case ERROR_10043_DEVICE_NOT_ELIGIBLE_FOR_LINE_TRANSFER:
            case ERROR_10062_DEVICE_NOT_ASSOCIATED_WITH_ACCOUNT:
            case ERROR_10070_AIRTIME_CARD_INVALID:
            case ERROR_10071_DEVICE_NOT_COMPATIBLE_WITH_SERVICE_PLAN:
            case ERROR_10072_SIM_CARD_IN_INVALID_STATUS:
            case ERROR_10100_DEVICE_NOT_FOUND:
            case ERROR_10200_ACCOUNT_NOT_FOUND:
            case ERROR_10300_INVALID_EMAIL_ADDRESS:
            case ERROR_10400_ACCOUNT_CREATE_FAILED:
            case ERROR_10402_ACCOUNT_EXISTS_ON_THIS_EMAIL:
            case ERROR_10500_DEVICE_NOT_DELETED:
            case ERROR_10501_CANT_DELETE_LAST_DEVICE:
            case ERROR_10600_PIN_INVALID:
            case ERROR_10601_PIN_IN_USE_ON_OTHER_DEVICE:
            case ERROR_10602_PIN_ALREADY_REDEEMED:
            case ERROR_10603_PIN_ALREADY_IN_RESERVE:
            case ERROR_10604_ESN_PENDING_TRANSACTION:
            case ERROR_10605_PIN_INCOMPATIBLE_WITH_DEVICE:
            case ERROR_10606_DEVICE_INVALID_STATUS:
            case ERROR_10607_CANNOT_REDEEM_PAYGO_PLAN:
            case ERROR_10700_NO_PINS_IN_RESERVE:
            case ERROR_10701_ENROLLMENT_FAILED:
            case ERROR_10702_REDEEM_FROM_RESERVE_NOT_COMPLETED:
            case ERROR_10800_RESERVE_PIN_IN_INVALID_STATUS:
            case ERROR_10900_INVALID_PAYMENT_SOURCE:
            case ERROR_10901_PAYMENT_REJECTED:
            case ERROR_10902_DEVICE_INVALID_STATE:
            case ERROR_10903_PLAN_INCOMPATIBLE_WITH_DEVICE:
            case ERROR_11000_ACCOUNT_UPDATE_FAILED:
            case ERROR_11001_PASSWORD_INVALID:
            case ERROR_11020_NO_COVERAGE_AT_ZIPCODE:
            case ERROR_11046_TRANSACTION_CANNOT_BE_PROCESSED:
            case ERROR_11048_INVALID_SERVICE_PLAN:
            case ERROR_11100_PAYMENT_SOURCE_COULD_NOT_BE_ADDED:
            case ERROR_11101_INVALID_PAYMENT_SOURCE_NUMBER:
            case ERROR_11102_PAYMENT_SOURCE_ALREADY_EXISTS:
            case ERROR_11103_INVALID_NAME:
            case ERROR_11104_INVALID_ADDRESS:
            case ERROR_11105_INVALID_EXP_DATE:
            case ERROR_11106_INVALID_PHONE_NUMBER:
            case ERROR_11107_INVALID_CREDIT_CARD_TYPE:
            case ERROR_11200_INVALID_PAYMENT_SOURCE:
            case ERROR_11201_PAYMENT_SOURCE_COULD_NOT_BE_UDPDATED:
            case ERROR_11250_PAYMENT_SOURCE_COULD_NOT_BE_DELETED:
            case ERROR_11251_PAYMENT_SOURCE_COULD_NOT_BE_DELETED_AUTO_REFILL:
            case ERROR_11300_SECURITY_QUESTION_NOT_FOUND:
            case ERROR_11400_SERVICE_PLAN_NOT_FOUND:
            case ERROR_11600_RETAILERS_RETRIEVE_FAILED:
            case ERROR_11700_DATA_USAGE_RETRIEVE_FAILED:
            case ERROR_11800_TAX_CALCULATION_FAILED:
            case ERROR_11900_TRANSACTION_HISTORY_NOT_FOUND:
            case ERROR_11901_PAYMENT_HISTORY_COULD_NOT_BE_FOUND:
            case ERROR_12000_NICKNAME_UPDATE_FAILED:
            case ERROR_12100_SERVICE_PLAN_NOT_FOUND:
            case ERROR_12300_DEVICE_IS_IN_INVALID_STATUS:
            case ERROR_12301_DEVICE_COULDNOT_ADDED_TO_ACCOUNT:
            case ERROR_12400_ACCOUNT_STATUS_RECOVERY_FAILED:
            case ERROR_12401_ACCOUNT_CHECKPOINT_RECOVERY_FAILED:
            case ERROR_12402_ACCOUNT_CHECKPOINT_VALIDATION_FAILED:
            case ERROR_12403_ACCOUNT_INCORRECT_QUESTION_RESPONSE:
            case ERROR_12404_ACCOUNT_VERIFICATION_CODE_INCORRECT:
            case ERROR_12500_INVALID_PROMOTION_CODE:
            case ERROR_12501_PROMOTION_CODE_NOT_VALIDATED:
            case ERROR_12700_RETENTION_MATRIX_NOT_FOUND:
            case ERROR_12801_APN_SETTINGS_COULD_NOT_BE_FOUND:
            case ERROR_12900_REWARD_NOT_FOUND:
            case ERROR_12950_VOUCHER_NOT_FOUND:
            case ERROR_13000_TICKET_NOT_FOUND:
            case ERROR_13300_EVENT_COUNTER_COULD_NOT_BE_FOUND:
            case ERROR_13401_DE_ENROLLMENT_FAILED:
            case ERROR_13402_DE_ENROLLMENT_REASON_NOT_FOUND:
            case ERROR_13403_ENROLLED_PLAN_NOT_FOUND:
            case ERROR_13700_PREFERENCES_NOT_PERSISTED:
            case ERROR_14000_GROUP_NOT_FOUND:
            case ERROR_14100_GROUP_NICKNAME_COULD_NOT_BE_UPDATED:


                // Shared target of every grouped MAPI label above: the generic error string as
                // title and the caller's description as body, so the user reads the server's own
                // text. To give a new MAPI code this treatment, add a label to the list; an
                // unlisted code reaches the default branch and gets a dash appended to its title.
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error);
                bodyTop = errorDescriptionString;
                break;

            default: //unmapped code: generic title marked with a dash, description from input
                // Example: code 12600 has no label, so the title becomes the error string followed
                // by '-'. The dash sets it apart from mapped codes that use the same string
                // without one. The body is still the caller's description, and with a null
                // description it stays null.
                title = GlobalUiLibraryValues.getAppContext().getResources().getString(R.string.error) + '-';
                bodyTop = errorDescriptionString;
        }

    }


    /**
     * Dismisses the dialog held by the superclass before the fragment's view is destroyed, so a
     * dialog still on screen does not outlive the view that owns it.
     */
    @Override
    public void onDestroyView() {
        // The null check covers the case where no dialog was ever created. isShowing skips the
        // dismiss call for a dialog that has already closed.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Called last, so the superclass tears down only after the dialog has been dismissed.
        super.onDestroyView();
    }
}
