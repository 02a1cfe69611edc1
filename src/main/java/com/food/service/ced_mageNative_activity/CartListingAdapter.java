/*
 * Binds each cart entry, a map of string fields, to a list row with quantity, edit and delete
 * controls, and sends the user's changes to the store's cart endpoints. Row buttons read the cart
 * id and quantity back from the row's text views, then post to the edit or remove URL through
 * ApiRequestTask. A successful quantity step fetches the cart products and hands the JSON to the
 * activity's renderCart. A successful edit or delete restarts the cart screen after a one second
 * delay. A delete also drops the matching entry from the shared list first, so the list agrees
 * with the store until the reload.
 */
package com.food.service.ced_mageNative_activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.food.service.R;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

class CartListingAdapter extends BaseAdapter {
    /**
     * Set from the activity in the constructor and used by getView to inflate rows; because it is
     * static, all instances share this one field.
     */
    private static LayoutInflater inflater = null;
    /**
     * This is the caller's own list, not a copy, so entries removed in confirmDelete disappear
     * from the caller's list too.
     */
    private final ArrayList<HashMap<String, String>> cartItems;
    /**
     * Full endpoint URLs, built once from the base_url string resource plus a fixed cart path.
     */
    private final String editUrl, removeUrl, productsUrl;
    /**
     * Kept as the cart activity type because responses are rendered through its renderCart and the
     * reload restarts it.
     */
    private final Ced_CartListing activity;

    public CartListingAdapter(Ced_CartListing cartActivity, ArrayList<HashMap<String, String>> listing) {
        this.activity = cartActivity;
        this.cartItems = listing;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         editUrl = cartActivity.getResources().getString(R.string.base_url) + "magenative/cart/edit";
        removeUrl = cartActivity.getResources().getString(R.string.base_url)+"magenative/cart/remove";
        productsUrl = cartActivity.getResources().getString(R.string.base_url)+"magenative/cart/products";

    }


