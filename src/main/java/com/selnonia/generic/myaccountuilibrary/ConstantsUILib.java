/*
 * Holds the account UI library's shared literal values as public static final fields. It has no
 * methods and no state that changes. The values are fully qualified class names kept as text,
 * string keys and tag values, screen identifiers, integer request and result codes, input length
 * limits and placeholder labels. Every field is a compile-time constant, so the compiler copies
 * each value into any class that reads it, and a changed value only takes effect in code
 * recompiled against this class. Two fields with equal values are interchangeable in any equals or
 * == comparison, so the exact text or number decides a match, not the field name.
 */
package com.selnonia.generic.myaccountuilibrary;

/**
 * Declared final so it cannot be subclassed; it has no instance fields, so an instance would carry
 * nothing beyond what the static fields already give.
 */
public final class ConstantsUILib {

    /**
     * Class names are stored as plain strings rather than class literals, so this library compiles
     * without those classes on its classpath. The compiler therefore cannot check them, and a
     * renamed or moved class leaves its string here out of step until it is edited to match.
     */
    public static final String HOMESCREEN_CLASS_NAME = "com.selnonia.generic.myaccountcommonui.activity.HomeActivity";
    public static final String DASH_BOARD_CLASS_NAME = "com.selnonia.generic.myaccountcommonuilite.activity.DashBoardActivity";
    public static final String LOGIN_POPUP_CLASS_NAME = "com.selnonia.generic.myaccountcommonui.activity.LoginPopupActivity";
    public static final String WIDGET_CLASS_NAME = "com.selnonia.generic.myaccountuilibrary.widget.MyAccountWidget";


    /**
     * The CALLING_ACTIVITY_* values follow no single spelling scheme: some use underscores, some
     * camel case, and one contains a space ("Credit CardList"). Several also differ from their
     * field names, so comparisons should go through the constant rather than a retyped string. No
     * two of them may share the same text, or they become indistinguishable.
     */
    public static final String CALLING_ACTIVITY = "Calling_Activity";
    public static final String CALLING_ACTIVITY_DASH = "DashBoard_Activity";
    public static final String CALLING_ACTIVITY_HOME = "Home_Activity";
    public static final String CALLING_ACTIVITY_PURCHASE_OPTIONS = "PurchaseOptionsActivty";
    public static final String CALLING_ACTIVITY_NOTIFICATION_HISTORY = "NotificationHistoryActivity";
    public static final String CALLING_ACTIVITY_MAPPING_STORE_MAP = "MappingStoreMapActivity";
    public static final String CALLING_ACTIVITY_BILLING_BREAKDOWN = "Billing_Breakdown_Activity";
    public static final String CALLING_ACTIVITY_LOGIN = "Login_Activity";
    public static final String CALLING_ACTIVITY_NEWCARD = "New_Card";
    public static final String CALLING_ACTIVITY_LISTCC = "Credit CardList";
    public static final String CALLING_ACTIVITY_REUP_PIN = "ReUp_Pin_Activity";
    public static final String CALLING_ACTIVITY_REUP_GUEST = "ReUp_Guest_Activity";
    public static final String CALLING_ACTIVITY_REUP_RESERVE = "ReUp_RESERVE_Activity";
    public static final String CALLING_ACTIVITY_REUP_WITH_CC = "ReUpWithCCActivity";
    public static final String CALLING_ACTIVITY_REUP_PLANS_LIST = "ReUp_PlansListActivity";
    public static final String CALLING_ACTIVITY_GUEST_CHECKOUT = "GuestCheckout";
    public static final String CALLING_ACTIVITY_DEEP_LINK = "DeepLinkActivity";
    public static final String APN_SETTINGS_INSTRUCTIONS_DATA = "APN Settings Instructions";
    public static final String CALLING_ACTIVITY_TRANSACTION_HISTORY = "TransactionActivity";
    public static final String CALLING_ACTIVITY_COLLECT_PIN = "CollectPinActivity";
    public static final String CALLING_ACTIVITY_COLLECT_SIM = "CollectSimcardActivity";
    public static final String CALLING_ACTIVITY_COLLECT_ZIP = "CollectZipActivity";
    public static final String CALLING_ACTIVITY_COLLECT_AND_CHECK_MIN =  "CollectMinActivity";
    public static final String CALLING_ACTIVITY_UPGRADE = "UpgradeActivity";

