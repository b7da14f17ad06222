/*
 * Gson model of a commissions page: a paging cursor and a Job list.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Commission {

    @Expose
    public Cursor cursor;

    @Expose
    public ArrayList<Job> commissions;

}
