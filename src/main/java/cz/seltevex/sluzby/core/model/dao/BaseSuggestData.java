/*
 * Shared search-suggestion model: a title with a search-normalised copy, a value, a type tag and
 * alternative names. The alternatives are joined into one stored string, and a normalised form of
 * that string is kept beside it. Setters and initForDb keep each raw string and its
 * Strings.prepareForSearch form in step, so lookups can match on the normalised columns. The
 * static select methods use the fragment's Type to choose the Category or Locality table and
 * return one matching row, cast to this base type.
 */
package cz.seltevex.sluzby.core.model.dao;

import com.google.gson.annotations.Expose;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;
import cz.seltevex.sluzby.core.utils.Strings;

import java.io.Serializable;

public class BaseSuggestData implements Serializable {

    public enum SuggestDataType {
        SERVICE_SUGGEST, SERVICE_HISTORY,
        REGION_SUGGEST, REGION_HISTORY,REGION_ANYWHERE,REGION_NEARBY,
        FULLTEXT_HISTORY,FULLTEXT_SUGGEST;
    }

    @Expose
    public String alternativesForSearch;
    @Expose
    public String alternativesDb;
    @Expose
    String suggestDataType;

    @Expose
    String type;

    @Expose
    String value;

    @Expose
    String title;

    @Expose
    String nameForSearch;

    public void setTitle(String title) {
        this.title = title;
        this.nameForSearch = Strings.prepareForSearch(title);
    }

    public String getAlternativesForSearch() {
        return alternativesForSearch;
    }

    public void setAlternativesForSearch(String alternativesForSearch) {
        this.alternativesForSearch = alternativesForSearch;
    }

    /**
     * Source array for initForDb; it is not one of the table columns, only the joined
     * alternativesDb is.
     */
    @Expose
    private String[] alternatives;

    public void setAlternatives(String[] alternatives) {
        this.alternatives = alternatives;
    }


    public void setAlternativesDb(String alternativesDb) {
        this.alternativesDb = alternativesDb;
        this.alternativesForSearch = Strings.prepareForSearch(alternativesDb);
    }

    /**
     * Joins alternatives with ", ", adding the separator only while another element follows, so
     * {"A","B","C"} gives "A, B, C" and an empty array gives "". Needs alternatives and title set
     * beforehand, because both normalised copies are recomputed from them here.
     */
    public void initForDb() {
        //priprava stringu pro exportovani do database pole alternativeDb
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alternatives.length; i++) {
            sb.append(alternatives[i]);
            if (alternatives.length > i + 1) {
                sb.append(", ");
            }
        }
        alternativesDb = sb.toString();
        alternativesForSearch = Strings.prepareForSearch(alternativesDb);
        nameForSearch = Strings.prepareForSearch(title);
    }

    public BaseSuggestData(String title) {
        this.title = title;
        this.nameForSearch = Strings.prepareForSearch(title);
    }

    public BaseSuggestData(){

    }


    public String getTitle() {
        return title;
    }

    public String getTitleForSearch() {
        return nameForSearch;
    }

    /**
     * Sets the normalised title directly without touching title, so the two differ until setTitle
     * runs again.
     */
    public void setTitleForSearch(String titleForSearch) {
        this.nameForSearch = titleForSearch;
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a constant, and
     * NullPointerException when no type was ever set.
     */
    public SuggestDataType getSuggestDataType() {
        return SuggestDataType.valueOf(suggestDataType);
    }

    public void setSuggestDataType(SuggestDataType suggestDataType) {
        this.suggestDataType = suggestDataType.name();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * WHAT compares Category._id and any other Type compares Locality._id, matching the table
     * getSuggestClass picks for WHAT and WHERE.
     */
    public static BaseSuggestData select(long id, SearchSuggestFragment.Type type) {
        return (BaseSuggestData) SQLite.select().from(getSuggestClass(type)).where(type == SearchSuggestFragment.Type.WHAT ? Category_Table._id.eq(id) : Locality_Table._id.eq(id)).querySingle();
    }

    public static BaseSuggestData select(String value, SearchSuggestFragment.Type type) {
        // A null value returns null before any query is built.
        if (value == null) {
            return null;
        }
        return (BaseSuggestData) SQLite.select().from(getSuggestClass(type)).where(type == SearchSuggestFragment.Type.WHAT ? Category_Table.value.eq(value) : Locality_Table.value.eq(value)).querySingle();
    }


    /**
     * WHAT maps to Category and WHERE to Locality; any other constant leaves c null.
     */
    private static Class getSuggestClass(SearchSuggestFragment.Type type) {
        Class c = null;
        switch (type) {
            case WHAT:
                c = Category.class;
                break;
            case WHERE:
                c = Locality.class;
                break;
        }
        return c;
    }


}
