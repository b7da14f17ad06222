/*
 * Extends a spinner field with sections of choices, where each section becomes visible when
 * another form field has a given value. addVisibleSections checks every section's visibility map
 * against one form item and replaces the spinner's choices with all the matching sections'
 * choices. isChoiceVisible performs the single key-and-value comparison. Sections come from the
 * constructor or setSections.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ColorChoiceItem extends SpinnerFormItem {

    @Expose
    private ArrayList<ChoiceSection> sections;

    @Expose
    private int selectedSection;

    public ColorChoiceItem(View view, boolean isRequired, String name, ArrayList<ChoiceSection> sections){
        super(view, isRequired, name);
        this.sections = sections;
    }

    @Override
    public void setChoices(List<ChoiceItem> choices)
    {
        super.setChoices(choices);
    }

    public ArrayList<ChoiceSection> getSections(){
        return this.sections;
    }
    public void setSections(ArrayList<ChoiceSection>sections){
        this.sections = sections;
    }
    public int getSelectedSection(){
        return selectedSection;
    }

    public void addVisibleSections(FormItem formItem){
        ArrayList<ChoiceItem> visibleItems = new ArrayList<>();
        for (int i = 0; i < getSections().size(); i++){
            ChoiceSection section = getSections().get(i);

            // Gson deserializes a JSON object stored in an Object field as a LinkedTreeMap, so
            // this cast relies on the section having been parsed by Gson.
            LinkedTreeMap<String, Object> visibilityItem = ((LinkedTreeMap<String, Object>) section.visibility);
            // Map keys are unique, so at most one entry can match formItem's name, and each
            // section's choices are added at most once.
            for (Map.Entry<String, Object> item : visibilityItem.entrySet()){
                if (isChoiceVisible(item, formItem)){
                    visibleItems.addAll(getSections().get(i).choices);
                }
            }
        }
        // If no section matches, the spinner keeps its current choices instead of being emptied.
        if (visibleItems.size() > 0){
            setChoices(visibleItems);
        }
    }

    public boolean isChoiceVisible(Map.Entry<String, Object> item, FormItem formItem){
        boolean result = false;
        // Returns false on any null entry, value, form item or form value.
        if (item != null && item.getValue() != null && formItem != null && formItem.getValue() != null) {
            if (item.getKey().equals(formItem.getName())) {
                String visibilityValue = item.getValue().toString();
                String typedValue = formItem.getValue().toString();

                // Values are compared as strings; for example, visibility {"size": "L"} matches a
                // form item named size whose value prints as "L".
                result = visibilityValue.equals(typedValue);
            }
        }
        return result;
    }
}
