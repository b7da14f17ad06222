package cz.seltevex.sluzby.smartfilip.model.contact;

import android.text.TextUtils;

import cz.seltevex.sluzby.core.model.Address;
import cz.seltevex.sluzby.core.model.Image;
import cz.seltevex.sluzby.smartfilip.R;

import java.util.List;

/**
 * Objekt položka kontaktu.
 */
public class ContactItem extends ContactBase {

    //<editor-fold desc="Vnitřni Enum">

    /**
     * Typy kontaktních položek.
     */
    public enum Type {
        /**
         * The strings must match the type values sent by the API, because getTypeEnum compares
         * them ignoring case.
         */
        ADDRESS("address"),
        FORM("form"),
        EMAIL("email"),
        FAX("fax"),
        IMAGE("image"),
        IMAGE_LIST("image_list"),
        PERSON("person"),
        PHONE("phone"),
        SIMPLE("simple"),
        TEXT("text"),
        WEB("web"),
        NONE("none");

        private String value;

        Type(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }

        /**
         * This changes the shared enum constant for the whole process, which affects toString,
         * getTypeEnum and getIconResource everywhere.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Atributy">
    protected String description;
    private boolean isLastInGroup;
    private List<ContactItem> items;

    protected String name;
    private String type;
    protected String role; // PERSON
    private List<Image> images;// PERSON, IMAGE_LIST
    private Image image;
    private Image photo;// PERSON
    private Address address;
    protected String value;
    protected String label;
    protected String text; // TEXT
    protected String url; // web

    //</editor-fold>

    //<editor-fold desc="Poskytování přístupu">

    /**
     * @return titulek nebo název nebo ""
     */
    public String getLabel() {
        // The order of priority is role, then description, then title, then label. The first one
        // that is neither null nor empty wins.
        return !TextUtils.isEmpty(role)
                ? role
                : !TextUtils.isEmpty(description)
                ? description
                : !TextUtils.isEmpty(title)
                ? title
                : !TextUtils.isEmpty(label)
                ? label
                : "";
    }

    /**
     * @return URL nebo Jméno nebo text nebo ""
     */
    public String getValue() {
        // The order of priority is url, then name, then text, then value. For example, a WEB item
        // that has both url and value shows the url.
        return !TextUtils.isEmpty(url)
                ? url
                : !TextUtils.isEmpty(name)
                ? name
                : !TextUtils.isEmpty(text)
                ? text
                : !TextUtils.isEmpty(value)
                ? value : "";
    }

    /**
     * @return Resource ikonky nebo 0
     */
    public int getIconResource() {
        // The comparison is case sensitive, unlike getTypeEnum. A null type throws
        // NullPointerException. Types with no icon return 0.
        return type.equals(ContactItem.Type.FAX.toString())
                ? R.drawable.fax
                : type.equals(ContactItem.Type.PHONE.toString())
                ? R.drawable.ic_phone
                : type.equals(ContactItem.Type.WEB.toString())
                ? R.drawable.ic_language
                : type.equals(ContactItem.Type.EMAIL.toString())
                ? R.drawable.email
                : type.equals(ContactItem.Type.FORM.toString()) ? R.drawable.ic_mail : 0;
    }

    /**
     * @return obrázek nebo null
     */
    public Image getImage() {
        return image;
    }

    /**
     * @return adresa nebo null
     */
    public Address getAddress() {
        return address;
    }

    /**
     * @return seznam obrázků nebo null
     */
    public List<Image> getImages() {
        return images;
    }

    /**
     * @return seznam kontaktů nebo null
     */
    public List<ContactItem> getItems() {
        return items;
    }

    /**
     * Odstranění seznamu všech kontaktů.
     */
    public void removeAllItems() {
        // Throws NullPointerException when items is null, which getItems also allows.
        items.clear();
    }

    /**
     * @return má položka být poslední ve skupině?
     */
    public boolean isLastInGroup() {
        return isLastInGroup;
    }

    /**
     * Nastaví, jestli má být položka poslední ve skupině.
     *
     * @param lastInGroup má být položka poslední ve skupině?
     */
    public void setLastInGroup(boolean lastInGroup) {
        isLastInGroup = lastInGroup;
    }

    /**
     * @return Enumerátor typu kontaktní položky
     */
    public ContactItem.Type getTypeEnum() {
        for (ContactItem.Type item : ContactItem.Type.values()) {
            // Comparison ignores case, so "Phone" maps to PHONE. A null or unknown type gives
            // NONE.
            if (this.type != null && this.type.equalsIgnoreCase(item.toString())) {
                return item;
            }
        }

        return ContactItem.Type.NONE;
    }

    //</editor-fold>
}
