// Part of the resident web-service stand-in (see ResidentServer): sign-in. A resident's profiles
// are its <profile id property inactive> children, each with <translation key> texts; y1="true"
// with y1LoginUrl sends the user to that sign-in page; accessToken is what a token sign-in sends
// (and then the session's password); sessionEnded="true" gives every request after sign-in the
// timeout reply.
package residentserver;

import static residentserver.ResidentServer.add;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class LoginHandlers {

    private LoginHandlers() {
    }

    static void register(ResidentServer server) {
        server.register("VerifyUsername", (form, reply) -> {
            Element resident = server.residentNamed(form.getOrDefault("Username", ""));
            if (resident == null) {
                add(reply, "ErrorMessage", ResidentServer.UNKNOWN_USER);
                return;
            }
            add(reply, "IsUsingEvremexOne", "true".equals(resident.getAttribute("y1")));
            add(reply, "Y1LoginUrl", resident.getAttribute("y1LoginUrl"));
        });
        server.register("Login", (form, reply) -> {
            Element resident = form.containsKey("AccessToken") ? byToken(server, form, reply) : server.resident(form, reply);
            if (resident != null) {
                profiles(resident, reply);
            }
        });
    }

    private static Element byToken(ResidentServer server, Map<String, String> form, Element reply) {
        Element resident = server.residentNamed(form.getOrDefault("Username", ""));
        if (resident == null) {
            add(reply, "ErrorMessage", ResidentServer.UNKNOWN_USER);
        } else if (resident.getAttribute("accessToken").isEmpty()
                || !resident.getAttribute("accessToken").equals(form.get("AccessToken"))) {
            add(reply, "ErrorMessage", ResidentServer.WRONG_PASSWORD);
            return null;
        }
        return resident;
    }

    private static void profiles(Element resident, Element reply) {
        NodeList profiles = resident.getElementsByTagName("profile");
        for (int i = 0; i < profiles.getLength(); i++) {
            Element profile = (Element) profiles.item(i);
            Element item = add(reply, "ResidentProfile", null);
            add(item, "Id", profile.getAttribute("id"));
            add(item, "PropertyName", profile.getAttribute("property"));
            add(item, "IsInactive", "true".equals(profile.getAttribute("inactive")));
            ProfileHandlers.signIn(resident, profile, item);
            // The property's link-warning settings travel with each profile.
            Element property = (Element) resident.getElementsByTagName("property").item(0);
            if (property != null) {
                add(item, "ThirdPartyLinkWarning", property.getAttribute("linkWarning"));
                add(item, "ThirdPartyLinkDialogTitle", property.getAttribute("linkWarningTitle"));
                add(item, "ThirdPartyLinkDialogMessage", property.getAttribute("linkWarningMessage"));
                add(item, "ThirdPartyLinkContinueButtonText", property.getAttribute("linkWarningContinue"));
                add(item, "ThirdPartyLinkCancelButtonText", property.getAttribute("linkWarningCancel"));
            }
            NodeList translations = profile.getElementsByTagName("translation");
            for (int j = 0; j < translations.getLength(); j++) {
                Element translation = (Element) translations.item(j);
                add(item, "Translation", translation.getTextContent()).setAttribute("key", translation.getAttribute("key"));
            }
            // The drawer's menu: the resident's for all its profiles, then the profile's own.
            MenuHandlers.appendMenu(resident, item);
            MenuHandlers.appendMenu(profile, item);
        }
    }

    /**
     * Adds the timeout reply for a resident whose session has ended.
     */
    static boolean sessionEnded(Element resident, Element reply) {
        if (!"true".equals(resident.getAttribute("sessionEnded"))) {
            return false;
        }
        add(reply, "ErrorCode", "Timeout");
        return true;
    }

}
