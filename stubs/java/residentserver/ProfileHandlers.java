// Part of the resident web-service stand-in (see ResidentServer): the profile screen's request
// types. A resident's <details profile="id" Name="value" ...> holds the screen's data for its
// sign-in profile of that id; the attributes are the reply's element names (FirstName, Email,
// SMSOptInStatus, CanEditProfile, ...) and <vehicle Make=".." .../> children the vehicles. Those
// named in SIGN_IN_FIELDS go out with the sign-in reply too.
package residentserver;

import static residentserver.ResidentServer.add;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ProfileHandlers {

    // Settings of a sign-in profile that the profile screen reads.
    static final String[] SIGN_IN_FIELDS = {"AccountDeleteURL", "Country", "CountryCode", "CurrencyCode", "Rent",
            "RentPeriod", "SMSDisclosureURL", "TenantCode", "ShowBulletinBoard", "ShowPhoneCountryPicker", "ShowTenantCode",
            "ShowPreferredMoC"};
    // The fields the app's edit screen saves.
    private static final String[] EDITABLE = {"NickName", "Email", "Phone1", "Phone2", "Phone3", "SMSPhoneNumber"};
    // SMSOptInStatus values: 1 unconfirmed (the app offers a resend), 2 confirmed, 3 confirmation
    // sent and pending.
    private static final String SMS_UNCONFIRMED = "1";
    private static final String SMS_PENDING = "3";

    private ProfileHandlers() {
    }

    static void register(ResidentServer server) {
        server.registerForResident("GetResidentProfile", ProfileHandlers::get);
        server.registerForResident("SaveResidentProfile", ProfileHandlers::save);
        server.registerForResident("SendSMSConfirmation", (resident, form, reply) -> {
            Element details = details(resident, form);
            if (details.getAttribute("SMSPhoneNumber").isEmpty()) {
                add(reply, "ErrorMessage", "There is no mobile number to text.");
            } else {
                details.setAttribute("SMSOptInStatus", SMS_PENDING);
            }
        });
        server.registerForResident("EnhancedSecurityOptIn", (resident, form, reply) -> optIn(server, resident, form, reply));
    }

    /**
     * The <details> of the profile the request names by ProfileId, or an empty one outside the
     * data when there is none: each change it would take first needs an attribute it lacks.
     */
    private static Element details(Element resident, Map<String, String> form) {
        String id = form.getOrDefault("ProfileId", "");
        NodeList all = resident.getElementsByTagName("details");
        for (int i = 0; i < all.getLength(); i++) {
            if (((Element) all.item(i)).getAttribute("profile").equals(id)) {
                return (Element) all.item(i);
            }
        }
        return resident.getOwnerDocument().createElement("details");
    }

    /**
     * Adds the profile screen's settings of a sign-in profile to its item of the sign-in reply.
     */
    static void signIn(Element resident, Element profile, Element item) {
        Element details = details(resident, Map.of("ProfileId", profile.getAttribute("id")));
        for (String field : SIGN_IN_FIELDS) {
            if (details.hasAttribute(field)) {
                add(item, field, details.getAttribute(field));
            }
        }
    }

    private static void get(Element resident, Map<String, String> form, Element reply) throws Exception {
        Element details = details(resident, form);
        attributes(details, reply);
        // The app URL-decodes the narrative, as in the other replies that carry one.
        for (Node node = reply.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals("CustomNarrative")) {
                node.setTextContent(URLEncoder.encode(node.getTextContent(), StandardCharsets.UTF_8));
            }
        }
        NodeList vehicles = details.getElementsByTagName("vehicle");
        for (int i = 0; i < vehicles.getLength(); i++) {
            attributes((Element) vehicles.item(i), add(reply, "Vehicle", null));
        }
    }

    private static void attributes(Element from, Element to) {
        NamedNodeMap attributes = from.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (!attributes.item(i).getNodeName().equals("profile")) {
                add(to, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
        }
    }

    private static void save(Element resident, Map<String, String> form, Element reply) {
        Element details = details(resident, form);
        if (!"true".equals(details.getAttribute("CanEditProfile"))) {
            add(reply, "ErrorMessage", "Your profile cannot be edited.");
            return;
        }
        String sms = form.getOrDefault("SMSPhoneNumber", "");
        // A new mobile number has to be confirmed again before texts are sent to it.
        if (!sms.isEmpty() && !sms.equals(details.getAttribute("SMSPhoneNumber"))) {
            details.setAttribute("SMSOptInStatus", SMS_UNCONFIRMED);
        }
        for (String field : EDITABLE) {
            details.setAttribute(field, form.getOrDefault(field, ""));
        }
    }

    /**
     * Opts the resident in: the offer is then used up, the security profile page takes its place,
     * and the reply names the page where the resident confirms the e-mail address.
     */
    private static void optIn(ResidentServer server, Element resident, Map<String, String> form, Element reply) {
        Element details = details(resident, form);
        if (!"true".equals(details.getAttribute("Y1OptInEnabled"))) {
            add(reply, "ErrorMessage", "Enhanced security is not offered for your account.");
            return;
        }
        String site = "http://127.0.0.1:" + server.getPort() + "/y1/";
        String user = URLEncoder.encode(resident.getAttribute("username"), StandardCharsets.UTF_8);
        details.setAttribute("Y1OptInEnabled", "false");
        details.setAttribute("Y1ProfileUrl", site + "profile?username=" + user);
        add(reply, "ConfirmEmailUrl", site + "confirm?username=" + user + "&email="
                + URLEncoder.encode(details.getAttribute("Email"), StandardCharsets.UTF_8));
    }

}
