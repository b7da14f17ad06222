/*
 * Gson model of the app menu: a list of per-language menus, each with a name, a default flag and
 * items, plus a top-level item list. Menu items keep their type and action as raw strings.
 * getItemType and getActionType map those strings case-insensitively onto the enums, with Unknown
 * for anything else. toString gives the name or title.
 */
package cz.seltevex.sluzby.core.form;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Menu {
    @Expose
    public List<LangMenu> langMenus;
    @Expose
    public List<MenuItem> menuItems;

    public class LangMenu {
        @Expose
        public String name;
        @Expose
        public boolean isDefault;
        @Expose
        public List<MenuItem> items;

        @Override
        public String toString() {
            return name;
        }
    }

    public class MenuItem {
        @Expose
        public String title;

        /**
         * For example "image_list" gives Image_List, while "image-list" or a null type gives
         * Unknown.
         */
        public ItemType getItemType() {
            for (ItemType t: ItemType.values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return ItemType.Unknown;
        }
        @Expose
        public String type;
        @Expose
        public String subtitle;
        @Expose
        public String wysiwygUrl;
        @Expose
        public String formUrl;
        @Expose
        public String listUrl;
        @Expose
        public String action;

        public ActionType getActionType() {
            for (ActionType t: ActionType.values()) {
                if (t.name().equalsIgnoreCase(action)) {
                    return t;
                }
            }
            return ActionType.Unknown;
        }
        @Expose
        public String url;
        @Expose
        public String submitUrl;
        @Expose
        public String submitMethod;
        @Expose
        public String icon;

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * The constant names are the strings matched, ignoring case, so renaming a constant changes
     * which action strings it accepts.
     */
    public enum ActionType {
        Show_Firm,
        List_Commissions,
        Unknown
    }

    public enum ItemType {
        Form,
        Wysiwyg,
        Image_List,
        Api,
        Url,
        Unknown
    }
}
