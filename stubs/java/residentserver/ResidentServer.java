// Stand-in for the resident web-service server, for tests and for running the app on this
// machine. It answers the app's form-encoded POSTs on /ws with <Response> XML, working on the
// data file it is given, which it keeps in memory: changes are not written back to the file.
package residentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResidentServer {

    public static final int DEFAULT_PORT = 8765;

    // The English texts of err_msg_login_not_found and err_msg_login_invalid_credentials in
    // strings_translator.xml, so that the app's Translator finds them.
    static final String UNKNOWN_USER = "Invalid username. No account uses this username.";
    static final String WRONG_PASSWORD = "The password you entered is incorrect.";

    /**
     * Answers one request type by adding its elements to the reply's <Response> element.
     */
    public interface RequestHandler {
        void handle(Map<String, String> form, Element reply) throws Exception;
    }

    /**
     * A handler that runs only once the request's credentials name a resident.
     */
    public interface ResidentHandler {
        void handle(Element resident, Map<String, String> form, Element reply) throws Exception;
    }

    private final Document mData;
    private final HttpServer mServer;
    private final Map<String, RequestHandler> mHandlers = new HashMap<>();

    public ResidentServer(File dataFile, int port) throws Exception {
        mData = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/ws", this::serve);
        // Each feature registers its request types here.
        AutoPayHandlers.register(this);
        AnnouncementHandlers.register(this);
        ProfileHandlers.register(this);
        LoginHandlers.register(this);
    }

    public void register(String requestType, RequestHandler handler) {
        mHandlers.put(requestType, handler);
    }

    public void registerForResident(String requestType, ResidentHandler handler) {
        register(requestType, (form, reply) -> {
            Element resident = resident(form, reply);
            // A resident whose session has ended gets the timeout reply instead.
            if (resident != null && !LoginHandlers.sessionEnded(resident, reply)) {
                handler.handle(resident, form, reply);
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The port the server listens on.
     */
    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * The <resident> whose username (any case) and password, or after a token sign-in its
     * accessToken, the request sends. Otherwise the reply gets the ErrorMessage the app shows for
     * an unknown user or a wrong password, and the result is null.
     */
    public Element resident(Map<String, String> form, Element reply) {
        Element resident = residentNamed(form.getOrDefault("Username", ""));
        if (resident == null) {
            add(reply, "ErrorMessage", UNKNOWN_USER);
            return null;
        }
        String password = form.getOrDefault("Password", "");
        if (!resident.getAttribute("password").equals(password)
                && (password.isEmpty() || !resident.getAttribute("accessToken").equals(password))) {
            add(reply, "ErrorMessage", WRONG_PASSWORD);
            return null;
        }
        return resident;
    }

    /**
     * Appends a child element with the given text (none for null) and returns it.
     */
    public static Element add(Element parent, String name, Object text) {
        Element child = parent.getOwnerDocument().createElement(name);
        if (text != null) {
            child.setTextContent(String.valueOf(text));
        }
        parent.appendChild(child);
        return child;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> form = new HashMap<>();
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : request.split("&")) {
                int equals = field.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
                }
            }
            RequestHandler handler = mHandlers.get(form.get("requestType"));
            if (handler == null) {
                status = 400;
                body = "Unknown requestType: " + form.get("requestType");
            } else {
                Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                reply.appendChild(reply.createElement("Response"));
                // One request at a time changes or reads the data.
                synchronized (mData) {
                    handler.handle(form, reply.getDocumentElement());
                }
                StringWriter xml = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(xml));
                body = xml.toString();
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (status == 200 ? "text/xml" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Arguments: the data file, then the port (8765 by default).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new ResidentServer(new File(args[0]), port).start();
        System.out.println("Resident server on http://127.0.0.1:" + port + "/ws, data " + args[0]);
    }

    /**
     * The <resident> with this username (any case), or null.
     */
    public Element residentNamed(String username) {
        NodeList residents = mData.getElementsByTagName("resident");
        for (int i = 0; i < residents.getLength(); i++) {
            Element resident = (Element) residents.item(i);
            if (resident.getAttribute("username").equalsIgnoreCase(username)) {
                return resident;
            }
        }
        return null;
    }

    /**
     * Serves the path with the handler, for what the app reads outside /ws (images, say).
     */
    public void createContext(String path, HttpHandler handler) {
        mServer.createContext(path, handler);
    }

    public Document getData() {
        return mData;
    }

}
