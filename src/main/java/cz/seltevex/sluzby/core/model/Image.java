/*
 * Serializable Gson model of an image with title, full URL and thumbnail URL.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Image implements Serializable {

    @Expose
    public String title;

    @Expose
    public String url;

    @Expose
    public String thumbnailUrl;

}
