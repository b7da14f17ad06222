/*
 * Serializable Gson paging cursor; its fields are boxed Integers, so values absent from the JSON
 * stay null rather than zero.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Cursor implements Serializable {

    @Expose
    public Integer itemsCount;

    @Expose
    public Integer page;

    @Expose
    public Integer nextPage;

    @Expose
    public Integer previousPage;

    @Expose
    public String nextPageUrl;

}
