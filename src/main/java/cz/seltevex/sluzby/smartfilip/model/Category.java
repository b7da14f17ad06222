/*
 * Wraps a list of category items as one serializable value, with no logic of its own.
 */
package cz.seltevex.sluzby.smartfilip.model;

import cz.seltevex.sluzby.core.model.orneodao.CategoryItem;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    public ArrayList<CategoryItem> items;
}
