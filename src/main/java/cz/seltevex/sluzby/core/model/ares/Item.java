/*
 * A single entry made of name, type and value, all kept as plain strings.
 */
package cz.seltevex.sluzby.core.model.ares;

import com.google.gson.annotations.Expose;

public class Item {
    @Expose
    public String name;
    @Expose
    public String type;
    @Expose
    public String value;
}
