/*
 * Binds StoryLogItem rows into the shared rowLog layout. The title joins subject and status, and
 * the detail line joins the date, received over requested views and the coin cost. Each bind sets
 * a fresh click listener that hands the item's supportId to host.openHelpWebView, and then the
 * host applies its typeface.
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
import ir.jaldafen.followerbegir.LogGetViewStory;
import model.StoryLogItem;

import java.util.List;

/**
 * One row per story-view order; a tap opens its support page.
 */
public class StoryLogAdapter extends BaseAdapter {
    private final Context context;
    private final List items;
    private final LogGetViewStory host;

    public StoryLogAdapter(Context context, List items, LogGetViewStory host) {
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
        // On a recycled row, every text and the listener are replaced, so nothing carries over
        // from the previous item.
        View rowView = convertView != null ? convertView
                : ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.rowLog, null);
        final StoryLogItem item = (StoryLogItem) items.get(position);
        ((TextView) rowView.findViewById(ViewIds.logRowTitle)).setText(item.subject + " - " + item.status);
        ((TextView) rowView.findViewById(ViewIds.logRowDetail)).setText(item.date + "  بازدید: " + item.received + " از " + item.requested
                + "  سکه: " + item.cost);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.openHelpWebView(item.supportId);
            }
        });
        host.applyTypefaceTo(new int[]{ViewIds.logRowTitle, ViewIds.logRowDetail}, rowView);
        return rowView;
    }
}
