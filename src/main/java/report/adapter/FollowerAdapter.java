/*
 * Shows one row per FollowerPrice with its count and price grouped by thousands, and sends a tap
 * on the row's buy area to the host's onProductClick. There is no header or footer, so each
 * position maps straight onto a list index. After each bind the host applies its typeface to the
 * count and price text.
 */
package report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.FollowerPrice;
import app.order.LayoutIds;
import app.order.ViewIds;
import ir.jaldafen.followerbegir.GetFollower;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class FollowerAdapter extends BaseAdapter {
    private Context context;
    private final List items;
    private GetFollower host;

    public FollowerAdapter(Context context, List items, GetFollower host) {
        this.context = context;
        this.items = items;
        this.host = host;
    }

    @Override
    public int getCount() {
        // No extra rows, so an empty list shows nothing.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_get_follower, null);
        } else {
            rowView = convertView;
        }

        final FollowerPrice followerPrice = (FollowerPrice) items.get(position);

        TextView coinView = (TextView) rowView.findViewById(ViewIds.count_text);
        LinearLayout buy = (LinearLayout) rowView.findViewById(ViewIds.buy_layout);
        TextView buyText = (TextView) rowView.findViewById(ViewIds.price_text);

        // count and price must be numeric strings, or parseDouble throws NumberFormatException;
        // the pattern then rounds to a whole number, e.g. 1500 shows as 1,500.
        double value = Double.parseDouble(followerPrice.count);

        NumberFormat numberFormat = new DecimalFormat("#,###");
        coinView.setText(numberFormat.format(value));

        value = Double.parseDouble(followerPrice.price);

        buyText.setText(numberFormat.format(value));

        // The top margin is -3 dp converted to pixels, e.g. -6 px at density 2.0, and it is the
        // same on every row.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coinView.getLayoutParams();
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (-3 * scale);
        params.setMargins(0, pixels, 0, 0);
        coinView.setLayoutParams(params);


        int ids[] = new int[]{
                ViewIds.count_text,
                ViewIds.price_text
        };

        host.applyTypefaceTo(ids, rowView);

        // Each bind replaces the listener, so a recycled view always reports the package at its
        // current position.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onProductClick(followerPrice);
            }
        });

        return rowView;
    }


}
