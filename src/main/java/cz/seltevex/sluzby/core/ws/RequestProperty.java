/*
 * Holds the HTTP header names sent with each request, a key/value bean for one header, and the API
 * key value that getApiKey returns. RestClient.fetchHeaders reads these constants when it builds
 * its header list.
 */
package cz.seltevex.sluzby.core.ws;

/**
 * JavaBean for headers
 */
public class RequestProperty {
	
	public static final String ACCEPT_LANGUAGE = "Accept-Language";
	public static final String IF_MODIFIED_SINCE = "If-Modified-Since";

	public static final String APP_VERSION = "X-Dorverex-App-Version";
	public static final String APP_SYSTEM = "X-Dorverex-App-System";
	/**
	 * Value sent under APP_SYSTEM, not a header name.
	 */
	public static final String APP_SYSTEM_ANDROID = "android";
	public static final String APP_SYSTEM_VERSION = "X-Dorverex-App-System-Version";
	public static final String APP_API_GPS = "X-Dorverex-App-Gps";
	public static final String APP_API_KEY = "X-Dorverex-Api-Key";
	public static final String APP_DEVICE = "X-Dorverex-App-Device";
	public static final String APP_TYPE = "X-Dorverex-App-Type";
	public static final String APP_AUTHORIZATION = "Authorization";
	
	
    /**
     * Public mutable pair. The no-arg constructor leaves both fields null.
     */
    public String key;
    public String value;
       
    public RequestProperty() {
    }
    public RequestProperty(String key, String value){
        this.key = key;
        this.value = value;
    }

    protected static final String FIRM_APP_API_KEY_VALUE      = "YOUR_FIRM_APP_API_KEY";
    protected static final String SLUZBY_APP_API_KEY_VALUE      = "YOUR_SLUZBY_APP_API_KEY";
    /**
     * Always returns the SLUZBY value. The FIRM constant is not returned here.
     */
    public static String getApiKey() {
    	return SLUZBY_APP_API_KEY_VALUE;
    }
}
