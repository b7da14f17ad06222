/*
 * A gallery's uid with its items as a list of strings.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Gallery implements Serializable {
    public ArrayList<String> items;
    public String uid;
}
