/*
 * Gson model wrapping a list of GalleryItem entries.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ImageGallery {

    @Expose
    public List<GalleryItem> images;

}
