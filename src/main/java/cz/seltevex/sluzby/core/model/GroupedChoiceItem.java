/*
 * Serializable Gson choice pair whose toString returns v, so anything rendering it as text shows
 * v.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GroupedChoiceItem implements Serializable {

    @Expose
    public String v;

    @Expose
    public String k;

    @Override
    public String toString() {
        return v;
    }

}
