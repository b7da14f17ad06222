/*
 * One sort option: its title, URL and whether it is active.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;

public class SortItem implements Serializable {
    public boolean isActive;
    public String title;
    public String url;
}
