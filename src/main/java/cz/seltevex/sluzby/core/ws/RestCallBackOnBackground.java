/*
 * Callback variant whose onBackGround runs on the worker thread before the response is returned.
 */
package cz.seltevex.sluzby.core.ws;

public abstract class RestCallBackOnBackground<T> extends RestCallback<T> {
    public abstract boolean onBackGround(RestResponse<T> response);
}
