/*
 * Binds UnfollowLogItem rows into rowLog. The title states the coin amount and whether it was
 * given back or deducted, coloured to match, and the detail line joins date and time. No click
 * listener is set, and the host applies its typeface after each bind.
 */
package report.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.order.LayoutIds;
import app.order.ViewIds;
import ir.jaldafen.followerbegir.LogUnFollow;
import model.UnfollowLogItem;

import java.util.List;

/**
 * One row per coin change from unfollows: red for coins lost, green for coins regained.
 */
public class UnfollowLogAdapter extends BaseAdapter {
    private final Context context;
    private final List items;
    private final LogUnFollow host;

    public UnfollowLogAdapter(Context context, List items, LogUnFollow host) {
        this.context = context;
        this.items = items;
        this.host = host;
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
        View rowView = convertView != null ? convertView
                : ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.rowLog, null);
        UnfollowLogItem item = (UnfollowLogItem) items.get(position);
        TextView title = (TextView) rowView.findViewById(ViewIds.logRowTitle);
        // plused is compared only with 1, so every other value, not just 0, is shown as a
        // deduction.
        title.setText(item.plused == 1 ? item.coin + " سکه برگشت داده شد" : item.coin + " سکه برای آنفالو کم شد");
        // Both colours are set on each bind because a recycled row may still carry the other one.
        // Both argb values are fully opaque, green for given back and red for deducted.
        title.setTextColor(item.plused == 1 ? Color.argb(255, 40, 176, 59) : Color.argb(255, 219, 45, 73));
        ((TextView) rowView.findViewById(ViewIds.logRowDetail)).setText(item.date + " " + item.time);
        host.applyTypefaceTo(new int[]{ViewIds.logRowTitle, ViewIds.logRowDetail}, rowView);
        return rowView;
    }
}
