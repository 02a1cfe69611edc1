/*
 * Runs one HTTP request to a backend on a background thread and passes the raw response text to a
 * ResponseCallback on the main thread. doInBackground goes through runTask, which records the
 * target URL. If SettingsStore already holds an API token, runTask sends the request straight
 * away. Otherwise initSession first posts key and username to fetch a token and saves it,
 * optionally sets currency and language on the server, and then sends the request. Each outgoing
 * URL gets api_token, store_id and, when set, language_id appended from SettingsStore, and every
 * HTTP call overwrites the shared responseCode and succeeded fields.
 */
package com.food.service.network;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;

import com.food.service.R;
import com.food.service.storage.SettingsStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask type arguments: the URL string goes in, no progress is published, and the response
 * body comes out as a String.
 */
public class ServerRequestTask extends AsyncTask<String,Void,String> {

    /**
     * Status code of the most recent HTTP exchange; postWithParams, postWithFields, getRequest and
     * fetchToken each overwrite it.
     */
    private int responseCode;
    /**
     * Every use calls get() and dereferences the result at once, so the context must still be
     * alive while the task runs.
     */
    private final WeakReference<Context> contextRef;
    private ResponseCallback callback=null;
    /**
     * Set by runTask from the first execute argument; initSession reads it after the token
     * exchange to send the real request.
     */
    private String requestUrl;
    /*STORE USERS SETTINGS*/
    private final SettingsStore settings;
    /**
     * "GET" makes buildAndSend use getRequest; any other value posts the params map instead.
     */
    private String httpMethod="";
    String defaultValue = "";
    /**
     * Starts true and is only ever set to false, on a non-200 reply or an exception in any HTTP
     * helper.
     */
    private boolean succeeded = true;


    /**
     * params becomes the form body for non-GET requests, and the SettingsStore is created here
     * from the same context.
     */
    public ServerRequestTask(ResponseCallback callback, Context context, String httpMethod, HashMap<String, String> params)
    {
        this.callback=callback;
        this.contextRef=new WeakReference<>(context);
        this.httpMethod=httpMethod;
        this.params=params;
        settings=new SettingsStore(context);


    }


