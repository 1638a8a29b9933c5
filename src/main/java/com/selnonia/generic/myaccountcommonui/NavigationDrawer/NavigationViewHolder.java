/*
 * Mutable holder for one navigation-drawer row: its display text, its icon resource id and an int
 * tag that NavigationDrawerItemCalls.initiateCall switches on to pick the action.
 */
package com.selnonia.generic.myaccountcommonui.NavigationDrawer;

public class NavigationViewHolder {

    private int tag;
    private String drawerItem;
    private int drawerItemIcon;

    /**
     * These must stay distinct compile-time constants because they are case labels in
     * initiateCall. DASHBOARD has no case there, so a row tagged with it only closes the drawer.
     */
    public static final int DASHBOARD = 12;
    public static final int NOTIFICATION_HISTORY = 13;
    public static final int ADD_NEW_DEVICE = 14;
    public static final int ADD_AIR_TIME = 15;
    public static final int WIFI_OPTIMIZER = 16;
    public static final int SUPPORT_MORE = 17;
    public static final int SHARE_FEEDBACK = 18;
    public static final int OTHER_PRODUCTS = 19;
    public static final int STORE_LOCATOR_LOGIN = 20;
    public static final int PROFILE = 21;
    public static final int CREDIT_CARD = 22;
    public static final int REUP_GUEST_LOGIN = 23;
    public static final int STORE_LOCATOR_HOME = 24;
    public static final int ACTIVATE_DEVICE = 25;
    public static final int LOGIN = 26;
    public static final int LOGOUT = 27;

    /**
     * Arguments are stored as given; nothing checks that tag is one of the constants below.
     */
    public NavigationViewHolder(String drawerItem, int drawerItemIcon, int tag){

        this.drawerItem = drawerItem;
        this.drawerItemIcon = drawerItemIcon;
        this.tag = tag;

    }

    public int getDrawerItemIcon() {
        return drawerItemIcon;
    }

    public void setDrawerItemIcon(int drawerItemIcon) {
        this.drawerItemIcon = drawerItemIcon;
    }

    public String getDrawerItem() {
        return drawerItem;
    }

    public void setDrawerItem(String drawerItem) {
        this.drawerItem = drawerItem;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
