/*
 * Binds a JSONArray of product objects to RecyclerView rows inflated from magenative_item_row and
 * held in ProductViewHolder. onCreateViewHolder and onBindViewHolder only delegate to createHolder
 * and bindHolder. bindHolder fills the image, title, hidden id and prices from each object. A tap
 * on the image starts Ced_ProductView with the id read back from the row's id view and applies a
 * slide transition. A missing key or bad value stops binding for that row, and the catch only logs
 * it.
 */
package com.food.service.ced_mageNative_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.food.service.R;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductRecyclerAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final JSONArray items;
    private final FontUtil fontHelper;
    /**
     * Read only by createHolder, which compares it with "from_product_view".
     */
    private final String source;

    public ProductRecyclerAdapter(Activity activity, JSONArray items, String source) {
        this.activity = activity;
        this.items = items;
        this.source = source;
        fontHelper = new FontUtil();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder returns a ProductViewHolder for every view type.
        bindHolder((ProductViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of an exception.
        return (items != null) ? items.length() : 0;
    }

    public void bindHolder(final ProductViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            if (item.has("image")) {


                Glide.with(activity).load(item.get("image"))
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.imageView);
            }
            // When an object has both "image" and "thumb", both loads target the same view, and
            // Glide replaces the earlier request, so "thumb" is what shows.
            if (item.has("thumb")) {


                Glide.with(activity).load(item.get("thumb"))
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.imageView);
            }
            String name = item.getString("name");
            // Uppercases the first character and lowercases the rest, so "pIZZA bOX" becomes
            // "Pizza box". An empty name throws StringIndexOutOfBoundsException, and the rest of
            // the row is skipped.
            String capitalized = name.substring(0, 1).toUpperCase()
                    + name.substring(1).toLowerCase();
            Log.i("Name",""+capitalized);
            fontHelper.setFont(holder.titleView, "gothamnormal.ttf", activity);
            holder.titleView.setText(capitalized);
            // The id is kept in a view so that the click listener reads the id of whichever item
            // this reused holder shows at tap time.
            holder.idView.setText(item.getString("product_id"));

            // A new listener is set on each bind and replaces the one left from the holder's
            // previous item.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Ced_ProductView.class);
                    intent.putExtra("product_id",
                            holder.idView.getText().toString());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            // If "special_price" is the string "false", only the unstruck regular price shows. Any
            // other value strikes the regular price through and shows this value as the special
            // price. The strike flag is cleared as well as set because holders are reused.
            if (item.has("special_price")) {
                if (item.getString("special_price").equals(
                        "false")) {
                    holder.regularPriceView.setText(item
                            .getString("price"));
                    holder.specialPriceView.setVisibility(View.GONE);
                    holder.regularPriceView
                            .setPaintFlags(holder.regularPriceView
                                    .getPaintFlags()
                                    & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.regularPriceView.setText(item
                            .getString("price"));
                    holder.regularPriceView
                            .setPaintFlags(holder.regularPriceView
                                    .getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.regularPriceView.setTextColor(activity
                            .getResources().getColor(R.color.black));
                    holder.specialPriceView.setVisibility(View.VISIBLE);
                    holder.specialPriceView.setText(item
                            .getString("special_price"));
                }
            }

            // The "special" key follows the same rule. If an object has both keys, this block runs
            // last and decides what shows.
            if (item.has("special")) {
                if (item.getString("special").equals(
                        "false")) {
                    holder.regularPriceView.setText(item
                            .getString("price"));
                    holder.specialPriceView.setVisibility(View.GONE);
                    holder.regularPriceView
                            .setPaintFlags(holder.regularPriceView
                                    .getPaintFlags()
                                    & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.regularPriceView.setText(item
                            .getString("price"));
                    holder.regularPriceView
                            .setPaintFlags(holder.regularPriceView
                                    .getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.regularPriceView.setTextColor(activity
                            .getResources().getColor(R.color.black));
                    holder.specialPriceView.setVisibility(View.VISIBLE);
                    holder.specialPriceView.setText(item
                            .getString("special"));
                }
            }
            // The app_font string resource supplies the font name, and it is applied to both price
            // views on every bind.
            fontHelper
                    .setFont(
                            holder.regularPriceView,
                            activity.getResources().getString(R.string.app_font),
                            activity);
            fontHelper
                    .setFont(
                            holder.specialPriceView,
                            activity.getResources().getString(R.string.app_font),
                            activity);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    public ProductViewHolder createHolder(
            ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup
                .getContext());
        if (source.equalsIgnoreCase("from_product_view")) {

        }
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = layoutInflater.inflate(
                R.layout.magenative_item_row, viewGroup, false);

        return new ProductViewHolder(view,activity);


    }


}
