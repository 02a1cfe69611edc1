/*
 * Lists the customer's transactions. onCreate inflates the transaction layout into the base frame,
 * then loadTransactions issues a GET with an empty map and passes the reply to showTransactions. A
 * successful reply with a non-empty transactions array is bound through TransactionListAdapter; an
 * empty array shows the notransaction toast, and a failed reply toasts the server's message.
 */
package com.food.service.ced_mageNative_activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_MyTransactions extends Ced_NavigationActivity {
    /**
     * Assigned in onCreate before loadTransactions is called, which showTransactions relies on
     * when it binds the adapter.
     */
    private ListView transactionListView = null;

    private void loadTransactions(String url, HashMap<String, String> params) {
        // The reply is handed on as a string; showTransactions catches its own errors, so this
        // catch only sees a failure in response.toString().
        ApiRequestTask request = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    showTransactions(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "GET", params);
        request.execute(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * A parse error or a missing success or transactions key is caught and printed without a
     * toast, so the list stays empty.
     */
    private void showTransactions(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            Toast toast;
            if (jsonObject.getBoolean("success")) {
                JSONArray transactions = jsonObject.getJSONArray("transactions");
                if (transactions.length() > 0) {
                    TransactionListAdapter transactionAdapter = new TransactionListAdapter(this, transactions);
                    Objects.requireNonNull(transactionListView).setAdapter(transactionAdapter);
                } else {
                    toast = Toast.makeText(this, getResources().getString(R.string.notransaction), Toast.LENGTH_LONG);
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
        // Adds nothing to the base class; the transactions are fetched only from onCreate.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Refreshes the options menu before the default back handling; onCreateOptionsMenu returns
        // false, so no menu appears.
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.transaction_list, contentFrameLayout, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.transaction));
        String url = getResources().getString(R.string.base_url) + "magenative/transaction";
        HashMap<String, String> param = new HashMap<>();
        transactionListView = findViewById(R.id.transaction_list);
        // A divider height of zero removes the separator lines between transaction rows.
        transactionListView.setDividerHeight(0);
        loadTransactions(url, param);
    }
}
