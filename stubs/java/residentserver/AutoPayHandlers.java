// Part of the resident web-service stand-in (see ResidentServer): the ten request types of the
// app's webservices/AutoPayNewStyle*Ws. Saved settings live under the resident as
// <autopay type="fixed|pwio|variable" .../>. Dates, fees, totals and warnings are computed from
// the request and the resident's data: balance, leaseStart, leaseEnd, cardFeeRate (percent),
// autopayNarrative, <account number type="card|bank"/> and <charge id name amount posted/>.
package residentserver;

import static residentserver.ResidentServer.add;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class AutoPayHandlers {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);
    // PWIO charge lines carry their date the way the app shows it.
    private static final DateTimeFormatter LINE_DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    private AutoPayHandlers() {
    }

    static void register(ResidentServer server) {
        server.registerForResident("GetNewStyleAutoPayFixedInfo", AutoPayHandlers::fixedInfo);
        server.registerForResident("SaveNewStyleAutoPayFixed", AutoPayHandlers::fixedSave);
        server.registerForResident("GetNewStyleAutoPayFixedMonthlyCharges", AutoPayHandlers::fixedCharges);
        server.registerForResident("GetNewStyleAutoPayPWIOInfo", AutoPayHandlers::pwioInfo);
        server.registerForResident("SaveNewStyleAutoPayPWIO", AutoPayHandlers::pwioSave);
        server.registerForResident("GetNewStyleAutoPayPWIOMonthlyCharges", AutoPayHandlers::pwioCharges);
        server.registerForResident("DeleteNewStyleAutoPayPWIO", (resident, form, reply) -> remove(resident, "pwio", null));
        server.registerForResident("GetNewStyleAutoPayVariableInfo", AutoPayHandlers::variableInfo);
        server.registerForResident("SaveNewStyleAutoPayVariable", AutoPayHandlers::variableSave);
        server.registerForResident("DeleteNewStyleAutoPayVariable",
                (resident, form, reply) -> remove(resident, "variable", form.get("PaymentId")));
    }

    /**
     * The dates of one schedule: the request's fields with the given suffix ("" or a variable
     * charge's index), or a stored autopay's attributes.
     */
    private static final class Schedule {
        final String account;
        final LocalDate start;
        final LocalDate end;
        final int payOnDay;
        final LocalDate first;

        Schedule(Element resident, Map<String, String> form, String suffix) {
            account = form.getOrDefault("PaymentAccount" + suffix, "");
            // Choosing the lease's dates overrides the dates sent; no start date means today.
            LocalDate from = date("true".equals(form.get("HasSelectedLeaseStart" + suffix))
                    ? resident.getAttribute("leaseStart") : form.get("StartDate" + suffix));
            start = from != null ? from : LocalDate.now();
            end = date("true".equals(form.get("HasSelectedLeaseEnd" + suffix))
                    ? resident.getAttribute("leaseEnd") : form.get("EndDate" + suffix));
            payOnDay = Math.max(1, Math.min(31, Integer.parseInt(form.getOrDefault("PayOnDay" + suffix, "1"))));
            first = firstPayment(start, payOnDay);
        }

        Schedule(Element autopay) {
            account = autopay.getAttribute("account");
            start = date(autopay.getAttribute("start"));
            end = date(autopay.getAttribute("end"));
            payOnDay = Integer.parseInt(autopay.getAttribute("payOnDay"));
            first = firstPayment(start, payOnDay);
        }

        List<String> warnings() {
            List<String> warnings = new ArrayList<>();
            if (start.isBefore(LocalDate.now())) {
                warnings.add("The start date is in the past, so the first payment is on " + text(first) + ".");
            }
            if (end != null && end.isBefore(first)) {
                warnings.add("The end date is before the first payment.");
            }
            return warnings;
        }

        String term(String what) {
            return "Pays " + what + " on day " + payOnDay + " of each month from " + text(first)
                    + (end == null ? " until canceled." : " until " + text(end) + ".");
        }

        Element store(Element resident, String type, long id, String international) {
            Element autopay = resident.getOwnerDocument().createElement("autopay");
            autopay.setAttribute("type", type);
            autopay.setAttribute("id", Long.toString(id));
            autopay.setAttribute("account", account);
            autopay.setAttribute("start", text(start));
            autopay.setAttribute("end", text(end));
            autopay.setAttribute("payOnDay", Integer.toString(payOnDay));
            autopay.setAttribute("international", international);
            resident.appendChild(autopay);
            return autopay;
        }
    }

    private static void fixedInfo(Element resident, Map<String, String> form, Element reply) {
        Schedule schedule = new Schedule(resident, form, "");
        double amount = number(form.get("PaymentAmount"));
        double balance = number(resident.getAttribute("balance"));
        double fee = fee(resident, schedule.account, amount);
        List<String> warnings = schedule.warnings();
        if (amount > balance) {
            warnings.add("The payment amount is more than your balance of " + money(balance) + ".");
        }
        for (Element autopay : autopays(resident, "fixed")) {
            if (!autopay.getAttribute("id").equals(form.get("PaymentId"))) {
                warnings.add("You already have a fixed autopay, which saving replaces.");
            }
        }
        narrative(resident, reply);
        add(reply, "PaymentAccount", schedule.account);
        add(reply, "StartDate", text(schedule.start));
        add(reply, "EndDate", text(schedule.end));
        add(reply, "PayOnDay", schedule.payOnDay);
        add(reply, "PaymentAmount", money(amount));
        add(reply, "TotalPaymentAmount", money(amount + fee));
        fees(resident, reply, fee);
        add(reply, "TermMessage", schedule.term("<b>" + money(amount + fee) + "</b>"));
        warnings(reply, warnings);
    }

    private static void fixedSave(Element resident, Map<String, String> form, Element reply) {
        Schedule schedule = new Schedule(resident, form, "");
        double amount = number(form.get("PaymentAmount"));
        // A resident has one fixed autopay, so saving replaces it.
        remove(resident, "fixed", null);
        long id = newId(resident);
        schedule.store(resident, "fixed", id, form.get("IsInternationalAddACHWorkflow")).setAttribute("amount", money(amount));
        add(reply, "FirstPaymentDate", text(schedule.first));
        confirm(resident, reply, id, fee(resident, schedule.account, amount), resident.getAttribute("email"));
    }

    private static void fixedCharges(Element resident, Map<String, String> form, Element reply) {
        add(reply, "Title", "Your monthly charges");
        for (Element charge : children(resident, "charge")) {
            Element line = add(reply, "NewStyleAutoPayFixedMonthlyCharge", null);
            add(line, "Notes", charge.getAttribute("name"));
            add(line, "Amount", charge.getAttribute("amount"));
        }
    }

    private static void pwioInfo(Element resident, Map<String, String> form, Element reply) {
        Schedule schedule = new Schedule(resident, form, "");
        double percentage = number(form.get("Percentage"));
        double max = number(form.get("MaxAmount"));
        double share = share(resident, percentage);
        double shares = percentage;
        for (int i = 0; i < Integer.parseInt(form.getOrDefault("RoommateCount", "0")); i++) {
            shares += number(form.get("RoommatePercentage_" + i));
        }
        List<String> warnings = schedule.warnings();
        if (Math.abs(shares - 100) > 0.001) {
            warnings.add("The shares add up to " + money(shares) + "%, not 100%.");
        }
        if (share > max) {
            warnings.add("Your share of the monthly charges, " + money(share) + ", is more than the maximum amount.");
        }
        narrative(resident, reply);
        add(reply, "FirstPaymentDate", text(schedule.first));
        fees(resident, reply, fee(resident, schedule.account, Math.min(share, max)));
        add(reply, "TermMessage", schedule.term("your " + money(percentage) + "% share of the monthly charges, up to <b>"
                + money(max) + "</b>,"));
        warnings(reply, warnings);
    }

    private static void pwioSave(Element resident, Map<String, String> form, Element reply) {
        Schedule schedule = new Schedule(resident, form, "");
        double percentage = number(form.get("Percentage"));
        double max = number(form.get("MaxAmount"));
        remove(resident, "pwio", null);
        long id = newId(resident);
        Element autopay = schedule.store(resident, "pwio", id, form.get("IsInternationalAddACHWorkflow"));
        autopay.setAttribute("percentage", money(percentage));
        autopay.setAttribute("maxAmount", money(max));
        List<String> emails = new ArrayList<>(List.of(resident.getAttribute("email")));
        for (int i = 0; i < Integer.parseInt(form.getOrDefault("RoommateCount", "0")); i++) {
            Element roommate = add(autopay, "roommate", null);
            roommate.setAttribute("id", form.get("RoommateId_" + i));
            roommate.setAttribute("name", form.get("RoommateName_" + i));
            roommate.setAttribute("email", form.get("RoommateEmail_" + i));
            roommate.setAttribute("percentage", form.get("RoommatePercentage_" + i));
            emails.add(form.get("RoommateEmail_" + i));
        }
        confirm(resident, reply, id, fee(resident, schedule.account, Math.min(share(resident, percentage), max)),
                String.join(", ", emails));
    }

    private static void pwioCharges(Element resident, Map<String, String> form, Element reply) {
        for (Element autopay : autopays(resident, "pwio")) {
            LocalDate first = new Schedule(autopay).first;
            double percentage = number(autopay.getAttribute("percentage"));
            for (Element charge : children(resident, "charge")) {
                Element line = add(reply, "NewStyleAutoPayPWIOMonthlyCharge", null);
                add(line, "Date", LINE_DATE.format(first));
                add(line, "Notes", charge.getAttribute("name"));
                add(line, "Amount", money(number(charge.getAttribute("amount")) * percentage / 100));
                add(line, "IsPosted", "true".equals(charge.getAttribute("posted")));
            }
        }
    }

    private static void variableInfo(Element resident, Map<String, String> form, Element reply) {
        List<String> warnings = new ArrayList<>();
        List<String> terms = new ArrayList<>();
        double fee = 0;
        for (int i = 0; i < Integer.parseInt(form.getOrDefault("ChargeCount", "0")); i++) {
            Schedule schedule = new Schedule(resident, form, Integer.toString(i));
            String chargeId = form.get("ChargeId" + i);
            Element charge = charge(resident, chargeId);
            if (charge == null) {
                warnings.add("Charge " + chargeId + " was not found.");
                continue;
            }
            String name = charge.getAttribute("name");
            int percentage = Integer.parseInt(form.get("Percentage" + i));
            double max = number(form.get("MaxAmount" + i));
            double share = number(charge.getAttribute("amount")) * percentage / 100;
            warnings.addAll(schedule.warnings());
            if (share > max) {
                warnings.add(percentage + "% of " + name + " is more than the maximum amount.");
            }
            for (Element autopay : autopays(resident, "variable")) {
                if (autopay.getAttribute("chargeId").equals(chargeId) && !autopay.getAttribute("id").equals(form.get("PaymentId" + i))) {
                    warnings.add(name + " already has an autopay, which saving replaces.");
                }
            }
            fee += fee(resident, schedule.account, Math.min(share, max));
            terms.add(schedule.term(percentage + "% of " + name + ", up to <b>" + money(max) + "</b>,"));
        }
        narrative(resident, reply);
        fees(resident, reply, fee);
        add(reply, "TermMessage", String.join("<br>", terms));
        warnings(reply, warnings);
    }

    private static void variableSave(Element resident, Map<String, String> form, Element reply) {
        long id = newId(resident);
        LocalDate first = null;
        double fee = 0;
        for (int i = 0; i < Integer.parseInt(form.getOrDefault("ChargeCount", "0")); i++) {
            Schedule schedule = new Schedule(resident, form, Integer.toString(i));
            String chargeId = form.get("ChargeId" + i);
            int percentage = Integer.parseInt(form.get("Percentage" + i));
            double max = number(form.get("MaxAmount" + i));
            // A charge has one variable autopay, so saving replaces it.
            for (Element autopay : autopays(resident, "variable")) {
                if (autopay.getAttribute("chargeId").equals(chargeId)) {
                    resident.removeChild(autopay);
                }
            }
            // The charges saved together share the new id, which is their PaymentId from now on.
            Element autopay = schedule.store(resident, "variable", id, form.get("IsInternationalAddACHWorkflow"));
            autopay.setAttribute("chargeId", chargeId);
            autopay.setAttribute("percentage", Integer.toString(percentage));
            autopay.setAttribute("maxAmount", money(max));
            Element charge = charge(resident, chargeId);
            double share = charge == null ? 0 : number(charge.getAttribute("amount")) * percentage / 100;
            fee += fee(resident, schedule.account, Math.min(share, max));
            if (first == null || schedule.first.isBefore(first)) {
                first = schedule.first;
            }
        }
        add(reply, "FirstPaymentDate", text(first));
        confirm(resident, reply, id, fee, resident.getAttribute("email"));
    }

    private static void confirm(Element resident, Element reply, long id, double fee, String emails) {
        narrative(resident, reply);
        add(reply, "CreditCardPaymentMessage",
                encode(fee > 0 ? "A card convenience fee of " + money(fee) + " is added to each payment." : ""));
        add(reply, "ConfirmationEmailMessage", "We sent a confirmation to " + emails + ".");
        add(reply, "RCRecurringSetupId", id);
    }

    private static void fees(Element resident, Element reply, double fee) {
        add(reply, "ConvenienceFeeAmount", money(fee));
        add(reply, "ConvenienceFeeDescription", fee > 0 ? "Card convenience fee" : "");
        add(reply, "ServiceFee", fee > 0 ? "<b>" + money(fee) + "</b> per payment" : "");
        add(reply, "ServiceFeeInfoText", fee > 0 ? "Card payments carry a " + resident.getAttribute("cardFeeRate") + "% convenience fee." : "");
    }

    private static void narrative(Element resident, Element reply) {
        add(reply, "CustomNarrative", encode(resident.getAttribute("autopayNarrative")));
    }

    private static void warnings(Element reply, List<String> warnings) {
        for (String warning : warnings) {
            add(reply, "Warning", encode(warning));
        }
    }

    // Card payments carry the resident's cardFeeRate; bank payments carry no fee.
    private static double fee(Element resident, String account, double payment) {
        for (Element known : children(resident, "account")) {
            if (known.getAttribute("number").equals(account) && known.getAttribute("type").equals("card")) {
                return Math.round(payment * number(resident.getAttribute("cardFeeRate"))) / 100.0;
            }
        }
        return 0;
    }

    // The resident's part of all monthly charges.
    private static double share(Element resident, double percentage) {
        double total = 0;
        for (Element charge : children(resident, "charge")) {
            total += number(charge.getAttribute("amount"));
        }
        return Math.round(total * percentage) / 100.0;
    }

    // The first pay-on day on or after the start, and not before today. A day past a month's
    // end falls on its last day.
    private static LocalDate firstPayment(LocalDate start, int payOnDay) {
        LocalDate from = start.isBefore(LocalDate.now()) ? LocalDate.now() : start;
        LocalDate date = from.withDayOfMonth(Math.min(payOnDay, from.lengthOfMonth()));
        if (date.isBefore(from)) {
            LocalDate next = from.plusMonths(1);
            date = next.withDayOfMonth(Math.min(payOnDay, next.lengthOfMonth()));
        }
        return date;
    }

    // Setup ids count up across the whole data, so a deleted autopay's id is not reused.
    private static long newId(Element resident) {
        Element data = resident.getOwnerDocument().getDocumentElement();
        long id = (long) number(data.getAttribute("lastSetupId")) + 1;
        data.setAttribute("lastSetupId", Long.toString(id));
        return id;
    }

    private static void remove(Element resident, String type, String id) {
        for (Element autopay : autopays(resident, type)) {
            if (id == null || autopay.getAttribute("id").equals(id)) {
                resident.removeChild(autopay);
            }
        }
    }

    private static Element charge(Element resident, String id) {
        for (Element charge : children(resident, "charge")) {
            if (charge.getAttribute("id").equals(id)) {
                return charge;
            }
        }
        return null;
    }

    private static List<Element> autopays(Element resident, String type) {
        List<Element> autopays = children(resident, "autopay");
        autopays.removeIf(autopay -> !autopay.getAttribute("type").equals(type));
        return autopays;
    }

    // A copy, so callers may remove the elements while they walk it.
    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static double number(String text) {
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static LocalDate date(String text) {
        return text == null || text.isEmpty() ? null : LocalDate.parse(text, DATE);
    }

    private static String text(LocalDate date) {
        return date == null ? "" : DATE.format(date);
    }

    // The app URL-decodes narratives, warnings and card messages.
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

}
