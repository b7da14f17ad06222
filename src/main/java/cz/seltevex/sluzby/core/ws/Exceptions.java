package cz.seltevex.sluzby.core.ws;

import java.util.Map;

/**
 * Chyby vracene RestClientem v RestResponse.getException().
 */
public class Exceptions {

    /**
     * Obecna chyba volani; statusCode je HTTP kod, -1 chyba na strane klienta, -2 nedostupny server.
     */
    public static class RestError extends Exception {

        /**
         * This is the HTTP code, or -1 or -2 for the client-side errors named in the class
         * comment.
         */
        public int statusCode;

        /**
         * Chyby validace (422): cesta polozky -> zprava; cesta "null" je chyba celeho formulare.
         */
        public Map<String, String> violations;

        public RestError(String message, int statusCode) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    /**
     * 401: uzivatel neni prihlasen nebo mu vyprsel token.
     */
    public static class AuthorizationException extends RestError {

        public AuthorizationException(String message) {
            // The status is fixed so RestResponse.getStatusCode reports 401 for this error.
            super(message, 401);
        }
    }

    /**
     * 403: server vyzaduje novou verzi aplikace.
     */
    public static class NewVersionException extends RestError {

        public NewVersionException(String message) {
            // The status is fixed so RestResponse.getStatusCode reports 403 for this error.
            super(message, 403);
        }
    }
}
