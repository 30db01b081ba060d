/*
 * Lists stored FollowRecord accounts by username, followed by one action row at the end. Each row
 * comes from the same layout, which has an item row and a footer row. Binding toggles which one is
 * visible, so a recycled view fits either kind. Tapping an account row passes its record to the
 * host's switchUser; tapping the action row calls the host's logout.
 */
package report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import model.FollowRecord;
import app.order.LayoutIds;
import app.order.ViewIds;
import ir.jaldafen.followerbegir.ChangUser;

import java.util.List;

public class ChangeUserAdapter extends BaseAdapter {
    private Context context;
    private final List items;
    private ChangUser host;

    public ChangeUserAdapter(Context context, List items, ChangUser host) {
        this.context = context;
        this.items = items;
        this.host = host;
    }

    @Override
    public int getCount() {
        // One extra position for the trailing action row, so an empty list still shows that row.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Index items.size() is the action row; e.g. with 2 accounts, positions 0 and 1 are
        // accounts and 2 is the action row.
        if(position == items.size()){
            return bindActionRow(position,convertView,parent);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_change_user, null);
        } else {
            rowView = convertView;
        }

        TableRow itemRow = (TableRow) rowView.findViewById(ViewIds.item_row);
        // Set on every bind because a recycled view may come from the action row, where this row
        // was hidden.
        itemRow.setVisibility(View.VISIBLE);

        TableRow footerRow = (TableRow) rowView.findViewById(ViewIds.footer_row);
        footerRow.setVisibility(View.GONE);

        final FollowRecord record = (FollowRecord) items.get(position);
        TextView label = (TextView) rowView.findViewById(ViewIds.username_text);
        label.setText(record.username);

        // The listener captures this position's record, and each bind replaces the previous
        // listener, so a recycled view reports the right account.
        itemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    host.switchUser(record);
            }
        });

        return rowView;
    }

    private View bindActionRow(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_change_user, null);
        } else {
            rowView = convertView;
        }

        TableRow itemRow = (TableRow) rowView.findViewById(ViewIds.item_row);
        itemRow.setVisibility(View.GONE);

        TableRow footerRow = (TableRow) rowView.findViewById(ViewIds.footer_row);
        footerRow.setVisibility(View.VISIBLE);

        int ids[] = new int[]{
                ViewIds.action_text
        };

        // Only the action text is passed to applyTypefaceTo; the username text in item rows is
        // never passed to it.
        host.applyTypefaceTo(ids, rowView);

        // Taps on the footer row log out.
        footerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    host.logout();
            }
        });
        return rowView;
    }

}
