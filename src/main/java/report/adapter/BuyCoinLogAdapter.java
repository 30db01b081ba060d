/*
 * Feeds a list view with purchase log rows built from a list of CoinLog entries, followed by one
 * extra footer row. Every row is inflated from the same layout, which holds both an item row and a
 * footer row. getView shows one of them and hides the other, so a recycled view works for either
 * kind. An item row may open a popup with the entry's message and, when the entry has a link, a
 * second button that opens the link through the host activity. After each bind the host applies
 * its typeface to the row's text views.
 */
package report.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import model.CoinLog;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.ViewIds;
import ir.jaldafen.followerbegir.LogBuyCoin;

import java.util.List;
import java.util.concurrent.Callable;

public class BuyCoinLogAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list whose elements are cast to CoinLog in getView; its size decides where the footer
     * sits.
     */
    private final List items;
    private LogBuyCoin host;

    public BuyCoinLogAdapter(Context context, List items, LogBuyCoin host) {
        this.context = context;
        this.items = items;
        this.host = host;
    }

    @Override
    public int getCount() {
        // One more than the number of entries, for the trailing footer; with an empty list this is
        // 1, so only the footer is shown.
        return 1 + items.size();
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

        // The footer sits at index items.size(), just past the last entry; e.g. with 4 entries,
        // positions 0 to 3 are entries and 4 is the footer.
        if (position == items.size()) {
            return bindEmptyRow(position, convertView, parent);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_buy_coin_log, null);
        } else {
            rowView = convertView;
        }

        TableRow itemRow = (TableRow) rowView.findViewById(ViewIds.item_row);
        // Both rows are set on every bind because convertView may last have been used as a footer,
        // where this row was hidden.
        itemRow.setVisibility(View.VISIBLE);

        TableRow footerRow = (TableRow) rowView.findViewById(ViewIds.footer_row);
        footerRow.setVisibility(View.GONE);

        final CoinLog log = (CoinLog) items.get(position);
        TextView username = (TextView) rowView.findViewById(ViewIds.log_username);
        TextView title = (TextView) rowView.findViewById(ViewIds.log_title);
        TextView price = (TextView) rowView.findViewById(ViewIds.log_price);
        TextView time = (TextView) rowView.findViewById(ViewIds.log_time);
        TextView result = (TextView) rowView.findViewById(ViewIds.log_result);

        TextView heading = (TextView) rowView.findViewById(ViewIds.log_heading);

        heading.setText(log.heading);

        username.setText(log.username);
        title.setText(log.title);
        price.setText(log.price);
        time.setText(log.date);

        // Rows without a message get no click handler; the else branch clears any handler left on
        // a recycled view.
        if (!AppHelper.isBlank(log.message)) {

            itemRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isBlank(log.link)) {
                        // Without a link, only a single closing button is offered, and its
                        // callback does nothing.
                        AppHelper.showPopupCustomButton(context, host, "", log.message, null, new Callable<Void>() {
                            public Void call() {
                                return null;
                            }
                        }, true, "بستن");
                    } else {
                        AppHelper.showTwoButtonPopupWithFlag(context, host, "", log.message, null, new Callable<Void>() {
                            public Void call() {
                                // The link string is parsed as given and opened with an
                                // ACTION_VIEW intent started from the host activity.
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(log.link));
                                host.startActivity(myIntent);
                                return null;
                            }
                        }, null, log.linkTitle, "بستن", true);
                    }
                }
            });
        } else {
            itemRow.setOnClickListener(null);
        }


        result.setText(log.status);
        int color;
        // The status text is compared with one fixed literal: a match is drawn in green, anything
        // else in red. A null status throws NullPointerException here.
        if (log.status.equals("موفق")) {
            color = Color.argb(255, 100, 202, 77);
        } else {
            color = Color.argb(255, 219, 45, 73);
        }
        result.setTextColor(color);

        int ids[] = new int[]{
                ViewIds.log_username,
                ViewIds.log_title,
                ViewIds.log_price,
                ViewIds.log_time,
                ViewIds.log_result,
                ViewIds.log_heading,
                ViewIds.footer_text
        };

        host.applyTypefaceTo(ids, rowView);

        return rowView;
    }

    private View bindEmptyRow(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_buy_coin_log, null);
        } else {
            rowView = convertView;
        }

        TableRow itemRow = (TableRow) rowView.findViewById(ViewIds.item_row);
        itemRow.setVisibility(View.GONE);

        TableRow footerRow = (TableRow) rowView.findViewById(ViewIds.footer_row);
        footerRow.setVisibility(View.VISIBLE);

        TextView label = (TextView) rowView.findViewById(ViewIds.footer_text);
        // Position 0 can only reach this method when the list is empty, so it gets the empty-list
        // text; any other position follows real entries and gets the second text.
        if(position == 0) {
            label.setText("هیچ خریدی انجام نشده است.");
        }else{
            label.setText("این گزارش شامل آخرین خرید\u200cهای شما است.");
        }

        int ids[] = new int[]{
                ViewIds.footer_text
        };

        host.applyTypefaceTo(ids, rowView);

        return rowView;
    }
}
