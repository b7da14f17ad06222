/*
 * Holds a form as Gson reads it. It carries the submit title, method and URL, a page title, an
 * optional back URL and a checksum sequence. It also carries groups, and each group has a title, a
 * footer and a list of item descriptions. The nested FormItem is a flat record holding the fields
 * of every item kind at once, and item classes such as ImageListFormItem copy the fields they need
 * from it. hasNext reports the flag as sent, while hasPrevious is derived from whether a back URL
 * is set. Only the submit method and back URL have setters.
 */
package cz.seltevex.sluzby.core.form;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.model.GroupedChoiceItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormDefinition {
    @Expose
    private String
            submitTitle,
            submitMethod,
            submitUrl,
            title,
            backUrl;

    @Expose
    private List<String> checksumSequence;

    @Expose
    private List<FormGroup> groups;

    @Expose
    private boolean hasNext;



    public String getSubmitUrl() {
        return submitUrl;
    }

    public String getSubmitTitle() {
        return submitTitle;
    }

    public String getTitle() {
        return title;
    }

    public List<FormGroup> getGroups() {
        return groups;
    }

    public List<String> getChecksumSequnce() {
        return checksumSequence;
    }

    public boolean hasNext() {
        return hasNext;
    }
    /**
     * True whenever backUrl is non-null, even if it is an empty string; setting it to null through
     * setBackUrl turns this off.
     */
    public boolean hasPrevious() {
        return getBackUrl() != null;
    }

    public String getSubmitMethod() {
        return submitMethod;
    }

    public void setSubmitMethod(String submitMethod) {
        this.submitMethod = submitMethod;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    class FormGroup {
        @Expose
		public List<FormItem> items;

        @Expose
		public String title;

        @Expose
        public String footer;
    }

    /**
     * Which fields are filled depends on type; ImageListFormItem, for example, reads isRequired,
     * name, mode, choices, label, chooseTitle and value.
     */
    public class FormItem {
        @Override
        public String toString() {
            // Yields type and name joined by a comma, for example "integer,age".
            StringBuilder sb = new StringBuilder();
            sb.append(type).append(",");
            sb.append(name);
            return sb.toString();
        }

        @Expose
        public String type;

        @Expose
        public String autofill;

    	@Expose
		public String name;

    	@Expose
		public String label;

        @Expose
        public String title;

        @Expose
        public String description;

    	@Expose
		public Integer maxHeight;

        public Integer maxWidth;

    	@Expose
		public List<String> allowedExtensions;

        @Expose
        public String formUrl;

        @Expose
        public String webviewUrl;

        /**
         * Held as Object; ImageListFormItem casts it to String, so for that item kind it must be a
         * string or null.
         */
        @Expose
        public Object value;


        @Expose
        public boolean isTitleRequired;

        @Expose
        public boolean isRequired;

        @Expose
        public boolean hasTitle;

        @Expose
        public String chooseTitle;

        @Expose
        public ArrayList<String> suggestionTypes;

        @Expose
        public int maxSize;

        @Expose
        public ArrayList<ChoiceSection> sections;

        @Expose
        public String visibilityType;

        @Expose
        public Object visibility;

        @Expose
        public ArrayList<ChoiceItem> choices;

        @Expose
        public ArrayList<GroupedChoiceItemGroup> groups;

        @Expose
        public String choicesUrl;

        @Expose
        public String groupsUrl;

        @Expose
        public String storageUrl;

        @Expose
        public String thumbnailUrl;

        @Expose
        public String mode;

        @Expose
        public String wysiwygUrl;

        @Expose
        public Map<String, String> webviewHandlers;
    }
}
