/*
 * Gson model of a firm reduced to id, name and URL, with non-static inner wrappers for a firm list
 * and for a language menu entry.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SimpleFirm {

    public class FirmList {

        @Expose
        public List<SimpleFirm> firms;

    }

    public class LanguageMenuItem {

        @Expose
        public String name;

        @Expose
        public boolean isDefault;

        @Expose
        public String url;

    }

    @Expose
    public int id;

    @Expose
    public String name;

    @Expose
    public String url;

}
