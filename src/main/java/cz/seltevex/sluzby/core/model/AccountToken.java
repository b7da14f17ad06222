/*
 * Gson model for an account token with its validity and id.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

public class AccountToken {

    @Expose
    public String token;

    @Expose
    public long validity;

    @Expose
    public int id;

}
