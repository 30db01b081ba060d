/*
 * Lists OrderItem orders followed by one footer row. Each row comes from orderReportItem, which
 * holds both a data part and a footer part; getView shows one part, hides the other and fills the
 * one shown. Tapping an order whose unpaid flag is "1" calls openOrderDetail on the activity.
 * Every order's support button opens direct help with its supportId and "lk".
 */
package report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.ViewIds;
import ir.jaldafen.followerbegir.LogGetOrder2_lk;
import model.OrderItem;

import java.util.List;

/**
 * The like and view orders, and one footer row. An order still to be paid opens again on a tap.
 */
public class PostOrderReportAdapter extends BaseAdapter {
    private final List items;
    private final LogGetOrder2_lk activity;

    public PostOrderReportAdapter(List items, LogGetOrder2_lk activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The extra position is the footer, so an empty list still shows one row.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView != null ? convertView
                : ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.orderReportItem, null);
        // Both parts are set on every bind because a recycled view may last have been the other
        // kind.
        boolean footer = position == items.size();
        rowView.findViewById(ViewIds.dataRow).setVisibility(footer ? View.GONE : View.VISIBLE);
        rowView.findViewById(ViewIds.footerRow).setVisibility(footer ? View.VISIBLE : View.GONE);
        if (footer) {
            // Position 0 here means the item list is empty, which picks the first of the two
            // footer texts.
            setText(rowView, ViewIds.orderFooterText, position == 0 ? "هیچ سفارشی ثبت نشده است." : "این گزارش شامل آخرین سفارشات شما است.");
            return rowView;
        }
        final OrderItem item = (OrderItem) items.get(position);
        setText(rowView, ViewIds.orderDate, item.date);
        setText(rowView, ViewIds.orderStatus, item.statusText);
        setText(rowView, ViewIds.orderCount, item.count);
        setText(rowView, ViewIds.orderType, item.type);
        setText(rowView, ViewIds.orderTarget, item.target);
        setText(rowView, ViewIds.orderPrice, item.price);
        setText(rowView, ViewIds.orderCode, item.code);
        // Passing null clears a listener left over from a recycled unpaid row. unpaid is compared
        // with "1", so it must not be null.
        rowView.findViewById(ViewIds.orderContainer).setOnClickListener(!item.unpaid.equals("1") ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openOrderDetail(item);
            }
        });
        rowView.findViewById(ViewIds.supportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openDirectHelp(activity, item.supportId, "lk");
            }
        });
        return rowView;
    }
}
