/*
 * Describes one menu entry that is stored in the database and can be serialized, with optional
 * child entries for groups. getMenuItems reads the top-level rows, drops those whose type resolves
 * to NONE, and loads each group's children from rows whose parentId is the group's id. Type and
 * action are held as raw strings and turned into enum constants by case-insensitive matching, with
 * NONE as the fallback.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import com.google.gson.annotations.Expose;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartMenuItem implements Serializable {


    public enum Type{
        NONE(""),
        API("api"),
        GROUP("group"),
        HOME("home"),
        URL("url"),
        ABOUT("about_generated");


        Type(String value) {
            this.value = value;
        }
        private String value;

        public String toString(){
            return value;
        }

        /**
         * Changes this constant's string for the whole process, which changes what toString
         * returns and what getTypeEnum matches.
         */
        public void setValue(String value){
            this.value = value;
        }
    }

    public enum Action{
        LIST_FIRM_NEWS("list_firm_news"),
        FIRM_NEWS_DETAIL("show_firm_news"),
        OPENING_TIME("show_firm_opening_time"),
        PHOTO_GALLERY("show_firm_photo_gallery"),
        PRICE_LIST("show_firm_price_list"),
        CONTACT("show_firm_contact"),
        NONE("none");
        private String value;

        public String toString(){
            return value;
        }

        public void setValue(String value){
            this.value = value;
        }

        Action(String value) {
            this.value = value;
        }
    }

    public Long id;

    @Expose
    private String title;

    @Expose
    private String type;

    @Expose
    public String icon;

    @Expose
    private String action;

    @Expose
    public Integer badge;

    @Expose
    private String url;

    @Expose
    private Long parentId;

    /**
     * Child entries of a GROUP item; getMenuItems fills them only while this is still null.
     */
    private ArrayList<SmartMenuItem> items;

    /**
     * Only title, type and icon are set; id, action, url, badge, parentId and items stay null.
     */
    public static SmartMenuItem build(String title, String type, String icon) {
        SmartMenuItem menuItem = new SmartMenuItem();
        menuItem.title = title;
        menuItem.type = type;
        menuItem.icon = icon;
        return menuItem;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public ArrayList<SmartMenuItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SmartMenuItem> items) {
        this.items = items;
    }

    public static List<SmartMenuItem> getMenuItems(){
        // Top-level rows are those with a NULL parentId.
        List<SmartMenuItem> menuFromDB = SQLite
                .select()
                .from(SmartMenuItem.class)
                .where(SmartMenuItem_Table.parentId.isNull())
                .queryList();
        List<SmartMenuItem> menu = new ArrayList<>();
        for (SmartMenuItem item :menuFromDB) {
            if (item.getTypeEnum() == Type.NONE){
                continue;
                //do not display
            } else if (item.getTypeEnum() == Type.GROUP && item.getItems() == null) {
                // One extra query per group. Children are loaded one level deep and are not
                // filtered by type, so NONE children stay in the list.
                List<SmartMenuItem> list = SQLite.select()
                        .from(SmartMenuItem.class)
                        .where(SmartMenuItem_Table.parentId.eq(item.id))
                        .queryList();
                item.setItems(new ArrayList<>(list));
            }
            menu.add(item);
        }
        return menu;
    }

    public static void deleteAll() {
        SQLite.delete().from(SmartMenuItem.class).execute();
    }

    public static boolean itemsExist() {
        // Counts every row, including children and NONE-type rows.
        return SQLite.select().from(SmartMenuItem.class).count() > 0;
    }

    public String getIconUri() {
        // An icon of "home" gives "home.png"; a null icon stays null.
        return icon == null ? null : String.format("%s.png", icon);
    }

    public Type getTypeEnum() {
        for (Type type : Type.values()) {
            // A null type matches no value, like a null action in getActionEnum.
            if (type.toString().equalsIgnoreCase(this.type)) {
                return type;
            }
        }
        // A null or unknown type string falls back to NONE, which hides the item in getMenuItems.
        return Type.NONE;
    }

    public Action getActionEnum() {
        for (Action action : Action.values()) {
            // Case-insensitive, so "SHOW_FIRM_CONTACT" gives CONTACT; a null or unknown action
            // falls back to NONE.
            if (this.action != null && this.action.equalsIgnoreCase(action.toString())) {
                return action;
            }
        }
        return Action.NONE;
    }

    public Class<?> getActivityClass() {
        // Any non-null type reaches the default branch and yields null; a null type makes the
        // String switch throw NullPointerException.
        switch (getType()) {
            default:
                return null;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
