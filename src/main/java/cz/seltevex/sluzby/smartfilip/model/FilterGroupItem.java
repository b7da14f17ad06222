/*
 * One entry of a filter list: either a selectable item or a header row that divides groups.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;

public class FilterGroupItem implements Serializable {
    public FilterItemType itemType = FilterItemType.ITEM;
    public String groupName;
    public boolean isActive;
    public String name;
    public String title;

    public enum FilterItemType {
        ITEM,
        HEADER
    }

    /**
     * Builds a header row carrying only a title; name and group stay null and the active flag
     * stays false.
     */
    public static FilterGroupItem newDivider(String title) {
        FilterGroupItem divider = new FilterGroupItem();
        divider.title = title;
        divider.itemType = FilterItemType.HEADER;
        return divider;
    }
}
