/*
 * Carries a photo gallery's images as a list, exposed through a single getter.
 */
package cz.seltevex.sluzby.smartfilip.model;

import cz.seltevex.sluzby.core.model.Image;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoGallery implements Serializable{

    private ArrayList<Image> galleryImages;

    public ArrayList<Image> getGalleryImages() {
        return galleryImages;
    }
}
