/*
 * Performs REST calls over HTTPS and turns each response into a RestResponse carrying a parsed
 * result or an exception. The async entry points wrap fetchRequest in an AsyncTask, and the sync
 * ones call it directly. fetchRequest adds headers, sends the request through requestData and
 * parses the JSON body. It maps the status code to a result or a RestError. When a response
 * carries Last-Modified, its JSON is cached per URL through PrefManager. A later request sends
 * If-Modified-Since, and a 304 reply is answered from that cache.
 */
package cz.seltevex.sluzby.core.ws;

import android.net.SSLCertificateSocketFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.ws.Exceptions.AuthorizationException;
import cz.seltevex.sluzby.core.ws.Exceptions.NewVersionException;
import cz.seltevex.sluzby.core.ws.Exceptions.RestError;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.ssl.SSLContexts;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASyncron HTTP rest client on post, delete, get, put
 */
public class RestClient {

    //~ Constants --------------------------------------------------------------------------------------------------------
    private static String TAG = "cz.seltevex.sluzbycz.ws.RestClient";

    //~ Instance fields --------------------------------------------------------------------------------------------------

    /** univerzální URL app */
    protected String baseUrl;

    //~ Constructors -----------------------------------------------------------------------------------------------------

    public RestClient(String _baseUrl) {
        baseUrl = _baseUrl;
    }

    /**
     * Calls the async method matching the request type.
     * @param requestType seleceted request type
     * @param url the url to call
     * @param callback The methods for hadling succes
     * @param resultType the type of the result
     */
    public <T> void makeRequestAsync ( RequestType requestType, String url, RestCallback <T> callback, Class <T> resultType , HttpEntity entity) {

    	// Dispatches to the matching async helper, which all funnel into makeAsync. GET drops the
    	// entity. A null requestType makes the switch throw.
    	switch ( requestType ) {
        	case POST:
        		postAsync(url, callback, resultType, entity);
        		break;
        	case GET:
        		getAsync(url, callback, resultType);
        		break;
        	case DELETE:
        		deleteAsync(url, callback, resultType, entity);
        		break;
        	case PUT:
        		putAsync(url, callback, resultType, entity);
        		break;
    	}

    }
    /**
     * Blocks the calling thread until the response is parsed. No callback is passed, so only the
     * headers from fetchHeaders are sent.
     */
    public <T> RestResponse <T> getSync (String url, Class <T> resultType) {
    	return makeRequest(url, null, RequestType.GET, null, null, resultType);
    }

    /**
     * @param url the url to call
     * @param callback The methods for hadling succes
     * @param resultType the type of the result
     */
    public <T> void getAsync (String url, RestCallback <T> callback, Class <T> resultType) {
        // The entity is null, so no body is sent.
        makeAsync(RequestType.GET, url, callback, resultType, null);
    }

    /**
     * @param url the url to call
     * @param callback The methods for hadling succes
     * @param resultType the type of the result
     */
    public <T> void deleteAsync (String url, RestCallback <T> callback, Class <T> resultType, HttpEntity entity) {
    	// The entity is passed on, but requestData never attaches a body to DELETE.
    	makeAsync(RequestType.DELETE, url, callback, resultType, entity);
    }

    /**
     * @param url the url to call
     * @param callback The methods for hadling succes
     * @param resultType the type of the result
     */
    public <T> void putAsync (String url, RestCallback <T> callback, Class <T> resultType, HttpEntity entity) {
    	makeAsync(RequestType.PUT, url, callback, resultType, entity);
    }

    /**
     * @param url the url to call
     * @param callback The methods for hadling succes
     * @param resultType the type of the result
     */
    public <T> void postAsync (String url, RestCallback <T> callback, Class <T> resultType, HttpEntity entity) {
        makeAsync(RequestType.POST, url, callback, resultType, entity);
    }

