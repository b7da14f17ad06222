/*
 * Gson model holding an account holder's first and last name.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

public class AccountInfo {

    @Expose
    public String firstName;

    @Expose
    public String lastName;

}
