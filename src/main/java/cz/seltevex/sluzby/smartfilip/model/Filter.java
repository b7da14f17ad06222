/*
 * Filter groups for the e-shop listing, plus an associated URL.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Filter implements Serializable {
    public ArrayList<FilterGroup> groups;
    public String url;
}