    public static final String CALLING_ACTIVITY_KEEP_PHONE_NUMBER = "KeepPhoneNumberActivity";

    public static final String CALLING_ACTIVITY_INTERNAL_PORT = "InternalPortActivity";

    public static final String CALLING_ACTIVITY_EXTERNALPORT_ACCOUNT_CONTACTINFO = "ExternapPortAccountContactInfoActivity";
    public static final String CALLING_ACTIVITY_EXTERNALPORT_ADDRESS_INFO = "ExternalPortAddressInfoActivity";

    public static final String CALLING_ACTIVITY_EXTERNALPORT_REQUIREMENTS = "ExternalPortRequirementsActivity";

    public static final String CALLING_ACTIVITY_BYOP_SELECT_SERVICE_PROVIDER = "ByopSelectServiceProviderActivity";

    public static final String CALLING_ACTIVITY_BYOP_IMEI_MEDI_ENTRY = "ByopImeiMEidEntryActivity";

    public static final String CALLING_ACTIVITY_BYOP_PROCESSING = "ByopProcessingActivity";

    public static final String CALLING_ACTIVITY_BYOP_ACTIVE_DEVICE_DISCLAIMER = "ByopActiveDeviceDisclaimerActivity";

    public static final String CALLING_ACTIVITY_BYOP_UNKNOWN_CARRIER = "ByopUnknownCarrierActivity";

    public static final String CALLING_ACTIVITY_ADD_DEVICE = "AddDeviceActivity";

    public static final String CALLING_ACTIVITY_FAST_TRACK = "ActivationFastTrackActivity";

    public static final String CALLING_ACTIVITY_BYOP_SIM_COLLECTION = "ByopSimCollectionActivity";

    public static final String CALLING_ACTIVITY_ACTIVATE_DEVICE = "ActivateDeviceActivity";

    public static final String CALLING_ACTIVITY_ACTIVATION_TYPE = "ActivationTypeActivity";

    public static final String CALLING_ACTIVITY_DEVICE_TYPE = "DeviceTypeActivity";

    public static final String CALLING_ACTIVITY_BYOP_SELECT_DEVICE_TYPE = "ByopSelectDeviceTypeActivity";
    public static final String CALLING_ACTIVITY_CONTACT_INFO_PROFILE = "ContactInfoProfileActivity";
    public static final String CALLING_ACTIVITY_DEVICE_STATUS = "DeviceStatusActivity";

    public static final String SELECTED_CARRIER = "SELECTED_CARRIER";
    public static final String CARRIER_LIST = "carrier_list";
    public static final String IS_SIM_NUMBER_COLLECTED = "is_sim_number_collected";
    /**
     * The PURCHASE_* values are all distinct, but several are prefixes of others.
     * "PurchaseActivation" begins "PurchaseActivationEnroll", "PurchaseActivationGroup",
     * "PurchaseActivationPinCard" and "PurchaseActivationSkip", and "PurchaseManageReUp" begins
     * "PurchaseManageReUpApplyNow". Only an exact equals test tells them apart; a startsWith or
     * contains test would also match the longer ones.
     */
    public static final String PURCHASE_RESERVE = "PurchaseReserve";
    public static final String PURCHASE_ACTIVATION = "PurchaseActivation";
    public static final String PURCHASE_ACTIVATION_ENROLL = "PurchaseActivationEnroll";
    public static final String PURCHASE_ACTIVATION_GROUP = "PurchaseActivationGroup";
    public static final String PURCHASE_MANAGE = "PurchaseManageReUp";
    public static final String PURCHASE_MANAGE_APPLY_NOW = "PurchaseManageReUpApplyNow";
    public static final String PURCHASE_ENROLL = "PurchaseEnrollReUp";
    public static final String PURCHASE_REUP_CC = "PurchaseReUpCC";
    public static final String PURCHASE_REUP_GUEST= "PurchaseReUpGuest";
    public static final String PURCHASE_ACTIVATION_PIN_CARD = "PurchaseActivationPinCard";
    public static final String PURCHASE_PIN_CARD = "PurchasePinCard";
    public static final String PARENT_CLASS ="PARENT_CLASS";
    public static final String ISLAYOUTREQUIRED = "IS_LAYOUT_REQUIRED";
    public static final String DATA_HOLDER = "DATA_HOLDER";
    public static final String FRAGMENT_TAG = "FragmentTag";
    public static final String REDEEM_DATA_HOLDER = "REDEEM_DATA_HOLDER";

