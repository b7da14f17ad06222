/*
 * One titled group of items, with the item list starting empty rather than null.
 */
package cz.seltevex.sluzby.core.model.ares;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Group {
    @Expose
    public String title;
    @Expose
    public List<Item> items = new ArrayList<>();
}
