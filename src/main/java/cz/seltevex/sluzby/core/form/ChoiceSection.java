/*
 * Groups choices with a visibility rule that says when they apply.
 */
package cz.seltevex.sluzby.core.form;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ChoiceSection {

    /**
     * Typed as Object because Gson fills it from a JSON object; ColorChoiceItem casts it to
     * LinkedTreeMap.
     */
    @Expose
    public Object visibility;

    @Expose
    public String visibilityType;

    @Expose
    public ArrayList<ChoiceItem> choices;
}
