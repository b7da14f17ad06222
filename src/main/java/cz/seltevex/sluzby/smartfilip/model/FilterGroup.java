/*
 * One named, titled group of filter entries, kept as a plain list.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterGroup implements Serializable {
    public ArrayList<FilterGroupItem> items;
    public String name;
    public String title;
}
