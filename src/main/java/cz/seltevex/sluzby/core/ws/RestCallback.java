package cz.seltevex.sluzby.core.ws;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 *@param <T> Typ navratove hodnoty
 */
 public abstract class RestCallback<T> {
    
	/**
	 *  Jak je zadefinovat co je treba udelat pred inicializaci a po skoncoeni volani 
	 */
	public abstract void onCompleted(RestResponse<T> response);
    /**
     * Called from onPreExecute on the thread that started the task, before the request runs.
     */
    public abstract void onStarting();

	
    /**
     * Metoda je urena pro overidint dalsich nastaveni headeru 
     * nastaveni nejake user autentizace a identifikace 
     */
    public List<Header> getHeaders(){
        // Returning a list lets the callback supply headers; the client then appends its standard
        // headers to that same list.
        return null;
    }
}
