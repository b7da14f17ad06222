/*
 * One user link: a title and the URL it points to.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;

public class UserItem implements Serializable {
    public String title;
    public String url;
}