    /**
     * Provede volani http metody
     * @param method méty http ktere se spousti
     * @param url volane url
     * @param callback objekt pro handlovani response
     * @param resultType navratovy typ
     * @param <T> navratový typ
     */
    public <T> void makeAsync (RequestType method, String url, RestCallback <T> callback, Class <T> resultType, HttpEntity entity) {

        // The task's lastModified stays null. fetchRequest fills it only from a Last-Modified
        // response header, which decides whether the result is cached.
        RestAsyncTask <T> asyncTask = new RestAsyncTask <T>();
        asyncTask.callback = callback;
        asyncTask.resultType = resultType;
        asyncTask.requestType = method;
        asyncTask.entity = entity;
        // From API 11, AsyncTask.execute runs tasks one after another. The thread pool executor
        // lets several requests run in parallel.
        if(Build.VERSION.SDK_INT >= 11) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else   {
            asyncTask.execute(url);
        }
    }

    /**
     * Builds a new client for every call. It accepts "GET", "POST", "PUT" and "DELETE"; any other
     * string returns null without sending anything. headers must be non-null, and post_data is
     * only attached to POST and PUT.
     */
    public static CloseableHttpResponse requestData (String method, String url, 
            List<Header> headers, HttpEntity post_data) throws IOException {
       
        SSLContext sslContext = SSLContexts.createDefault();
        
        // socket factory with SNI support
        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext) {
            @Override
            public Socket createLayeredSocket(final Socket socket, final String target, final int port, final HttpContext context) throws IOException, UnknownHostException {

                // Opens a new SSL socket straight to the resolved target host and port. The plain
                // socket passed in by the client is not used.
                final SSLSocket ssl = (SSLSocket) SSLCertificateSocketFactory.getDefault(0).createSocket(InetAddress.getByName(target), port);

                // Enables every protocol version the socket supports, not only the default set.
                ssl.setEnabledProtocols(ssl.getSupportedProtocols());

                // SNI lets the server pick the certificate for the host name. From API 17 the
                // public setHostname is used; earlier versions try the hidden method through
                // reflection and go on without SNI if it fails.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                	
                	Log.i(TAG, "Setting SNI hostname");
                	((SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0)).setHostname(ssl, target);

                } else {
                	Log.d(TAG, "No documented SNI support on Android <4.2, trying with reflection");
                	try {
                		final Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                		setHostnameMethod.invoke(ssl, target);
                	} catch (Exception e) {
                		Log.w(TAG, "SNI not useable", e);
                	}
                }

                // getSession() runs the handshake if it has not happened yet, so the certificate
                // is available for the check below.
                final SSLSession session = ssl.getSession();

                // verify that the cert hostname matches the target host
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // A certificate that does not match the target closes the socket. The request then
                // fails with SSLPeerUnverifiedException, which fetchRequest turns into a RestError
                // with code -1.
                if (!hostnameVerifier.verify(target, session)) {
                    ssl.close();
                    throw new SSLPeerUnverifiedException("Cannot verify hostname: " + target);
                }

                Log.i(TAG, "Established " + session.getProtocol() + " connection with " + session.getPeerHost() + " using " + session.getCipherSuite());
                return ssl;
            }
        };

        // Uses the SNI-aware factory above for HTTPS connections.
        CloseableHttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(sslsf).build();
        
        HttpRequestBase httpRequest = null;

        switch (method) {
            case "GET":
                httpRequest = new HttpGet(url);
                break;
            case "POST":
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(post_data);
                httpRequest = httpPost;
                break;
            case "PUT":
                HttpPut httpPut = new HttpPut(url);
                httpPut.setEntity(post_data);
                httpRequest = httpPut;
                break;
            case "DELETE":
                httpRequest = new HttpDelete(url);
                break;
        }

        CloseableHttpResponse response = null;

        if (httpRequest != null) {
            // The header list is copied into an array and replaces any headers already on the
            // request.
            httpRequest.setHeaders(headers.toArray(new Header[headers.size()]));
            response = httpClient.execute(httpRequest);
        }

        return response;
    }

    /**
     * Keys are cast to String, so a map with a non-String key throws ClassCastException.
     */
    protected JSONObject getJsonObjectFromMap (Map params) throws JSONException {

    	// iterate over the hashmap
    	// get key/value pair in an entry
    	// use JSONObject to use put(key,value) to convert the date in JSON format
    	// return the JSONObject
    	Iterator iterator = params.entrySet().iterator();
    	JSONObject holder = new JSONObject();

    	while (iterator.hasNext()) {
    		Map.Entry pairs = (Map.Entry) iterator.next();
    		String key = (String) pairs.getKey();
    		Object value = pairs.getValue();
    		holder.put(key, value);
    	}
    	return holder;
    }

    /**
     * Returns null for an empty body or when the caller asks for Void.class.
     */
    private <T> T parseResultData ( String jsonString, Class <T> type ) {

        T result = null;
        if ( !TextUtils.isEmpty(jsonString) && type != Void.class ) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Final, transient and static fields are neither read nor written by Gson.
            gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);

            // When the firm_id resource is 0, only fields marked @Expose are filled.
            if(SluzbyApplication.getContext().getResources().getInteger(R.integer.firm_id) == 0) {
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            }

            Gson gson = gsonBuilder.create();
            result = gson.fromJson(jsonString, type);
        }
        return result;
    }

    /**
     * For {"violations":[{"path":"email","message":"required"}]} this yields {email=required}. A
     * repeated path keeps the last message, and a body without "violations" gives an empty map.
     */
    private Map <String, String> getViolations ( String jsonString ) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonString);

        Map <String, String> violations = new HashMap <String, String>();

        if ( jsonObject.has("violations") ) {

            JSONArray violationArray = jsonObject.getJSONArray("violations");

            for ( int i = 0; i < violationArray.length(); i++ ) {

                JSONObject violationJson = violationArray.getJSONObject(i);

                violations.put(violationJson.getString("path"), violationJson.getString("message"));
            }
        }
        return violations;
    }

    /**
     * Uses the body's "message" field if present. An empty or non-JSON body makes JSONObject
     * throw, and the caller's catch turns that into a RestError with code -1.
     */
    private String getErrorMessage ( String jsonString, String defualtMessage ) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonString);

        if ( jsonObject.has("message") ) {
            return jsonObject.getString("message");
        }
        return defualtMessage;
    }

    /**
     * Returns a raw RestResponse. A callback that extends RestCallBackOnBackground still gets
     * onBackGround on this thread.
     */
    public < T > RestResponse makeRequestSync(String url, final RestCallback <T> callback, RequestType requestType, HttpEntity entity, String lastModified,
            Class <T> resultType) {

    	return fetchRequest(url, callback, requestType, entity, lastModified, resultType);
    }
    

    /*
     * Performs the request synchronously and parses the response.
     */
    private <T> RestResponse <T> fetchRequest (final String url, final RestCallback <T> callback, RequestType requestType, HttpEntity entity, String lastModified, Class <T> resultType) {

        // Never returns null. Every outcome, including network failure, is reported through the
        // RestResponse.
        RestResponse <T> restResponse = new RestResponse <T>();
        CloseableHttpResponse response = null;

        try {
        	
        	// build headers
            List <Header> headers;

            // When the callback supplies headers, the default headers are appended to that same
            // list.
            if ( callback != null && callback.getHeaders() != null ) {
                headers = callback.getHeaders();
            } else {
                headers = new ArrayList <Header>();
            }

            // Adds If-Modified-Since, device, app, API key, GPS and authorization headers before
            // the method-specific call below.
            fetchHeaders(url, headers);

            // do the call for the particular choosen request
            switch ( requestType ) {
                case POST:
                    response = requestData("POST", url, headers, entity);
                    break;
                case GET:
                    response = requestData("GET", url, headers, entity);
                    break;
                case DELETE:
                    response = requestData("DELETE", url, headers, entity);
                    break;
                case PUT:
                    response = requestData("PUT", url, headers, entity);
                    break;
            }

			Log.w(TAG, url);

			// parsing the response
			String jsonString = "";
			if ( response != null ) {

				if(response.getEntity() != null) {
					jsonString = EntityUtils.toString(response.getEntity());
					// The body must be a JSON object. An array or plain text throws and ends up in
					// the catch below with code -1.
					JSONObject jObject = new JSONObject(jsonString);
					restResponse.setJsonData(jObject);
				}

			}
			Log.d("RestClient", response.getStatusLine().getStatusCode() + jsonString);
			// The server's Last-Modified replaces the passed value. It is later stored as the
			// If-Modified-Since value for this URL.
			if ( response.getFirstHeader("Last-Modified") != null ) {
				lastModified = response.getFirstHeader("Last-Modified").getValue();
			}


			int statusCode = response.getStatusLine().getStatusCode();

			restResponse.setStatusCode(statusCode);
			restResponse.setUrl(url);

			// Example: 200 with {"groups":[…]} fills the result. 422 sets a RestError holding the
			// message and a violations map. 418 falls into default as "Other REST error" with code
			// 418.
			switch ( statusCode ) {
			case 200: // OK
				restResponse.setResult(parseResultData(jsonString, resultType));
				break;
			case 201: // Created
				restResponse.setResult(parseResultData(jsonString, resultType));
				break;
			case 204: // No Content
				break;
			// Returns before the background callback and the cache write, so a 304 never rewrites
			// the cached data.
			case 304: // Not Modified
				// vratim cache result
				restResponse.setResult(parseResultData(PrefManager.getCache(url), resultType));
				return restResponse;

			case 401:
				restResponse.setException(new AuthorizationException(getErrorMessage(jsonString, "Unauthorized")));
				break;
			case 403:
				// Every 403 is reported as a required app update, whatever the body says.
				restResponse.setException(new NewVersionException("Pro správný běh aplikace je nutné nainstalovat aktuální verzi."));
				break;
			case 404: // Not Found
				restResponse.setException(new RestError(getErrorMessage(jsonString, "Not Found"), statusCode));
				break;
			case 405: // Method Not Allowed
				restResponse.setException(new RestError(getErrorMessage(jsonString, "Method Not Allowed"), statusCode));
				break;
			case 408: // Request Timeout
				restResponse.setException(new RestError(getErrorMessage(jsonString, "Request Timeout"), statusCode));
				break;
			case 422: // Unprocessable Entity
				RestError restError = new RestError(getErrorMessage(jsonString, "Unprocessable Entity"), statusCode);
				restError.violations = getViolations(jsonString);

				restResponse.setException(restError);
				break;
			case 500: // Internal Server Error
				restResponse.setException(new RestError(getErrorMessage(jsonString, "Internal Server Error"), statusCode));
				break;
			default:
				restResponse.setException(new RestError(getErrorMessage(jsonString, "Other REST error"), statusCode));
				break;
			}

		} catch ( Exception ex ) {

			// -2 marks an unknown host (DNS failure, no connection). -1 marks any other exception,
			// including JSON parse errors.
			int errorCode = -1;
			if(ex instanceof UnknownHostException) {
				errorCode = -2;
			}
			restResponse.setException(new RestError(ex.getMessage(), errorCode));
			ex.printStackTrace();
		}

		// callback on the background thread before the result is returned
		if (callback != null && callback instanceof RestCallBackOnBackground) {
			RestCallBackOnBackground<T> restCallBackOnBackground = (RestCallBackOnBackground) callback;
			restCallBackOnBackground.onBackGround(restResponse);
		}

    	// set the header and the cache jsonObject for the request
        
        if ( lastModified != null && restResponse.getResult() != null && restResponse.isValid() ) {
            // Caches only when a Last-Modified value exists and the parsed result is valid.
            // Example: 200 with Last-Modified stores the header and the JSON under the URL; 200
            // without it caches nothing.
            PrefManager.setHeader(lastModified, url);
            PrefManager.setCache(restResponse.getJsonData().toString(), url);
        }

        return restResponse;
    }



    /**
     * Same as makeRequestSync but typed for internal use by getSync and RestAsyncTask.
     */
    private <T> RestResponse makeRequest (String url, final RestCallback <T> callback, RequestType requestType, HttpEntity entity, String lastModified,
    Class <T> resultType) {

    	return fetchRequest(url, callback, requestType, entity, lastModified, resultType);
	}


    /**
     * build headers
     * @param url
     * @param headers
     */
    private void fetchHeaders (String url, List <Header> headers) {
    	// hlavicka If
        if ( !TextUtils.isEmpty(PrefManager.getHeader(url)) ) {
            // Sends the Last-Modified value stored for this URL, which lets the server answer 304.
            String addLastModifed = PrefManager.getHeader(url);
            headers.add(new BasicHeader(RequestProperty.IF_MODIFIED_SINCE, addLastModifed));
        }

        // hlavicka pro jazyk
        String language = Locale.getDefault().getLanguage();
        headers.add(new BasicHeader(RequestProperty.ACCEPT_LANGUAGE, language));

		// hlavicka pro device
        String deviceModel = android.os.Build.MODEL;
		headers.add(new BasicHeader(RequestProperty.APP_DEVICE, deviceModel));

		// hlavicka pro typ systemu
		headers.add(new BasicHeader(RequestProperty.APP_SYSTEM, RequestProperty.APP_SYSTEM_ANDROID));

		// hlavicka pro system version
		String systemVersion = android.os.Build.VERSION.RELEASE;
		headers.add(new BasicHeader(RequestProperty.APP_SYSTEM_VERSION, systemVersion));

		// hlavicka pro verzi aplikace
		String appVersion = String.valueOf(2);
		// The app version header is always "2".
		headers.add(new BasicHeader(RequestProperty.APP_VERSION, appVersion));

		// hlavicka pro typ aplikace
		headers.add(new BasicHeader(RequestProperty.APP_TYPE, "sluzby"));

		// hlavicka pro api key
		getRequestProperty();
		String apiKey = RequestProperty.getApiKey();
		headers.add(new BasicHeader(RequestProperty.APP_API_KEY, apiKey));

		// hlavicka pro gps
		String gps = PrefManager.getGPS();
		// Sends whatever GPS string PrefManager holds, empty or not.
		headers.add(new BasicHeader(RequestProperty.APP_API_GPS, gps));

		// Asks for gzip; the HTTP client built in requestData handles decompression of the entity.
		headers.add(new BasicHeader("Accept-Encoding", "gzip"));


		// The Authorization header is added only while a user is logged in.
		if ( AccountManager.isAnyUserLogedIn() ) {
			String authorizationHeaderValue = AccountManager.getAuthorizationHeaderValue();
			headers.add(new BasicHeader(RequestProperty.APP_AUTHORIZATION, authorizationHeaderValue));
		}

	}



	/**
	 * Returns a new empty bean each call.
	 */
	protected RequestProperty getRequestProperty() {
		return new RequestProperty();
	}



/*
 * Internal asyn class for difrent type of request calling.
 */
	class RestAsyncTask <T> extends AsyncTask <String, Void, RestResponse <T>> {

		/**
		 * Must be non-null, because onPreExecute and onPostExecute call it without a check.
		 */
		protected RestCallback <T> callback;
		protected Class <T> resultType;
		protected RequestType requestType = RequestType.GET;
		protected String lastModified = null;
		protected String url = null;
		protected HttpEntity entity = null;


		/**
		 * Runs on the UI thread before the request starts.
		 */
		protected void onPreExecute() {
			callback.onStarting();
		}

		/**
		 * Runs on a worker thread. Only the first URL passed to execute is used.
		 */
		protected RestResponse <T> doInBackground(String... urls) {

	    	// make request by clien
			return makeRequest(urls[0], callback, requestType, entity, lastModified, resultType);
		}


		/**
		 * Runs on the UI thread with the response, which is never null.
		 */
		protected void onPostExecute(RestResponse <T> restResponse) {
			callback.onCompleted(restResponse);
		}
	}

	/**
	 * Selects which HTTP method requestData builds.
	 */
	public enum RequestType {
		GET, POST, DELETE, PUT
	}

}