    /**
     * Waits 1000 ms, then starts Ced_CartListing with FLAG_ACTIVITY_CLEAR_TOP, which closes any
     * activities sitting above an existing instance in the task instead of stacking another on
     * top. The no-argument Handler posts to the looper of the thread that calls this method.
     */
    private void reloadCart() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent toCart = new Intent(activity, Ced_CartListing.class);
                toCart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(toCart);
            }
        }, 1000);
    }

    /**
     * Sends a GET for url with params, passing the NOLOADER flag to ApiRequestTask, and hands the
     * response text to the activity's renderCart, which redraws the cart; an exception while
     * rendering is only printed.
     */
    private void requestAndShow(String url, HashMap<String, String> params) {
        final ApiRequestTask task = new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    activity.renderCart(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, activity, "GET", params, "NOLOADER");
        task.execute(url);
    }

    /**
     * Posts cart_id and quantity from post_params to the edit URL. The reply is read as JSON with
     * string fields success and message. On "true" it shows the message and refreshes the cart
     * through requestAndShow with an empty parameter map; on any other value it only shows the
     * message. A reply that is not JSON throws JSONException out of onResponse.
     */
    private void updateQuantity(HashMap<String, String> post_params) {
        try {
            final ApiRequestTask task = new ApiRequestTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) throws JSONException {
                    JSONObject editObject = new JSONObject(response.toString());
                    if (editObject.getString("success").equals("true")) {
                        Toast.makeText(activity, editObject.getString("message"), Toast.LENGTH_LONG).show();
                    HashMap<String,String> params = new HashMap<>();
                    requestAndShow(productsUrl,params);
                    } else {
                        Toast.makeText(activity, editObject.getString("message"), Toast.LENGTH_LONG).show();

                    }


                }
            }, activity, "POST", post_params, "Noloader");
            task.execute(editUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the user to confirm, then posts the row's cart_id to the remove URL; Cancel closes the
     * dialog without sending anything.
     */
    public void confirmDelete(final int position, final TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.confirm_first);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final HashMap<String, String> post_params = new HashMap<>();
                        try {
                            // The cart id is read from the row's text view when Yes is pressed, so
                            // it is the id last bound into that view.
                            post_params.put("cart_id", textView.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Uses the four-argument constructor, without the loader flag that
                            // requestAndShow and updateQuantity pass. A reply whose success is not
                            // "true" changes nothing and shows no message.
                            final ApiRequestTask jsonPost = new ApiRequestTask(new ResponseCallback() {
                                @Override
                                public void onResponse(Object response) throws JSONException {
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("success").equals("true")) {
                                        // Removes the entry with the cart_id that was removed at
                                        // the store, not the one at the position captured when the
                                        // row was bound, and tells the list before the delayed
                                        // reload redraws the screen.
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            if (Objects.equals(cartItems.get(i).get("cart_id"), post_params.get("cart_id"))) {
                                                cartItems.remove(i);
                                                break;
                                            }
                                        }
                                        notifyDataSetChanged();
                                        reloadCart();
                                    }


                                }
                            }, activity, "POST", post_params);
                            jsonPost.execute(removeUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
        builder.show();

    }
    @Override
    public int getCount() {
        // One row per map in the shared list, so a removal in confirmDelete lowers the count
        // before notifyDataSetChanged runs.
        return cartItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the item map; row data is reached through
        // cartItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi;
        try {
            // A new row is inflated only when the list has none to recycle; every text and
            // listener below is set again, so a reused row takes on this position's data.
            if (convertView == null)
                vi = Objects.requireNonNull(inflater).inflate(R.layout.magenative_cart_comp_list, parent, false);
            else
                vi = convertView;


            final ImageView increase = vi.findViewById(R.id.increase);
                final ImageView delete = vi.findViewById(R.id.delete_btn);
            final ImageView decrease = vi.findViewById(R.id.decrese);
            final RelativeLayout edit = vi.findViewById(R.id.editsection);
            final RelativeLayout removeLayout = vi.findViewById(R.id.deletesection);
            final TextView available_stock = vi.findViewById(R.id.available_stock);
            final TextView productName = vi.findViewById(R.id.MageNative_Magenative_productName);
            final TextView options = vi.findViewById(R.id.options);
            final TextView price = vi.findViewById(R.id.MageNative_Magenative_price);
            // productId and cart_id are filled from the item map below and read back by the click
            // handlers, so the handlers act on what the row shows at click time.
            final TextView productId = vi.findViewById(R.id.MageNative_Magenative_productId);
            final TextView cart_id = vi.findViewById(R.id.MageNative_Magenative_itemid);
            final TextView quantity = vi.findViewById(R.id.MageNative_Magenative_Quantity);
            final ImageView product_image = vi.findViewById(R.id.MageNative_Magenative_productImage);
            // Tapping the image opens Ced_ProductView with the product id and this row's position
            // as CURRENT.
            product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(activity, Ced_ProductView.class);
                    it.putExtra("product_id", productId.getText().toString());
                    it.putExtra("CURRENT", position);
                    activity.startActivity(it);
                }
            });
            // The delete section and the delete icon open the same confirmation dialog.
            removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                confirmDelete(position,cart_id);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(position,cart_id);
                }
            });
            final HashMap<String, String> list_data;
            list_data = cartItems.get(position);
            // Setting all values in listview
            available_stock.setText(list_data.get("available_stock"));
            options.setText(list_data.get("options"));
            cart_id.setText(list_data.get("cart_id"));
            productName.setText(list_data.get("name"));
            productId.setText(list_data.get("product_id"));
            // Example: a total of "12.50" is shown as "Total :12.50".
            price.setText("Total :" + list_data.get("total"));
            quantity.setText(list_data.get("quantity"));
            String minimum_qty_item = list_data.get("minimum_qty");
            // A minimum that is missing or not a base-10 integer string, such as "1.0", counts as
            // none set, so the row steps by one instead of failing to build.
            int minimum;
            try {
                minimum = Integer.parseInt(minimum_qty_item);
            } catch (NumberFormatException e) {
                minimum = 0;
            }
            // Copied to a final local so the click listeners below can capture it.
            final int minimumQty = minimum;
            Log.i("minimumqty",""+minimumQty);
            // Loads the image URL as a bitmap, showing the placeholder while it loads and when the
            // load fails.
            Glide.with(activity).load(list_data.get("image"))
                    .asBitmap()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(product_image);

            increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current quantity from the row's text, not from the map, so it
                    // matches what the user sees.
                    int quantityItem = Integer.parseInt(quantity.getText().toString());
                    // A step is sent only when the shown quantity is not above the available
                    // stock. Otherwise a toast with string_message_id, a red background and black
                    // text is shown and nothing is posted.
                    if (quantityItem <= Integer.parseInt(available_stock.getText().toString())) {
                        // Step by the product's minimum quantity, or by one when none is set
                        if (minimumQty==0)
                            quantityItem = quantityItem + 1;
                        else
                            quantityItem = quantityItem + minimumQty;
                        // Example: quantity 2 with minimum 6 sends 8; with minimum 0 it sends 3.
                        // The row text is not changed here; the new value appears once the cart is
                        // re-rendered.
                        String quantity_final = String.valueOf(quantityItem);

                        try {
                            HashMap<String, String> post_params = new HashMap<>();
                            post_params.put("cart_id", cart_id.getText().toString());
                            post_params.put("quantity", quantity_final);
                            updateQuantity(post_params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast toast = Toast.makeText(activity, R.string.string_message_id, Toast.LENGTH_LONG);
                        View view = toast.getView();
                            view.setBackgroundColor(activity.getResources().getColor(R.color.red));
                        TextView text = view.findViewById(android.R.id.message);
                        text.setTextColor(Color.parseColor("#000000"));
                        toast.show();
                    }
                }
            });
            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantityItem = Integer.parseInt(quantity.getText().toString());
                    // Nothing is sent when a step would leave less than 1. The step is 1 when
                    // minimum is 0, otherwise the minimum: quantity 7 with minimum 3 sends 4.
                    if (quantityItem > Math.max(minimumQty, 1)) {
                        if (minimumQty==0)
                            quantityItem = quantityItem-1;
                        else
                            quantityItem = quantityItem - minimumQty;
                        // As with increase, the text view is left alone; the new quantity appears
                        // after renderCart redraws the list.
                        String quantity_final = String.valueOf(quantityItem);

                        try {
                            HashMap<String, String> post_params = new HashMap<>();
                            post_params.put("cart_id", cart_id.getText().toString());
                            post_params.put("quantity", quantity_final);
                            updateQuantity(post_params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Edit posts the quantity shown in the row, unchanged, to the edit URL. On success it
            // shows the message and restarts the cart screen; on failure it only shows the
            // message.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final HashMap<String, String> post_params = new HashMap<>();
                    try {
                        post_params.put("cart_id", cart_id.getText().toString());
                        post_params.put("quantity", quantity.getText().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Unlike updateQuantity, success here reloads the whole activity instead
                        // of re-rendering from the products endpoint.
                        final ApiRequestTask jsonPost = new ApiRequestTask(new ResponseCallback() {
                            @Override
                            public void onResponse(Object response) throws JSONException {
                                JSONObject editObject = new JSONObject(response.toString());
                                if (editObject.getString("success").equals("true")) {
                                    Toast.makeText(activity, editObject.getString("message"), Toast.LENGTH_LONG).show();
                                    reloadCart();
                                } else {
                                    Toast.makeText(activity, editObject.getString("message"), Toast.LENGTH_LONG).show();

                                }


                            }
                        }, activity, "POST", post_params);
                        jsonPost.execute(editUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return vi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
