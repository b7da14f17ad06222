/*
 * Gson model of a file response with id, title and a delete flag defaulting to false.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

public class FileResponseData {

    @Expose
    public int id;

    @Expose
    public String title;

    @Expose
    public boolean delete = false;
}
