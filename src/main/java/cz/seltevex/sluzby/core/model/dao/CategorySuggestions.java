package cz.seltevex.sluzby.core.model.dao;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Trida reprezentujici vysledek nacteny ze JSONU
 */
public class CategorySuggestions {

    @Expose
    public List<Category> suggestions;


}
