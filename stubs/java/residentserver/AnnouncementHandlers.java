// Part of the resident web-service stand-in (see ResidentServer): the property's announcements
// and the home-screen widget's info. Per resident, <property currency=".." hidePayments="true|false">
// holds <announcement title="..">HTML</announcement> (newest first),
// <event date="M/d/yyyy">text</event> and <image name="..">Base64 PNG</image>; the images are
// served at /images/<name>, the address the announcements' HTML uses. The property's linkWarning*
// attributes are the third-party link dialog of the profile that sign-in sends.
package residentserver;

import static residentserver.ResidentServer.add;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class AnnouncementHandlers {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);

    private AnnouncementHandlers() {
    }

    static void register(ResidentServer server) {
        server.registerForResident("GetPropertyAnnouncements", AnnouncementHandlers::announcements);
        server.registerForResident("GetWidgetInfo", AnnouncementHandlers::widgetInfo);
        server.createContext("/images/", exchange -> image(server.getData(), exchange));
    }

    private static void announcements(Element resident, Map<String, String> form, Element reply) {
        NodeList announcements = resident.getElementsByTagName("announcement");
        for (int i = 0; i < announcements.getLength(); i++) {
            Element announcement = (Element) announcements.item(i);
            Element item = add(reply, "Announcement", null);
            add(item, "Title", announcement.getAttribute("title"));
            add(item, "Description", announcement.getTextContent().trim());
        }
    }

    private static void widgetInfo(Element resident, Map<String, String> form, Element reply) {
        Element property = (Element) resident.getElementsByTagName("property").item(0);
        // A resident without one has a property with nothing in it.
        if (property == null) {
            property = resident.getOwnerDocument().createElement("property");
        }
        add(reply, "AccountBalance", resident.getAttribute("balance"));
        add(reply, "CurrencyCode", property.getAttribute("currency"));
        add(reply, "HidePaymentSection", property.getAttribute("hidePayments"));
        NodeList announcements = property.getElementsByTagName("announcement");
        if (announcements.getLength() > 0) {
            add(reply, "AnnouncementTitle", ((Element) announcements.item(0)).getAttribute("title"));
        }
        // The next event is the earliest one from today on.
        Element next = null;
        NodeList events = property.getElementsByTagName("event");
        for (int i = 0; i < events.getLength(); i++) {
            Element event = (Element) events.item(i);
            LocalDate date = LocalDate.parse(event.getAttribute("date"), DATE);
            if (!date.isBefore(LocalDate.now())
                    && (next == null || date.isBefore(LocalDate.parse(next.getAttribute("date"), DATE)))) {
                next = event;
            }
        }
        if (next != null) {
            add(reply, "EventDescription", next.getTextContent().trim());
            add(reply, "EventDate", next.getAttribute("date"));
        }
    }

    private static void image(Document data, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] bytes = null;
        synchronized (data) {
            NodeList images = data.getElementsByTagName("image");
            for (int i = 0; i < images.getLength() && bytes == null; i++) {
                Element image = (Element) images.item(i);
                if (image.getAttribute("name").equals(name)) {
                    bytes = Base64.getMimeDecoder().decode(image.getTextContent().trim());
                }
            }
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

}
