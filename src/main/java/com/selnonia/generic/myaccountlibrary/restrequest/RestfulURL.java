package com.selnonia.generic.myaccountlibrary.restrequest;

import com.selnonia.generic.myaccountlibrary.GlobalLibraryValues;
import com.selnonia.generic.myaccountlibrary.R;

import java.util.Locale;

/**
 * The account back end's addresses: the base address is a setting (R.string.rest_base_url), the
 * brand is the first path segment, and each request has its path format at a fixed index.
 * A "%s" marked device is "esn/&lt;esn&gt;" or "min/&lt;min&gt;".
 */
public class RestfulURL {

    private static final String[] PATHS = {
            /* 0 OauthTokenRequest (and token refresh), POST form */ "oauth/token",
            /* 1 CheckLinkStatusRequest, POST */ "oauth/facebook/link-status",
            /* 2 LinkAccountRequest, POST */ "accounts/facebook/link",
            /* 3 VoucherTokenRequest: subscriberId, benefitType */ "rewards/%s/voucher/%s",
            /* 4 LoginInformationRequest, PUT: accountId */ "accounts/%s/login",
            /* 5 PasswordResetRequest, POST */ "accounts/password-reset",
            /* 6 RedeemPinCardRequest, POST: pin */ "pincards/%s/redeem",
            /* 7 ReservePinCardsRequest: device */ "devices/%s/reserve",
            /* 8 SecurityQuestionsRequest */ "security-questions",
            /* 9 ProfileRequest: accountId */ "accounts/%s/profile",
            /* 10 ContactInformationRequest, PUT: accountId */ "accounts/%s/contact",
            /* 11 AccntRecoveryAccountStatusRequest: min */ "recovery/min/%s/status",
            /* 12 AccntRecoveryCheckPointsRequest, POST: min */ "recovery/min/%s/checkpoints",
            /* 13 AccntRecoveryValidateRequest, POST: min */ "recovery/min/%s/validate",
            /* 14 AccountDetailsRequest: accountId */ "accounts/%s/details",
            /* 15 AddDeviceAccountRequest, POST: accountId */ "accounts/%s/devices",
            /* 16 DeleteDeviceRequest, DELETE: accountId, esn */ "accounts/%s/devices/esn/%s",
            /* 17 DeleteDeviceActivationRequest, DELETE: accountId, esn */ "accounts/%s/devices/esn/%s/activation",
            /* 18 EditGroupNickNameRequest, PUT: accountId, groupId */ "accounts/%s/groups/%s/nickname",
            /* 19 EditNickNameRequest, PUT: accountId, device */ "accounts/%s/devices/%s/nickname",
            /* 20 MarkDefaultDeviceRequest, PUT: accountId, device */ "accounts/%s/devices/%s/default",
            /* 21 BalanceInquiryRequest, POST: device */ "devices/%s/balance",
            /* 22 FetchBalanceInquiryRequest: device, transaction id */ "devices/%s/balance/%s",
            /* 23 ManageAutoRefillRequest, PUT: device, servicePlanProgramId */ "devices/%s/autorefill/%s",
            /* 24 DataUsageRequest: device */ "devices/%s/usage",
            /* 25 ValidateDeviceRequest: device or "sim/<sim>" */ "devices/%s/validate",
            /* 26 OTAPendingRequest: device */ "devices/%s/ota-pending",
            /* 27 PurchaseTaxCalculationRequest, POST */ "purchases/tax",
            /* 28 APNSettingsInstructionsRequest: device, operatingSystemId */ "devices/%s/apn-settings/%s",
            /* 29 TicketsHistoryRequest: device */ "devices/%s/tickets",
            /* 30 TransactionHistoryRequest: esn */ "devices/esn/%s/transactions",
            /* 31 TransactionPaymentHistoryRequest: accountId, esn */ "accounts/%s/devices/esn/%s/payments",
            /* 32 RetailersRequest: "location/<text>" or "near/<lat>,<lng>" */ "retailers/%s",
            /* 33 SetPushMessageStatusRequest, POST */ "push/message-status",
            /* 34 SetPushNotificationPreferenceRequest, PUT: accountId */ "accounts/%s/push-preferences",
            /* 35 VASCounterRequest: device, eventId */ "devices/%s/vas-counter/%s",
            /* 36 VASCounterIncrementRequest, POST: device, eventId */ "devices/%s/vas-counter/%s/increment",
            /* 37 PlanListRequest: device */ "devices/%s/plans",
            /* 38 UpgradePlansRequest: min */ "devices/min/%s/upgrade-plans",
            /* 39 PaymentSourcesRequest: accountId */ "accounts/%s/payment-sources",
            /* 40 AddPaymentSourceRequest, POST: accountId */ "accounts/%s/payment-sources",
            /* 41 UpdatePaymentSourceRequest, PUT: accountId, paymentSourceId */ "accounts/%s/payment-sources/%s",
            /* 42 DeletePaymentSourceRequest, DELETE: accountId, paymentSourceId */ "accounts/%s/payment-sources/%s",
            /* 43 VASPlanRequest: device */ "devices/%s/vasplans",
            /* 44 ConfirmPurchaseRequest, POST */ "purchases",
            /* 45 GuestPurchaseRequest, POST */ "purchases/guest",
            /* 46 ValidatePromotionsRequest, POST */ "promotions/validate",
            /* 47 ValidateAddressRequest, POST */ "addresses/validate",
            /* 48 AutoRefillEnrollTaxCalculationRequest, POST */ "autorefill/tax",
            /* 49 CurrentEnrollmentPlanRequest: device */ "devices/%s/autorefill",
            /* 50 EnrollAutoRefillRequest, POST: device, servicePlanProgramId */ "devices/%s/autorefill/%s",
            /* 51 DeEnrollPlanRequest, DELETE: device, programId */ "devices/%s/autorefill/%s",
            /* 52 DisEnrollmentReasonRequest: accountId */ "accounts/%s/autorefill/disenrollment-reasons",
            /* 53 RedeemPinCardFromReserveRequest, POST: device */ "devices/%s/reserve/redeem",
            /* 54 ReservePinCardToTopRequest, PUT: device, pinCard */ "devices/%s/reserve/%s/top",
            /* 55 RetentionMatrixRequest, POST: device */ "devices/%s/retention-matrix",
            /* 56 HandsetProtectionProgramsRequest: min */ "devices/min/%s/protection-programs",
            /* 57 GetHandsetProtectionEnrolledProgramRequest: device */ "devices/%s/protection-programs/enrolled",
            /* 58 GetManufacturersAndModelsRequest */ "protection/manufacturers",
            /* 59 CommonProductOrderRequest, POST */ "orders/product",
            /* 60 CommonServiceOrderRequest, POST */ "orders/service",
            /* 61 CommonRequestServiceQualification, POST */ "service-qualification",
            /* 62 ServiceQualificationBYOPRequest, POST */ "service-qualification/byop",
            /* 63 ActivationPhoneBrandingRequest, POST */ "activation/phone-branding",
            /* 64 ActivationPhoneRegister, POST */ "activation/phone-register",
            /* 65 ActivationPortCarrierConfig: service provider, port type */ "activation/port-carriers/%s/%s",
            /* 66 ActivationPortCarrierList */ "activation/port-carriers",
            /* 67 ActivationServiceProviderRequest */ "activation/service-providers",
            /* 68 BYOPCoverageRequest: zipcode, deviceType, carrier */ "activation/byop-coverage/%s/%s/%s",
            /* 69 CreateAccountRequest, POST */ "accounts",
    };

    public static String getUrl(int index, String brand) {
        String base = GlobalLibraryValues.getAppContext().getString(R.string.rest_base_url);
        return base + brand.toLowerCase(Locale.US) + "/" + PATHS[index];
    }
}
