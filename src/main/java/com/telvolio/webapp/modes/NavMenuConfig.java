/*
 * Gson-parsed list of navigation menu entries, each an id and a title; ActionMenuPopuWindow shows
 * the titles in list order and the id picks the action.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 导航栏菜单配置 (R.string.nav_menu_config, Gson)
 */
public class NavMenuConfig {

    /**
     * Gson matches JSON keys to field names by default, so renaming this field or the nested ones
     * stops them from being filled.
     */
    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        private int id; // 100 分享, 200 扫一扫
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
