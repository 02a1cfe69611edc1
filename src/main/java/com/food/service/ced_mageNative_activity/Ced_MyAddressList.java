/*
 * Shows the signed-in customer's saved addresses. onCreate inflates the list layout, then
 * loadAddresses issues a GET and hands the raw reply to showAddresses. A successful reply with a
 * non-empty addresses array is bound to the list through AddressAdapter; an empty array or a
 * failed reply only produces a toast. The add-address text opens Ced_AddAddress.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_MyAddressList extends Ced_NavigationActivity {
    /**
     * Assigned in onCreate before loadAddresses runs, so the response callback finds it set.
     */
    private ListView addressListView = null;

    /**
     * onCreate passes an empty map, and the reply string goes straight to showAddresses.
     */
    private void loadAddresses(String url, HashMap<String, String> params) {
        ApiRequestTask request = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                showAddresses(response.toString());
            }
        }, this, "GET", params);
        request.execute(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Any parse error, missing key or adapter failure is caught and printed, and the list is left
     * as it was. When success is false, the server's message is converted to text and toasted.
     */
    private void showAddresses(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            Toast toast;
            if (jsonObject.getBoolean("success")) {
                JSONArray addresses = jsonObject.getJSONArray("addresses");
                if (addresses.length() > 0) {
                    AddressAdapter addressAddapter = new AddressAdapter(this, addresses);
                    Objects.requireNonNull(addressListView).setAdapter(addressAddapter);
                } else {
                    toast = Toast.makeText(this, getResources().getString(R.string.noaddress), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                toast = Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Adds nothing to the base class, so addresses are fetched only from onCreate.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Refreshes the options menu before the default back handling. onCreateOptionsMenu returns
        // false, so no menu appears.
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.address_list, contentFrameLayout, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.MyAddress));
        String url = getResources().getString(R.string.base_url) + "magenative/customer/getaddresses";
        HashMap<String, String> param = new HashMap<>();

        addressListView = findViewById(R.id.address_list);
        // A divider height of zero removes the separator lines between address rows.
        addressListView.setDividerHeight(0);
        TextView addAddress = findViewById(R.id.addaddress);
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Ced_MyAddressList.this, Ced_AddAddress.class);
                startActivity(i);
            }
        });
        loadAddresses(url, param);
    }
}
