// Part of the resident web-service stand-in (see ResidentServer): the drawer's part of a profile
// in the sign-in reply. A resident (for all its profiles) or one profile may hold <menuItem id
// parentId key caption icon objectPointer type/> (sub items after their parent), <customPage hmy
// caption url deepLink type/>, <service caption url displayMethod menuOption/>,
// <reviewCategory>name</reviewCategory> and one <menuFlags/> whose attributes are the flags and
// addresses the menu reads, named as in the reply (for example IsCheckScanEnabled="true").
package residentserver;

import static residentserver.ResidentServer.add;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class MenuHandlers {

    private MenuHandlers() {
    }

    /**
     * Appends the menu data held by data's children to the profile's reply element.
     */
    static void appendMenu(Element data, Element profile) {
        for (Node node = data.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element element = (Element) node;
                switch (element.getTagName()) {
                    case "menuItem": copy(element, add(profile, "MenuItem", null), "MenuItem"); break;
                    case "customPage": copy(element, add(profile, "CustomPage", null), "CustomPage"); break;
                    case "service": copy(element, add(profile, "ResidentService", null), "Service"); break;
                    case "reviewCategory": add(profile, "PropertyReviewCategory", element.getTextContent()); break;
                    case "menuFlags": copy(element, profile, ""); break;
                    default: break;
                }
            }
        }
    }

    // Each attribute becomes an element named by the prefix and the attribute's capitalized name.
    private static void copy(Element from, Element to, String prefix) {
        NamedNodeMap attributes = from.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            add(to, prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1), attributes.item(i).getNodeValue());
        }
    }
}
