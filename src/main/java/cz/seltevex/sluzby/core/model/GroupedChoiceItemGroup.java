/*
 * Serializable Gson group of GroupedChoiceItem entries with a title and an isActive flag
 * defaulting to false; toString returns the title, so text rendering shows it.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupedChoiceItemGroup implements Serializable {

    @Expose
    public String title;

    @Expose
    public ArrayList<GroupedChoiceItem> choices;

    @Expose
    public boolean isActive = false;

    @Override
    public String toString() {
        return title;
    }
}
