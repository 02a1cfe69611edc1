/*
 * Runs one HTTP request to the store API off the UI thread and hands the reply text to a
 * ResponseCallback, or shows an error dialog that can retry it. onPreExecute may show a
 * LoaderDialog, doInBackground calls runRequest, and onPostExecute calls deliverResult. runRequest
 * either sends the request at once through sendRequest or, when a username is stored but no token,
 * goes through fetchToken, which gets a token, sets currency and language on the server and then
 * sends the request. Each URL gets token, store and language query parts from SettingsStore, and
 * all network steps share the success and httpCode fields, which choose between callback and error
 * dialog.
 */
package com.food.service.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance runs one request; an AsyncTask executes only once, so the retry button builds a new
 * task with the same arguments.
 */
public class ApiRequestTask extends AsyncTask<String, Void, String> {
    private final ResponseCallback callback;
    /**
     * A weak reference, so a pending task does not keep the activity alive; each use calls get()
     * again.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Any value other than "GET" is sent as a POST by sendRequest and buildAndSend.
     */
    private final String httpMethod;
    private final SettingsStore settings;
    /**
     * Set only by onPreExecute and cleared in both branches of deliverResult.
     */
    private LoaderDialog loaderDialog;
    /**
     * Holds the status of the last HTTP call made in this run, so after fetchToken it may be the
     * code of the currency, language or final request; the error dialog prints it.
     */
    private int httpCode;
    /**
     * Starts true and is only ever set to false, so any failed step in a run, even an intermediate
     * currency or language call, ends in the error dialog rather than the callback.
     */
    private boolean success = true;
    /**
     * A non-empty value stops onPreExecute from showing the loader and makes the retry use the
     * five-argument constructor.
     */
    private String extraParam = "";
    /**
     * Form fields for POST requests, encoded by postWithParams.
     */
    private HashMap<String, String> params;
    /**
     * Set by runRequest from the first execute argument and reused by fetchToken and by the retry
     * button.
     */
    private String url;

    /**
     * GET request with no form fields and an empty extraParam, so the loader is shown.
     */
    public ApiRequestTask(ResponseCallback callback, Activity activity) {
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        this.httpMethod = "GET";
        this.settings = new SettingsStore(activity);
    }

    /**
     * GET request whose non-empty extraParam hides the loader.
     */
    public ApiRequestTask(ResponseCallback callback, Activity activity, String extraParam) {
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        this.httpMethod = "GET";
        this.extraParam = extraParam;
        this.settings = new SettingsStore(activity);
    }

    /**
     * Request with a given method and form fields; params is read only when the method is not
     * "GET".
     */
    public ApiRequestTask(ResponseCallback callback, Activity activity, String httpMethod, HashMap<String, String> params) {
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        this.httpMethod = httpMethod;
        this.params = params;
        this.settings = new SettingsStore(activity);
    }

    /**
     * Same as the four-argument form, plus extraParam to control the loader.
     */
    public ApiRequestTask(ResponseCallback callback, Activity activity, String httpMethod, HashMap<String, String> params, String extraParam) {
        this.extraParam = extraParam;
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
        this.httpMethod = httpMethod;
        this.params = params;
        this.settings = new SettingsStore(activity);
    }

