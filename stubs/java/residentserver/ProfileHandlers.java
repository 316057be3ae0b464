// Part of the resident web-service stand-in (see ResidentServer): the profile screen's request
// types. The profile lives under the resident as <profile Name="value" ...> whose attributes are
// the reply's element names (FirstName, Email, SMSOptInStatus, CanEditProfile, ...), with
// <vehicle Make=".." .../> children.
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
            Element profile = profile(resident);
            if (profile.getAttribute("SMSPhoneNumber").isEmpty()) {
                add(reply, "ErrorMessage", "There is no mobile number to text.");
            } else {
                profile.setAttribute("SMSOptInStatus", SMS_PENDING);
            }
        });
        server.registerForResident("EnhancedSecurityOptIn", ProfileHandlers::optIn);
    }

    private static Element profile(Element resident) {
        NodeList profiles = resident.getElementsByTagName("profile");
        return profiles.getLength() > 0 ? (Element) profiles.item(0) : add(resident, "profile", null);
    }

    private static void get(Element resident, Map<String, String> form, Element reply) throws Exception {
        Element profile = profile(resident);
        attributes(profile, reply);
        // The app URL-decodes the narrative, as in the other replies that carry one.
        for (Node node = reply.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals("CustomNarrative")) {
                node.setTextContent(URLEncoder.encode(node.getTextContent(), StandardCharsets.UTF_8));
            }
        }
        NodeList vehicles = profile.getElementsByTagName("vehicle");
        for (int i = 0; i < vehicles.getLength(); i++) {
            attributes((Element) vehicles.item(i), add(reply, "Vehicle", null));
        }
    }

    private static void attributes(Element from, Element to) {
        NamedNodeMap attributes = from.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            add(to, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
    }

    private static void save(Element resident, Map<String, String> form, Element reply) {
        Element profile = profile(resident);
        if (!"true".equals(profile.getAttribute("CanEditProfile"))) {
            add(reply, "ErrorMessage", "Your profile cannot be edited.");
            return;
        }
        String sms = form.getOrDefault("SMSPhoneNumber", "");
        // A new mobile number has to be confirmed again before texts are sent to it.
        if (!sms.isEmpty() && !sms.equals(profile.getAttribute("SMSPhoneNumber"))) {
            profile.setAttribute("SMSOptInStatus", SMS_UNCONFIRMED);
        }
        for (String field : EDITABLE) {
            profile.setAttribute(field, form.getOrDefault(field, ""));
        }
    }

    /**
     * Opts the resident in: the offer is then used up, the security profile page takes its place,
     * and the reply names the page where the resident confirms the e-mail address.
     */
    private static void optIn(Element resident, Map<String, String> form, Element reply) {
        Element profile = profile(resident);
        if (!"true".equals(profile.getAttribute("Y1OptInEnabled"))) {
            add(reply, "ErrorMessage", "Enhanced security is not offered for your account.");
            return;
        }
        String site = "http://127.0.0.1:" + ResidentServer.DEFAULT_PORT + "/y1/";
        String user = URLEncoder.encode(resident.getAttribute("username"), StandardCharsets.UTF_8);
        profile.setAttribute("Y1OptInEnabled", "false");
        profile.setAttribute("Y1ProfileUrl", site + "profile?username=" + user);
        add(reply, "ConfirmEmailUrl", site + "confirm?username=" + user + "&email="
                + URLEncoder.encode(profile.getAttribute("Email"), StandardCharsets.UTF_8));
    }

}
