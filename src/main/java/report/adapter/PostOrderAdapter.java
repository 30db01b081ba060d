/*
 * Feeds a ListView with OrderItem2 packages. For each row, getView reuses or inflates row_order,
 * formats count and price with thousands separators, hides the old-count text and wires the buy
 * area to the host's startPurchase. The type string picks the unit label, and the host applies its
 * typeface to the two text views after each bind.
 */
package report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.order.LayoutIds;
import app.order.ViewIds;
import ir.jaldafen.followerbegir.Page2Order2_lk;
import model.OrderItem2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * The like or view packages of a post, one row each; a row's button starts its purchase.
 */
public class PostOrderAdapter extends BaseAdapter {
    private final List items;
    private final Page2Order2_lk host;
    /**
     * Compared with "l" to choose the like label; any other value gets the view label.
     */
    private final String type;
    private final Context context;

    public PostOrderAdapter(List items, Page2Order2_lk host, String type, Context context) {
        this.items = items;
        this.host = host;
        this.type = type;
        this.context = context;
    }

    @Override
    public int getCount() {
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
        // A recycled row is rebound in full, including a new click listener, so nothing from its
        // previous position survives.
        View rowView = convertView != null ? convertView
                : ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.row_order, null);
        final OrderItem2 item = (OrderItem2) items.get(position);
        // Example: count "10000" parses to 10000.0 and formats as "10,000", with no decimals
        // shown. A non-numeric count throws NumberFormatException from parseDouble before anything
        // is shown.
        NumberFormat numberFormat = new DecimalFormat("#,###");
        ((TextView) rowView.findViewById(ViewIds.order_text)).setText(
                numberFormat.format(Double.parseDouble(item.count)) + (type.equals("l") ? " لایک" : " بازدید"));
        ((TextView) rowView.findViewById(ViewIds.price_text)).setText(numberFormat.format(Double.parseDouble(item.price)) + " تومان");
        rowView.findViewById(ViewIds.old_order_text).setVisibility(View.GONE);
        rowView.findViewById(ViewIds.buy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.startPurchase(item);
            }
        });
        host.applyTypefaceTo(new int[]{ViewIds.order_text, ViewIds.price_text}, rowView);
        return rowView;
    }
}
