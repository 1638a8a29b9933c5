package com.selnonia.generic.myaccountlibrary.restcommon;

/**
 * How long (ms) a cached answer of the account back end is used before asking again. Boxed:
 * callers pass them as long and also call intValue().
 */
public class RestConstants {
    private static final long MINUTE = 60 * 1000L;

    public static final Long ACCOUNT_DETAILS_CACHE_DURATION = 10 * MINUTE;
    public static final Long VALIDATED_DEVICE_CACHE_DURATION = 10 * MINUTE;
    public static final Long BALANCE_INQUIRY_CACHE_DURATION = 15 * MINUTE;
    public static final Long DATA_USAGE_CACHE_DURATION = 15 * MINUTE;
    public static final Long OTA_CACHE_DURATION = 5 * MINUTE;
    public static final Long SECURITY_QUESTION_CACHE_DURATION = 24 * 60 * MINUTE;
    public static final Long DE_ENROLL_REASONS_CACHE_DURATION = 24 * 60 * MINUTE;
    public static final Long MANUFACTURER_MODELS_DURATION = 24 * 60 * MINUTE;
    public static final Long PLANS_CACHE_DURATION = 60 * MINUTE;
    public static final Long PROTECTION_PLANS_CACHE_DURATION = 60 * MINUTE;
    public static final Long VAS_PLANS_CACHE_DURATION = 60 * MINUTE;
    public static final Long PAYMENT_SOURCES_CACHE_DURATION = 30 * MINUTE;
}
