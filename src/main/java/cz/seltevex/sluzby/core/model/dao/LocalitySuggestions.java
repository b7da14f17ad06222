/*
 * Gson-exposed wrapper around a list of Locality suggestions, which stays null unless filled.
 */
package cz.seltevex.sluzby.core.model.dao;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LocalitySuggestions {

    @Expose
    public List<Locality> suggestions;
}