    /**
     * Texts such as "web view url" are lower case with spaces, while WEBVIEW_ACTIONBAR is upper
     * case with an underscore; matching is by exact, case-sensitive text, so each spelling must be
     * kept as it is.
     */
    public static final String WEBVIEW_URL = "web view url";
    public static final String WEBVIEW_ACTIONBAR = "WEBVIEW_ACTIONBAR";

    public static final String PURCHASE_TYPE = "PurchaseType";

    public static final String NOT_APPLICABLE = "N/A";
    /**
     * These ints sit outside the request and result bands below. 454 stands alone, while 101, 102
     * and 103 are the same numbers as COLLECT_SIM_SUCCESS, COLLECT_SIM_FAILURE and
     * COLLECT_SIM_CANCEL, so a plain value comparison cannot tell which set a number came from.
     * Check every int in this class before picking a new one.
     */
    public static final int USE_ADDRESS_ASENTERED = 103;
    public static final int INERCTION_REQUIRED_ADDRESS = 104;
    public static final int PORT_ADDRESS_REQUEST = 454;
    public static final int PORT_ADRESS_MOREADDRESS = 102;
    public static final int PORT_ADRESS_MULTIPLE = 101;
    public static final String LOGIN_FULL_SCREEN = "Login_Full_Screen";

    /**
     * Each flow below gets a request code and a success, failure and cancel triple. In most groups
     * the triple is the request code times ten plus 1, 2 and 3: PLAN_LIST_REQUEST 2 gives 21, 22
     * and 23, and COLLECT_SIM_REQUEST 10 gives 101, 102 and 103.
     */
    public static final int PLAN_LIST_REQUEST = 2;
    public static final int PLAN_LIST_SUCCESS = 21;
    public static final int PLAN_LIST_FAILURE = 22;
    public static final int PLAN_LIST_CANCEL = 23;

    public static final int PAYMENT_SELECTION_REQUEST = 3;
    public static final int PAYMENT_SELECTION_SUCCESS = 31;
    public static final int PAYMENT_SELECTION_FAILURE = 32;
    public static final int PAYMENT_SELECTION_CANCEL = 33;

    public static final int BILLING_BREAKDOWN_REQUEST = 4;
    public static final int BILLING_BREAKDOWN_SUCCESS = 41;
    public static final int BILLING_BREAKDOWN_FAILURE = 42;
    public static final int BILLING_BREAKDOWN_CANCEL = 43;

    public static final int COLLECT_PIN_REQUEST = 5;
    public static final int COLLECT_PIN_SUCCESS = 51;
    public static final int COLLECT_PIN_FAILURE = 52;
    public static final int COLLECT_PIN_CANCEL = 53;

    public static final int SELECT_GROUP_REQUEST = 6;

    /**
     * This group does not follow the tens pattern: request 7 pairs with 81 to 83, while
     * MANAGE_CREDIT_CARD_REQEST 8 below pairs with 71 to 73. Code must therefore match on these
     * constants and never compute a result code from its request code.
     */
    public static final int CREATE_ACCOUNT_REQUEST = 7;
    public static final int CREATE_ACCOUNT_SUCCESS = 81;
    public static final int CREATE_ACCOUNT_FAILURE = 82;
    public static final int CREATE_ACCOUNT_CANCEL = 83;

    public static final int MANAGE_CREDIT_CARD_REQEST = 8;
    public static final int MANAGE_CREDIT_CARD_SUCCESS = 71;
    public static final int MANAGE_CREDIT_CARD_FAILURE = 72;
    public static final int MANAGE_CREDIT_CARD_CANCEL = 73;

    public static final int PURCHASE_OPTION_REQUEST = 9;
    public static final int PURCHASE_OPTION_SUCCESS = 91;
    public static final int PURCHASE_OPTION_FAILURE = 92;
    public static final int PURCHASE_OPTION_CANCEL = 93;

    public static final int COLLECT_SIM_REQUEST = 10;
    public static final int COLLECT_SIM_SUCCESS = 101;
    public static final int COLLECT_SIM_FAILURE = 102;
    public static final int COLLECT_SIM_CANCEL = 103;


