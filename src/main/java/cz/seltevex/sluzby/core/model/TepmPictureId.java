/*
 * Gson model carrying only the integer id of a picture.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

public class TepmPictureId {

    @Expose
    public int id;

}
