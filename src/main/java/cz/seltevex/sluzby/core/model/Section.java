/*
 * Serializable Gson model of a result section with title, icon, position and item count.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Section implements Serializable {

    @Expose
    public String title;

    @Expose
    public String icon;

    @Expose
    public int position;

    @Expose
    public int itemsCount;

}
