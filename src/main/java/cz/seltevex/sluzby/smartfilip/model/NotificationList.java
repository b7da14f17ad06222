/*
 * Holds a list of notification messages. Each message has a body, an action, a URL and a URL type,
 * plus a date string turned into a Date on request.
 */
package cz.seltevex.sluzby.smartfilip.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationList implements Serializable {

    /**
     * Shared by all messages; parses day-only dates in the device's default locale.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

    public class Message implements Serializable {
        private String body;
        private String apiAction;
        private String date;
        private String url;
        private String urlType;

        public String getBody() {
            return body;
        }

        public String getApiAction() {
            return apiAction;
        }

        public String getUrl() {
            return url;
        }

        public String getUrlType() {
            return urlType;
        }

        /**
         * Parses the day as midnight local time. A date that fails to parse falls back to the
         * current moment, so callers get a non-null Date.
         */
        public Date getDate(){
            Date date;
            try {
                date = format.parse(this.date);
            } catch (Exception ex) {
                ex.printStackTrace();
                date = new Date();
            }

            return date;
        }
    }
}
