/*
 * Holds one key/label choice with an optional colour, built either by Gson through the exposed
 * fields or from a JSONObject. toString returns the label, so list adapters show v.
 */
package cz.seltevex.sluzby.core.form;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

public class ChoiceItem implements Serializable {
    @Expose
    public String k;
    @Expose
    public String v;

    @Expose
    public String color;

    public ChoiceItem(){};

    public ChoiceItem(JSONObject json){
        try
        {
            // k and v are set only as a pair; if either key is missing, both stay null.
            if (json.has("k") && json.has("v")) {
                k = json.getString("k");
                v = json.getString("v");
            }
            if (json.has("color")){
                color = json.getString("color");
            }
        }
        catch ( Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString(){
        return v;
    }
}
