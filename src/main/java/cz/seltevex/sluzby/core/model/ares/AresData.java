/*
 * Gson-exposed root holding a list of titled groups, empty by default.
 */
package cz.seltevex.sluzby.core.model.ares;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AresData {

    @Expose
    public List<Group> groups = new ArrayList<>();
}
