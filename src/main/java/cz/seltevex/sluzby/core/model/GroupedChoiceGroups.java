/*
 * Serializable Gson wrapper holding the list of GroupedChoiceItemGroup entries to choose from.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupedChoiceGroups implements Serializable {

    @Expose
    public ArrayList<GroupedChoiceItemGroup> groups;

}