    public static final int LOGIN_REQUEST = 1;
    public static final int LOGIN_SUCCESS = 11;
    public static final int LOGIN_FAILURE = 12;
    public static final int LOGIN_CANCEL = 13;

    /**
     * These results take 61 to 63, the band that SELECT_GROUP_REQUEST 6 maps to under the tens
     * pattern.
     */
    public static final int ADD_DEVICE_TO_GROUP_SUCCESS = 61;
    public static final int ADD_DEVICE_TO_GROUP_FAILURE = 62;
    public static final int ADD_DEVICE_TO_GROUP_CANCEL = 63;

    /**
     * CONTACT_NUMBER_MAXIMUM_LENGTH and PH_NUM_MAXIMUM_LENGTH are separate fields that both hold
     * 10. The SIM, serial and IMEI/MEID limits all hold 20. Each field is independent, so raising
     * one leaves the others unchanged.
     */
    public static final int CONTACT_NUMBER_MAXIMUM_LENGTH = 10;
    public static final String ZIPCODE = "Zipcode";
    public static final int ZIP_CODE_MAXIMUM_LENGTH = 5;
    public static final String PIN = "Pin";
    public static final int PIN_MAXIMUM_LENGTH = 15;
    public static final String SIM = "Sim";
    public static final int SIM_NUM_MAXIMUM_LENGTH = 20;
    public static final String MIN ="Min";
    public static final int PH_NUM_MAXIMUM_LENGTH = 10;
    public static final String ESN = "Esn";
    public static final int SERIAL_NUM_MAXIMUM_LENGTH = 20;
    public static final int SSN_LAST_FOUR_MAXIMUM_LENGTH = 4;
    /**
     * NO and YES are capitalised "No" and "Yes"; equals is case-sensitive, so "yes" or "NO" would
     * not match them.
     */
    public static final String NO = "No";
    public static final int IMEI_MEID_NUM_MAXIMUM_LENGTH = 20;
    public static final String YES = "Yes";
    public static final String GUEST_CREDITCARD = "Guest_CreditCard";
    public static final String SELECTED_CREDITCARD = "Selected_CreditCard";
    public static final String ENROLLMENT_SERVICETYPE = "Enrollment_ServiceType";

    /**
     * The SPINNER_* values are literal display text, including the period in "Exp. Month" and the
     * trailing asterisk in "Street Type*" and "Select State*". Any comparison against a chosen
     * item has to reproduce them exactly.
     */
    public static final String SPINNER_SELECT_ONE = "Select One";
    public static final String PURCHASE_PHONE_PROTECTION = "PurchasePhoneProtection";
    public static final String SPINNER_SELECT_MONTH =  "Exp. Month";
    public static final String SPINNER_SELECT_YEAR = "Exp. Year";

    public static final String LOCAL_NOTIF_ACTION = "Local_Notif_Action";
    public static final String LOCAL_NOTIF_CALL = "Local_Notif_call";


    public static final String MORE_INFO = "More_Info";

    public static final String SERVICE_END_DATE = "ServiceEndDate";
    public static final String NEXT_ACTION_ACTIVATION = "Next_Action_Activation";
    public static final String NICKNAME = "Nickname";


    public static final String AUTO_REFILL = "Auto_Refill";
    public static final String SPINNER_STREET_TYPE = "Street Type*";
    public static final String SPINNER_SELECT_STATE = "Select State*";

    /**
     * Unlike its neighbours, this holds the value "USA" itself rather than a "Select ..." prompt.
     */
    public static final String SPINNER_SELECT_COUNTRY = "USA";
    public static final String MORE_ADDRESS = "MoreAddress";
    /**
     * The L suffix makes the value a long from the start, so arithmetic with it is done in long;
     * the number carries no unit in this class.
     */
    public static final long USER_INPUT_DISCONNECT_TIME = 600000L;

    public static final String RETURN_RESULT = "Retrun_result";
    public static final String CC_CVVNUMBER = "CC_CVVNUMBER";

    public static final String ENTERED_MIN_OR_ESN = "Entered MIN or ESN";

    public static final String TITLE = "Title";
    public static final String SIM_CARRIER = "Sim_Carrier";
    public static final String SIM_COLLECTED = "Sim_Collected";

    public static final String NUMBER_OF_GROUP_LINES_USED = "NUMBER_OF_GROUP_LINES_USED";

