/*
 * Lists the signed-in customer's orders and opens one on tap. onCreate puts the page layout into
 * the navigation frame and sets the row click listener. It then sends a GET for the customer's
 * orders. The callback hands the response text to showOrders. On success with at least one order,
 * showOrders sets an OrderListAdapter over the orders array. With no orders it shows a toast and
 * closes the screen, and on failure it toasts the server's message. Tapping a row reads the order
 * id that the adapter wrote into that row and starts Ced_Orderview with it.
 */
package com.food.service.ced_magenative_orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_ShowOrder extends Ced_NavigationActivity {

    private ListView orderList;

    private void requestOrders(String url, HashMap<String, String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // showOrders catches its own parse errors; this try also covers result.toString(),
                // which throws if the callback gets null.
                try {
                    showOrders(result.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "GET", params).execute(url);
    }

    private void showOrders(String json){
        try {
            JSONObject response = new JSONObject(json);
            boolean success = response.getBoolean("success");
            if (success) {
                JSONArray orders = response.getJSONArray("orders");
                if (orders.length() > 0) {
                    OrderListAdapter adapter = new OrderListAdapter(this, orders);
                    // setDividerHeight takes pixels, so the gap between orders is five pixels on
                    // any screen density.
                    orderList.setDividerHeight(5);
                    orderList.setAdapter(adapter);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.noorders), Toast.LENGTH_LONG).show();
                    // The toast stays on screen after finish closes this activity.
                    finish();
                }
            } else {
                // If "message" is absent, get throws and the catch below handles it without a
                // toast.
                Toast.makeText(this, "" + response.get("message"), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate this activity's layout into the navigation activity's frame container
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_showorder_page, contentFrameLayout, true);
        setupDrawer();



        setToolbarText(getResources().getString(R.string.myOrders));

        String url = getResources().getString(R.string.base_url) + "magenative/customer/orders";
        HashMap<String, String> params = new HashMap<>();

        orderList = (ListView) findViewById(R.id.MageNative_orderlist);

        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The id comes from the text the adapter set in the clicked row, because the
                // adapter's getItem returns null.
                TextView order_id = (TextView) view.findViewById(R.id.order_id_text_value);
                Intent intent = new Intent(Ced_ShowOrder.this, Ced_Orderview.class);
                intent.putExtra("orderid", order_id.getText().toString());
                // Order id "15" gives the title "ORDER#15", which Ced_Orderview shows in its
                // toolbar.
                intent.putExtra("order", "ORDER#" + order_id.getText().toString());
                startActivity(intent);

            }
        });

        // The click listener is already set before the request starts, so rows are clickable as
        // soon as the adapter is attached.
        requestOrders(url, params);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu on this screen
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        invalidateOptionsMenu();
        super.onResume();
    }

}
