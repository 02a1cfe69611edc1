/*
 * Blocking HTTP client built on Apache HttpClient: every call creates a client with a 5-second
 * connect and a 6-second read timeout, sends a GET or a POST chosen by httpMethod, and returns the
 * whole response body as a String. The first execute posts form fields and the others post the
 * parameters as a JSON object; all of them print errors and return null instead of throwing.
 */
package com.rennovia.paymentsdk.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequester {

    /**
     * Cleared at the start of every call and returned at the end; it is shared by every call made
     * on this instance.
     */
    String                            lastResponse = null;

    /**
     * httpMethod 2 sends POST and 1 sends GET; params become a form body or a query string, e.g.
     * amount=5 and id=7 give "?amount=5&id=7".
     */
    public String execute(String url, int httpMethod, List<NameValuePair> params) {
        lastResponse = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 6000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = null;
            // check httpMethod (2 = POST, 1 = GET) and do the needed
            if (httpMethod == 2) {
                // create HTTP POST with URL
                HttpPost httpPost = new HttpPost(url);
                if (params != null) {
                    // fill the HTTP POST request with given parameters and url
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    // The token is attached only when params is non-null, together with the form
                    // body.
                    httpPost.addHeader("Authorization", ApiConstants.authToken);
                }
                // now execute the HTTP POST
                response = client.execute(httpPost);
            } else if (httpMethod == 1) {
                // prepare the url if parameters exist
                if (params != null) url += "?" + URLEncodedUtils.format(params, "utf-8");
                HttpGet httpGet = new HttpGet(url);
                // The GET carries the token even when there are no params.
                httpGet.addHeader("Authorization", ApiConstants.authToken);
                // execute the HTTP GET
                response = client.execute(httpGet);
            }
            // An I/O or protocol error skips this line, so null is returned.
            lastResponse = EntityUtils.toString(response.getEntity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Same as the five-argument form with convertAmountToNumber false; isJson is passed on
     * unchanged.
     */
    public String execute(String url, int httpMethod, List<NameValuePair> params, Boolean isJson) {
        return execute(url,httpMethod,params,isJson,false);
    }

    /**
     * Posts params as a JSON object with an application/json content type; GET requests still put
     * them in the query string.
     */
    public String execute(String url, int httpMethod, List<NameValuePair> params, Boolean isJson, Boolean convertAmountToNumber) {
        lastResponse = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 6000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = null;
            // check httpMethod (2 = POST, 1 = GET) and do the needed
            if (httpMethod == 2) {
                // create HTTP POST with URL
                HttpPost httpPost = new HttpPost(url);
                if (params != null) {
                    // A HashMap keeps one value per name, so with duplicate names the last pair
                    // wins, and key order in the JSON is not fixed.
                    Map<String, Object> paramsAsMap = new HashMap<>();

                    for (int i = 0; i < params.size(); i++){
                        NameValuePair nameValuePair = params.get(i);
                        String name = nameValuePair.getName();

                        // With the flag set, amount, latitude, longitude, radius and limit become
                        // JSON numbers: amount "12.50" is sent as 12.50 instead of "12.50". A
                        // value that is not a number throws NumberFormatException, which is caught
                        // below, so the call returns null without sending.
                        if(convertAmountToNumber) {
                            if (name.equals("amount")|| name.equals("latitude") || name.equals("longitude") || name.equals("radius")
                                    || name.equals("limit")) {
                                paramsAsMap.put(nameValuePair.getName(), new BigDecimal(nameValuePair.getValue()));
                            } else {
                                paramsAsMap.put(nameValuePair.getName(), nameValuePair.getValue());
                            }
                        } else {
                            paramsAsMap.put(nameValuePair.getName(), nameValuePair.getValue());
                        }
                    }
                    JSONObject jsonParams = new JSONObject(paramsAsMap);
                    // The JSON body is encoded as UTF-8 bytes.
                    ByteArrayEntity se = new ByteArrayEntity(jsonParams.toString().getBytes("UTF8"));
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    // As in the form variant, the token is added only when params is non-null.
                    httpPost.addHeader("Authorization", ApiConstants.authToken);

                    httpPost.setEntity(se);
                }
                // now execute the HTTP POST
                response = client.execute(httpPost);
            } else if (httpMethod == 1) {
                // prepare the url if parameters exist
                if (params != null) url += "?" + URLEncodedUtils.format(params, "utf-8");
                // This GET goes out with no Authorization header.
                HttpGet httpGet = new HttpGet(url);
                // execute the HTTP GET
                response = client.execute(httpGet);
            }
            // EntityUtils.toString reads the whole body into memory.
            lastResponse = EntityUtils.toString(response.getEntity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NumberFormatException e) {
            // A bad numeric parameter lands here along with the I/O errors, and the call also
            // yields null.
            e.printStackTrace();
        }
        return lastResponse;
    }
}
