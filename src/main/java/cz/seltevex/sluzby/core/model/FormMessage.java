/*
 * Gson model carrying a single message string for a form.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

public class FormMessage {

    @Expose
    public String message;

}
