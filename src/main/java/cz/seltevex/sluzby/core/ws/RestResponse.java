package cz.seltevex.sluzby.core.ws;

import cz.seltevex.sluzby.core.ws.Exceptions.RestError;

import org.json.JSONObject;

/**
 * Vysledek jednoho volani RestClienta: naparsovany vysledek, puvodni JSON, status a pripadna chyba.
 *
 * @param <T> Typ navratove hodnoty
 */
public class RestResponse<T> {

    /**
     * This can be null even in a valid response, so callers check both isValid and the result.
     */
    private T result;
    private RestError exception;
    private int statusCode;
    private String url;
    private JSONObject jsonData;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public RestError getException() {
        return exception;
    }

    public void setException(RestError exception) {
        this.exception = exception;
    }

    /**
     * Pri chybe vraci kod chyby, protoze chyby na strane klienta (-1, -2) status nenastavuji.
     */
    public int getStatusCode() {
        if (exception != null) {
            return exception.statusCode;
        }
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Platna odpoved je kazda bez chyby (2xx a 304).
     */
    public boolean isValid() {
        // Validity depends only on the exception. The status code and the result are not looked
        // at.
        return exception == null;
    }
}