    /**
     * Forwards the result to the callback. It can be a response body, an error body, an exception
     * message, or "" when initSession gives up. A JSONException thrown by the callback is printed
     * and dropped.
     */
    protected void handleResult(String result)
    {
        super.onPostExecute(result);
        try
        {

          callback.onResponse(result);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }





    /**
     * Only postWithFields reads this map, and encodeParams iterates it, so it has to be non-null
     * whenever httpMethod is not "GET".
     */
    private final HashMap<String,String> params;
    /**
     * AsyncTask calls this on the main thread with doInBackground's return value.
     */
    @Override
    protected void onPostExecute(String result) {

       handleResult(result);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    // hides the api token before a url is written to the log
    private static String maskToken(String url)
    {
        // Example: "u&api_token=abc&store_id=2" becomes "u&api_token=***&store_id=2"; [^&]* stops
        // at the next parameter.
        return url.replaceAll("api_token=[^&]*", "api_token=***");
    }

    /**
     * Runs the token exchange and then optional currency and language set-up calls before the real
     * request. Any path that does not reach a buildAndSend return ends with "".
     */
    private String initSession()
    {



        String session = "";

        // The time is taken before the token call and stored beside the token as Date.toString()
        // text.
        Date localDate = Calendar.getInstance().getTime();


        String tokenRequestUrl = contextRef.get().getResources().getString(R.string.base_url) + "magenative/fetchToken";
        String tokenResponse = fetchToken(tokenRequestUrl);
        // The api_token value inside the JSON reply is replaced with *** before logging.
        Log.i("REposnse",""+tokenResponse.replaceAll("\"api_token\"\\s*:\\s*\"[^\"]*\"", "\"api_token\":\"***\""));


        // "notoken" is fetchToken's marker for a non-200 reply or an exception.
        if(!tokenResponse.equals("notoken"))
        {
            try {
                JSONObject tokenReply = new JSONObject(tokenResponse);

                // Only the presence of "success" is checked, not its value. A missing "api_token"
                // makes getString throw, and the outer catch then leads to "".
                if(tokenReply.has("success"))
                {
                    // The token is saved before the set-up calls so that request() appends the new
                    // token to them.
                    settings.saveToken(tokenReply.getString("api_token"),localDate.toString());

                    if(settings.getCurrency()!=null)
                    {
                        // The currency code is joined with "&", and request() then adds api_token,
                        // store_id and language_id after it.
                        String setCurrencyUrl = contextRef.get().getResources().getString(R.string.base_url) + "magenative/currency/set&currency_code="+settings.getCurrency();
                        String setCurrencyResponse = request(setCurrencyUrl, "GET", new HashMap<String,String>());

                        try {
                            JSONObject currencyReply = new JSONObject(setCurrencyResponse);

                            // A false flag still sends the real request. A missing or non-boolean
                            // flag throws, and the catch below falls through to return "".
                            if (currencyReply.getBoolean("success")) {

                                if(settings.getLangId()!=null)
                                {
                                    String setLanguageUrl = contextRef.get().getResources().getString(R.string.base_url) + "magenative/language/set";
                                    HashMap<String,String> postData = new HashMap<>();
                                    postData.put("language_id", settings.getLangId());
                                    Log.i("LnagaugeData",""+postData);
                                    String setLanguageResponse = request(setLanguageUrl, "POST",  postData);
                                    try {
                                        JSONObject languageReply = new JSONObject(setLanguageResponse);
                                        // the answer must carry a "success" flag; the request goes on whatever its value
                                        languageReply.getBoolean("success");

                                        // Uses the URL stored by runTask, so the reply to the real
                                        // request becomes the task result.
                                        return buildAndSend(requestUrl);



                                    }catch(Exception e)
                                    {
                                        // A failed language step returns nothing here; control
                                        // falls out of the branches to the final return of "".
                                        e.printStackTrace();
                                    }

                                } else {

                                    return buildAndSend(this.requestUrl);

                                }

                            } else {
                                return buildAndSend(this.requestUrl);

                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if(settings.getLangId()!=null)
                    {
                        String setLanguageUrl = contextRef.get().getResources().getString(R.string.base_url) + "magenative/language/set";
                        HashMap<String,String> postData = new HashMap<>();
                        postData.put("language_id", settings.getLangId());
                        Log.i("LnagaugeData",""+postData);
                        String setLanguageResponse = request(setLanguageUrl, "POST",  postData);
                        try {
                            JSONObject languageReply = new JSONObject(setLanguageResponse);
                            // the answer must carry a "success" flag; the request goes on whatever its value
                            languageReply.getBoolean("success");

                          return  buildAndSend(requestUrl);


                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Neither currency nor language is saved, so the real request goes out
                        // right after the token is stored.
                        return buildAndSend(this.requestUrl);

                    }


                }



            }catch(Exception e)
            {
                e.printStackTrace();
            }



        }

        // Still "" at this point; it is never reassigned, so every failure path yields an empty
        // result.
        return session;


    }
    /**
     * Like buildAndSend, but the caller chooses the method and body. Example: "b/language/set" is
     * sent as "b/language/set&api_token=t&store_id=2&language_id=1".
     */
    private String request(String url, String type, HashMap<String,String> postData) {

        String response="";
        if(settings.getApiToken() !=null)
        {
            url =url+"&api_token="+settings.getApiToken();

        }else
        {
            // With no saved token, an empty api_token parameter is still appended.
            url =url+"&api_token=";
        }
        if(settings.getStore() !=null)
        {
            url =url+"&store_id="+settings.getStore();

        }
        if(settings.getLangId() !=null)
        {
            url =url+"&language_id="+settings.getLangId();

        }
        Log.i("REposnse",""+maskToken(url));
        if(type.equals("GET"))
        {
            response= getRequest(url);
        }else
        {
            response=postWithParams(url, postData);
        }

        Log.i("REposnse",""+response);

        return response;


    }
    /**
     * Posts postData form-encoded and returns the body of a 200 reply, otherwise the error body or
     * the exception message.
     */
    private String postWithParams(String url, HashMap<String,String> postData)
    {
        String data="";
        try {
            URL requestUrl = new URL(url);
            //TURN ON HTTP RESPONSE CACHE INSTALLER
            try {
                // Installs a 10 MiB response cache in the app's cache directory under "http"
                // before each connection.
                File httpCacheDir = new File(this.contextRef.get().getCacheDir(), "http");
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            //END TURN ON
            HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
            // 1500000 ms is 1500 s, which is 25 minutes for both the connect and read timeouts.
            urlConnection.setReadTimeout(1500000);
            urlConnection.setConnectTimeout(1500000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setDefaultUseCaches(true);
            urlConnection.setUseCaches(true);
            // The body is written and both streams closed before getResponseCode, which is the
            // point where the reply is read.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(postData));
            writer.flush();
            writer.close();
            os.close();
            responseCode = urlConnection.getResponseCode();
            Log.i("REposnse",""+responseCode);
            // Only exactly 200 counts as success; any other code reads the error stream and clears
            // succeeded.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;

                while ((line = in.readLine()) != null)
                {
                    // Lines are joined without separators, so newlines in the reply are lost.
                    data += line;
                }
                in.close();
            }
            else
            {
                // getErrorStream returns null when the server sent no error body; the reader then
                // throws, and the catch replaces data with the exception message.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String line;

                while ((line = in.readLine()) != null)
                {
                    data += line;
                }
                in.close();
                succeeded=false;
            }
            urlConnection.disconnect();
        }
        catch(Exception e)
        {
            // The exception message becomes the response text that reaches the callback.
            data= e.getMessage();
            succeeded=false;
        }
        return data;

    }

    /**
     * Builds an application/x-www-form-urlencoded body; for example {"key":"a b","username":"x"}
     * gives "key=a+b&username=x". The order follows HashMap iteration, and a null key or value
     * makes URLEncoder.encode throw.
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean firstIteration = true;


        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, String> entry = it.next();

            if (firstIteration) {

                firstIteration = false;
            }
            else {
                result.append("&");

            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // Only the parameter names are logged, not their values.
        Log.i("REposnse",""+params.keySet());

        return result.toString();
    }


    /**
     * Sends the task's real request after appending token, store and language, choosing GET or
     * POST from httpMethod.
     */
    private String buildAndSend(String url) {

        String response="";
        if(settings.getApiToken() !=null)
        {
            url =url+"&api_token="+settings.getApiToken();

        }else
        {
            url =url+"&api_token=";
        }
        if(settings.getStore() !=null)
        {
            url =url+"&store_id="+settings.getStore();

        }
        if(settings.getLangId() !=null)
        {
            url =url+"&language_id="+settings.getLangId();

        }
        Log.i("REposnse",""+maskToken(url));
        if(this.httpMethod.equals("GET"))
        {
            response= getRequest(url);
        }else
            {
            response= postWithFields(url);
        }

        Log.i("REposnse",""+response);

        return response;

    }

    /**
     * Same flow as postWithParams, but the body comes from the params map given to the
     * constructor.
     */
    private String postWithFields(String url)
    {
       String data="";
        try {
            URL requestUrl = new URL(url);
            //TURN ON HTTP RESPONSE CACHE INSTALLER
            try {
                File httpCacheDir = new File(this.contextRef.get().getCacheDir(), "http");
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            //END TURN ON
            HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setReadTimeout(1500000);
            urlConnection.setConnectTimeout(1500000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setDefaultUseCaches(true);
            urlConnection.setUseCaches(true);
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(params));
            writer.flush();
            writer.close();
            os.close();
            responseCode = urlConnection.getResponseCode();
            Log.i("REposnse",""+responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;

                while ((line = in.readLine()) != null)
                {
                    data += line;
                }
                in.close();
            }
            else
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String line;

                while ((line = in.readLine()) != null)
                {
                    data += line;
                }
                in.close();
                succeeded=false;
            }
            urlConnection.disconnect();
        }
        catch(Exception e)
        {
            data= e.getMessage();
            succeeded=false;
        }
        return data;

    }

    /**
     * GET with the same cache installation, timeouts and 200-only success rule as the POST
     * helpers.
     */
    private String getRequest(String requestUrl)
    {
        String data="";
        try
        {

            //TURN ON HTTP RESPONSE CACHE INSTALLER
            try {
                File httpCacheDir = new File(this.contextRef.get().getCacheDir(), "http");
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            // The URL is parsed after the cache is installed; a malformed URL ends up in the
            // catch, and its message becomes the result.
            URL url = new URL(requestUrl);
            //END TURN ON
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDefaultUseCaches(true);
            conn.setUseCaches(true);
            conn.setReadTimeout(1500000);
            conn.setConnectTimeout(1500000);
            responseCode = conn.getResponseCode();
            Log.i("REposnse",""+responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line=br.readLine()) != null)
                {
                    data+=line;
                }
                br.close();

            }
            else
            {
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                while ((line=br.readLine()) != null)
                {
                    data+=line;
                }
                br.close();

                succeeded=false;
            }
            conn.disconnect();
        }

        catch (Exception e)
        {
            data=e.getMessage();
            succeeded=false;
        }
        return data;
    }

    /**
     * Posts key and username to get a token. A 200 reply body is returned as is, and anything else
     * yields "notoken" without reading an error body.
     */
    private String fetchToken(String url) {

        String data="";

        try {
            HashMap<String,String> postData = new HashMap<>();
            postData.put("key", settings.getKey());
            postData.put("username", settings.getUsername());
            // When reached through runTask the saved token is null, so the "api_token" parameter
            // added here is empty.
            if(settings.getApiToken() !=null)
            {
                url =url+"&api_token="+settings.getApiToken();

            }else
            {
                url =url+"&api_token=";
            }
            if(settings.getStore() !=null)
            {
                url =url+"&store_id="+settings.getStore();

            }
            if(settings.getLangId() !=null)
            {
                url =url+"&language_id="+settings.getLangId();

            }
            Log.i("REposnse",""+maskToken(url));


            URL requestUrl = new URL(url);

            HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setReadTimeout(1500000);
            urlConnection.setConnectTimeout(1500000);
            urlConnection.setRequestMethod("POST");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // Unlike the other helpers, no response cache is installed or enabled for the token
            // call.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
           
            writer.write(encodeParams(postData));

            writer.flush();
            writer.close();
            os.close();
            responseCode = urlConnection.getResponseCode();
            Log.i("REposnse",""+responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK)
            {

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                urlConnection.getInputStream()));

                String line;

                while ((line = in.readLine()) != null)
                {
                    data += line;
                }
                in.close();
            }
            else
            {
                succeeded=false;

                data= "notoken";

            }
            urlConnection.disconnect();


        } catch (Exception e)
        {
            e.printStackTrace();
            succeeded=false;

            data= "notoken";

        }
        return data;
    }


    /**
     * urls[0] is read outside the try, so calling with no URL throws instead of returning "". A
     * saved token skips the token exchange entirely.
     */
    protected  String runTask(String... urls)
    {


        this.requestUrl=urls[0];

        String result="";
        try
        {

            // The token is only checked for null; an empty or expired token still goes straight to
            // buildAndSend.
            if(settings.getApiToken() !=null)
            {
                result=buildAndSend(urls[0]);

            }else
            {
                result=initSession();

            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;

    }
    /**
     * Runs on AsyncTask's worker thread, so all network work in this class happens off the main
     * thread.
     */
    @Override
    protected String doInBackground(String... urls) {

        return runTask(urls);


    }

}
