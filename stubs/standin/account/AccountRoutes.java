// Stand-in for the account back end, not part of the app: the account, device, balance, history,
// recovery, push and retailer routes (the REST library's account half).
package standin.account;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import standin.account.AccountServer.Auth;
import standin.account.AccountServer.Call;
import standin.account.AccountServer.Refusal;

import static standin.account.AccountServer.JSON;
import static standin.account.AccountServer.failure;
import static standin.account.AccountServer.ok;

final class AccountRoutes {

    private static final String DEVICE = "/devices/{kind}/{id}";
    /** Balance inquiries: transaction id → fetches still answered "pending". */
    private static final Map<Integer, Integer> inquiries = new HashMap<>();
    private static int nextInquiry = 7000;

    private AccountRoutes() {
    }

    static void register(AccountServer s) {
        s.route("POST", "/oauth/facebook/link-status", Auth.CLIENT, c -> linkStatus(s, c));
        s.route("POST", "/accounts/facebook/link", Auth.USER, c -> {
            c.account(null).put("facebookToken", c.request().path("facebookToken").asText());
            return ok(null);
        });
        s.route("GET", "/rewards/{subscriberId}/voucher/{benefitType}", Auth.USER, c -> {
            ObjectNode voucher = JSON.createObjectNode();
            String token = UUID.randomUUID().toString();
            voucher.put("redirectURL", s.data().path("recovery").path("voucherBaseUrl").asText() + c.var("benefitType") + "?voucher=" + token);
            voucher.put("voucherAccessToken", token);
            return ok(voucher);
        });
        s.route("PUT", "/accounts/{accountId}/login", Auth.USER, c -> login(c));
        s.route("POST", "/accounts/password-reset", Auth.CLIENT, c -> {
            for (JsonNode account : s.data().withArray("accounts")) {
                if (account.path("email").asText().equalsIgnoreCase(c.request().path("email").asText())) return ok(null);
            }
            return failure("10115", "No account has this e-mail");
        });
        s.route("POST", "/accounts", Auth.CLIENT, c -> {
            JsonNode in = c.request();
            long newId = 0;
            for (JsonNode account : s.data().withArray("accounts")) {
                if (account.path("email").asText().equalsIgnoreCase(in.path("email").asText())) return failure("10110", "An account already uses this e-mail");
                newId = Math.max(newId, account.path("accountId").asLong() + 1);
            }
            ObjectNode account = s.data().withArray("accounts").addObject();
            account.put("accountId", String.valueOf(newId));
            account.put("username", in.path("email").asText());
            for (String field : new String[] {"email", "password", "securityQuestionId", "securityAnswer", "securityPin"}) {
                account.put(field, in.path(field).asText());
            }
            account.putObject("profile").put("zipcode", in.path("zipcode").asText());
            account.putArray("groups");
            account.putArray("pushPreferences");
            return ok(JSON.createObjectNode().put("accountId", String.valueOf(newId)));
        });
        s.route("GET", "/security-questions", Auth.CLIENT, c -> ok(JSON.createObjectNode().set("securityQuestions", s.data().get("securityQuestions"))));
        s.route("GET", "/accounts/{accountId}/profile", Auth.USER, c -> {
            ObjectNode account = c.account(c.var("accountId"));
            ObjectNode profile = JSON.createObjectNode();
            profile.set("contactInfo", account.get("profile"));
            profile.putObject("loginInfo").put("email", account.path("email").asText());
            return ok(profile);
        });
        s.route("PUT", "/accounts/{accountId}/contact", Auth.USER, c -> {
            ObjectNode account = c.account(c.var("accountId"));
            JsonNode in = c.request();
            if (!account.path("password").asText().equals(in.path("password").asText())) return failure("10120", "The password is not correct");
            ObjectNode profile = (ObjectNode) account.get("profile");
            in.fieldNames().forEachRemaining(name -> {
                if (!name.equals("password")) profile.set(name, in.get(name));
            });
            return ok(null);
        });
        s.route("GET", "/recovery/min/{min}/status", Auth.CLIENT, c -> recoveryStatus(s, c));
        s.route("POST", "/recovery/min/{min}/checkpoints", Auth.CLIENT, c -> {
            recoveryAccount(s, c);
            if (!s.data().path("recovery").path("verificationCode").asText().equals(c.request().path("verificationCode").asText())) {
                return failure("10601", "The verification code is not correct");
            }
            ObjectNode checks = JSON.createObjectNode();
            checks.put("availabilityPaymentSource", "AVAILABLE");
            checks.put("availabilitySecurityPin", "AVAILABLE");
            checks.set("securityQuestion", question(s, recoveryAccount(s, c)));
            return ok(checks);
        });
        s.route("POST", "/recovery/min/{min}/validate", Auth.CLIENT, c -> {
            ObjectNode account = recoveryAccount(s, c);
            JsonNode in = c.request();
            boolean pin = account.path("securityPin").asText().equals(in.path("securityPin").asText());
            boolean answer = account.path("securityAnswer").asText().equalsIgnoreCase(in.path("securityAnswer").asText());
            if (!pin && !answer) return failure("10602", "The answers do not match the account");
            ObjectNode found = JSON.createObjectNode();
            found.put("validateAccountId", account.path("accountId").asText());
            found.put("validateEmail", account.path("email").asText());
            return ok(found);
        });
        s.route("GET", "/accounts/{accountId}/details", Auth.USER, c -> {
            ObjectNode account = c.account(c.var("accountId"));
            ObjectNode details = JSON.createObjectNode();
            details.putObject("billingAccountWFM").put("id", account.path("billingAccountWFM").asText(""));
            ArrayNode devices = details.putArray("devices");
            for (ObjectNode device : s.devicesOf(account.path("accountId").asText())) devices.add(deviceJson(s, device));
            return ok(details);
        });
        s.route("POST", "/accounts/{accountId}/devices", Auth.USER, c -> {
            ObjectNode account = c.account(c.var("accountId"));
            JsonNode in = c.request();
            ObjectNode device = in.path("esn").asText("").isEmpty() ? s.device("min", in.path("min").asText()) : s.device("esn", in.path("esn").asText());
            if (device == null) return failure("10401", "The device was not found");
            String owner = device.path("accountId").asText("");
            if (!owner.isEmpty() && !owner.equals(account.path("accountId").asText())) return failure("10402", "The device belongs to another account");
            device.put("accountId", account.path("accountId").asText());
            if (!in.path("groupId").asText("").isEmpty()) device.put("groupId", in.path("groupId").asText());
            return ok(null);
        });
        s.route("DELETE", "/accounts/{accountId}/devices/esn/{esn}", Auth.USER, c -> {
            ObjectNode device = ownDevice(s, c, "esn", c.var("esn"));
            device.remove("groupId");
            if (!"true".equals(c.query.get("removeFromGroup"))) {
                device.remove("accountId");
                device.put("defaultDevice", false);
            }
            return ok(null);
        });
        s.route("DELETE", "/accounts/{accountId}/devices/esn/{esn}/activation", Auth.USER, c -> {
            ownDevice(s, c, "esn", c.var("esn")).remove("accountId");
            return ok(null);
        });
        s.route("PUT", "/accounts/{accountId}/groups/{groupId}/nickname", Auth.USER, c -> {
            for (JsonNode group : c.account(c.var("accountId")).withArray("groups")) {
                if (group.path("groupId").asText().equals(c.var("groupId"))) {
                    ((ObjectNode) group).put("groupName", c.request().path("nickName").asText());
                    return ok(null);
                }
            }
            return failure("10403", "The group was not found");
        });
        s.route("PUT", "/accounts/{accountId}" + DEVICE + "/nickname", Auth.USER, c -> {
            ownDevice(s, c, c.var("kind"), c.var("id")).put("nickName", c.request().path("nickName").asText());
            return ok(null);
        });
        s.route("PUT", "/accounts/{accountId}" + DEVICE + "/default", Auth.USER, c -> {
            ObjectNode device = ownDevice(s, c, c.var("kind"), c.var("id"));
            for (ObjectNode other : s.devicesOf(c.session.accountId)) other.put("defaultDevice", other == device);
            return ok(null);
        });
        s.route("POST", DEVICE + "/balance", Auth.CLIENT, c -> {
            ObjectNode balance = (ObjectNode) ownDevice(s, c, c.var("kind"), c.var("id")).get("balance");
            int id = nextInquiry++;
            inquiries.put(id, balance.path("pendingFetches").asInt());
            balance.put("pendingFetches", 0);
            return ok(JSON.createObjectNode().put("trans_id", id));
        });
        s.route("GET", DEVICE + "/balance/{transId}", Auth.CLIENT, c -> {
            JsonNode balance = ownDevice(s, c, c.var("kind"), c.var("id")).get("balance");
            Integer pending = inquiries.get(Integer.valueOf(c.var("transId")));
            if (pending == null) return failure("12650", "The balance inquiry was not found");
            if (pending > 0) {
                inquiries.put(Integer.valueOf(c.var("transId")), pending - 1);
                return failure("12600", "The balance inquiry is in progress");
            }
            ObjectNode answer = JSON.createObjectNode();
            answer.put("voice_bal", balance.path("voice").asText());
            answer.put("sms_bal", balance.path("sms").asText());
            answer.put("data_bal", balance.path("data").asText());
            answer.put("service_enddate", balance.path("serviceEndDate").asText());
            answer.put("transactionDate", new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.US).format(new Date()));
            return ok(answer);
        });
        s.route("GET", DEVICE + "/usage", Auth.CLIENT, c -> {
            ObjectNode usage = (ObjectNode) ownDevice(s, c, c.var("kind"), c.var("id")).get("usage");
            int pending = usage.path("pendingCalls").asInt();
            if (pending > 0) {
                usage.put("pendingCalls", pending - 1);
                return failure("11700", "The usage is not yet available");
            }
            ObjectNode answer = usage.deepCopy();
            answer.remove("pendingCalls");
            answer.put("totalData", usage.path("totalData").asInt());
            // the plan's dates come as MM/dd/yyyy, the form the data manager parses
            for (String date : new String[]{"serviceBeginDate", "serviceEndDate"}) answer.put(date, usage.path(date).asText().replace('-', '/'));
            return ok(answer);
        });
        s.route("GET", DEVICE + "/validate", Auth.CLIENT, c -> {
            ObjectNode device = s.device(c.var("kind"), c.var("id"));
            // a phone that is not ours but can be brought along answers 10100 (the app's way into BYOP)
            if (device == null && CommerceRoutes.isByopPhone(c.var("id"))) return failure("10100", "The device is not in our inventory");
            // a number of another carrier that can be ported in: the back end knows only the number
            if (device == null && "min".equals(c.var("kind")) && CommerceRoutes.isOutsideNumber(c.var("id"))) {
                return ok(deviceJson(s, JSON.createObjectNode().put("min", c.var("id")).put("status", "EXTERNAL")));
            }
            return device == null ? failure("10201", "The device was not found") : ok(deviceJson(s, device));
        });
        s.route("GET", DEVICE + "/ota-pending", Auth.USER, c -> {
            ObjectNode device = ownDevice(s, c, c.var("kind"), c.var("id"));
            if (!device.path("otaPending").asBoolean()) return failure("10701", "No update is pending for this device");
            device.put("otaPending", false);
            return ok(null);
        });
        s.route("GET", DEVICE + "/apn-settings/{os}", Auth.CLIENT, c -> {
            JsonNode apn = s.data().path("apnSettings");
            ObjectNode answer = JSON.createObjectNode();
            // the choice of systems until one is named, then that system's settings (the app asks again while a list comes)
            if (apn.path("byOs").has(c.var("os"))) {
                answer.putArray("operatingSystem");
                answer.set("apnSettings", apn.path("byOs").get(c.var("os")));
            } else {
                answer.set("operatingSystem", apn.get("operatingSystems"));
            }
            return ok(answer);
        });
        s.route("GET", DEVICE + "/tickets", Auth.USER, c -> {
            ObjectNode device = ownDevice(s, c, c.var("kind"), c.var("id"));
            ArrayNode tickets = JSON.createArrayNode();
            for (JsonNode ticket : device.withArray("tickets")) tickets.add(((ObjectNode) ticket.deepCopy()).put("deviceNickname", device.path("nickName").asText()));
            return ok(JSON.createObjectNode().set("ticket", tickets));
        });
        s.route("GET", "/devices/esn/{esn}/transactions", Auth.USER, c -> history(s, ownDevice(s, c, "esn", c.var("esn")), "transactions"));
        s.route("GET", "/accounts/{accountId}/devices/esn/{esn}/payments", Auth.USER, c -> history(s, ownDevice(s, c, "esn", c.var("esn")), "payments"));
        s.route("GET", "/retailers/{how}/{place}", Auth.CLIENT, c -> retailers(s, c));
        s.route("POST", "/push/message-status", Auth.CLIENT, c -> {
            s.data().withArray("pushReceipts").add(c.request());
            return ok(null);
        });
        s.route("PUT", "/accounts/{accountId}/push-preferences", Auth.USER, c -> {
            c.account(c.var("accountId")).set("pushPreferences", c.request().path("preferences"));
            return ok(null);
        });
        s.route("GET", DEVICE + "/vas-counter/{eventId}", Auth.CLIENT, c -> {
            ObjectNode device = s.device(c.var("kind"), c.var("id"));
            if (device == null) return failure("10201", "The device was not found");
            return ok(JSON.createObjectNode().put("eventCount", device.path("vasCounters").path(c.var("eventId")).asInt()));
        });
        s.route("POST", DEVICE + "/vas-counter/{eventId}/increment", Auth.USER, c -> {
            ObjectNode counters = ownDevice(s, c, c.var("kind"), c.var("id")).with("vasCounters");
            int count = counters.path(c.var("eventId")).asInt() + c.request().path("step").asInt(1);
            counters.put(c.var("eventId"), count);
            return ok(JSON.createObjectNode().put("eventCount", count));
        });
    }

    /** A device of the signed-in account (any device for a client token); a FAILURE answer when unknown, 403 when not the user's. */
    static ObjectNode ownDevice(AccountServer s, Call c, String kind, String id) throws Refusal {
        ObjectNode device = s.device(kind, id);
        if (device == null) throw new Refusal(200, failure("10201", "The device was not found"));
        if (c.session.accountId != null && !device.path("accountId").asText().equals(c.session.accountId)) {
            throw new Refusal(403, AccountServer.error("access_denied", "not a device of this account"));
        }
        return device;
    }

    /** A device as validate device and account details return it. */
    static ObjectNode deviceJson(AccountServer s, ObjectNode d) {
        ObjectNode out = JSON.createObjectNode();
        String accountId = d.path("accountId").asText("");
        ObjectNode account = accountId.isEmpty() ? null : s.account(accountId);
        out.put("deviceEsn", d.path("esn").asText());
        out.put("deviceMin", d.path("min").asText());
        out.put("deviceNickName", d.path("nickName").asText());
        // the app reads the back end's "DEVICE_..." and "SIM ..." statuses; the seed names them short
        // and flags a pending over-the-air update, which the back end answers as a status of its own
        String status = d.path("otaPending").asBoolean() ? "DEVICE_OTA_PENDING" : d.path("status").asText();
        out.put("deviceStatus", status.startsWith("DEVICE_") ? status : "DEVICE_" + status);
        out.put("deviceType", d.path("type").asText());
        out.put("devicePartClass", d.path("partClass").asText());
        for (String name : new String[]{"brand", "lastDayService", "leaseStatus", "inquiryType", "servicePlanName", "servicePlanDescription",
                "servicePlanDescription2", "servicePlanDescription3", "servicePlanDescription4"}) {
            out.put(name, d.path(name).asText());
        }
        out.put("servicePlanId", d.path("servicePlanId").asInt());
        out.put("securityPin", account == null ? "" : account.path("securityPin").asText());
        out.put("validateDeviceAccountId", accountId);
        out.put("validatedDeviceAccountStatus", d.path("accountStatus").asText());
        out.put("validateDeviceAccountDeviceCount", accountId.isEmpty() ? 0 : s.devicesOf(accountId).size());
        out.put("reserveCount", d.path("reserveCount").asInt());
        out.put("accountDetailsDefaultDevice", d.path("defaultDevice").asBoolean());
        out.put("autoRefill", d.path("autoRefill").asBoolean());
        out.put("protectionEligible", d.path("protectionEligible").asBoolean());
        out.put("protectionEnrolled", d.path("protectionEnrolled").asBoolean());
        out.put("simRequired", d.path("simRequired").asBoolean());
        out.put("reservedLine", false);
        String groupId = d.path("groupId").asText("");
        out.put("inGroup", !groupId.isEmpty());
        if (account != null && !groupId.isEmpty()) {
            for (JsonNode group : account.withArray("groups")) {
                if (group.path("groupId").asText().equals(groupId)) {
                    int count = 0;
                    for (ObjectNode other : s.devicesOf(accountId)) if (groupId.equals(other.path("groupId").asText())) count++;
                    out.set("group", ((ObjectNode) group.deepCopy()).put("groupDeviceCount", count));
                }
            }
        }
        // no flash message is a null one (the screens go straight on then)
        if (d.path("flashText").asText("").isEmpty()) {
            out.putNull("deviceFlashMessage");
        } else {
            ObjectNode flash = out.putObject("deviceFlashMessage");
            flash.put("flashText", d.path("flashText").asText(""));
            flash.put("flashHot", d.path("flashHot").asBoolean());
        }
        out.set("accountDetailsDeviceRewards", d.get("rewards"));
        ObjectNode sim = out.putObject("sim");
        sim.put("iccid", d.path("sim").asText());
        sim.put("carrier", d.path("simCarrier").asText());
        String simStatus = d.path("simStatus").asText();
        sim.put("status", simStatus.isEmpty() || simStatus.startsWith("SIM ") ? simStatus : "SIM " + simStatus);
        return out;
    }

    private static JsonNode linkStatus(AccountServer s, Call c) throws Exception {
        String token = c.request().path("facebookToken").asText("");
        for (JsonNode account : s.data().withArray("accounts")) {
            if (!token.isEmpty() && token.equals(account.path("facebookToken").asText())) {
                ObjectNode issued = s.issue(s.sessionFor(account.path("accountId").asText(), "RO"));
                ObjectNode link = JSON.createObjectNode();
                link.put("access_token", issued.path("access_token").asText());
                link.put("expires_in", issued.path("expires_in").asText());
                link.put("account_id", issued.path("account_id").asText());
                return ok(link);
            }
        }
        ObjectNode reply = JSON.createObjectNode();
        reply.set("status", AccountServer.status("SUCCESS", "10513", "This Facebook sign-in is not linked to an account"));
        return reply;
    }

    private static JsonNode login(Call c) throws Exception {
        ObjectNode account = c.account(c.var("accountId"));
        JsonNode in = c.request();
        if (!account.path("password").asText().equals(in.path("password").asText())) return failure("10120", "The password is not correct");
        if (in.hasNonNull("email")) {
            account.put("email", in.get("email").asText());
            account.put("username", in.get("email").asText());
        }
        if (in.hasNonNull("newPassword")) account.put("password", in.get("newPassword").asText());
        if (in.hasNonNull("securityPin")) account.put("securityPin", in.get("securityPin").asText());
        if (in.hasNonNull("securityQuestionId")) account.put("securityQuestionId", in.get("securityQuestionId").asText());
        if (in.hasNonNull("securityAnswer")) account.put("securityAnswer", in.get("securityAnswer").asText());
        return ok(null);
    }

    private static JsonNode recoveryStatus(AccountServer s, Call c) {
        ObjectNode device = s.device("min", c.var("min"));
        ObjectNode status = JSON.createObjectNode();
        if (device == null) {
            status.put("accRecoveryAccountStatus", "NO_ACCOUNT");
        } else if (device.path("accountId").asText("").isEmpty() || s.account(device.path("accountId").asText()).path("username").asText().isEmpty()) {
            // no account, or one that the back end made without a login: recovered by the texted code
            status.put("accRecoveryAccountStatus", "DUMMY_ACCOUNT");
        } else {
            ObjectNode account = s.account(device.path("accountId").asText());
            status.put("accRecoveryAccountStatus", "VALID_ACCOUNT");
            ObjectNode checks = status.putObject("accRecoveryCheckpoints");
            // like the other checkpoints, an availability ("AVAILABLE"), which the recovery screens test for
            checks.put("activationZipCode", account.path("profile").path("zipcode").asText().isEmpty() ? "NOT_AVAILABLE" : "AVAILABLE");
            checks.put("availabilitySecurityPin", "AVAILABLE");
            checks.set("accRecoverySecurityQuestionResponse", question(s, account));
        }
        return ok(status);
    }

    private static ObjectNode recoveryAccount(AccountServer s, Call c) throws Refusal {
        ObjectNode device = s.device("min", c.var("min"));
        ObjectNode account = device == null ? null : s.account(device.path("accountId").asText(""));
        if (account == null) throw new Refusal(200, failure("10600", "No account has this number"));
        return account;
    }

    private static ObjectNode question(AccountServer s, ObjectNode account) {
        ObjectNode question = JSON.createObjectNode();
        question.put("availabilitySecurityQuestion", "AVAILABLE");
        for (JsonNode q : s.data().withArray("securityQuestions")) {
            if (q.path("securityQuestionId").asText().equals(account.path("securityQuestionId").asText())) {
                question.put("securityQuestion", q.path("securityQuestionText").asText());
            }
        }
        return question;
    }

    private static JsonNode history(AccountServer s, ObjectNode device, String list) {
        ArrayNode out = JSON.createArrayNode();
        String groupName = "";
        ObjectNode account = s.account(device.path("accountId").asText());
        for (JsonNode group : account.withArray("groups")) {
            if (group.path("groupId").asText().equals(device.path("groupId").asText())) groupName = group.path("groupName").asText();
        }
        for (JsonNode item : device.withArray(list)) {
            ObjectNode copy = item.deepCopy();
            copy.putObject("deviceInfo").put("devMin", device.path("min").asText()).put("devNickName", device.path("nickName").asText());
            copy.putObject("groupInfo").put("groupName", groupName);
            out.add(copy);
        }
        return ok(JSON.createObjectNode().set("transaction", out));
    }

    /** Retailers near a point ("near/lat,lng") or a zip code or city ("location/text"), nearest first. */
    private static JsonNode retailers(AccountServer s, Call c) {
        double lat;
        double lng;
        List<JsonNode> all = new ArrayList<>();
        s.data().withArray("retailers").forEach(all::add);
        if (c.var("how").equals("near")) {
            String[] point = c.var("place").split(",");
            lat = Double.parseDouble(point[0]);
            lng = Double.parseDouble(point[1]);
        } else {
            JsonNode at = null;
            for (JsonNode r : all) {
                if (r.path("postalCode").asText().equals(c.var("place")) || r.path("city").asText().equalsIgnoreCase(c.var("place"))) at = at == null ? r : at;
            }
            if (at == null) return failure("10801", "No retailers were found near this place");
            lat = at.path("lat").asDouble();
            lng = at.path("lng").asDouble();
        }
        final double fromLat = lat;
        final double fromLng = lng;
        all.sort((a, b) -> Double.compare(miles(fromLat, fromLng, a), miles(fromLat, fromLng, b)));
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode r : all) {
            double miles = miles(fromLat, fromLng, r);
            if (miles > 50) continue;
            ObjectNode retailer = JSON.createObjectNode();
            for (String name : new String[]{"name", "address", "city", "state", "postalCode", "phone"}) retailer.put(name, r.path(name).asText());
            retailer.put("distance", String.format(Locale.US, "%.1f", miles));
            retailer.putObject("latLng").put("lat", r.path("lat").asDouble()).put("lng", r.path("lng").asDouble());
            out.add(retailer);
        }
        if (out.isEmpty()) return failure("10801", "No retailers were found near this place");
        return ok(JSON.createObjectNode().set("retailer", out));
    }

    private static double miles(double lat, double lng, JsonNode r) {
        double dLat = Math.toRadians(r.path("lat").asDouble() - lat);
        double dLng = Math.toRadians(r.path("lng").asDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(r.path("lat").asDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
