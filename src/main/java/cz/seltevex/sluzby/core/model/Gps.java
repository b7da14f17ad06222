/*
 * Serializable Gson model of a coordinate as float latitude and longitude.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Gps implements Serializable {

    @Expose
    public float lat;

    @Expose
    public float lon;

}