    public static final String LAUNCHED_EXTERNALLY = "launchedExternally";

    /**
     * NULL is the four-character text "null", not a null reference. NULL.equals(x) is false when x
     * is null and true only when x holds those letters, for example the result of String.valueOf
     * on a null Object.
     */
    public static final String NULL = "null";
    public static final String SPINNER_DEVICE_QUANTIY = "Select Device Quantity";
    public static final String SPINNER_DEVICE_TYPE="Select Device Type";
    public static final String SPINNER_REASON= "Select Reason";
    public static final String SPINNER_SELECT_DIRECTION= "Select Direction";
    public static final String SPINNER_SELECT_CARD = "Select credit card Type";

    /**
     * CVV_PIN_MAXIMUM_LENGTH is 3 and the American Express variant is 4, so code enforcing a CVV
     * length has to choose the field by card type; applying 3 everywhere would refuse a fourth
     * character.
     */
    public static final int CVV_PIN_MAXIMUM_LENGTH = 3;
    public static final int CVV_PIN_AMERICANEXPRESS_MAXIMUM_LENGTH = 4;
    public static final String VALIDATE_DEVICE = "VALIDATE_DEVICE";

    /**
     * DEEP_LINK_ACTION is "deep_link_action", which is a prefix of every DEEP_LINK_ACTION_* value,
     * so only an exact equals separates the base from a specific action.
     * DEEP_LINK_ACTION_MANAGE_DATA_MANAGER and DEEP_LINK_ACTION_MANAGE_SUPPORT_MORE omit "manage"
     * from their text.
     */
    public static final String DEEP_LINK_ACTION = "deep_link_action";
    public static final String DEEP_LINK_ACTION_PROFILE = "deep_link_action_profile";
    public static final String DEEP_LINK_ACTION_ADD_AIRTIME = "deep_link_action_add_airtime";
    public static final String DEEP_LINK_ACTION_ENROLL = "deep_link_action_enroll";
    public static final String DEEP_LINK_ACTION_PURCHASE = "deep_link_action_purchase";
    public static final String DEEP_LINK_ACTION_MANAGE_DATA_MANAGER = "deep_link_action_data_manager";
    public static final String DEEP_LINK_ACTION_MANAGE_SUPPORT_MORE = "deep_link_action_support_more";
    public static final String DEEP_LINK_ACTION_MANAGE_CC = "deep_link_action_manage_cc";
    public static final String DEEP_LINK_ACTION_STORE_LOCATOR = "deep_link_action_store_locator";
    public static final String DEEP_LINK_PLAN_TYPE = "deep_link_plan_category";
    public static final String DEEP_LINK_DEVICEID = "deep_link_deviceid";
    public static final String DEEP_LINK_PLANID = "deep_link_planID";

    public static final String PROMO_CODE = "Promo Code";

    public static final String TOTAL_POINTS = "totalPoints";
    public static final String POINTS_ACCRUED = "pointsAccrued";

    public static final String BYOP_MANUFACTURER = "Byop_Manufacturer";
    public static final String BYOP_MODEL = "Byop_Model";
    public static final String BYOP_EMAIL = "Byop_Email";
    public static final String OPERATING_SYSTEM_ID = "Operating System Id";

    public static final String COLLECT_SIM_LAYOUT = "COLLECT_SIM";

    public static final String SERVICE_PLAN_ID = "Service_Plan_ID";

    public static final String ILD_10_WEB_UPSELL_POPUP = "ILD_10_WEB_UPSELL_POPUP";

    public static final String ISEXPANDED = "IS_EXPANDED";

    public static final String ID_AT_MUTIPLEADDRESS = "id_at_multiple_address";

    public static final String ILD_REUP ="ILD_REUP";

    public static final String SELECTED_PLAN ="Selected_Plan";

    public static final String GROUP_NAME ="Group_Name";
    public static final String GROUP_ID ="Group_Id";
    public static final String IS_GROUP_PURCHASE="IS_GROUP_PURCHASE";
    public static final String IS_INDIVIDUAL_PURCHASE="IS_INDIVIDUAL_PURCHASE";
    public static final String GROUP_PLAN_ID ="Group_Plan_Id";

    public static final String IS_VAS_PLAN_ADDED ="vas_plan_added";

