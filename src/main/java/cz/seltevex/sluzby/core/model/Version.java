/*
 * Serializable Gson model of category and region version numbers, both zero by default or set
 * through the two-argument constructor.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Version implements Serializable {

    @Expose
    public int categories = 0;

    @Expose
    public int regions = 0;

    public Version() {
    }

    public Version(int categories, int regions) {
        this.categories = categories;
        this.regions = regions;
    }

}
