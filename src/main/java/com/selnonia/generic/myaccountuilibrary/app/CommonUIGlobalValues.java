/*
 * Holds app-wide UI state in two forms: static fields that last only as long as the process, and
 * values stored in the SharedPreferences file named by PREFS_NAME, opened through the context from
 * GlobalLibraryValues.getAppContext(). Each stored getter reopens that file and reads with a
 * default, and each stored setter writes with commit, so the write is synchronous and a later read
 * in the same process sees it. Feature flags use both forms: a stored boolean wins, and when the
 * key is absent the matching in-memory brand-constant field supplies the default, so that field
 * must be set earlier in the process. Four sets of device identifiers (favorite, account default,
 * last marked default, validated) are each kept under four string keys and rebuilt into DeviceIds
 * objects, and getDefaultDisplayIds picks among three of them in a fixed order. The last balance
 * query is stored the same way through the Balances holder.
 */
package com.selnonia.generic.myaccountuilibrary.app;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.TagDetails;

import java.util.ArrayList;

/**
 * Every member is static, so the values are shared by all callers in the process, and no method
 * here synchronizes access; two threads writing the same key through separate commits leave
 * whichever committed last.
 */
public class CommonUIGlobalValues
{
	/**
	 * Most of these flags are overwritten each time the matching getter reads preferences, so they
	 * only hold the value last read, not a live copy; creditCardListValid, deviceListValid and
	 * validatedDeviceValid are never persisted and return to false in a new process.
	 */
	private static boolean upgradepointrewards = false, loyaltyrewards, firstLaunch = false,
			creditCardListValid, deviceListValid, validatedDeviceValid, ildNuleaf, ildAuris,
			facebook, crowdX = false, ralleRix = false, promoCodes = false, otherProducts = false, phoneProtection = false,
			tealeaf = false, isFaceBookEnabled = false,ralleRixEnable = false;
	/**
	 * These limits live only in memory and stay 0 until their setters run; nothing checks that a
	 * very-low value is below its low value.
	 */
	private static int dataLowThreshold = 0, dataVeryLowThreshold = 0, smsLowThreshold = 0,
			smsVeryLowThreshold = 0, serviceDaysLowThreshold = 0,
			serviceDaysVeryLowThreshold = 0,minutesLowThreshold = 0,minutesVeryLowThreshold = 0;
	/**
	 * userName mirrors the USER_NAME preference after getUserName or setUserName runs; the link
	 * and phone-number fields are memory-only and stay null until their setters are called.
	 */
	private static String userName, customerServicePhoneNumber, myServicePlanPhoneNumber,
			faqLink, applicationsLink, productsLink, deviceManualLink, euaHTMLLink, privacyPolicyUrl,
			rewardsTermsConditions, rewardsMoreInfo, billingBreakdownTermsLink, activationTermsLink,
			storeLink, portabilityRequirementsLink, dialerAppLink, myServicePlanLink, balanceWarningLink,
			chatLink, feedbackLink, ildSupportLink, euaLink, websiteLink, privacyPolicyLink,
			requestDataHolder;
	/**
	 * Reassigned at the start of every stored accessor, so it never needs its own initialization,
	 * but getAppContext() must return a usable context before any of those accessors is called.
	 */
	private static SharedPreferences appwidePrefs;

	/**
	 * Starts null.
	 */
	private static TagDetails validatedDeviceTagDetails = null;	
	
	/**
	 * Holds whatever Bundle reference setProfileBundle received.
	 */
	private static Bundle profileBundle;
	
	// Global Shared preferences
	public static final String PREFS_NAME = "APPWIDEPREFS";

	/**
	 * DEFAULT has the same text, "N/A", that the user-name and install methods use literally as
	 * their "nothing stored" value.
	 */
	private static final String DEFAULT = "N/A", FIRST_TIME_ENTRY = "FIRST_TIME_ENTRY";

	// Preference keys for feature flags
	public static final String ILD_NULEAF = "ILD_NULEAF", ILD_AURIS = "ILD_AURIS", FACE_BOOK = "FACE_BOOK", CROWD_X = "CROWD_X",
			BANDWIDTH_X = "BANDWIDTH_X", BANDWIDTH_X_ENABLE = "BANDWIDTH_X_ENABLE", PROMO_CODES = "PROMO_CODES",
			OTHER_PRODUCTS = "OTHER_PRODUCTS", PHONE_PROTECTION = "PHONE_PROTECTION", TEA_LEAF = "TEA_LEAF",
			REWARD_PLAN = "REWARD_PLAN", REWARD_PLAN_NT = "REWARD_PLAN_NT";

	public static final String NOTIFICATION_LIST = "NOTIFICATION_LIST", NOTIFICATION_PREFERENCES = "NOTIFICATION_PREFERENCES",
			SAVED_POSITION = "SAVED_POSITION", SAVE_POSITION_ESN = "SAVE_POSITION_ESN", UAIR_ACCOUNT_ID = "UAIR_ACCOUNT_ID";
	/**
	 * -1 can never be a list index, so it works as the marker for "no saved position".
	 */
	public static final int SAVED_POSITION_INVALID = -1;
	
	// Tag Details array list
	private static ArrayList<TagDetails> prefTagDetails;

	/**
	 * Kept in memory only; the unit and clock are whatever the caller passes to
	 * setLastUserInputTime.
	 */
	private static long lastUserInputTime = 0;
	
	/**
	 * simMdn, simSerialNumber and esnFromDevice are refreshed from preferences by their getters;
	 * gcmDeviceId and wfmBillingAccountId start null, and getWfmBillingAccountId turns a null into
	 * "" before returning.
	 */
	private static String simMdn = "", simSerialNumber = "", esnFromDevice = "", gcmDeviceId = null,
						  wfmBillingAccountId = null;
	
	/**
	 * Overwritten from the INSTALLED preference whenever getFirstTimeInstall runs.
	 */
	private static String firstTimeInstall="N/A";
	
	//Other Global Values
	private static boolean sentDeviceAnalytics,isKeepLoggedIn;

	/**
	 * Memory-only and empty until setBxLibraryKey runs.
	 */
	private static String bxLibraryKey = "";

	/**
	 * Memory-only; it is 0 until set, so any interval a caller computes from it before the first
	 * set runs from zero.
	 */
	private static long lastClickTIme;
	public static String uaDeviceId = "";

	private static boolean firstTimeEntry = true;
	/**
	 * Public, so other code can set it directly as well as through setActivation_brandconstants;
	 * it defaults to false.
	 */
	public static boolean activation_brandconstants;
	/**
	 * These brand defaults are consulted only when the matching preference key has never been
	 * written; all default to false and are memory-only, so they must be set again in each new
	 * process before the flag getters are called.
	 */
	public static boolean ilda_BrandConstants, loyaltyrewards_BrandConstants,
			upgradepointrewards_BrandConstants = false, facebook_BrandConstants = false, tealeaf_BrandConstants = false, prom_BrandConstants = false,
			crowdx_BrandConstants = false, rallerix_BrandConstants = false, bandwidthxexp_BrandConstants=false, otherprod_BrandConstants=false,
			phoneprotection_Brandconstants=false;
	/**
	 * Unlike its public siblings this one is private and reachable only through
	 * setIldNuleaf_BrandConstants.
	 */
	private static boolean ildn_BrandConstants;

