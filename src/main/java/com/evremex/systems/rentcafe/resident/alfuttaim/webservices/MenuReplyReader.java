package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.CustomPage;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.MenuItemData;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentService;

/**
 * Reads the drawer's part of a profile in the sign-in reply: its menu items, custom pages and
 * services, and the flags and addresses the menu reads. LoginWs hands it each element it closes
 * inside a profile, with the element's text.
 */
public class MenuReplyReader {
    // Filled by the field elements, then handed to the profile when their own element closes.
    private MenuItemData mItem = new MenuItemData();
    private CustomPage mPage = new CustomPage();
    private ResidentService mService = new ResidentService();

    public void endElement(String name, String value, ResidentProfile profile) {
        switch (name) {
            case "MenuItemId": mItem.setId(Long.parseLong(value)); break;
            case "MenuItemParentId": mItem.setParentId(Long.parseLong(value)); break;
            case "MenuItemKey": mItem.setKey(value); break;
            case "MenuItemCaption": mItem.setCaption(value); break;
            case "MenuItemIcon": mItem.setIcon(value); break;
            case "MenuItemObjectPointer": mItem.setObjectPointer(Long.parseLong(value)); break;
            case "MenuItemType": mItem.setType(MenuItemData.MenuItemType.valueOf(value)); break;
            case "MenuItem":
                // Sub items come after their parent. The drawer shows two levels, so an item
                // whose parent is itself a sub item finds no parent and is left out.
                if (mItem.getParentId() == 0) {
                    profile.getMenuItems().add(mItem);
                } else {
                    for (MenuItemData parent : profile.getMenuItems()) {
                        if (parent.getId() == mItem.getParentId()) {
                            parent.getSubItems().add(mItem);
                        }
                    }
                }
                mItem = new MenuItemData();
                break;
            case "CustomPageHmy": mPage.setHmy(Long.parseLong(value)); break;
            case "CustomPageCaption": mPage.setCaption(value); break;
            case "CustomPageUrl": mPage.setUrl(value); break;
            case "CustomPageDeepLink": mPage.setIsDeepLink(Boolean.parseBoolean(value)); break;
            case "CustomPageType": mPage.setType(CustomPage.CustomPageType.valueOf(value)); break;
            case "CustomPage":
                profile.getCustomPages().add(mPage);
                mPage = new CustomPage();
                break;
            case "ServiceCaption": mService.setCaption(value); break;
            case "ServiceUrl": mService.setUrl(value); break;
            case "ServiceDisplayMethod": mService.setDisplayMethod(Integer.parseInt(value)); break;
            case "ServiceMenuOption": mService.setMenuOption(Integer.parseInt(value)); break;
            case "ResidentService":
                profile.getServices().add(mService);
                mService = new ResidentService();
                break;
            case "PropertyReviewCategory": profile.getPropertyReviewCategories().add(value); break;
            default: profile.setMenuValue(name, value);
        }
    }
}