    /**
     * Fetches an API token with the stored credentials, applies the stored
     * currency and language, then sends the original request.
     */
    private String fetchToken() {
        // Returns "" and marks the task failed, without sending the original request, when the
        // token call fails, the token reply lacks "success" or "api_token", or the currency or
        // language reply is not JSON or lacks "success".
        String result = "";
        // Taken before the token call and stored as the token's timestamp in Date.toString() form.
        Date date = Calendar.getInstance().getTime();
        // Requests a token from base_url + "magenative/fetchToken"; the reply is either the body
        // of a 200 response or the marker "notoken".
        String tokenResponse = requestToken(this.activityRef.get().getResources().getString(R.string.base_url) + "magenative/fetchToken");
        if (!tokenResponse.equals("notoken")) {
            try {
                JSONObject tokenJson = new JSONObject(tokenResponse);
                // Only the presence of "success" is checked, not its value. A reply without
                // api_token throws and ends in the error dialog.
                if (tokenJson.has("success")) {
                    this.settings.saveToken(tokenJson.getString("api_token"), date.toString());
                    if (this.settings.getCurrency() != null) {
                        Log.i("Indexcurrency", "IN");
                        // The currency code goes into the query string and the call is a GET with
                        // an empty form map.
                        String currencyResponse = buildAndSend(this.activityRef.get().getResources().getString(R.string.base_url) + "magenative/currency/set&currency_code=" + this.settings.getCurrency(), "GET", new HashMap<String, String>());
                        try {
                            // getBoolean throws when "success" is missing or not a boolean, which
                            // skips to the catch below and ends in the failure path at the end of
                            // the method.
                            if (new JSONObject(currencyResponse).getBoolean("success")) {
                                if (this.settings.getLangId() != null) {
                                    Log.i("Indexcurrency", "IN2");
                                    String languageUrl = this.activityRef.get().getResources().getString(R.string.base_url) + "magenative/language/set";
                                    HashMap<String, String> languageParams = new HashMap<>();
                                    languageParams.put("language_id", this.settings.getLangId());
                                    Log.i("LnagaugeData", "" + languageParams);
                                    // Language is posted as a form field, and buildAndSend also
                                    // adds it to the query when a language id is stored.
                                    String languageResponse = buildAndSend(languageUrl, "POST", languageParams);
                                    try {
                                        if (new JSONObject(languageResponse).getBoolean("success")) {
                                            Log.i("Indexcurrency", "IN4");
                                            // A true and a false "success" both go on to send the
                                            // request; the value is only logged.
                                            return sendRequest(this.url);
                                        }
                                        Log.i("Indexcurrency", "IN5");
                                        return sendRequest(this.url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        this.success = false;
                                        return result;
                                    }
                                }
                                // Currency set and no language id stored, so the request is sent
                                // straight after.
                                Log.i("Indexcurrency", "IN3");
                                return sendRequest(this.url);
                            }
                            Log.i("Indexcurrency", "IN6");
                            return sendRequest(this.url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (this.settings.getLangId() != null) {
                        Log.i("Indexcurrency", "IN7");
                        String languageUrl = this.activityRef.get().getResources().getString(R.string.base_url) + "magenative/language/set";
                        HashMap<String, String> languageParams = new HashMap<>();
                        languageParams.put("language_id", this.settings.getLangId());
                        Log.i("LnagaugeData", "" + languageParams);
                        String languageResponse = buildAndSend(languageUrl, "POST", languageParams);
                        try {
                            if (new JSONObject(languageResponse).getBoolean("success")) {
                                Log.i("Indexcurrency", "IN10");
                                return sendRequest(this.url);
                            }
                            Log.i("Indexcurrency", "IN11");
                            return sendRequest(this.url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("Indexcurrency", "IN8");
                        return sendRequest(this.url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.success = false;
        return result;
    }

    /**
     * Adds token, store and language to the URL and sends it with the given method.
     */
    private String buildAndSend(String url, String httpMethod, HashMap<String, String> formParams) {
        // Example: url "U", token "t", store "1" and language id "2" give
        // "U&api_token=t&store_id=1&language_id=2". Without a token, "&api_token=" is still added
        // with an empty value.
        StringBuilder sb;
        // Does the same URL building as sendRequest, but method and form fields come from the
        // arguments, so fetchToken can send its own currency and language calls without the task's
        // params.
        String tokenPart;
        if (this.settings.getApiToken() != null) {
            sb = new StringBuilder();
            sb.append(url);
            sb.append("&api_token=");
            tokenPart = this.settings.getApiToken();
        } else {
            sb = new StringBuilder();
            sb.append(url);
            tokenPart = "&api_token=";
        }
        // Store and language parts are added only when stored; a null store or language id leaves
        // its part out entirely.
        StringBuilder requestUrl = new StringBuilder(sb.append(tokenPart).toString());
        if (this.settings.getStore() != null) {
            requestUrl.append("&store_id=");
            requestUrl.append(this.settings.getStore());
        }
        if (this.settings.getLangId() != null) {
            requestUrl.append("&language_id=");
            requestUrl.append(this.settings.getLangId());
        }
        // Logs the URL before the token, store and language parts are added.
        Log.i("REposnse", "" + url);
        String response;
        // Exactly "GET" selects getUrl; every other method string, including lowercase "get", is
        // posted.
        if (httpMethod.equals("GET")) {
            response = getUrl(requestUrl.toString());
        } else {
            response = postUrl(requestUrl.toString(), formParams);
        }
        Log.i("REposnse", "" + response);
        return response;
    }

    /**
     * Sends a POST request with the given form parameters.
     */
    private String postUrl(String url, HashMap<String, String> formParams) {
        // Returns the response body on HTTP 200, the error body on any other status, or the
        // exception message when the call throws; the last two clear success.
        StringBuilder sb;
        try {
            URL requestUrl = new URL(url);
            try {
                // Installs a response cache of 10485760 bytes (10 MiB) in an "http" folder under
                // the app cache directory on every call; a failed install is only logged and the
                // request still goes ahead.
                HttpResponseCache.install(new File(this.activityRef.get().getCacheDir(), "http"), 10485760);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            HttpURLConnection httpsURLConnection = (HttpURLConnection) requestUrl.openConnection();
            // Both timeouts are in milliseconds: 1500000 ms is 25 minutes.
            httpsURLConnection.setReadTimeout(1500000);
            httpsURLConnection.setConnectTimeout(1500000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDefaultUseCaches(true);
            httpsURLConnection.setUseCaches(true);
            // Opening the output stream with doOutput set sends the form body before the status is
            // read.
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(encodeParams(formParams));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            // getResponseCode waits for the reply, so the body is fully written and closed before
            // this line.
            this.httpCode = httpsURLConnection.getResponseCode();
            Log.i("REposnse", "" + this.httpCode);
            // Only 200 counts as success; a 201 or 204 also takes the error path.
            if (this.httpCode == HttpURLConnection.HTTP_OK) {
                sb = new StringBuilder();
                // readLine drops line breaks, so a multi-line body comes back as one joined line.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                bufferedReader.close();
            } else {
                sb = new StringBuilder();
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getErrorStream()));
                while (true) {
                    String errorLine = errorReader.readLine();
                    if (errorLine == null) {
                        break;
                    }
                    sb.append(errorLine);
                }
                errorReader.close();
                this.success = false;
            }
            httpsURLConnection.disconnect();
        } catch (Exception e) {
            // The exception message becomes the response text, which the error dialog then shows.
            sb = new StringBuilder(e.getMessage());
            this.success = false;
        }
        return sb.toString();
    }

    /**
     * URL-encodes the parameters as a form body.
     */
    private String encodeParams(HashMap<String, String> formParams) throws UnsupportedEncodingException {
        // Returns "" for an empty map. Example: {"language_id": "2 a"} gives "language_id=2+a",
        // because URLEncoder turns a space into "+".
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // HashMap iteration order is unspecified, so field order in the body can differ between
        // runs.
        for (Map.Entry<String, String> entry : formParams.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // Logs only the field names, not their values.
        Log.i("REposnse", "" + formParams.keySet());
        return sb.toString();
    }

    /**
     * Adds token, store and language to the URL and sends it with the task's method.
     */
    private String sendRequest(String url) {
        // Used by runRequest and fetchToken for the task's own request; the method and form fields
        // come from the task's fields.
        StringBuilder sb;
        String tokenPart;
        if (this.settings.getApiToken() != null) {
            sb = new StringBuilder();
            sb.append(url);
            sb.append("&api_token=");
            tokenPart = this.settings.getApiToken();
        } else {
            sb = new StringBuilder();
            sb.append(url);
            tokenPart = "&api_token=";
        }
        StringBuilder requestUrl = new StringBuilder(sb.append(tokenPart).toString());
        if (this.settings.getStore() != null) {
            requestUrl.append("&store_id=");
            requestUrl.append(this.settings.getStore());
        }
        if (this.settings.getLangId() != null) {
            requestUrl.append("&language_id=");
            requestUrl.append(this.settings.getLangId());
        }
        Log.i("REposnse", "" + url);
        String response;
        if (this.httpMethod.equals("GET")) {
            response = getUrl(requestUrl.toString());
        } else {
            // Non-GET methods post this.params as the form body.
            response = postWithParams(requestUrl.toString());
        }
        Log.i("REposnse", "" + response);
        return response;
    }

    /**
     * Sends a POST request with the task's form parameters.
     */
    private String postWithParams(String url) {
        // Same flow and results as postUrl, but the body comes from the task's params field.
        StringBuilder sb;
        try {
            URL requestUrl = new URL(url);
            try {
                HttpResponseCache.install(new File(this.activityRef.get().getCacheDir(), "http"), 10485760);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            HttpURLConnection httpsURLConnection = (HttpURLConnection) requestUrl.openConnection();
            httpsURLConnection.setReadTimeout(1500000);
            httpsURLConnection.setConnectTimeout(1500000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDefaultUseCaches(true);
            httpsURLConnection.setUseCaches(true);
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(encodeParams(this.params));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            this.httpCode = httpsURLConnection.getResponseCode();
            Log.i("REposnse", "" + this.httpCode);
            if (this.httpCode == HttpURLConnection.HTTP_OK) {
                sb = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                bufferedReader.close();
            } else {
                sb = new StringBuilder();
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getErrorStream()));
                while (true) {
                    String errorLine = errorReader.readLine();
                    if (errorLine == null) {
                        break;
                    }
                    sb.append(errorLine);
                }
                errorReader.close();
                this.success = false;
            }
            httpsURLConnection.disconnect();
        } catch (Exception e) {
            sb = new StringBuilder(e.getMessage());
            this.success = false;
        }
        return sb.toString();
    }

    /**
     * Sends a GET request.
     */
    private String getUrl(String url) {
        // Same result rules as postUrl, with no request body.
        StringBuilder sb;
        try {
            try {
                HttpResponseCache.install(new File(this.activityRef.get().getCacheDir(), "http"), 10485760);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            // The connection is opened on the URL as given, already carrying token, store and
            // language query parts.
            HttpURLConnection httpsURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setDefaultUseCaches(true);
            httpsURLConnection.setUseCaches(true);
            httpsURLConnection.setReadTimeout(1500000);
            httpsURLConnection.setConnectTimeout(1500000);
            this.httpCode = httpsURLConnection.getResponseCode();
            Log.i("REposnse", "" + this.httpCode);
            if (this.httpCode == HttpURLConnection.HTTP_OK) {
                sb = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                bufferedReader.close();
            } else {
                sb = new StringBuilder();
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getErrorStream()));
                while (true) {
                    String errorLine = errorReader.readLine();
                    if (errorLine == null) {
                        break;
                    }
                    sb.append(errorLine);
                }
                errorReader.close();
                this.success = false;
            }
            httpsURLConnection.disconnect();
        } catch (Exception e) {
            sb = new StringBuilder(e.getMessage());
            this.success = false;
        }
        return sb.toString();
    }

    /**
     * Posts the stored credentials to the token endpoint; returns "notoken" on failure.
     */
    private String requestToken(String url) {
        // Returns the body of a 200 reply, or "notoken" with success cleared on any other status
        // or exception; no error body is read.
        StringBuilder sb;
        try {
            final HashMap<String, String> credentials = new HashMap<String, String>();
            // Key and username are posted as form fields, not placed in the query string.
            credentials.put("key", this.settings.getKey());
            credentials.put("username", this.settings.getUsername());
            StringBuilder baseUrl;
            String tokenPart;
            // When reached from runRequest no token is stored, so the else branch normally runs
            // here.
            if (this.settings.getApiToken() != null) {
                baseUrl = new StringBuilder();
                baseUrl.append(url);
                baseUrl.append("&api_token=");
                tokenPart = this.settings.getApiToken();
            } else {
                baseUrl = new StringBuilder();
                baseUrl.append(url);
                tokenPart = "&api_token=";
            }
            StringBuilder requestUrl = new StringBuilder(baseUrl.append(tokenPart).toString());
            if (this.settings.getStore() != null) {
                requestUrl.append("&store_id=");
                requestUrl.append(this.settings.getStore());
            }
            if (this.settings.getLangId() != null) {
                requestUrl.append("&language_id=");
                requestUrl.append(this.settings.getLangId());
            }
            Log.i("REposnse", "" + url);
            // No response cache is installed for this call and caching is not switched on for the
            // connection.
            HttpURLConnection httpsURLConnection = (HttpURLConnection) new URL(requestUrl.toString()).openConnection();
            httpsURLConnection.setReadTimeout(1500000);
            httpsURLConnection.setConnectTimeout(1500000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(encodeParams(credentials));
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            this.httpCode = httpsURLConnection.getResponseCode();
            Log.i("REposnse", "" + this.httpCode);
            if (this.httpCode == HttpURLConnection.HTTP_OK) {
                sb = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                bufferedReader.close();
            } else {
                // fetchToken checks for exactly this marker to decide whether to parse a token.
                this.success = false;
                sb = new StringBuilder("notoken");
            }
            httpsURLConnection.disconnect();
        } catch (Exception e) {
            this.success = false;
            sb = new StringBuilder("notoken");
        }
        return sb.toString();
    }

    /**
     * Fetches a token first when credentials are stored but no token is.
     */
    protected String runRequest(String... urls) {
        // Only the first argument is used; later ones are ignored.
        this.url = urls[0];
        try {
            // No stored username means requests go out without first fetching a token.
            if (this.settings.getUsername() == null) {
                return sendRequest(urls[0]);
            }
            // Username stored but no token: fetchToken gets one and then sends the request.
            if (this.settings.getApiToken() == null) {
                return fetchToken();
            }
            return sendRequest(urls[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Passes the response to the callback, or shows an error dialog with a retry button.
     */
    protected void deliverResult(final String response) {
        // Runs on the UI thread, called from onPostExecute.
        super.onPostExecute(response);

        // Choice depends only on the success flag; the response text is passed on in both
        // branches.
        if (this.success) {
            try {
                // A JSONException from the callback is only printed, and the loader is still
                // closed after it.
                this.callback.onResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            /**
             * Loader Close
             */
            try {
                // Dismissal exceptions are swallowed so that the finally block always drops the
                // reference.
                if (this.loaderDialog != null && loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                this.loaderDialog = null;
            }
        } else {
            /**
             * Failure Loader Close
             */
            try {
                // The loader is closed before the error dialog appears.
                if (this.loaderDialog != null && loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                this.loaderDialog = null;
            }
            /**
             * Error dialog with retry
             */
            this.activityRef.get().runOnUiThread(new Runnable() {
                // deliverResult already runs on the UI thread, where runOnUiThread runs the action
                // at once.
                @Override
                public void run() {
                    // The decor view's first child's second child gets the AppTheme colour, which
                    // relies on the view layout of a window using R.style.PauseDialog.
                    final Dialog dialog = new Dialog(ApiRequestTask.this.activityRef.get(), R.style.PauseDialog);

                    ((ViewGroup) ((ViewGroup) Objects.requireNonNull(dialog.getWindow()).getDecorView()).getChildAt(0)).getChildAt(1).setBackgroundColor(ApiRequestTask.this.activityRef.get().getResources().getColor(R.color.AppTheme));

                    dialog.setTitle(ApiRequestTask.this.activityRef.get().getResources().getString(R.string.oops));
                    LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(ApiRequestTask.this.activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

                    // Example text in the cart view for a failed call: the error body followed by
                    // a new line and "HTTP CODE: 404".
                    View contentView = inflater.inflate(R.layout.magenative_activity_no_module, null, false);
                    ((TextView) contentView.findViewById(R.id.cart)).setText(response + "\nHTTP CODE: " + ApiRequestTask.this.httpCode);
                    dialog.setContentView(contentView);

                    // Back or an outside tap closes the dialog without retrying.
                    dialog.setCancelable(true);

                    ((TextView) dialog.findViewById(R.id.conti)).setOnClickListener(new View.OnClickListener() {
                        // The conti button closes the dialog and runs a new task on the same URL:
                        // a GET uses the two-argument constructor, so its extraParam is empty and
                        // a loader is shown; a POST keeps params, and extraParam when it is set.
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (ApiRequestTask.this.httpMethod.equals("GET")) {
                                new ApiRequestTask(ApiRequestTask.this.callback, ApiRequestTask.this.activityRef.get()).execute(ApiRequestTask.this.url);
                            } else if (ApiRequestTask.this.extraParam.isEmpty()) {
                                new ApiRequestTask(ApiRequestTask.this.callback, ApiRequestTask.this.activityRef.get(), ApiRequestTask.this.httpMethod, ApiRequestTask.this.params).execute(ApiRequestTask.this.url);
                            } else {
                                new ApiRequestTask(ApiRequestTask.this.callback, ApiRequestTask.this.activityRef.get(), ApiRequestTask.this.httpMethod, ApiRequestTask.this.params, ApiRequestTask.this.extraParam).execute(ApiRequestTask.this.url);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Runs on a worker thread; every network call of the run happens inside this one call.
     */
    @Override
    protected String doInBackground(String... args) {
        return runRequest(args);
    }

    /**
     * Runs on the UI thread once doInBackground returns.
     */
    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only tasks with an empty extraParam show the loader.
        if (this.extraParam.isEmpty()) {
            this.loaderDialog = new LoaderDialog(this.activityRef.get());
            this.loaderDialog.show();
        }
    }
}
