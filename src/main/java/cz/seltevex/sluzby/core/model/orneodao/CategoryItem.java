/*
 * Represents one node of a category tree stored as a flat table, where each row points at its
 * parent through `parentId` and -1 marks a top-level node. Children are found by querying rows
 * whose `parentId` equals this node's `id`. loadChildren stores the result in the `children`
 * field, and hasChildren prefers that cached list over a database count. getCategories reads the
 * SmartMenuItem table, not this one.
 */
package cz.seltevex.sluzby.core.model.orneodao;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryItem implements Serializable {
    public Long id;

    public String title;
    public String url;
    public CategoryItem parent;
    public ArrayList<CategoryItem> children;
    public String type;
    public String uid;
    public Long parentId;

    public boolean isActive = false;
    public Integer paddingLeft;

    public static List<SmartMenuItem> getCategories() {
        return SQLite.select()
                .from(SmartMenuItem.class)
                .queryList();
    }

    public static List<CategoryItem> getBaseCategories() {
        return SQLite.select()
                .from(CategoryItem.class)
                .where(CategoryItem_Table.parentId.eq(-1L))
                .queryList();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public static void deleteAll() {
        SQLite.delete().from(CategoryItem.class).execute();
    }

    public static boolean itemsExist() {
        return SQLite.select()
                .from(CategoryItem.class)
                .count() > 0;
    }

    /**
     * Once children are loaded, the answer comes from the list, and an empty list returns false
     * without a query. Otherwise it counts rows whose parentId equals this id.
     */
    public boolean hasChildren() {
        if (children != null)
            return children.size() > 0;
        else {
            return SQLite.select()
                    .from(CategoryItem.class)
                    .where(CategoryItem_Table.parentId.eq(this.getId()))
                    .count() > 0;
        }
    }

    /**
     * Queries fresh each call and does not fill or read the cached `children` field.
     */
    public List<CategoryItem> getChildren() {
        return SQLite.select()
                .from(CategoryItem.class)
                .where(CategoryItem_Table.parentId.eq(this.getId()))
                .queryList();
    }

    /**
     * Caches the child rows so later hasChildren calls skip the database. The list is not
     * refreshed when rows change afterwards.
     */
    public void loadChildren() {
        this.children = (ArrayList<CategoryItem>) SQLite.select()
                .from(CategoryItem.class)
                .where(CategoryItem_Table.parentId.eq(this.getId()))
                .queryList();
    }

    /**
     * -1 is the same top-level marker that getBaseCategories filters on.
     */
    public boolean hasParent() {
        return parentId != -1;
    }

    @Override
    public String toString() {
        return title;
    }
}
