package com.evremex.systems.rentcafe.resident.alfuttaim.classes;

import java.util.ArrayList;

/**
 * One entry of the drawer menu as the server sends it at sign-in. Items with a key name an app
 * feature; keyless ones are custom pages, items of interest or section headers, told apart by type.
 */
public class MenuItemData {
    public enum MenuItemType {
        Standard,
        CustomPage,
        ItemOfInterest,
        NewSection
    }

    private long mId;
    private long mParentId;
    private String mKey = "";
    private String mCaption = "";
    private String mIcon = "";
    // The hmy of the custom page a CustomPage or ItemOfInterest item opens.
    private long mObjectPointer;
    private MenuItemType mType = MenuItemType.Standard;
    private final ArrayList<MenuItemData> mSubItems = new ArrayList<>();

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * 0 for a top-level item.
     */
    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public long getObjectPointer() {
        return mObjectPointer;
    }

    public void setObjectPointer(long objectPointer) {
        mObjectPointer = objectPointer;
    }

    public MenuItemType getType() {
        return mType;
    }

    public void setType(MenuItemType type) {
        mType = type;
    }

    public ArrayList<MenuItemData> getSubItems() {
        return mSubItems;
    }
}
