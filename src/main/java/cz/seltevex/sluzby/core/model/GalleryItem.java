/*
 * Gson model of one gallery entry: image, thumbnail and title.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

public class GalleryItem {

    @Expose
    public String image;

    @Expose
    public String thumbnail;

    @Expose
    public String title;

}
