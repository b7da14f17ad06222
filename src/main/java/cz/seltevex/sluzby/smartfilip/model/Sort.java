/*
 * Available sort options for the e-shop listing, as a list.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Sort implements Serializable {
    public ArrayList<SortItem> items;
}
