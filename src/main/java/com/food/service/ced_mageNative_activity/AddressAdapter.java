/*
 * Backs a list of saved addresses held in a JSON array. Each row renders the address HTML in a
 * WebView, keeps the address id in a TextView, and wires up delete and edit buttons. Delete
 * appends that id to a URL built once in the constructor and sends it through ApiRequestTask. When
 * the reply has a true "success", it shows the server message and, after one second, starts the
 * address list screen with CLEAR_TOP. Edit opens the add-address screen with the id as an extra.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

class AddressAdapter extends BaseAdapter {

    /**
     * Each element must be a JSON object with an "address" key holding HTML and an "address_id"
     * key; getView reads both.
     */
    private final JSONArray items;
    /**
     * The inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    private final Activity activity;
    private final String deleteUrl;
    private final HashMap<String, String> requestParams;

    public AddressAdapter(Activity activity, JSONArray items) {
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The delete endpoint is resolved once from the base_url string resource, and each click
        // appends its own id.
        deleteUrl = this.activity.getResources().getString(R.string.base_url) + "magenative/customer/deleteaddress";
        // This one map is passed to every delete request, and nothing in this class adds entries
        // to it.
        requestParams = new HashMap<>();
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the JSON record, so anything that needs the data
        // must read items directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Waits one second, then starts Ced_MyAddressList with CLEAR_TOP. If that screen is already in
     * the task, the activities above it are finished.
     */
    private void navigateToAddressList() {
        Handler handler = new Handler();
        // Reopens the address list after a short delay
        Runnable runnable = new Runnable() {
            public void run() {
                Intent addressList = new Intent(activity, Ced_MyAddressList.class);
                addressList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(addressList);
            }
        };

        int delay = 1000; // Delay in milliseconds
        handler.postDelayed(runnable, delay);
    }

    /**
     * Only a true "success" triggers the toast and the refresh. A false value leaves the screen
     * unchanged, and so does malformed JSON or a missing key, which only prints the stack trace.
     */
    private void handleDeleteResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);

            if (data.getBoolean("success")) {
                Toast.makeText(activity, data.getString("message"), Toast.LENGTH_LONG)
                        .show();
                navigateToAddressList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDeleteRequest(String url, HashMap<String, String> params) {
        // The callback passes the string form of the result to handleDeleteResponse, which must be
        // able to parse it as JSON.
        ApiRequestTask apiRequestTask = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                handleDeleteResponse(result.toString());
            }
        }, activity, "GET", params);
        apiRequestTask.execute(url);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            // Recycled rows are reused. Inflating with attachToRoot false leaves attaching the row
            // to the list.
            if (view==null)
                view = Objects.requireNonNull(inflater).inflate(R.layout.address_item, viewGroup, false);

            JSONObject address = items.getJSONObject(i);
            final TextView addressIdTextView = view
                    .findViewById(R.id.address_id);
            TextView delete = view.findViewById(R.id.delete);
            TextView edit = view.findViewById(R.id.edit);

            WebView addressWebView = view.findViewById(R.id.addresscontent);
            addressWebView.loadDataWithBaseURL(null, address.getString("address"), "text/html", "utf-8", null);

            // The id is kept in the row's TextView so both listeners read it at click time, which
            // stays correct when a recycled view is rebound to another position.
            addressIdTextView.setText(address.getString("address_id"));

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, id "42" yields deleteUrl followed by "&address_id=42".
                    String deleteUrlWithId = deleteUrl + "&address_id=" + addressIdTextView.getText().toString();
                    sendDeleteRequest(deleteUrlWithId, requestParams);
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editAddress = new Intent(activity,
                            Ced_AddAddress.class);
                    editAddress.putExtra("address_id", addressIdTextView
                            .getText().toString());
                    activity.startActivity(editAddress);
                }
            });
        } catch (Exception e) {
            // A JSON error or a failed view lookup yields null instead of a row.
            e.printStackTrace();
            return null;
        }
        return view;
    }
}
