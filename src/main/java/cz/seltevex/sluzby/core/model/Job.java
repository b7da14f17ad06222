/*
 * Serializable Gson model of one commission from a Commission page, combining a nested Contact
 * with descriptive text, locality and category name lists, and URLs to the detail and key form.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class for result of commissions.
 */
public class Job implements Serializable {

    @Expose
    public String id;

    @Expose
    public Contact contact;

    @Expose
    public boolean isActive;

    @Expose
    public String title;

    @Expose
    public String description;

    @Expose
    public ArrayList<String> localityNames;

    @Expose
    public ArrayList<String> categoryNames;

    @Expose
    public String detailUrl;

    @Expose
    public String advertiserName;

    @Expose
    public String keyFormUrl;

}