    public static final String USER_ENTERED_ADDRESS ="userEnteredaddress";
    public static final String REFERENCE_ADDRESS ="referenceAddress";

    public static final String BYOP_FAST_TRACK_ACTIVATION = "byop_fast_track_activation";

    public static final String ISBYOP = "Is_BYOP";

    public static final String PROGRAM_ID = "Program_ID";

    public static final String TRANSACTION_IN_PROGRESS = "Transaction_In_Progress";

    public static final String DEVICE_TYPE = "Device_Type";


    public static final String DEVICE_GROUP_STATUS = "Device_Group_Status";

    public static final String DYNAMIC_TRANSACTION_DETAILS = "DynamicTransactionDetails";

    public static final String INTERACTION_REQUIRED = "InteractionRequired";


    /**
     * Written as final static instead of static final; modifier order has no effect, so this is an
     * ordinary compile-time constant like the rest.
     */
    public final static String PURCHASE_ACTIVATION_SKIP = "PurchaseActivationSkip";

    public static final String HAS_BENEFITS = "hasBenefits";
    public static final String PROTECTION = "PROTECTION";
    public static final String VALUE_ADDED_SERVICE_LIST = "Value_Added_Service_List";

    public static final String SELECTED_VALUE_ADDED_SERVICE_LIST = "Selected_Value_Added_Service_List";

    public static final String SELECTED_VALUE_ADDED_SERVICE_LIST_REQUEST = "Selected_Value_Added_Service_List_Request";

    public static final String ORDER_ITEMS_ARRAY_LIST = "ORDER_ITEMS_ARRAY_LIST";

    public static final String PROTECTION_PLAN_PRICE = "ProtectionPlanPrice";
    public static final String PROTECTION_PLAN_NAME = "ProtectionProgramName";
    public static final String PROTECTION_PROGRAMID = "ProtectionProgramID";
    public static final String PROTECTION_PAYMENT_SOURCEID = "ProtectionPaymentSourceID";
    public static final String PROTECTION_DEVICETYPE = "ProtectionDeviceType";

    public static final String TRANSACTION_SUMMARY = "Transaction_Summary";
    public static final String ACTIVATION_ZIPCODE="Activation_Zipcode";
    public static final String ACTIVATION_TYPE = "ACTIVATION_TYPE";

    public static final String CURRENT_ENROLLMENT_PLAN = "Current Enrollment Plan";

    public static final String ACTION_UPON_LOGIN = "Next_Action_Upon_Login";

    public static final String UPDATE_ACTION_FROM_APP = "updateActionFromApp";

    public static final String RETENTION_CONTEXT="RETENTIONCONTEXT";

    public static final String ACCOUNTRECOVERY_SECURITYQUESTION = "accountRecovery_SecurityQuestion";

    public static final String ACCOUNTRECOVERY_PAYMENTSOURCE = "accountRecovery_PaymentSource";

    public static final String ACCOUNTRECOVERY_SECURITYPIN = "accountRecovery_SecurityPin";

    public static final String ACCOUNTRECOVERY_STATUS_TYPE = "accountRecovery_Status_Type";

    /**
     * The four ACC_* values are distinct. ACC_NO_ACCOUNT holds "NO_ACCOUNT", the same text as
     * UAConstantsUILib.NO_ACCOUNT, so the two fields compare equal.
     */
    public static final String ACC_NO_ACCOUNT = "NO_ACCOUNT";

    public static final String ACC_VALID = "VALID_ACCOUNT";

    public static final String ACC_DUMMY = "DUMMY_ACCOUNT";

    public static final String ACC_AVAILABLE = "AVAILABLE";

    public static final String ACTION = "action";

    public static final String AccountID="accountID";

    public static final String ACCOUNTRECOVERY_QUESTION_AVAILABITY = "accountRecovery_Question_Availability";

    public static final String SecurityQuestionCheck = "securityQuestionCheck";

    public static final String SecurityPinCheck = "securityPinCheck";

    public static final String CREATE_ACCOUNT_SHORT_FORM="Create_Account_Short_Form";

    public static final String REWARDS = "DeviceRewards";
    public static final String ADDRESSLIST_FRAGMENT = "AddressListFragment";

    public static final String REDEEM_NOW = "REDEEMNOW";
    public static final String IS_HIDE_CREATE = "is_hide_create";

    public static final String detBundle = "Details Bundle";

}
