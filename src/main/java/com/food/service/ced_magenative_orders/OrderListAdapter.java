/*
 * Turns a JSON array of order objects into list rows for Ced_ShowOrder. The row count is the array
 * length. getView reuses the recycled row or inflates a new one, then copies status, date, name,
 * product count, order id and total from the order at that position into the row's text views.
 */
package com.food.service.ced_magenative_orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.food.service.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderListAdapter extends BaseAdapter {

    private final JSONArray orders;
    private final LayoutInflater inflater;

    public OrderListAdapter(Context context, JSONArray orders) {
        this.orders = orders;
        // requireNonNull makes the constructor throw at once if the context returns no inflater.
        inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }
    @Override
    public int getCount() {
        return orders.length();
    }

    @Override
    public Object getItem(int position) {
        // Ced_ShowOrder's click handler reads the order id from the row view rather than calling
        // this.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject order;
        View vi = null;
        try {
            if(convertView==null){
                // The parent is passed only for layout params; false leaves attaching the row to
                // the ListView.
                vi = inflater.inflate(R.layout.list_item, parent, false);
            }else{
                vi = convertView;
            }


            TextView status = (TextView) vi.findViewById(R.id.status);
            TextView date = (TextView) vi.findViewById(R.id.date);

            TextView shipto = (TextView) vi.findViewById(R.id.ship_to_text_value);
            TextView items = (TextView) vi.findViewById(R.id.totalitems_text_value);
            TextView order_id = (TextView) vi.findViewById(R.id.order_id_text_value);
            TextView cost = (TextView) vi.findViewById(R.id.cost_text_value);


            // A missing key throws here and is caught below. Text views after that field keep
            // their earlier text, which is either a recycled row's old values or the layout's
            // defaults.
            order = orders.getJSONObject(position);
            status.setText(order.getString("status"));
            date.setText(order.getString("date_added"));
            shipto.setText(order.getString("name"));
            items.setText(order.getString("products"));
            order_id.setText(order.getString("order_id"));
            cost.setText(order.getString("total"));
        }catch (Exception e){
            e.printStackTrace();
        }

        return vi;
    }

}
