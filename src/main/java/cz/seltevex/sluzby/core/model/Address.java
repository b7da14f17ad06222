/*
 * Serializable Gson model of a postal address with optional GPS, whose toString builds display
 * text from street, postcode, city and city part.
 */
package cz.seltevex.sluzby.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Address implements Serializable {

    @Expose
    public String city;

    @Expose
    public String cityPart;

    @Expose
    public String street;

    @Expose
    public String name;

    @Expose
    public Gps gps;

    @Expose
    public String postcode;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(street)) {
            sb.append(street).append("\n");
        }

        if (!TextUtils.isEmpty(postcode)) {
            sb.append(postcode).append(", ");
        }

        // Unlike the other parts, city is appended without an empty check; street "Main 1",
        // postcode "11000" and city "Praha" give "Main 1\n11000, Praha ".
        sb.append(city)
                .append(' ');

        if (!TextUtils.isEmpty(cityPart)) {
            sb.append(cityPart)
                    .append(' ');
        }

        return sb.toString();
    }

}
