/*
 * Shopper state: a login flag, a display name and a list of user links.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {
    public boolean isLogged;
    public ArrayList<UserItem> items;
    public String name;
}
