/*
 * Serializable Gson model of a locality with uid, name and title.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LocalityResponse implements Serializable {

    @Expose
    public String uid;

    @Expose
    public String name;

    @Expose
    public String title;

}
