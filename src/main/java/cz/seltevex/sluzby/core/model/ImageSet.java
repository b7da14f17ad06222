/*
 * Gson model of an editable image set: items carrying URLs for viewing, editing, moving and
 * deleting them, plus one URL for adding an item.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ImageSet {

    @Expose
    public List<Item> items;

    @Expose
    public String addUrl;

    public class Item {

        @Expose
        public String title;

        @Expose
        public String deleteUrl;

        @Expose
        public String editUrl;

        @Expose
        public String moveUrl;

        @Expose
        public String url;

        @Expose
        public String thumbnailUrl;

    }

}