	//Balance check prefs
	private static final String LAST_BALANCE_TYPE = "LAST_BAL_TYPE", LAST_VOICE_BAL = "LAST_VOICE_BAL",
			LAST_SMS_BAL = "LAST_SMS_BAL", LAST_DATA_BAL = "LAST_DATA_BAL", LAST_DATA_USAGE = "LAST_DATA_USAGE",
			LAST_DATA_USAGE_BALANCE = "LAST_DATA_USAGE_BALANCE", LAST_BALANCE_DATE = "LAST_BALANCE_DATE",
			LAST_BALANCE_MDN = "LAST_BALANCE_MDN", LAST_BALANCE_ESN = "LAST_BALANCE_ESN";

	// User preference
	public static boolean smartLockEnable = true;

	/**
	 * Memory-only; it is never written to the preference file by any method here.
	 */
	public static String credentials = "";
	
	/**
	 * Memory-only, so it reads false in a new process until setmIsInForegroundMode is called.
	 */
	private static boolean mIsInForegroundMode;

	/**
	 * Stores the caller's list reference without copying it, so later changes the caller makes to
	 * that list are seen by getPrefMap.
	 */
	public static void setPrefMap(ArrayList<TagDetails> prefTagDetails)
	{
		CommonUIGlobalValues.prefTagDetails = prefTagDetails;
	}

	/**
	 * Returns the same list instance that was passed in, or null if setPrefMap was never called.
	 */
	public static ArrayList<TagDetails> getPrefMap()
	{
		return prefTagDetails;
	}

	public static String getMyServicePlanPhoneNumber()
	{
		return myServicePlanPhoneNumber;
	}

	public static void setMyServicePlanPhoneNumber(String myServicePlanPhoneNumber)
	{
		CommonUIGlobalValues.myServicePlanPhoneNumber = myServicePlanPhoneNumber;
	}

	public static String getCustomerServicePhoneNumber()
	{
		return customerServicePhoneNumber;
	}

	public static void setCustomerServicePhoneNumber(String customerServicePhoneNumber)
	{
		CommonUIGlobalValues.customerServicePhoneNumber = customerServicePhoneNumber;
	}

	/**
	 * Returns the same "N/A" placeholder that getUserName yields when no name is stored and that
	 * clearUserName writes, so comparing getUserName() to this tells whether a real user name is
	 * present.
	 */
	public static String getDefaultUserNameCheck()
	{
		return "N/A";
	}

	public static boolean getDeviceListValid()
	{
		return deviceListValid;
	}

	public static void setDeviceListValid(boolean v)
	{
		deviceListValid = v;
	}

	public static boolean getCreditCardListValid()
	{
		return creditCardListValid;
	}

	public static void setCreditCardListValid(boolean v)
	{
		creditCardListValid = v;
	}

	public static boolean getValidatedDeviceValid()
	{
		return validatedDeviceValid;
	}

	public static void setValidatedDeviceValid(boolean v)
	{
		validatedDeviceValid = v;
	}

