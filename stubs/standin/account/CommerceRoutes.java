// Stand-in for the account back end, not part of the app: the commerce and activation routes
// (plans, payment sources, purchases, PIN cards and reserve, auto refill, promotions, handset
// protection, orders, service qualification, ports and BYOP), answered from seed-commerce.json
// and the devices of seed.json. Calls that charge a card answer declined (10901) unless test code
// has set the server paid.
package standin.account;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Locale;

import standin.account.AccountServer.Auth;
import standin.account.AccountServer.Call;

final class CommerceRoutes {

    static final String SEED = System.getProperty("standin.commerce.seed", "stubs/standin/account/seed-commerce.json");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.US);

    private static AccountServer server;
    /** The commerce seed plus what calls changed. */
    private static ObjectNode shop;

    private CommerceRoutes() {
    }

    static void register(AccountServer accountServer) {
        server = accountServer;
        try {
            shop = (ObjectNode) AccountServer.loadSeed(SEED);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // plans and value-added services
        server.route("GET", "devices/{kind}/{id}/plans", Auth.CLIENT, CommerceRoutes::plans);
        server.route("GET", "devices/min/{min}/upgrade-plans", Auth.USER, CommerceRoutes::upgradePlans);
        server.route("GET", "devices/{kind}/{id}/vasplans", Auth.USER, CommerceRoutes::vasPlans);
        // payment sources
        server.route("GET", "accounts/{accountId}/payment-sources", Auth.USER, CommerceRoutes::paymentSources);
        server.route("POST", "accounts/{accountId}/payment-sources", Auth.USER, CommerceRoutes::addPaymentSource);
        server.route("PUT", "accounts/{accountId}/payment-sources/{sourceId}", Auth.USER, CommerceRoutes::updatePaymentSource);
        server.route("DELETE", "accounts/{accountId}/payment-sources/{sourceId}", Auth.USER, CommerceRoutes::deletePaymentSource);
        // purchases, taxes, promotions
        server.route("POST", "purchases/tax", Auth.CLIENT, CommerceRoutes::purchaseTax);
        server.route("POST", "purchases", Auth.USER, CommerceRoutes::purchase);
        server.route("POST", "purchases/guest", Auth.CLIENT, CommerceRoutes::purchase);
        server.route("POST", "promotions/validate", Auth.CLIENT, CommerceRoutes::validatePromotion);
        // PIN cards and reserve
        server.route("POST", "pincards/{pin}/redeem", Auth.CLIENT, CommerceRoutes::redeemPin);
        server.route("GET", "devices/{kind}/{id}/reserve", Auth.USER, CommerceRoutes::reserve);
        server.route("POST", "devices/{kind}/{id}/reserve/redeem", Auth.USER, CommerceRoutes::redeemFromReserve);
        server.route("PUT", "devices/{kind}/{id}/reserve/{pin}/top", Auth.USER, CommerceRoutes::reserveToTop);
        server.route("POST", "devices/{kind}/{id}/retention-matrix", Auth.CLIENT, CommerceRoutes::retentionMatrix);
        // auto refill
        server.route("GET", "devices/{kind}/{id}/autorefill", Auth.USER, CommerceRoutes::currentEnrollment);
        server.route("POST", "devices/{kind}/{id}/autorefill/{programId}", Auth.USER, CommerceRoutes::enroll);
        server.route("PUT", "devices/{kind}/{id}/autorefill/{programId}", Auth.USER, CommerceRoutes::enroll);
        server.route("DELETE", "devices/{kind}/{id}/autorefill/{programId}", Auth.USER, CommerceRoutes::deEnroll);
        server.route("POST", "autorefill/tax", Auth.USER, CommerceRoutes::autoRefillTax);
        server.route("GET", "accounts/{accountId}/autorefill/disenrollment-reasons", Auth.USER, CommerceRoutes::disEnrollmentReasons);
        // handset protection
        server.route("GET", "devices/min/{min}/protection-programs", Auth.USER, CommerceRoutes::protectionPrograms);
        server.route("GET", "devices/{kind}/{id}/protection-programs/enrolled", Auth.USER, CommerceRoutes::protectionEnrolled);
        server.route("GET", "protection/manufacturers", Auth.CLIENT, call -> AccountServer.ok(obj().set("manufacturersList", shop.get("manufacturers"))));
        // orders and activation
        server.route("POST", "orders/product", Auth.USER, CommerceRoutes::productOrder);
        server.route("POST", "orders/service", Auth.USER, CommerceRoutes::serviceOrder);
        server.route("POST", "service-qualification", Auth.CLIENT, CommerceRoutes::serviceQualification);
        server.route("POST", "service-qualification/byop", Auth.CLIENT, CommerceRoutes::byopQualification);
        server.route("POST", "activation/phone-branding", Auth.CLIENT, CommerceRoutes::phoneBranding);
        server.route("POST", "activation/phone-register", Auth.CLIENT, CommerceRoutes::phoneRegister);
        server.route("GET", "activation/port-carriers", Auth.CLIENT, call -> AccountServer.ok(obj().set("specifications", shop.get("portCarriers"))));
        server.route("GET", "activation/port-carriers/{provider}/{portType}", Auth.CLIENT, CommerceRoutes::portRules);
        server.route("GET", "activation/service-providers", Auth.CLIENT, call -> AccountServer.ok(obj().set("specifications", shop.get("serviceProviders"))));
        server.route("GET", "activation/byop-coverage/{zip}/{deviceType}/{carrier}", Auth.CLIENT, CommerceRoutes::byopCoverage);
        // the SIM help dialog asks with no carrier: the path ends in "/"
        server.route("GET", "activation/byop-coverage/{zip}/{deviceType}", Auth.CLIENT, CommerceRoutes::byopCoverage);
        server.route("POST", "addresses/validate", Auth.CLIENT, CommerceRoutes::validateAddress);
    }

    /** The commerce seed again (AccountServer.reseed). */
    static void reseed() throws IOException {
        shop = (ObjectNode) AccountServer.loadSeed(SEED);
    }

    // ---- plans ----

    private static JsonNode plans(Call call) throws Exception {
        if (server.device(call.var("kind"), call.var("id")) == null) return AccountServer.failure("10100", "Device not found");
        return AccountServer.ok(obj().set("plan", shop.get("plans")));
    }

    private static JsonNode upgradePlans(Call call) {
        JsonNode benefits = shop.path("upgradeBenefits").get(call.var("min"));
        if (benefits == null) return AccountServer.failure("12900", "Reward not found");
        return AccountServer.ok(obj().set("benefits", benefits));
    }

    private static JsonNode vasPlans(Call call) throws Exception {
        ObjectNode device = ownDevice(call);
        if (device == null) return notFound(call);
        return AccountServer.ok(obj().set("vasPlan", shop.get("vasPlans")));
    }

    // ---- payment sources ----

    private static ArrayNode cards(Call call) throws Exception {
        String accountId = call.var("accountId");
        call.account(accountId);
        return ((ObjectNode) shop.get("paymentSources")).withArray(accountId);
    }

    private static JsonNode paymentSources(Call call) throws Exception {
        return AccountServer.ok(obj().set("creditCard", cards(call)));
    }

    private static JsonNode addPaymentSource(Call call) throws Exception {
        ArrayNode cards = cards(call);
        JsonNode in = call.request();
        String number = in.path("ccNumber").asText();
        if (!number.matches("\\d{13,19}")) return AccountServer.failure("11101", "Invalid payment source number");
        for (JsonNode card : cards) {
            if (card.path("ccPartialNumber").asText().equals(last4(number)) && card.path("ccType").asText().equals(in.path("ccType").asText())) {
                return AccountServer.failure("11102", "Payment source already exists");
            }
        }
        String id = String.valueOf(shop.path("nextPaymentSourceId").asInt());
        shop.put("nextPaymentSourceId", shop.path("nextPaymentSourceId").asInt() + 1);
        boolean isDefault = in.path("defaultSource").asBoolean() || cards.size() == 0;
        if (isDefault) clearDefault(cards);
        ObjectNode card = cards.addObject();
        card.put("ccPaymentSourceId", id);
        card.put("ccNickName", in.path("ccNickName").asText());
        card.put("ccType", in.path("ccType").asText());
        card.put("ccPartialNumber", last4(number));
        card.put("ccExpirationMonth", in.path("ccExpirationMonth").asText());
        card.put("ccExpirationYear", in.path("ccExpirationYear").asText());
        card.put("ccBillingZipCode", in.path("zipCode").asText());
        card.put("ccDefaultSource", isDefault);
        return AccountServer.ok(obj().put("paymentSourceId", id));
    }

    private static JsonNode updatePaymentSource(Call call) throws Exception {
        ArrayNode cards = cards(call);
        ObjectNode card = find(cards, "ccPaymentSourceId", call.var("sourceId"));
        if (card == null) return AccountServer.failure("11200", "Invalid payment source");
        JsonNode in = call.request();
        if (in.path("defaultSource").asBoolean()) clearDefault(cards);
        copy(in, "ccExpirationMonth", card, "ccExpirationMonth");
        copy(in, "ccExpirationYear", card, "ccExpirationYear");
        copy(in, "ccNickName", card, "ccNickName");
        copy(in, "ccType", card, "ccType");
        if (in.has("defaultSource")) card.put("ccDefaultSource", in.path("defaultSource").asBoolean() || card.path("ccDefaultSource").asBoolean());
        return AccountServer.ok(null);
    }

    private static JsonNode deletePaymentSource(Call call) throws Exception {
        ArrayNode cards = cards(call);
        String id = call.var("sourceId");
        for (JsonNode enrollment : shop.get("enrollments")) {
            if (id.equals(enrollment.path("paymentSourceId").asText())) {
                return AccountServer.failure("11251", "Payment source is used by auto refill");
            }
        }
        for (int i = 0; i < cards.size(); i++) {
            if (id.equals(cards.get(i).path("ccPaymentSourceId").asText())) {
                cards.remove(i);
                return AccountServer.ok(null);
            }
        }
        return AccountServer.failure("11250", "Payment source could not be deleted");
    }

    // ---- purchases ----

    private static JsonNode purchaseTax(Call call) throws Exception {
        JsonNode in = call.request();
        double amount = 0;
        for (JsonNode cart : in.path("carts")) {
            JsonNode item = byPart(cart.path("partNumber").asText());
            if (item == null) return AccountServer.failure("11800", "Tax calculation failed");
            amount += price(item) * Math.max(1, cart.path("quantity").asInt(1));
        }
        return AccountServer.ok(charges(amount, discount(in.path("promotionCode").asText(null), "PURCHASE")));
    }

    /** Stored-card (purchases) and guest-card (purchases/guest) plan purchases. */
    private static JsonNode purchase(Call call) throws Exception {
        JsonNode in = call.request();
        boolean guest = call.path.endsWith("guest");
        ObjectNode device = server.device("esn", in.path("esn").asText());
        if (device == null) return AccountServer.failure("10100", "Device not found");
        ObjectNode plan = find(shop.withArray("plans"), "planId", in.path("servicePlanId").asText());
        if (plan == null) return AccountServer.failure("11048", "Invalid service plan");
        JsonNode card;
        if (guest) {
            card = in.path("guestCreditCard");
            if (!card.path("creditCard").path("accountNumber").asText().matches("\\d{13,19}")) {
                return AccountServer.failure("10900", "Invalid payment source");
            }
        } else {
            call.account(in.path("accountId").asText());
            card = find(cards(in.path("accountId").asText()), "ccPaymentSourceId", in.path("paymentSourceId").asText());
            if (card == null || in.path("cvv").asText().isEmpty()) return AccountServer.failure("10900", "Invalid payment source");
        }
        double total = price(plan);
        ObjectNode vas = null;
        for (JsonNode vasPlan : in.path("vasPlans")) {
            vas = find(shop.withArray("vasPlans"), "vasPlanId", vasPlan.path("vasPlanId").asText());
            if (vas != null) total += price(vas);
        }
        if (!AccountServer.isPaid()) return AccountServer.failure("10901", "Payment rejected");
        boolean redeemNow = in.path("redeemNow").asBoolean();
        if (redeemNow) {
            applyPlan(device, plan);
        } else {
            reserveOf(device).add(newPin(plan));
            device.put("reserveCount", reserveOf(device).size());
        }
        String transactionId = nextTransaction();
        if (guest) return AccountServer.ok(obj().set("dynamicTransactionDetails", guestSummary(device, plan, vas, card, total, transactionId)));
        return AccountServer.ok(summary(device, plan, cardDetail(card), total, transactionId, false, vas));
    }

    private static JsonNode validatePromotion(Call call) throws Exception {
        JsonNode in = call.request();
        ObjectNode promo = promotion(in.path("promoCode").asText(null), in.path("transactionType").asText());
        if (promo == null) return AccountServer.failure("12500", "Invalid promotion code");
        return AccountServer.ok(obj().put("promoCode", promo.path("promoCode").asText())
                .put("promoDescription", promo.path("promoDescription").asText())
                .put("discountAmount", promo.path("discountAmount").asText()));
    }

    // ---- PIN cards and reserve ----

    private static JsonNode redeemPin(Call call) throws Exception {
        JsonNode in = call.request();
        ObjectNode device = deviceOf(in.path("esn").asText(), in.path("min").asText());
        if (device == null) return AccountServer.failure("10100", "Device not found");
        ObjectNode pin = find(shop.withArray("pinCards"), "pin", call.var("pin"));
        JsonNode refused = pinRefusal(pin);
        if (refused != null) return refused;
        ObjectNode plan = find(shop.withArray("plans"), "planId", pin.path("servicePlanId").asText());
        if (in.path("redeemNow").asBoolean()) {
            pin.put("status", "REDEEMED");
            applyPlan(device, plan);
        } else {
            pin.put("status", "RESERVED");
            reserveOf(device).add(pin.path("pin").asText());
            device.put("reserveCount", reserveOf(device).size());
        }
        return AccountServer.ok(summary(device, plan, null, 0, nextTransaction(), false, null));
    }

    private static JsonNode reserve(Call call) throws Exception {
        ObjectNode device = ownDevice(call);
        if (device == null) return notFound(call);
        ArrayNode reserve = reserveOf(device);
        if (reserve.size() == 0) return AccountServer.failure("10700", "No PINs in reserve");
        ArrayNode list = AccountServer.JSON.createArrayNode();
        for (JsonNode pinNumber : reserve) {
            ObjectNode pin = find(shop.withArray("pinCards"), "pin", pinNumber.asText());
            ObjectNode plan = find(shop.withArray("plans"), "planId", pin.path("servicePlanId").asText());
            list.addObject().put("rpPinCard", pinNumber.asText())
                    .put("rpServicePlanId", plan.path("planId").asInt())
                    .put("rpPrice", price(plan))
                    .put("rpServiceDays", plan.path("planServiceDays").asText())
                    .put("rpServicePlanDesc", plan.path("planDescription").asText())
                    .put("rpServicePlanDesc2", plan.path("planDescription2").asText())
                    .put("rpServicePlanDesc3", plan.path("planDescription3").asText())
                    .put("rpServicePlanDesc4", plan.path("planDescription4").asText());
        }
        return AccountServer.ok(obj().set("reservePinCard", list));
    }

    private static JsonNode redeemFromReserve(Call call) throws Exception {
        ObjectNode device = ownDevice(call);
        if (device == null) return notFound(call);
        ArrayNode reserve = reserveOf(device);
        if (reserve.size() == 0) return AccountServer.failure("10700", "No PINs in reserve");
        ObjectNode pin = find(shop.withArray("pinCards"), "pin", reserve.get(0).asText());
        ObjectNode plan = find(shop.withArray("plans"), "planId", pin.path("servicePlanId").asText());
        if (call.request().path("redeemNow").asBoolean()) {
            reserve.remove(0);
            pin.put("status", "REDEEMED");
            device.put("reserveCount", reserve.size());
            applyPlan(device, plan);
        }
        return AccountServer.ok(summary(device, plan, null, 0, nextTransaction(), false, null));
    }

    private static JsonNode reserveToTop(Call call) throws Exception {
        ObjectNode device = ownDevice(call);
        if (device == null) return notFound(call);
        ArrayNode reserve = reserveOf(device);
        for (int i = 0; i < reserve.size(); i++) {
            if (reserve.get(i).asText().equals(call.var("pin"))) {
                reserve.insert(0, reserve.remove(i));
                return AccountServer.ok(null);
            }
        }
        return AccountServer.failure("10800", "Reserve PIN in invalid status");
    }

    private static JsonNode retentionMatrix(Call call) throws Exception {
        if (server.device(call.var("kind"), call.var("id")) == null) return AccountServer.failure("10100", "Device not found");
        JsonNode in = call.request();
        JsonNode rule = shop.path("retentionMatrix").get(in.path("retentionContext").asText());
        if (rule == null) return AccountServer.failure("12700", "Retention matrix not found");
        String planId = in.path("servicePlanId").asText("");
        String pinNumber = in.path("pinCard").asText("");
        if (!pinNumber.isEmpty() && planId.isEmpty()) {
            ObjectNode pin = find(shop.withArray("pinCards"), "pin", pinNumber);
            if (pin != null) planId = pin.path("servicePlanId").asText();
        }
        ObjectNode actions = obj();
        actions.set("planActionAction", rule.get("actions"));
        actions.put("planActionPlanID", planId.isEmpty() ? 0 : Integer.parseInt(planId));
        actions.put("planActionPinCard", pinNumber);
        actions.put("planActionWarning", rule.path("warning").asText());
        actions.put("planDisplayWarning", rule.path("display").asText());
        return AccountServer.ok(obj().set("planActions", actions));
    }

    // ---- auto refill ----

    private static JsonNode currentEnrollment(Call call) throws Exception {
        ObjectNode device = ownDevice(call);
        if (device == null) return notFound(call);
        JsonNode enrollment = shop.get("enrollments").get(device.path("esn").asText());
        if (enrollment == null) return AccountServer.failure("13403", "Enrolled plan not found");
        ObjectNode plan = find(shop.withArray("plans"), "planId", enrollment.path("planId").asText());
        ObjectNode card = find(cards(device.path("accountId").asText()), "ccPaymentSourceId", enrollment.path("paymentSourceId").asText());
        ObjectNode enrolledPlan = plan.deepCopy();
        enrolledPlan.set("promo", plan.get("enrollmentPromotion"));
        ObjectNode reply = obj();
        reply.put("nextChargeDate", enrollment.path("nextChargeDate").asText());
        reply.set("plan", enrolledPlan);
        reply.set("paymentSource", obj().put("paymentSourceId", card == null ? "" : card.path("ccPaymentSourceId").asText())
                .put("paymentSourceNickName", card == null ? "" : card.path("ccNickName").asText())
                .put("paymentSourceNumberMask", card == null ? "" : "XXXX-" + card.path("ccPartialNumber").asText()));
        return AccountServer.ok(reply);
    }

    /** Enrollment (POST) or its change (PUT); enrolling now charges the card. */
    private static JsonNode enroll(Call call) throws Exception {
        ObjectNode device = ownDevice(call);
        if (device == null) return notFound(call);
        JsonNode in = call.request();
        if (in.path("handsetProtection").path("handsetProtectionProgram").asBoolean()) return protect(device, in, call.var("programId"));
        ObjectNode plan = find(shop.withArray("plans"), "planProgramId", call.var("programId"));
        if (plan == null) return AccountServer.failure("11048", "Invalid service plan");
        ObjectNode card = find(cards(device.path("accountId").asText()), "ccPaymentSourceId", in.path("paymentSourceId").asText());
        if (card == null) return AccountServer.failure("10900", "Invalid payment source");
        boolean now = in.path("enrollNow").asBoolean();
        if (now && !AccountServer.isPaid()) return AccountServer.failure("10901", "Payment rejected");
        if (now) applyPlan(device, plan);
        String nextCharge = device.path("lastDayService").asText();
        ((ObjectNode) shop.get("enrollments")).putObject(device.path("esn").asText())
                .put("planId", plan.path("planId").asText())
                .put("paymentSourceId", card.path("ccPaymentSourceId").asText())
                .put("nextChargeDate", nextCharge);
        device.put("autoRefill", true);
        ObjectNode summary = summary(device, plan, cardDetail(card), now ? price(plan) : 0, nextTransaction(), true, null);
        summary.put("nextPaymentDate", nextCharge);
        return AccountServer.ok(summary);
    }

    /** Handset protection enrolment (the auto refill call with a protection program): charges the card now. */
    private static JsonNode protect(ObjectNode device, JsonNode in, String programId) {
        ObjectNode program = find(shop.withArray("protectionPrograms"), "programId", programId);
        if (program == null) return AccountServer.failure("13100", "Invalid protection program");
        ObjectNode card = find(cards(device.path("accountId").asText()), "ccPaymentSourceId", in.path("paymentSourceId").asText());
        if (card == null || in.path("cvv").asText().isEmpty()) return AccountServer.failure("10900", "Invalid payment source");
        if (!AccountServer.isPaid()) return AccountServer.failure("10901", "Payment rejected");
        device.put("protectionEnrolled", true);
        String nextCharge = LocalDate.now().plusMonths(1).format(DAY);
        ((ObjectNode) shop.get("protectionEnrolled")).putObject(device.path("esn").asText()).put("programName", program.path("programName").asText())
                .put("contractNumber", "PP-" + nextTransaction()).put("enrollmentDate", LocalDate.now().format(DAY))
                .put("nextChargeDate", nextCharge).put("deductibleAmount", 50.0);
        ObjectNode plan = obj().put("planId", programId).put("planName", program.path("programName").asText())
                .put("planDescription", program.path("programDescription").asText()).put("planDescription2", "");
        ObjectNode summary = summary(device, plan, cardDetail(card), program.path("programPrice").asDouble(), nextTransaction(), false, null);
        summary.put("nextPaymentDate", nextCharge);
        return AccountServer.ok(summary);
    }

    private static JsonNode deEnroll(Call call) throws Exception {
        ObjectNode device = ownDevice(call);
        if (device == null) return notFound(call);
        if (((ObjectNode) shop.get("enrollments")).remove(device.path("esn").asText()) == null) {
            return AccountServer.failure("13401", "De-enrollment failed");
        }
        device.put("autoRefill", false);
        return AccountServer.ok(null);
    }

    private static JsonNode autoRefillTax(Call call) throws Exception {
        JsonNode in = call.request();
        call.account(in.path("accountId").asText());
        ObjectNode plan = find(shop.withArray("plans"), "planProgramId", in.path("programId").asText());
        // handset protection is taxed through the same call, by its protection program
        ObjectNode program = plan == null ? find(shop.withArray("protectionPrograms"), "programId", in.path("programId").asText()) : null;
        if (plan == null && program == null) return AccountServer.failure("11800", "Tax calculation failed");
        double amount = plan == null ? program.path("programPrice").asDouble()
                : Double.parseDouble(plan.path("enrollmentPromotion").path("planPromoPrice").asText(plan.path("planPrice").asText()));
        ObjectNode charges = charges(amount, discount(in.path("promotionCode").asText(null), "PROMO_ENROLLMENT"));
        ObjectNode today = obj();
        Iterator<String> names = charges.fieldNames();
        while (names.hasNext()) {
            String name = names.next();
            today.put(name, Double.parseDouble(charges.path(name).asText()));
        }
        return AccountServer.ok(obj().set("todayCharges", today));
    }

    private static JsonNode disEnrollmentReasons(Call call) throws Exception {
        call.account(call.var("accountId"));
        ArrayNode reasons = AccountServer.JSON.createArrayNode();
        for (JsonNode reason : shop.withArray("disEnrollmentReasons")) reasons.addObject().put("reason", reason.asText());
        if (reasons.size() == 0) return AccountServer.failure("13402", "De-enrollment reason not found");
        return AccountServer.ok(obj().set("disEnrollmentReasons", reasons));
    }

    // ---- handset protection ----

    private static JsonNode protectionPrograms(Call call) {
        ObjectNode device = server.device("min", call.var("min"));
        if (device == null || !device.path("protectionEligible").asBoolean()) {
            return AccountServer.failure("13100", "Handset protection programs could not be found");
        }
        return AccountServer.ok(obj().set("protectionPrograms", shop.get("protectionPrograms")));
    }

    private static JsonNode protectionEnrolled(Call call) throws Exception {
        ObjectNode device = ownDevice(call);
        if (device == null) return notFound(call);
        JsonNode enrolled = shop.path("protectionEnrolled").get(device.path("esn").asText());
        if (enrolled == null) return AccountServer.failure("13102", "Handset protection enrolled program could not be found");
        return AccountServer.ok(enrolled);
    }

    // ---- orders ----

    /** A plan bought with a card: estimates are free, anything else charges the card. */
    private static JsonNode productOrder(Call call) throws Exception {
        JsonNode order = call.request();
        boolean estimate = false;
        for (JsonNode item : order.path("orderItems")) estimate |= "ESTIMATE".equals(item.path("action").asText());
        ArrayNode items = AccountServer.JSON.createArrayNode();
        for (JsonNode item : order.path("orderItems")) {
            ObjectNode device = deviceOf(item.path("productSerialNumber").asText(), item.path("productSerialNumber").asText());
            ObjectNode plan = find(shop.withArray("plans"), "planId", item.path("servicePlanId").asText());
            if (device == null) return AccountServer.failure("10100", "Device not found");
            if (plan == null) return AccountServer.failure("11048", "Invalid service plan");
            if (!estimate) {
                if (item.path("paymentSourceId").isMissingNode() && item.path("guestCreditCard").isMissingNode()) {
                    return AccountServer.failure("10900", "Invalid payment source");
                }
                if (!AccountServer.isPaid()) return AccountServer.failure("10901", "Payment rejected");
                activate(device, call, item);
                applyPlan(device, plan);
            }
            items.add(orderItem(device, plan, item.path("action").asText()));
        }
        return AccountServer.ok(obj().put("id", nextTransaction()).put("status", estimate ? "ESTIMATED" : "COMPLETED").set("orderItems", items));
    }

    /** Activation, port, upgrade, group add or PIN redemption; a PIN pays for the service. */
    private static JsonNode serviceOrder(Call call) throws Exception {
        JsonNode order = call.request();
        ArrayNode items = AccountServer.JSON.createArrayNode();
        for (JsonNode item : order.path("orderItems")) {
            String serial = item.path("productSerialNumber").asText();
            ObjectNode device = deviceOf(serial, serial);
            if (device == null) return AccountServer.failure("10027", "Device serial number invalid");
            ObjectNode plan = null;
            String pinNumber = item.path("airTimePin").asText("");
            if (!pinNumber.isEmpty()) {
                ObjectNode pin = find(shop.withArray("pinCards"), "pin", pinNumber);
                JsonNode refused = pinRefusal(pin);
                if (refused != null) return refused;
                pin.put("status", "REDEEMED");
                plan = find(shop.withArray("plans"), "planId", pin.path("servicePlanId").asText());
            } else if ("REDEMPTION".equals(item.path("action").asText())) {
                return AccountServer.failure("10016", "Airtime card required");
            }
            if (!"REDEMPTION".equals(item.path("action").asText())) activate(device, call, item);
            if (plan != null) applyPlan(device, plan);
            items.add(orderItem(device, plan, item.path("action").asText()));
        }
        return AccountServer.ok(obj().put("id", nextTransaction()).put("status", "COMPLETED").set("orderItems", items));
    }

    private static JsonNode serviceQualification(Call call) throws Exception {
        JsonNode in = call.request();
        String type = in.path("type").asText();
        String sim = null;
        String handset = null;
        String line = null;
        String airtime = null;
        for (JsonNode resource : in.path("relatedResources")) {
            String serial = resource.path("serialNumber").asText();
            switch (resource.path("type").asText()) {
                case "SIM_CARD": sim = serial; break;
                case "HANDSET": handset = serial; break;
                case "LINE": line = serial; break;
                // the PIN screen names the card by its productIdentifier
                case "AIRTIME_CARD": airtime = serial.isEmpty() ? resource.path("productIdentifier").asText() : serial; break;
                default: break;
            }
        }
        ArrayNode characteristics = AccountServer.JSON.createArrayNode();
        String result = "qualified";
        switch (type) {
            case "TECHNOLOGY":
                if ((sim != null && !knownSim(sim)) || (handset != null && !knownHandset(handset))) result = "not qualified";
                break;
            case "SERVICE_COMPATIBILITY": {
                if (airtime == null) break;
                ObjectNode pin = find(shop.withArray("pinCards"), "pin", airtime);
                JsonNode refused = pinRefusal(pin);
                if (refused != null) return refused;
                ObjectNode plan = find(shop.withArray("plans"), "planId", pin.path("servicePlanId").asText());
                characteristic(characteristics, "activationEligible", "true");
                characteristic(characteristics, "allowedCapacityLines", plan.path("numberOfLines").asText());
                break;
            }
            case "ACTIVATION": {
                ObjectNode current = line == null || line.isEmpty() ? null : server.device("min", line);
                String plan;
                if (line == null || line.isEmpty()) {
                    // a new number is given only where the zip code has coverage
                    if (!shop.path("coverage").has(in.path("location").path("postalAddress").path("zipcode").asText())) {
                        result = "not qualified";
                        break;
                    }
                    ObjectNode device = handset == null ? null : server.device("esn", handset);
                    plan = device != null && !device.path("min").asText().isEmpty() ? "REACTIVATION" : "ACTIVATION";
                } else if (current == null) {
                    plan = "EXTERNAL_PORT";
                } else if (!current.path("brand").asText().equals(call.json().path("common").path("brand").asText())) {
                    plan = "INTERNAL_PORT";
                } else {
                    plan = "PHONE_UPGRADE";
                }
                characteristic(characteristics, "executionPlan", plan);
                characteristic(characteristics, "flowScenario", "PIN_OPTIONAL");
                if (current != null) {
                    characteristic(characteristics, "currentSIM", current.path("sim").asText());
                    characteristic(characteristics, "fromPhoneSerialNumber", current.path("esn").asText());
                    characteristic(characteristics, "currentBrand", current.path("brand").asText());
                }
                break;
            }
            case "PHONE_UPGRADE": {
                ObjectNode current = line == null ? null : server.device("min", line);
                if (current == null) return AccountServer.failure("10019", "No line associated with device");
                characteristic(characteristics, "executionPlan", "PHONE_UPGRADE");
                characteristic(characteristics, "flowScenario", "PIN_OPTIONAL");
                characteristic(characteristics, "currentSIM", current.path("sim").asText());
                characteristic(characteristics, "fromPhoneSerialNumber", current.path("esn").asText());
                characteristic(characteristics, "currentBrand", current.path("brand").asText());
                break;
            }
            case "PORT_COVERAGE": {
                String zip = in.path("location").path("postalAddress").path("zipcode").asText();
                if (!shop.path("coverage").has(zip)) {
                    result = "not qualified";
                    break;
                }
                characteristic(characteristics, "activationEligible", "Y");
                break;
            }
            default:
                return AccountServer.failure("10017", "Device not eligible for the requested action");
        }
        ObjectNode reply = obj().put("qualificationResult", result);
        reply.set("serviceCharacteristics", characteristics);
        return AccountServer.ok(reply);
    }

    private static JsonNode byopQualification(Call call) throws Exception {
        JsonNode in = call.request();
        JsonNode phone = shop.path("byopPhones").get(in.path("imeiMeid").asText());
        ArrayNode characteristics = AccountServer.JSON.createArrayNode();
        characteristic(characteristics, "isBYOPEligible", phone == null ? "NO" : phone.path("eligible").asText());
        characteristic(characteristics, "isSIMPurchaseRequired", phone == null ? "YES" : phone.path("simPurchaseRequired").asText());
        // the carrier that the phone is locked to (the drawer's way in has not asked the user)
        if (phone != null) characteristic(characteristics, "carrier", phone.path("carrier").asText());
        ObjectNode reply = obj();
        reply.set("serviceCharacteristics", characteristics);
        reply.set("serviceSpecification", obj().put("lifecycleStatus", phone == null ? "UNKNOWN" : phone.path("lifecycleStatus").asText()));
        return AccountServer.ok(reply);
    }

    private static JsonNode phoneBranding(Call call) throws Exception {
        String serial = call.request().path("resource").path("physicalResource").path("serialNumber").asText();
        if (!knownSim(serial) && !knownHandset(serial)) return AccountServer.failure("10026", "SIM card not found");
        return AccountServer.ok(null);
    }

    private static JsonNode phoneRegister(Call call) throws Exception {
        JsonNode in = call.request();
        if (!shop.path("byopPhones").has(in.path("imeiMeid").asText())) return AccountServer.failure("10027", "Device serial number invalid");
        ArrayNode devices = server.data().withArray("devices");
        if (server.device("esn", in.path("imeiMeid").asText()) == null) {
            devices.addObject().put("esn", in.path("imeiMeid").asText()).put("min", "").put("sim", in.path("sim").asText())
                    .put("nickName", "").put("status", "DEVICE_NEW").put("type", "BYOP").put("brand", in.path("brand").asText())
                    .put("simCarrier", in.path("carrier").asText()).put("reserveCount", 0);
        }
        return AccountServer.ok(null);
    }

    private static JsonNode portRules(Call call) {
        JsonNode rules = shop.path("portRules").get(call.var("provider"));
        if (rules == null) rules = shop.path("portRules").get("default");
        ArrayNode specifications = AccountServer.JSON.createArrayNode();
        Iterator<String> names = rules.fieldNames();
        while (names.hasNext()) {
            String name = names.next();
            specifications.addObject().put("name", name).put("value", rules.path(name).asText()).put("type", call.var("portType"));
        }
        return AccountServer.ok(obj().set("specifications", specifications));
    }

    private static JsonNode byopCoverage(Call call) {
        JsonNode carriers = shop.path("coverage").get(call.var("zip"));
        if (carriers == null) return AccountServer.failure("11020", "No coverage at this zip code");
        ArrayNode qualified = AccountServer.JSON.createArrayNode();
        String wanted = call.vars.getOrDefault("carrier", "");
        for (JsonNode carrier : carriers) {
            if (carrier.asText().equals(wanted)) qualified.insert(0, carrier.asText());
            else qualified.add(carrier.asText());
        }
        return AccountServer.ok(obj().set("qualifiedCarriers", qualified));
    }

    private static JsonNode validateAddress(Call call) throws Exception {
        JsonNode in = call.request();
        ArrayNode addresses = shop.withArray("addresses");
        ObjectNode reply = obj();
        if (in.hasNonNull("id")) {
            ObjectNode address = find(addresses, "id", in.path("id").asText());
            if (address == null) return AccountServer.failure("11104", "Invalid address");
            reply.put("verificationLevel", "VERIFIED");
            reply.set("parsedAddress", parsed(address));
            return AccountServer.ok(reply);
        }
        ArrayNode matches = AccountServer.JSON.createArrayNode();
        for (JsonNode address : addresses) {
            if (address.path("zipCode").asText().equals(in.path("zipCode").asText())
                    && address.path("addressLine1").asText().equalsIgnoreCase(in.path("addrLine1").asText().trim())) {
                matches.add(address);
            }
        }
        if (matches.size() == 1) {
            reply.put("verificationLevel", "VERIFIED");
            reply.set("parsedAddress", parsed(matches.get(0)));
        } else if (matches.size() > 1) {
            reply.put("verificationLevel", "MULTIPLE");
            ArrayNode refs = reply.putArray("ref");
            for (JsonNode address : matches) {
                refs.addObject().put("id", address.path("id").asText()).put("multiple", true)
                        .put("pickList", String.join(" ", address.path("addressLine1").asText(), address.path("addressLine2").asText(),
                                address.path("city").asText(), address.path("stateOrProvince").asText(), address.path("zipCode").asText()).replaceAll(" +", " "));
            }
        } else {
            reply.put("verificationLevel", "INTERACTION_REQUIRED");
            reply.set("parsedAddress", obj().put("addressLine1", in.path("addrLine1").asText()).put("addressLine2", in.path("addrLine2").asText())
                    .put("city", in.path("city").asText()).put("stateOrProvince", in.path("stateOrProvince").asText()).put("zipCode", in.path("zipCode").asText()));
        }
        return AccountServer.ok(reply);
    }

    // ---- helpers ----

    private static ObjectNode obj() {
        return AccountServer.JSON.createObjectNode();
    }

    /** The device the path names ("esn"/"min" and its number), if it belongs to the caller's account. */
    private static ObjectNode ownDevice(Call call) {
        ObjectNode device = server.device(call.var("kind"), call.var("id"));
        if (device == null || call.session.accountId == null || !call.session.accountId.equals(device.path("accountId").asText())) return null;
        return device;
    }

    private static JsonNode notFound(Call call) {
        return server.device(call.var("kind"), call.var("id")) == null
                ? AccountServer.failure("10100", "Device not found")
                : AccountServer.failure("10062", "Device not associated with account");
    }

    private static ObjectNode deviceOf(String esn, String min) {
        ObjectNode device = esn == null || esn.isEmpty() ? null : server.device("esn", esn);
        return device != null || min == null || min.isEmpty() ? device : server.device("min", min);
    }

    private static ObjectNode find(JsonNode array, String field, String value) {
        if (array == null || value == null) return null;
        for (JsonNode node : array) {
            if (value.equals(node.path(field).asText())) return (ObjectNode) node;
        }
        return null;
    }

    private static ArrayNode cards(String accountId) {
        return ((ObjectNode) shop.get("paymentSources")).withArray(accountId);
    }

    private static void clearDefault(ArrayNode cards) {
        for (JsonNode card : cards) ((ObjectNode) card).put("ccDefaultSource", false);
    }

    private static void copy(JsonNode from, String name, ObjectNode to, String as) {
        if (from.hasNonNull(name)) to.put(as, from.path(name).asText());
    }

    private static String last4(String number) {
        return number.length() < 4 ? number : number.substring(number.length() - 4);
    }

    /** A plan or value-added service by its part number. */
    private static JsonNode byPart(String partNumber) {
        JsonNode plan = find(shop.withArray("plans"), "planPartNumber", partNumber);
        return plan != null ? plan : find(shop.withArray("vasPlans"), "vasPartNumber", partNumber);
    }

    private static double price(JsonNode item) {
        return Double.parseDouble(item.has("planPrice") ? item.path("planPrice").asText() : item.path("vasPlanPrice").asText());
    }

    private static ObjectNode promotion(String code, String transactionType) {
        if (code == null) return null;
        for (JsonNode promo : shop.withArray("promotions")) {
            if (promo.path("promoCode").asText().equalsIgnoreCase(code)) {
                for (JsonNode type : promo.path("transactionTypes")) {
                    if (type.asText().equals(transactionType)) return (ObjectNode) promo;
                }
            }
        }
        return null;
    }

    private static double discount(String code, String transactionType) {
        ObjectNode promo = promotion(code, transactionType);
        return promo == null ? 0 : Double.parseDouble(promo.path("discountAmount").asText());
    }

    /** Taxes and fees of an amount, as the tax replies give them (texts with two decimals). */
    private static ObjectNode charges(double amount, double discount) {
        double taxable = Math.max(0, amount - discount);
        double sales = round(taxable * 0.07);
        double usf = round(taxable * 0.02);
        double rcrf = round(taxable * 0.01);
        double e911 = taxable > 0 ? 0.40 : 0;
        double taxes = round(sales + usf + rcrf + e911);
        return obj().put("amount", money(amount)).put("discountAmount", money(discount)).put("salesTax", money(sales))
                .put("usfTax", money(usf)).put("rcrfTax", money(rcrf)).put("e911Tax", money(e911))
                .put("totalTaxAmount", money(taxes)).put("totalCharges", money(round(taxable + taxes)));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The refusal for a PIN that can't be redeemed, or null when it can. */
    private static JsonNode pinRefusal(ObjectNode pin) {
        if (pin == null) return AccountServer.failure("10600", "PIN invalid");
        if ("REDEEMED".equals(pin.path("status").asText())) return AccountServer.failure("10602", "PIN already redeemed");
        if ("RESERVED".equals(pin.path("status").asText())) return AccountServer.failure("10603", "PIN already in reserve");
        return null;
    }

    private static ArrayNode reserveOf(ObjectNode device) {
        return ((ObjectNode) shop.get("reserve")).withArray(device.path("esn").asText());
    }

    private static String newPin(JsonNode plan) {
        String pin = String.valueOf(100000000000000L + shop.path("nextTransaction").asLong() * 7919L);
        shop.withArray("pinCards").addObject().put("pin", pin).put("servicePlanId", plan.path("planId").asText()).put("status", "RESERVED");
        return pin;
    }

    private static String nextTransaction() {
        long next = shop.path("nextTransaction").asLong() + 1;
        shop.put("nextTransaction", next);
        return "TX-" + next;
    }

    /** Puts the plan on the device and adds its days to the service end date. */
    private static void applyPlan(ObjectNode device, JsonNode plan) {
        LocalDate today = LocalDate.now();
        LocalDate end = today;
        try {
            LocalDate last = LocalDate.parse(device.path("lastDayService").asText(), DAY);
            if (last.isAfter(today)) end = last;
        } catch (Exception e) {
            // no service yet: the days start today
        }
        String lastDay = end.plusDays(plan.path("planServiceDays").asLong(30)).format(DAY);
        device.put("lastDayService", lastDay);
        device.put("servicePlanId", plan.path("planId").asText());
        device.put("servicePlanName", plan.path("planName").asText());
        device.put("servicePlanDescription", plan.path("planDescription").asText());
        device.put("servicePlanDescription2", plan.path("planDescription2").asText());
        device.put("servicePlanDescription3", plan.path("planDescription3").asText());
        device.put("servicePlanDescription4", plan.path("planDescription4").asText());
        if (device.get("balance") instanceof ObjectNode) ((ObjectNode) device.get("balance")).put("serviceEndDate", lastDay);
    }

    /** A new device joins the caller's account and gets a number (or keeps the ported one). */
    private static void activate(ObjectNode device, Call call, JsonNode item) {
        if (device.path("min").asText().isEmpty()) {
            String ported = item.path("currentMin").asText("");
            long next = shop.path("nextMin").asLong();
            if (ported.isEmpty()) shop.put("nextMin", next + 1);
            // a port or an upgrade moves the number: the old phone gives it up
            ObjectNode old = ported.isEmpty() ? null : server.device("min", ported);
            if (old != null) old.put("min", "").put("status", "INACTIVE");
            device.put("min", ported.isEmpty() ? String.valueOf(next) : ported);
        }
        if (item.hasNonNull("simSerialNumber")) device.put("sim", item.path("simSerialNumber").asText());
        device.put("status", "DEVICE_ACTIVE");
        if (call.session.accountId != null) device.put("accountId", call.session.accountId);
        if (item.hasNonNull("groupId")) device.put("groupId", item.path("groupId").asText());
    }

    private static ObjectNode orderItem(ObjectNode device, JsonNode plan, String action) {
        ObjectNode item = obj().put("id", device.path("esn").asText()).put("action", action);
        ObjectNode services = obj();
        if (plan != null) {
            services.put("description", plan.path("planName").asText());
            ArrayNode specs = services.putArray("serviceSpecification");
            specs.addObject().put("value", plan.path("planVoiceUnits").asText()).put("valueType", "MINUTES");
            specs.addObject().put("value", plan.path("planSmsUnits").asText()).put("valueType", "UNITS");
            specs.addObject().put("value", plan.path("planDataUnits").asText()).put("valueType", "MB");
        }
        services.set("validFor", obj().put("endDatetime", device.path("lastDayService").asText()));
        ArrayNode instructions = services.putArray("serviceExtension");
        instructions.addObject().put("name", "generalInstruction").put("value", "Restart your phone to start using your service.");
        instructions.addObject().put("name", "serviceInstruction").put("value", "Your number is " + device.path("min").asText() + ".");
        item.set("product", obj().put("productSerialNumber", device.path("esn").asText()).set("relatedServices", services));
        ArrayNode extensions = item.putArray("orderItemExtension");
        extensions.addObject().put("name", "currentMIN").put("value", device.path("min").asText());
        extensions.addObject().put("name", "groupIdentifier").put("value", device.path("groupId").asText(""));
        extensions.addObject().put("name", "ticket").put("value", nextTransaction());
        return item;
    }

    private static ObjectNode cardDetail(JsonNode card) {
        return obj().put("paymentSourceType", "CREDITCARD").put("paymentSourceNickName", card.path("ccNickName").asText())
                .put("paymentSourceNumberMask", "XXXX-" + card.path("ccPartialNumber").asText());
    }

    private static ObjectNode summary(ObjectNode device, JsonNode plan, ObjectNode card, double total, String transactionId, boolean enrolled, JsonNode vas) {
        ObjectNode summary = obj();
        summary.put("confirmationMessage", "Thank you. Your transaction is complete.");
        summary.put("transactionMessage", "Service for " + device.path("min").asText() + " ends " + device.path("lastDayService").asText() + ".");
        summary.put("moreInfo", "");
        summary.put("serviceEndDate", device.path("lastDayService").asText());
        summary.put("reserveCount", reserveOf(device).size());
        summary.put("enrolledInAutoRefill", enrolled || device.path("autoRefill").asBoolean());
        summary.set("deviceDetail", obj().put("esn", device.path("esn").asText()).put("min", device.path("min").asText())
                .put("deviceNickName", device.path("nickName").asText()));
        if (card != null) summary.set("paymentSourceDetail", card);
        summary.set("servicePlanDetail", obj().put("servicePlanId", plan.path("planId").asText()).put("servicePlanName", plan.path("planName").asText())
                .put("servicePlanDescription", plan.path("planDescription").asText()).put("servicePlanDescription2", plan.path("planDescription2").asText())
                .put("accessNumber", "").put("rewardsPoints", 0));
        summary.set("transactionDetail", obj().put("transactionId", transactionId).put("transactionTotal", round(total)));
        // the receipt reads the VAS block always: without an add-on its fields are empty
        JsonNode none = obj();
        JsonNode add = vas == null ? none : vas;
        ObjectNode vasDetail = obj();
        vasDetail.set("vasPlanDetail", obj().put("vasPlanId", add.path("vasPlanId").asText()).put("vasPlanName", add.path("vasPlanName").asText())
                .put("vasPlanDescription", add.path("vasPlanDescription").asText()).put("vasPlanDescription2", add.path("vasPlanDescription2").asText())
                .put("accessNumber", ""));
        vasDetail.set("vasTransactionDetail", obj().put("transactionId", vas == null ? "" : transactionId).put("transactionTotal", vas == null ? 0 : price(vas)));
        summary.set("vasPlanTransactionDetail", vasDetail);
        return summary;
    }

    private static ObjectNode guestSummary(ObjectNode device, JsonNode plan, JsonNode vas, JsonNode card, double total, String transactionId) {
        ObjectNode details = obj();
        details.put("confirmationMsg", "<p>Thank you. Your transaction is complete.</p>");
        details.put("serviceEndDate", device.path("lastDayService").asText());
        details.put("reserveCount", String.valueOf(reserveOf(device).size()));
        details.put("enrolledInAutoRefill", false);
        details.set("deviceDetails", obj().put("esn", device.path("esn").asText()).put("min", device.path("min").asText())
                .put("deviceNickname", device.path("nickName").asText()));
        String number = card.path("creditCard").path("accountNumber").asText();
        details.set("paymentSourceDetails", obj().put("cardType", card.path("creditCard").path("type").asText())
                .put("maskedCardNumber", "XXXX-" + last4(number)));
        details.set("servicePlanDetails", obj().<ObjectNode>set("planDetails", obj().put("planId", plan.path("planId").asText())
                .put("planName", plan.path("planName").asText()).put("planDescription", plan.path("planDescription").asText())
                .put("planDescription2", plan.path("planDescription2").asText()))
                .set("trasactionInfo", obj().put("transactionId", transactionId).put("transactionTotal", money(total))));
        // without an add-on its details come with empty fields
        JsonNode addOn = vas == null ? obj() : vas;
        details.set("vasPlanDetails", obj().<ObjectNode>set("planDetails", obj().put("planId", addOn.path("vasPlanId").asText())
                .put("planName", addOn.path("vasPlanName").asText()).put("planDescription", addOn.path("vasPlanDescription").asText())
                .put("planDescription2", addOn.path("vasPlanDescription2").asText()).put("accessNumber", ""))
                .set("trasactionInfo", obj().put("transactionId", transactionId).put("transactionTotal", vas == null ? "0.00" : money(price(vas)))));
        return details;
    }

    private static ObjectNode parsed(JsonNode address) {
        return obj().put("addressLine1", address.path("addressLine1").asText()).put("addressLine2", address.path("addressLine2").asText())
                .put("city", address.path("city").asText()).put("stateOrProvince", address.path("stateOrProvince").asText())
                .put("zipCode", address.path("zipCode").asText()).put("country", address.path("country").asText());
    }

    private static void characteristic(ArrayNode characteristics, String name, String value) {
        characteristics.addObject().put("name", name).put("value", value);
    }

    private static boolean knownSim(String sim) {
        if (server.device("sim", sim) != null) return true;
        for (JsonNode known : shop.withArray("newSims")) {
            if (known.asText().equals(sim)) return true;
        }
        return false;
    }

    static boolean isOutsideNumber(String min) {
        for (JsonNode number : shop.withArray("outsideNumbers")) {
            if (number.asText().equals(min)) return true;
        }
        return false;
    }

    static boolean isByopPhone(String serial) {
        return shop.path("byopPhones").has(serial);
    }

    private static boolean knownHandset(String serial) {
        return server.device("esn", serial) != null || shop.path("byopPhones").has(serial);
    }
}
