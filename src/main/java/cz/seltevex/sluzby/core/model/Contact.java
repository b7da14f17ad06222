/*
 * Serializable Gson model of contact details: name, two phones, email and an isFull flag.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Contact implements Serializable {

    @Expose
    public String name;

    @Expose
    public String phone;

    @Expose
    public String phone2;

    @Expose
    public String email;

    @Expose
    public boolean isFull;

}