	/**
	 * Returns "" when no account id has been stored.
	 */
	public static String getUAirshipAccountId() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		return appwidePrefs.getString(UAIR_ACCOUNT_ID,"");
	}

	/**
	 * Commits synchronously, so an immediate getUAirshipAccountId call sees the new value.
	 */
	public static void setUAirshipAccountId(String accountId) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(UAIR_ACCOUNT_ID,accountId);
		editor.commit();
	}

	//Device network details
	public static String getSimMdn () {
		// The SIM number is kept under the DEVICE_ID key, declared further down; an absent key
		// yields "", and the field cache is refreshed on every call.
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		simMdn=appwidePrefs.getString(DEVICE_ID,"");
		return simMdn;
	}
	/**
	 * Writes the preference first and updates the cached field only after commit returns, so the
	 * field and the stored value end up equal.
	 */
	public static void setSimMdn (String deviceID){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(DEVICE_ID,deviceID);
		editor.commit();
		simMdn=deviceID;
	}
	/**
	 * Reads SIM_SERIAL_NUM, which holds the text SIM_SERIAL_NUMBER, and returns "" when nothing
	 * was stored.
	 */
	public static String getSimSerialNumber () {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		simSerialNumber=appwidePrefs.getString(SIM_SERIAL_NUM,"");
		return simSerialNumber;
	}
	public static void setSimSerialNumber (String SimSerialNumberFromDevice){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(SIM_SERIAL_NUM,SimSerialNumberFromDevice);
		editor.commit();
		simSerialNumber=SimSerialNumberFromDevice;
	}
	/**
	 * Reads DEVICE_SERIAL_NUM, which holds the text DEVICE_SERIAL_NUMBER, and returns "" when
	 * nothing was stored.
	 */
	public static String getEsnFromDevice () {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		esnFromDevice=appwidePrefs.getString(DEVICE_SERIAL_NUM,"");
		return esnFromDevice;
	}
	public static void setEsnFromDevice (String deviceSerialnumber){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(DEVICE_SERIAL_NUM,deviceSerialnumber);
		editor.commit();
		esnFromDevice=deviceSerialnumber;
	}

	/**
	 * Each identity set takes four keys, one for each DeviceIds field; the favorite,
	 * account-default and last-marked groups use distinct key names, so they never overwrite each
	 * other.
	 */
	private static final String DEVICE_MIN_FAVORITE = "DEVICE_MIN_FAVORITE", DEVICE_ESN_FAVORITE = "DEVICE_ESN_FAVORITE",
			DEVICE_NICKNAME_FAVORITE = "DEVICE_NICKNAME_FAVORITE", DEVICE_GROUP_FAVORITE = "DEVICE_GROUP_FAVORITE";

	private static final String DEVICE_MIN_ACCOUNT_DEFAULT = "DEVICE_MIN_ACCOUNT_DEFAULT", DEVICE_ESN_ACCOUNT_DEFAULT = "DEVICE_ESN_ACCOUNT_DEFAULT",
			DEVICE_NICKNAME_ACCOUNT_DEFAULT = "DEVICE_NICKNAME_ACCOUNT_DEFAULT", DEVICE_GROUP_ACCOUNT_DEFAULT = "DEVICE_GROUP_ACCOUNT_DEFAULT";

	private static final String LAST_MARKED_DEFAULT_MIN = "LAST_MARKED_DEFAULT_MIN", LAST_MARKED_DEFAULT_ESN = "LAST_MARKED_DEFAULT_ESN",
			LAST_MARKED_DEFAULT_NICKNAME = "LAST_MARKED_DEFAULT_NICKNAME", LAST_MARKED_DEFAULT_GROUP = "LAST_MARKED_DEFAULT_GROUP";


	/**
	 * Builds a new DeviceIds from the four favorite keys; any key never written reads back as "",
	 * so none of the returned fields is null.
	 */
	public static DeviceIds getFavoriteDevice()
	{
		DeviceIds deviceIds = new DeviceIds();
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		deviceIds.setDeviceMin(appwidePrefs.getString(DEVICE_MIN_FAVORITE,""));
		deviceIds.setDeviceEsn(appwidePrefs.getString(DEVICE_ESN_FAVORITE,""));
		deviceIds.setDeviceNickName(appwidePrefs.getString(DEVICE_NICKNAME_FAVORITE,""));
		deviceIds.setDeviceGroupId(appwidePrefs.getString(DEVICE_GROUP_FAVORITE,""));
		return deviceIds;
	}

	/**
	 * All four values go through one editor and one commit, so the keys change together. Under the
	 * SharedPreferences contract, putString with a null value removes that key, and the matching
	 * getter then reads "".
	 */
	public static void setFavoriteDevice(DeviceIds deviceIds)
	{
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(DEVICE_MIN_FAVORITE,deviceIds.getDeviceMin());
		editor.putString(DEVICE_ESN_FAVORITE,deviceIds.getDeviceEsn());
		editor.putString(DEVICE_NICKNAME_FAVORITE,deviceIds.getDeviceNickName());
		editor.putString(DEVICE_GROUP_FAVORITE,deviceIds.getDeviceGroupId());
		editor.commit();
	}

	/**
	 * Same pattern as getFavoriteDevice, using the account-default keys.
	 */
	public static DeviceIds getAccountDefaultIds()
	{
		DeviceIds deviceIds = new DeviceIds();
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		deviceIds.setDeviceMin(appwidePrefs.getString(DEVICE_MIN_ACCOUNT_DEFAULT,""));
		deviceIds.setDeviceEsn(appwidePrefs.getString(DEVICE_ESN_ACCOUNT_DEFAULT,""));
		deviceIds.setDeviceNickName(appwidePrefs.getString(DEVICE_NICKNAME_ACCOUNT_DEFAULT,""));
		deviceIds.setDeviceGroupId(appwidePrefs.getString(DEVICE_GROUP_ACCOUNT_DEFAULT,""));
		return deviceIds;
	}

	/**
	 * Same single-commit write as setFavoriteDevice, using the account-default keys.
	 */
	public static void setAccountDefaultIds(DeviceIds deviceIds)
	{
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(DEVICE_MIN_ACCOUNT_DEFAULT,deviceIds.getDeviceMin());
		editor.putString(DEVICE_ESN_ACCOUNT_DEFAULT,deviceIds.getDeviceEsn());
		editor.putString(DEVICE_NICKNAME_ACCOUNT_DEFAULT,deviceIds.getDeviceNickName());
		editor.putString(DEVICE_GROUP_ACCOUNT_DEFAULT,deviceIds.getDeviceGroupId());
		editor.commit();
	}

	/**
	 * Reads the last-marked-default keys; after clearLastMarkedDefaultIds every field comes back
	 * as "".
	 */
	public static DeviceIds getLastMarkedDefaultIds()
	{
		DeviceIds lastMarkedDefaultId = new DeviceIds();
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		lastMarkedDefaultId.setDeviceMin(appwidePrefs.getString(LAST_MARKED_DEFAULT_MIN,""));
		lastMarkedDefaultId.setDeviceEsn(appwidePrefs.getString(LAST_MARKED_DEFAULT_ESN,""));
		lastMarkedDefaultId.setDeviceNickName(appwidePrefs.getString(LAST_MARKED_DEFAULT_NICKNAME,""));
		lastMarkedDefaultId.setDeviceGroupId(appwidePrefs.getString(LAST_MARKED_DEFAULT_GROUP,""));
		return lastMarkedDefaultId;
	}

	/**
	 * Throws a NullPointerException if lastMarkedDefaultIds is null, since its getters are called
	 * before anything is written.
	 */
	public static void setLastMarkedDefaultIds(DeviceIds lastMarkedDefaultIds)
	{
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(LAST_MARKED_DEFAULT_MIN,lastMarkedDefaultIds.getDeviceMin());
		editor.putString(LAST_MARKED_DEFAULT_ESN,lastMarkedDefaultIds.getDeviceEsn());
		editor.putString(LAST_MARKED_DEFAULT_NICKNAME,lastMarkedDefaultIds.getDeviceNickName());
		editor.putString(LAST_MARKED_DEFAULT_GROUP,lastMarkedDefaultIds.getDeviceGroupId());
		editor.commit();
	}

	/**
	 * Writes four empty strings through setLastMarkedDefaultIds instead of removing the keys;
	 * getLastMarkedDefaultIds reads "" in either case, so callers see no difference.
	 */
	public static void clearLastMarkedDefaultIds()
	{
		DeviceIds lastMarkedDefaultIds = new DeviceIds();
		lastMarkedDefaultIds.setDeviceMin("");
		lastMarkedDefaultIds.setDeviceEsn("");
		lastMarkedDefaultIds.setDeviceNickName("");
		lastMarkedDefaultIds.setDeviceGroupId("");
		setLastMarkedDefaultIds(lastMarkedDefaultIds);
	}

	private static final String VERIFIED_MIN = "VERIFIED_MIN", VERIFIED_ESN = "VERIFIED_ESN", VERIFIED_NICKNAME = "VERIFIED_NICKNAME",
			VERIFIED_GROUP = "VERIFIED_GROUP";

	/**
	 * Reads the VERIFIED_* keys, which are separate from the three other identity groups.
	 */
	public static DeviceIds getValidatedIds()
	{
		DeviceIds validatedIds = new DeviceIds();
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		validatedIds.setDeviceMin(appwidePrefs.getString(VERIFIED_MIN,""));
		validatedIds.setDeviceEsn(appwidePrefs.getString(VERIFIED_ESN,""));
		validatedIds.setDeviceNickName(appwidePrefs.getString(VERIFIED_NICKNAME,""));
		validatedIds.setDeviceGroupId(appwidePrefs.getString(VERIFIED_GROUP,""));
		return validatedIds;
	}

	/**
	 * One commit covers all four validated keys.
	 */
	public static void setValidatedIds(DeviceIds validatedIds)
	{
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(VERIFIED_MIN,validatedIds.getDeviceMin());
		editor.putString(VERIFIED_ESN,validatedIds.getDeviceEsn());
		editor.putString(VERIFIED_NICKNAME,validatedIds.getDeviceNickName());
		editor.putString(VERIFIED_GROUP,validatedIds.getDeviceGroupId());
		editor.commit();
	}

	/**
	 * Picks the ids to display by priority: favorite, then validated, then account default. A set
	 * qualifies when its deviceMin is exactly 10 characters or its deviceEsn is non-empty.
	 * Example: favorite min "" and esn "", validated min of 10 digits, so the validated set is
	 * returned. If none qualifies, the result is an empty DeviceIds whose four fields are all "".
	 */
	public static DeviceIds getDefaultDisplayIds()
	{
		DeviceIds deviceIds = new DeviceIds();
		// Each getFavoriteDevice call rereads preferences and builds a new object, so one pass can
		// read the favorite keys up to three times. A 9- or 11-character min with an empty esn
		// does not qualify.
		if (getFavoriteDevice().getDeviceMin().length() == 10 || !getFavoriteDevice().getDeviceEsn().isEmpty())
		{
			deviceIds = CommonUIGlobalValues.getFavoriteDevice();
		}
		else
		{
			// A new DeviceIds has null fields; clearing them to "" means the fallback result
			// returned when no set qualifies contains no nulls.
			deviceIds.clearIds();
			if (getValidatedIds().getDeviceMin().length() == 10 || !getValidatedIds().getDeviceEsn().isEmpty())
			{
				deviceIds = getValidatedIds();
			}
			else
			{
				// The account-default set is checked last; if it also fails, deviceIds keeps the
				// cleared values from above.
				if (getAccountDefaultIds().getDeviceMin().length() == 10 || !getAccountDefaultIds().getDeviceEsn().isEmpty())
					deviceIds = getAccountDefaultIds();
			}
		}

		return deviceIds;
	}

	/**
	 * Plain mutable holder for one device's identifiers. Its fields are null until set; the
	 * identity getters above always fill all four fields.
	 */
	public static class DeviceIds
	{
		private String deviceMin;
		private String deviceEsn;
		private String deviceNickName;
		private String deviceGroupId;

		/**
		 * Leaves every field null; call clearIds or the setters before reading if a non-null value
		 * is needed.
		 */
		public DeviceIds()
		{

		}

		public void clearIds()
		{
			deviceMin = "";
			deviceEsn = "";
			deviceNickName = "";
			deviceGroupId = "";
		}

		public void setDeviceMin(String deviceMin)
		{
			this.deviceMin = deviceMin;
		}

		public String getDeviceMin()
		{
			return deviceMin;
		}

		public void setDeviceEsn(String deviceEsn)
		{
			this.deviceEsn = deviceEsn;
		}

		public String getDeviceEsn()
		{
			return deviceEsn;
		}

		public void setDeviceNickName(String deviceNickName)
		{
			this.deviceNickName = deviceNickName;
		}

		public String getDeviceNickName()
		{
			return deviceNickName;
		}

		public void setDeviceGroupId(String deviceGroupId)
		{
			this.deviceGroupId = deviceGroupId;
		}

		public String getDeviceGroupId()
		{
			return deviceGroupId;
		}

		/**
		 * Treats null and "" the same, so a group id read back from preferences as "" counts as
		 * not in a group.
		 */
		public boolean isInGroup()
		{
			return deviceGroupId != null && !deviceGroupId.isEmpty();
		}
	}

	/**
	 * DEVICE_ID is the key under which setSimMdn stores the SIM number; TERMS_ACCEPTED stores the
	 * text TRUE rather than a boolean.
	 */
	private static final String TERMS_ACCEPTED = "TERMS_ACCEPTED", DEVICE_ID = "DEVICE_ID", SIM_SERIAL_NUM = "SIM_SERIAL_NUMBER",
			DEVICE_SERIAL_NUM = "DEVICE_SERIAL_NUMBER", USER_NAME = "USER_NAME";

	/**
	 * Returns true only when the stored text equals "TRUE" exactly, case included; an absent key
	 * reads as "" and gives false. setEndUserAgreementAccepted is the only writer shown, and it
	 * only ever stores "TRUE".
	 */
	public static boolean getEndUserAgreementAccepted()
	{
		boolean accepted = false;
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		appwidePrefs = GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME, 0);
		if (appwidePrefs.getString(TERMS_ACCEPTED, "").equals("TRUE"))
		{
			accepted = true;
		}
		return accepted;
	}
	/**
	 * Takes no argument and always records acceptance.
	 */
	public static void setEndUserAgreementAccepted()
	{
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(TERMS_ACCEPTED,"TRUE");
		editor.commit();
	}
	
	/**
	 * An absent key yields "N/A", which also becomes the cached userName field.
	 */
	public static String getUserName(){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		userName=appwidePrefs.getString(USER_NAME,"N/A");
		return userName;
	}
	
	/**
	 * Persists first, then updates the cached field; passing null removes the key, after which
	 * getUserName returns "N/A".
	 */
	public static void setUserName(String userName){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString(USER_NAME,userName);
		editor.commit();
		CommonUIGlobalValues.userName = userName;
	}

	//Fingerprint
	public static boolean getIsTouchEnable(){
		// Stored as a real boolean under TOUCH_ENABLE and false until first written.
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		boolean touchEnable=appwidePrefs.getBoolean("TOUCH_ENABLE",false);
		return touchEnable;
	}

	public static void setIsTouchEnable(boolean touchEnable){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean("TOUCH_ENABLE",touchEnable);
		editor.commit();
	}

	/**
	 * Uses its own key, FIRSTIME_ENABLE, separate from TOUCH_ENABLE, so the two fingerprint flags
	 * change independently; it is false until written.
	 */
	public static boolean getcheckFingerprintEnableInitially(){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		boolean touchEnable=appwidePrefs.getBoolean("FIRSTIME_ENABLE",false);
		return touchEnable;
	}

	public static void setcheckFingerprintEnableInitially(boolean touchEnable){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean("FIRSTIME_ENABLE",touchEnable);
		editor.commit();
	}

	/**
	 * Writes the "N/A" placeholder instead of removing the key, so getUserName and
	 * getDefaultUserNameCheck still match after a clear.
	 */
	public static void clearUserName(){
		CommonUIGlobalValues.setUserName("N/A");
	}
	/**
	 * This link and the others below are memory-only; each getter returns null until its setter
	 * runs in the current process.
	 */
	public static String getEndUserAgreementHTMLLink()
	{
		return euaHTMLLink;
	}
	public static void setEndUserAgreementHTMLLink(String appEuaHTMLLink)
	{
		euaHTMLLink = appEuaHTMLLink;
	}
	public static String getEndUserAgreementLink()
	{
		return euaLink;
	}
	public static void setEndUserAgreementLink(String appEuaLink)
	{
		euaLink = appEuaLink;
	}

	public static String getPrivacyPolicyUrl() {
		return privacyPolicyUrl;
	}

	public static void setPrivacyPolicyUrl(String privacyPolicyUrl) {
		CommonUIGlobalValues.privacyPolicyUrl = privacyPolicyUrl;
	}

	public static String getFAQLink()
	{
		return faqLink;
	}
	public static void setFAQLink(String appFaqLink)
	{
		faqLink = appFaqLink;
	}
	public static String getApplicationsLink()
	{
		return applicationsLink;
	}
	public static void setApplicationsLink(String appApplicationsLink)
	{
		applicationsLink = appApplicationsLink;
	}
	public static String getProductsLink()
	{
		return productsLink;
	}
	public static void setProductsLink(String appProductsLink)
	{
		productsLink = appProductsLink;
	}

	public static String getDeviceManualLink()
	{
		return deviceManualLink;
	}

	public static void setDeviceManualLink(String appDeviceManualLink)
	{
		deviceManualLink = appDeviceManualLink;
	}

	public static String getBillingBreakdownTermsLink() {
		return billingBreakdownTermsLink;
	}

	public static void setBillingBreakdownTermsLink(String billingBreakdownTermsLink) {
		CommonUIGlobalValues.billingBreakdownTermsLink = billingBreakdownTermsLink;
	}

	public static String getActivationTermsLink() {
		return activationTermsLink;
	}

	/**
	 * Sets the value returned by getActivationTermsLink.
	 */
	public static void setActivationTermsLinkTermsLink(String activationTermsLink) {
		CommonUIGlobalValues.activationTermsLink = activationTermsLink;
	}

	public static String getStoreLink() {
		return storeLink;
	}

	public static void setStoreLink(String storeLink) {
		CommonUIGlobalValues.storeLink = storeLink;
	}

	public static String getPortabilityRequirementsLink() {
		return portabilityRequirementsLink;
	}

	public static void setPortabilityRequirementsLink(String portabilityRequirementsLink) {
		CommonUIGlobalValues.portabilityRequirementsLink = portabilityRequirementsLink;
	}

	public static String getDialerAppLink() {
		return dialerAppLink;
	}

	public static void setDialerAppLink(String dialerAppLink) {
		CommonUIGlobalValues.dialerAppLink = dialerAppLink;
	}

	public static String getMyServicePlanLink() {
		return myServicePlanLink;
	}

	public static void setMyServicePlanLink(String myServicePlanLink) {
		CommonUIGlobalValues.myServicePlanLink = myServicePlanLink;
	}

	public static String getBalanceWarningLink() {
		return balanceWarningLink;
	}

	public static void setBalanceWarningLink(String balanceWarningLink) {
		CommonUIGlobalValues.balanceWarningLink = balanceWarningLink;
	}

	public static String getChatLink()
	{
		return chatLink;
	}

	public static void setChatLink(String appChatLink)
	{
		chatLink = appChatLink;
	}
	public static String getFeedbackLink()
	{
		return feedbackLink;
	}

	/**
	 * Sets the value returned by getFeedbackLink.
	 */
	public static void setFeedbackLinkLink(String appFeedbackLinkLink)
	{
		feedbackLink = appFeedbackLinkLink;
	}
	public static String getILDSupportLink()
	{
		return ildSupportLink;
	}
	public static void setILDSupportLink(String appILDSupportLink)
	{
		ildSupportLink = appILDSupportLink;
	}

	public static String getWebsiteLink()
	{
		return websiteLink;
	}
	public static void setWebsiteLink(String appWebsiteLink)
	{
		websiteLink = appWebsiteLink;
	}

	public static String getPrivacyPolicyLink()
	{
		return privacyPolicyLink;
	}
	public static void setPrivacyPolicyLink(String appPrivacyPolicyLink)
	{
		privacyPolicyLink = appPrivacyPolicyLink;
	}
	
	/**
	 * Reads the INSTALLED key; "N/A" means no value has ever been stored, and the cached field is
	 * overwritten with what was read.
	 */
	public static String getFirstTimeInstall(){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		firstTimeInstall = appwidePrefs.getString("INSTALLED","N/A");
		return firstTimeInstall;
	}
	/**
	 * Commits before updating the cached field, as setUserName does.
	 */
	public static void setFirstTimeInstall(String firstTimeInstall){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString("INSTALLED",firstTimeInstall);
		editor.commit();
		CommonUIGlobalValues.firstTimeInstall=firstTimeInstall;
	}

	/**
	 * Returns 0 until setDataLowThreshold has been called in this process, as do the other
	 * threshold getters below.
	 */
	public static int getDataLowThreshold()
	{
		return dataLowThreshold;
	}
	public static void setDataLowThreshold(int appDataLowThreshold)
	{
		dataLowThreshold = appDataLowThreshold;
	}
	
	public static int getDataVeryLowThreshold()
	{
		return dataVeryLowThreshold;
	}
	public static void setDataVeryLowThreshold(int appDataVeryLowThreshold)
	{
		dataVeryLowThreshold = appDataVeryLowThreshold;
	}
	
	public static int getSMSLowThreshold()
	{
		return smsLowThreshold;
	}
	public static void setSMSLowThreshold(int appSmsLowThreshold)
	{
		smsLowThreshold = appSmsLowThreshold;
	}
	
	public static int getSMSVeryLowThreshold()
	{
		return smsVeryLowThreshold;
	}
	public static void setSMSVeryLowThreshold(int appSmsVeryLowThreshold)
	{
		smsVeryLowThreshold = appSmsVeryLowThreshold;
	}
	
	public static int getMinutesLowThreshold()
	{
		return minutesLowThreshold;
	}
	public static void setMinutesLowThreshold(int appMinutesLowThreshold)
	{
		minutesLowThreshold = appMinutesLowThreshold;
	}
	
	public static int getMinutesVeryLowThreshold()
	{
		return minutesVeryLowThreshold;
	}
	public static void setMinutesVeryLowThreshold(int appMinutesVeryLowThreshold)
	{
		minutesVeryLowThreshold = appMinutesVeryLowThreshold;
	}
	
	public static int getServiceDaysLowThreshold()
	{
		return serviceDaysLowThreshold;
	}
	public static void setServiceDaysLowThreshold(int appServiceDaysLowThreshold)
	{
		serviceDaysLowThreshold = appServiceDaysLowThreshold;
	}
	
	public static int getServiceDaysVeryLowThreshold()
	{
		return serviceDaysVeryLowThreshold;
	}
	public static void setServiceDaysVeryLowThreshold(int appServiceDaysVeryLowThreshold)
	{
		serviceDaysVeryLowThreshold = appServiceDaysVeryLowThreshold;
	}

	/**
	 * Get ILD Nuleaf Preferences.
	 *
	 */
	public static boolean isIldNuleaf() {
		// A stored value always wins; the brand constant is used only while the key is absent.
		// Example: constant true and nothing stored gives true, but after setIldNuleaf(false) the
		// result is false whatever the constant is.
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		ildNuleaf = appwidePrefs.getBoolean(ILD_NULEAF,isIldNuleaf_BrandConstants());
		return ildNuleaf;
	}

	/**
	 * Set ILD Nuleaf Preferences.
	 * @param appmIldNuleaf
	 *
	 */
	public static void setIldNuleaf(boolean appmIldNuleaf) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(ILD_NULEAF,appmIldNuleaf);
		editor.commit();
	}

	/**
	 * Supplies the default that isIldNuleaf falls back to.
	 */
	public static boolean isIldNuleaf_BrandConstants() {
		return ildn_BrandConstants;
	}

	public static void setIldNuleaf_BrandConstants(boolean ildn_BrandConstants) {
		CommonUIGlobalValues.ildn_BrandConstants = ildn_BrandConstants;
	}

	/**
	 * Get ILD Auris Preferences.
	 *
	 */
	public static boolean isIldAuris() {
		// Same fallback rule as isIldNuleaf, with ILD_AURIS and the ilda brand constant.
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		ildAuris = appwidePrefs.getBoolean(ILD_AURIS,isIldAuris_BrandConstants());
		return ildAuris;
	}

	/**
	 * Set ILD Auris Preferences.
	 * @param appmIldAuris
	 *
	 */
	public static void setIldAuris(boolean appmIldAuris) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(ILD_AURIS,appmIldAuris);
		editor.commit();
	}

	public static boolean isIldAuris_BrandConstants() {
		return ilda_BrandConstants;
	}

	/**
	 * Despite the parameter's name, this writes ilda_BrandConstants, the default used by
	 * isIldAuris.
	 */
	public static void setIldAuris_BrandConstants(boolean ildn_BrandConstants) {
		CommonUIGlobalValues.ilda_BrandConstants = ildn_BrandConstants;
	}

	/**
	 * Reads the stored flag with the brand-constant fallback, then forces false on platform API
	 * levels 14 and below. The stored preference is left unchanged, so it takes effect again on a
	 * higher level.
	 */
	public static boolean isFacebook() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		facebook = appwidePrefs.getBoolean(FACE_BOOK,isFacebook_BrandConstants());
		if(Build.VERSION.SDK_INT<=14) {
			facebook = false;
		}
		return facebook;
	}

	public static void setFacebook(boolean appmFacebook) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(FACE_BOOK,appmFacebook);
		editor.commit();
	}

	/**
	 * Supplies the default for isFacebook when the FACE_BOOK key is absent.
	 */
	public static boolean isFacebook_BrandConstants() {
		return facebook_BrandConstants;
	}

	public static void setFacebook_BrandConstants(boolean facebook_BrandConstants) {
		CommonUIGlobalValues.facebook_BrandConstants = facebook_BrandConstants;
	}

	/**
	 * Stored value under CROWD_X, or crowdx_BrandConstants when the key is absent.
	 */
	public static boolean isCrowdX() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		crowdX = appwidePrefs.getBoolean(CROWD_X,isCrowdX_BrandConstants());
		return crowdX;
	}

	public static void setCrowdX(boolean appmCrowdX) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(CROWD_X,appmCrowdX);
		editor.commit();
	}

	public static boolean isCrowdX_BrandConstants() {
		return crowdx_BrandConstants;
	}

	public static void setCrowdX_BrandConstants(boolean crowdx_BrandConstants) {
		CommonUIGlobalValues.crowdx_BrandConstants = crowdx_BrandConstants;
	}

	/**
	 * Reads the BANDWIDTH_X key, the same key setRalleRix writes, falling back to
	 * rallerix_BrandConstants.
	 */
	public static boolean isRalleRix() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		ralleRix = appwidePrefs.getBoolean(BANDWIDTH_X,isRalleRix_BrandConstants());
		return ralleRix;
	}

	public static void setRalleRix(boolean appmbandwidthX) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(BANDWIDTH_X,appmbandwidthX);
		editor.commit();
	}

	public static boolean isRalleRix_BrandConstants() {
		return rallerix_BrandConstants;
	}

	public static void setRalleRix_BrandConstants(boolean rallerix_BrandConstants) {
		CommonUIGlobalValues.rallerix_BrandConstants = rallerix_BrandConstants;
	}

	/**
	 * Reads BANDWIDTH_X_ENABLE, a separate key from isRalleRix, so the two flags can differ.
	 */
	public static boolean isRalleRixEnable() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		ralleRixEnable = appwidePrefs.getBoolean(BANDWIDTH_X_ENABLE,isRalleRixEnable_BrandConstants());
		return ralleRixEnable;
	}

	public static void setRalleRixEnable(boolean appmbandwidthXEnable) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(BANDWIDTH_X_ENABLE,appmbandwidthXEnable);
		editor.commit();
	}

	public static boolean isRalleRixEnable_BrandConstants() {
		// isRalleRixEnable falls back to this default, which is separate from the one used by
		// isRalleRix.
		return bandwidthxexp_BrandConstants;
	}

	public static void setRalleRixEnable_BrandConstants(boolean bandwidthxexp_BrandConstants) {
		CommonUIGlobalValues.bandwidthxexp_BrandConstants = bandwidthxexp_BrandConstants;
	}

	/**
	 * Stored PROMO_CODES value, or prom_BrandConstants when the key is absent.
	 */
	public static boolean isPromoCodes() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		promoCodes = appwidePrefs.getBoolean(PROMO_CODES,isPromoCodes_BrandConstants());
		return promoCodes;
	}
	public static void setPromoCodes(boolean appPromoCodes) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(PROMO_CODES,appPromoCodes);
		editor.commit();
	}

	public static boolean isPromoCodes_BrandConstants() {
		return prom_BrandConstants;
	}

	public static void setPromoCodes_BrandConstants(boolean promoCodes) {
		CommonUIGlobalValues.prom_BrandConstants = promoCodes;
	}

	/**
	 * Stored OTHER_PRODUCTS value, or otherprod_BrandConstants when the key is absent.
	 */
	public static boolean isOtherProducts() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		otherProducts = appwidePrefs.getBoolean(OTHER_PRODUCTS,isOtherProducts_BrandConstants());
		return otherProducts;
	}
	public static void setOtherProducts(boolean appOtherProducts) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(OTHER_PRODUCTS,appOtherProducts);
		editor.commit();
	}

	public static boolean isOtherProducts_BrandConstants() {
		return otherprod_BrandConstants;
	}

	public static void setOtherProducts_BrandConstants(boolean otherProd) {
		CommonUIGlobalValues.otherprod_BrandConstants = otherProd;
	}

	/**
	 * Stored PHONE_PROTECTION value, or phoneprotection_Brandconstants when the key is absent.
	 */
	public static boolean isPhoneProtection() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		phoneProtection = appwidePrefs.getBoolean(PHONE_PROTECTION,isPhoneprotection_Brandconstants());
		return phoneProtection;
	}
	public static void setPhoneProtection(boolean appPhoneProtection) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(PHONE_PROTECTION,appPhoneProtection);
		editor.commit();
	}

	public static boolean isPhoneprotection_Brandconstants() {
		return phoneprotection_Brandconstants;
	}

	public static void setPhoneprotection_Brandconstants(boolean phoneprotect) {
		CommonUIGlobalValues.phoneprotection_Brandconstants = phoneprotect;
	}

	/**
	 * Stored TEA_LEAF value, or tealeaf_BrandConstants when the key is absent.
	 */
	public static boolean isTealeaf() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		tealeaf = appwidePrefs.getBoolean(TEA_LEAF,isTealeaf_BrandConstants());
		return tealeaf;
	}
	public static void setTealeaf(boolean appTealeaf) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(TEA_LEAF,appTealeaf);
		editor.commit();
	}

	public static boolean isTealeaf_BrandConstants() {
		return tealeaf_BrandConstants;
	}

	public static void setTealeaf_BrandConstants(boolean tealeaf_BrandConstants) {
		CommonUIGlobalValues.tealeaf_BrandConstants = tealeaf_BrandConstants;
	}

	/**
	 * Uses the REWARD_PLAN_NT key, while isLoyaltyrewards uses REWARD_PLAN; the two reward flags
	 * are stored independently.
	 */
	public static boolean isUpgradepointrewards() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		upgradepointrewards = appwidePrefs.getBoolean(REWARD_PLAN_NT,isupgradepointrewards_BrandConstants());
		return upgradepointrewards;
	}
	public static void setUpgradepointrewards(boolean appRewardPlanNT) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(REWARD_PLAN_NT,appRewardPlanNT);
		editor.commit();
	}

	public static boolean isupgradepointrewards_BrandConstants() {
		return upgradepointrewards_BrandConstants;
	}

	public static void setupgradepointrewards_BrandConstants(boolean rewardPlanNT) {
		CommonUIGlobalValues.upgradepointrewards_BrandConstants = rewardPlanNT;
	}

	/**
	 * Stored REWARD_PLAN value, or loyaltyrewards_BrandConstants when the key is absent.
	 */
	public static boolean isLoyaltyrewards() {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		loyaltyrewards = appwidePrefs.getBoolean(REWARD_PLAN,isLoyaltyrewards_BrandConstants());
		return loyaltyrewards;
	}
	public static void setLoyaltyrewards(boolean appLoyaltyrewards) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(REWARD_PLAN,appLoyaltyrewards);
		editor.commit();
	}

	public static boolean isLoyaltyrewards_BrandConstants() {
		return loyaltyrewards_BrandConstants;
	}

	public static void setLoyaltyrewards_BrandConstants(boolean loyaltyrewards_BrandConstants) {
		CommonUIGlobalValues.loyaltyrewards_BrandConstants = loyaltyrewards_BrandConstants;
	}

	/**
	 * Returns the stored Bundle reference itself, so changes made to it through any reference are
	 * seen by every caller.
	 */
	public static Bundle getProfileBundle()
	{
		return profileBundle;
	}

	public static void setProfileBundle(Bundle deviceProfileBundle)
	{
		profileBundle = deviceProfileBundle;
	}

	public static long getLastUserInputTime() {
		return lastUserInputTime;
	}

	public static void setLastUserInputTime(long st_time) {
		lastUserInputTime = st_time;
	}

	public static String getRewardsTermsConditions() {
		return rewardsTermsConditions;
	}

	public static void setRewardsTermsConditions(String rewardsTermsConditions) {
		CommonUIGlobalValues.rewardsTermsConditions = rewardsTermsConditions;
	}

	public static String getRewardsMoreInfo() {
		return rewardsMoreInfo;
	}

	public static void setRewardsMoreInfo(String rewardsMoreInfo) {
		CommonUIGlobalValues.rewardsMoreInfo = rewardsMoreInfo;
	}

	public static String getGcmDeviceId() {
		return gcmDeviceId;
	}

	public static void setGcmDeviceId(String gcmDeviceId) {
		CommonUIGlobalValues.gcmDeviceId = gcmDeviceId;
	}

	/**
	 * Replaces a null field with "" and keeps it, so this getter never returns null; after
	 * clearWfmBillingAccountId the next call returns "" again.
	 */
	public static String getWfmBillingAccountId() {
		if(wfmBillingAccountId==null){
			wfmBillingAccountId = "";
		}
		return wfmBillingAccountId;
	}

	/**
	 * Resets to null rather than ""; getWfmBillingAccountId hides the difference from callers.
	 */
	public static void clearWfmBillingAccountId() {
		CommonUIGlobalValues.wfmBillingAccountId = null;
	}

	public static void setWfmBillingAccountId(String wfmBillingAccountId) {
		CommonUIGlobalValues.wfmBillingAccountId = wfmBillingAccountId;
	}

	/**
	 * Memory-only, so it returns false in each new process until set.
	 */
	public static boolean isSentDeviceAnalytics() {
		return sentDeviceAnalytics;
	}

	public static void setSentDeviceAnalytics(boolean sentDeviceAnalytics) {
		CommonUIGlobalValues.sentDeviceAnalytics = sentDeviceAnalytics;
	}

	public static String getBxLibraryKey() {
		return bxLibraryKey;
	}

	public static void setBxLibraryKey(String bxLibraryKey) {
		CommonUIGlobalValues.bxLibraryKey = bxLibraryKey;
	}

	/**
	 * Rebuilds the last saved balance; balance type reads -1 when nothing was stored and every
	 * string field reads "". Example: on a fresh install the result has type -1 and empty
	 * balances, date, mdn and esn.
	 */
	public static Balances getLastBalance() {
		Balances balances = new Balances();
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		balances.setBalanceType(appwidePrefs.getInt(LAST_BALANCE_TYPE,-1));
		balances.setMinutesBalance(appwidePrefs.getString(LAST_VOICE_BAL,""));
		balances.setSmsBalance(appwidePrefs.getString(LAST_SMS_BAL,""));
		balances.setDataBalance(appwidePrefs.getString(LAST_DATA_BAL,""));
		balances.setDataUsage(appwidePrefs.getString(LAST_DATA_USAGE,""));
		balances.setDataUsageBalance(appwidePrefs.getString(LAST_DATA_USAGE_BALANCE,""));
		balances.setBalanceQueryDate(appwidePrefs.getString(LAST_BALANCE_DATE,""));
		balances.setBalanceQueryMdn(appwidePrefs.getString(LAST_BALANCE_MDN,""));
		balances.setBalanceQueryEsn(appwidePrefs.getString(LAST_BALANCE_ESN,""));
		return balances;
	}

	/**
	 * Writes all nine values in one commit. A new Balances has balanceType 0 by Java default, so
	 * saving one without setting the type stores 0, not the -1 that getLastBalance uses for
	 * "nothing stored".
	 */
	public static void setLastBalance(Balances balances) {
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putInt(LAST_BALANCE_TYPE,balances.getBalanceType());
		editor.putString(LAST_VOICE_BAL,balances.getMinutesBalance());
		editor.putString(LAST_SMS_BAL,balances.getSmsBalance());
		editor.putString(LAST_DATA_BAL,balances.getDataBalance());
		editor.putString(LAST_DATA_USAGE,balances.getDataUsage());
		editor.putString(LAST_DATA_USAGE_BALANCE,balances.getDataUsageBalance());
		editor.putString(LAST_BALANCE_DATE,balances.getBalanceQueryDate());
		editor.putString(LAST_BALANCE_MDN,balances.getBalanceQueryMdn());
		editor.putString(LAST_BALANCE_ESN,balances.getBalanceQueryEsn());
		editor.commit();
	}

	/**
	 * Plain holder for one balance query; the string fields are null and balanceType is 0 until
	 * set.
	 */
	public static class Balances {
		private int balanceType;
		private String minutesBalance;
		private String smsBalance;
		private String dataBalance;
		private String dataUsage;
		private String dataUsageBalance;
		private String balanceQueryDate;
		private String balanceQueryMdn;
		private String balanceQueryEsn;

		public int getBalanceType() {
			return balanceType;
		}

		public void setBalanceType(int balanceType) {
			this.balanceType = balanceType;
		}

		public String getMinutesBalance() {
			return minutesBalance;
		}

		public void setMinutesBalance(String minutesBalance) {
			this.minutesBalance = minutesBalance;
		}

		public String getSmsBalance() {
			return smsBalance;
		}

		public void setSmsBalance(String smsBalance) {
			this.smsBalance = smsBalance;
		}

		public String getDataBalance() {
			return dataBalance;
		}

		public void setDataBalance(String dataBalance) {
			this.dataBalance = dataBalance;
		}

		public String getDataUsage() {
			return dataUsage;
		}

		public void setDataUsage(String dataUsage) {
			this.dataUsage = dataUsage;
		}

		public String getDataUsageBalance() {
			return dataUsageBalance;
		}

		public void setDataUsageBalance(String dataUsageBalance) {
			this.dataUsageBalance = dataUsageBalance;
		}

		public String getBalanceQueryMdn() {
			return balanceQueryMdn;
		}

		public void setBalanceQueryMdn(String balanceQueryMdn) {
			this.balanceQueryMdn = balanceQueryMdn;
		}

		public String getBalanceQueryEsn() {
			return balanceQueryEsn;
		}

		public void setBalanceQueryEsn(String balanceQueryEsn) {
			this.balanceQueryEsn = balanceQueryEsn;
		}

		public String getBalanceQueryDate() {
			return balanceQueryDate;
		}

		public void setBalanceQueryDate(String balanceQueryDate) {
			this.balanceQueryDate = balanceQueryDate;
		}
	}

	public static boolean ismIsInForegroundMode() {
		return mIsInForegroundMode;
	}

	public static void setmIsInForegroundMode(boolean mIsInForegroundMode) {
		CommonUIGlobalValues.mIsInForegroundMode = mIsInForegroundMode;
	}
	//KEEP ME LOGGED IN PREFERENCE
	private static final String KEEP_ME_LOGGEDIN="KEEP_ME_LOGGEDIN";
	/**
	 * False until setIsKeepLoggedIn stores a value; the cached field is overwritten on each read.
	 */
	public static boolean isKeepLoggedIn(){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		isKeepLoggedIn = appwidePrefs.getBoolean(KEEP_ME_LOGGEDIN,false);
		return isKeepLoggedIn;
	}
	/**
	 * Updates the field before persisting, so the field and the stored value match once commit
	 * returns.
	 */
	public static void setIsKeepLoggedIn(boolean isKeepMeLoggedIn){
		isKeepLoggedIn = isKeepMeLoggedIn;
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putBoolean(KEEP_ME_LOGGEDIN,isKeepLoggedIn);
		editor.commit();
	}

	/**
	 * Memory-only and 0 until setLastClickTIme runs.
	 */
	public static long getLastClickTIme() {
		return lastClickTIme;
	}

	public static void setLastClickTIme(long lastClickTIme) {
		CommonUIGlobalValues.lastClickTIme = lastClickTIme;
	}

	/**
	 * Public field with an accessor; code can also change it directly without going through
	 * setUaDeviceId.
	 */
	public static String getUaDeviceId() {
		return uaDeviceId;
	}

	public static void setUaDeviceId(String uaDeviceId) {
		CommonUIGlobalValues.uaDeviceId = uaDeviceId;
	}

	/**
	 * Four fixed option strings for the BX_USER_PREF key; bxUserPrefInit ("N/A") is the value
	 * getBxUserPref returns while no choice has been stored.
	 */
	private static String bxUserPrefInit="N/A", bxUserPrefOptimized="SCREEN_OFF_ONLY",  bxUserPrefMaximized="SCREEN_ON_OFF",
			bxUserPrefDisabled="BX_DISABLE";

	/**
	 * Returns the stored preference, or bxUserPrefInit when the key is absent, so callers compare
	 * against getBxInitialValue to detect "not chosen".
	 */
	public static String getBxUserPref(){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		return appwidePrefs.getString("BX_USER_PREF",bxUserPrefInit);
	}

	public static String getCredentials() {
		return credentials;
	}

	public static void setCredentials(String credentials) {
		CommonUIGlobalValues.credentials = credentials;
	}

	/**
	 * Starts true, unlike most flags here, and is memory-only, so it returns to true in each new
	 * process.
	 */
	public static boolean isSmartLockEnable() {
		return smartLockEnable;
	}

	public static void setSmartLockEnable(boolean smartLockEnable) {
		CommonUIGlobalValues.smartLockEnable = smartLockEnable;
	}

	/**
	 * Stores any string it is given without checking it against the four option values.
	 */
	public static void setBxUserPref(String userPref){
		appwidePrefs=GlobalLibraryValues.getAppContext().getSharedPreferences(PREFS_NAME,0);
		SharedPreferences.Editor editor = appwidePrefs.edit();
		editor.putString("BX_USER_PREF",userPref);
		editor.commit();
	}

	public static String getBxInitialValue(){
		return bxUserPrefInit;
	}

	public static String getBxOptimizedStringValue(){
		return bxUserPrefOptimized;
	}

	public static String getBxMaximizedStringValue(){
		return bxUserPrefMaximized;
	}

	public static String getBxDisabledStringValue(){
		return bxUserPrefDisabled;
	}

	public static boolean isActivation_brandconstants() {
		return activation_brandconstants;
	}

	public static void setActivation_brandconstants(boolean brand_constants) {
		CommonUIGlobalValues.activation_brandconstants = brand_constants;
	}

	/**
	 * Maps known underscore-joined codes to display names, mostly by replacing underscores with
	 * spaces; a few codes map to the same text. null becomes "", and any code not listed,
	 * including a lower-case form of a listed one, since equals is case-sensitive, comes back
	 * unchanged with its underscores.
	 */
	public static String getCorrectBrandName(String brand){
		if(brand == null){
			brand = "";
		}
		else if(brand.equals("SIMPLE_MOBILE")){
			brand="SIMPLE MOBILE";
		}
		else if(brand.equals("STRAIGHT_TALK")){
			brand="STRAIGHT TALK";
		}
		else if(brand.equals("SAFELINK")){
			brand="SAFELINK";
		}
		else if(brand.equals("TOTAL_WIRELESS")){
			brand="TOTAL WIRELESS";
		}
		else if(brand.equals("SIMPLE_MOBILE")){
			brand="SIMPLE MOBILE";
		}
		else if(brand.equals("GO_SMART")){
			brand="GO SMART";
		}
		else if(brand.equals("WFM")){
			brand="WALMART FAMILY MOBILE";
		}
		else if(brand.equals("NET10")){
			brand="NET10";
		}
		else if(brand.equals("SELNONIA")){
			brand="SELNONIA";
		}
		return brand;
	}
}
