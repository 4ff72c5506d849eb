package com.telvolio.webapp.modes;

/**
 * What the main screen is built from: the bottom tabs, the left menu and the nav menu as the app
 * ships them in its assets.
 */
public class InitDataMode {
    private Menus2 bottomMenus;
    private Menus2 leftMenus;
    private NavMenuConfig navMenu;

    public InitDataMode(Menus2 bottomMenus, Menus2 leftMenus, NavMenuConfig navMenu) {
        this.bottomMenus = bottomMenus;
        this.leftMenus = leftMenus;
        this.navMenu = navMenu;
    }

    @Override
    public String toString() {
        // Counts only, so logging stays short; a null menu, item list or nav list counts as 0.
        return "InitDataMode{tabs=" + count(bottomMenus)
                + ", leftRows=" + count(leftMenus)
                + ", navMenus=" + (navMenu == null || navMenu.getNavigtionMenu() == null ? 0 : navMenu.getNavigtionMenu().size())
                + "}";
    }

    private static int count(Menus2 menus) {
        return menus == null || menus.getItems() == null ? 0 : menus.getItems().size();
    }
}
