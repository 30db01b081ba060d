/*
 * Renders one row per OrderItem2 offer, showing the follower count filled into a text template,
 * the price with a fixed suffix, and an optional earlier count struck through. A tap on the row's
 * buy area passes the item to the host's confirmOrder. After each bind the host applies its
 * typeface to the three text views.
 */
package report.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.OrderItem2;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.ViewIds;
import ir.jaldafen.followerbegir.Page2Order2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private final List items;
    private Page2Order2 host;
    /**
     * Package-private, unlike the other fields; it is used only to get the layout inflater.
     */
    Context context;

    public OrderAdapter(List items, Page2Order2 host, Context context) {
        this.items = items;
        this.host = host;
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = null;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_order, null);
        } else {
            rowView = convertView;
        }

        final OrderItem2 item = (OrderItem2) items.get(position);

        TextView orderView = (TextView) rowView.findViewById(ViewIds.order_text);
        LinearLayout buyButton = (LinearLayout) rowView.findViewById(ViewIds.buy_layout);
        TextView priceView = (TextView) rowView.findViewById(ViewIds.price_text);
        TextView oldCountView = (TextView) rowView.findViewById(ViewIds.old_order_text);

        // Hidden first on each bind, so a recycled row that showed an old count does not keep it
        // when this item has none.
        oldCountView.setVisibility(View.GONE);

        double count = Double.parseDouble(item.count);

        NumberFormat numberFormat = new DecimalFormat("#,###");
        // The price is parsed, grouped by thousands and given a fixed suffix; e.g. "25000" becomes
        // 25,000 followed by that suffix. A non-numeric price throws NumberFormatException.
        String price = numberFormat.format(Double.parseDouble(item.price)) + " تومان";
        priceView.setText(price);

        // The placeholder AAA in the template is replaced by the grouped count; String.replace
        // swaps every occurrence, and the template has one.
        String orderText = "AAA فالوور".replace("AAA", numberFormat.format(count));

        // oldCount is optional and appears struck through only when it is not blank.
        if (!AppHelper.isBlank(item.oldCount)) {
            double oldCount = Double.parseDouble(item.oldCount);
            oldCountView.setText("AAA فالوور".replace("AAA", numberFormat.format(oldCount)));
            // The strike flag is ORed into this view's own paint flags, so any flags already set
            // on it are kept.
            oldCountView.setPaintFlags(oldCountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            oldCountView.setVisibility(View.VISIBLE);
        }

        orderView.setText(orderText);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's item, and confirmOrder receives it when the
                // row's buy area is tapped.
                host.confirmOrder(item);
            }
        });

        int ids[] = new int[]{
                ViewIds.order_text,
                ViewIds.price_text,
                ViewIds.old_order_text
        };

        host.applyTypefaceTo(ids, rowView);

        return rowView;
    }

}
