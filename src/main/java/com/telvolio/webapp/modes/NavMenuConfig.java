package com.telvolio.webapp.modes;

import java.util.List;

/**
 * The nav bar's drop-down menu (nav_menu.json). Entry id 100 shares the page, 200 opens the
 * scanner.
 */
public class NavMenuConfig {
    // Gson fills this with an ArrayList, so callers may clear and refill it
    private List<NavigtionMenu> navigtionMenu;

    /**
     * Null when nav_menu.json has no list.
     */
    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        /**
         * Compared as an int; a missing id reads as 0, matching neither 100 nor 200.
         */
        private int id;
        private String name;
        private String icon;
        private String color;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }
    }
}
