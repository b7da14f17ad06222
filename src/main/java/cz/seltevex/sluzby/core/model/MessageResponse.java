/*
 * Serializable Gson model of a response carrying one message.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MessageResponse implements Serializable {

    @Expose
    public String message;

}
