/*
 * Feeds a list widget with order rows followed by one extra footer row, in the same way as the
 * coin report adapter: the last position shows the footer text and the earlier positions bind
 * OrderItem fields into a shared layout. Because rows are recycled, each data row first resets its
 * click listeners, background, status text size and detail and flag visibility, and then applies
 * changes for the order's status. Flagged orders can show a notice, a help link and a recheck
 * button. Unpaid orders become clickable, and the support button routes to help or to reopening
 * the order through the owning activity.
 */
package report.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.jaldafen.followerbegir.HelpWebView;
import ir.jaldafen.followerbegir.LogGetOrder2;

import java.util.List;
import java.util.concurrent.Callable;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.IconIds;
import app.order.LayoutIds;
import app.order.ViewIds;
import model.OrderItem;

public class OrderReportAdapter extends BaseAdapter {

    /**
     * Supplies the typeface, opens orders, runs rechecks, starts the help screen and serves as the
     * context for popups and resources.
     */
    private LogGetOrder2 activity;

    /**
     * Raw list whose elements are cast to OrderItem, so an element of any other type throws
     * ClassCastException when its row is built.
     */
    private final List items;

    public OrderReportAdapter(List items, LogGetOrder2 activityIn) {
        this.items = items;
        this.activity = activityIn;
    }

    @Override
    public int getCount() {
        // One slot beyond the orders holds the footer, so an empty list shows only the footer at
        // position 0.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read orders from the backing list, not
        // through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The footer is the last slot. On an empty list that slot is position 0, and the inner
        // check then shows the empty-list message instead of the summary.
        if (position == items.size()) {

            View rowView = null;

            // Inflates through the static application context held in AppConfig, not through the
            // activity.
            LayoutInflater inflater = (LayoutInflater) AppConfig.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(LayoutIds.orderReportItem, null);
            }

            TableRow  dataRow = (TableRow) rowView.findViewById(ViewIds.dataRow);
            dataRow.setVisibility(View.GONE);

            TableRow  footerRow = (TableRow) rowView.findViewById(ViewIds.footerRow);
            footerRow.setVisibility(View.VISIBLE);

            if(position == 0){
                TextView textView = (TextView) rowView.findViewById(ViewIds.orderFooterText);
                textView.setText("هیچ سفارشی ثبت نشده است.");
            }
            else {
                TextView textView = (TextView) rowView.findViewById(ViewIds.orderFooterText);
                textView.setText("این گزارش شامل آخرین سفارشات شما است.");
            }

            activity.applyTypefaceTo(new int[]{ViewIds.orderFooterText},rowView);

            return rowView;
        }
        View rowView = null;

        LayoutInflater inflater = (LayoutInflater) AppConfig.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view keeps listeners, colours and visibilities from an earlier order, which
        // is why everything that any status branch changes is reset further down before that
        // branch runs.
        rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(LayoutIds.orderReportItem, null);
        }

        TableRow  dataRow = (TableRow) rowView.findViewById(ViewIds.dataRow);
        dataRow.setVisibility(View.VISIBLE);

        TableRow  footerRow = (TableRow) rowView.findViewById(ViewIds.footerRow);
        footerRow.setVisibility(View.GONE);

        final OrderItem item = (OrderItem) items.get(position);

        ((TextView) rowView.findViewById(ViewIds.orderDate)).setText(item.date);
        ((TextView) rowView.findViewById(ViewIds.orderStatus)).setText(item.statusText);
        ((TextView) rowView.findViewById(ViewIds.orderCount)).setText(item.count);
        ((TextView) rowView.findViewById(ViewIds.orderType)).setText(item.type);
        ((TextView) rowView.findViewById(ViewIds.orderTarget)).setText(item.target);
        ((TextView) rowView.findViewById(ViewIds.orderPrice)).setText(item.price);

        // A blank message hides both the message block and its divider, so no empty separator is
        // left in the row.
        if(AppHelper.isBlank(item.message)){
            ((LinearLayout) rowView.findViewById(ViewIds.messageLayout)).setVisibility(View.GONE);
            ((LinearLayout) rowView.findViewById(ViewIds.messageDivider)).setVisibility(View.GONE);
        }
        else{
            ((LinearLayout) rowView.findViewById(ViewIds.messageLayout)).setVisibility(View.VISIBLE);
            ((LinearLayout) rowView.findViewById(ViewIds.messageDivider)).setVisibility(View.VISIBLE);

            ((TextView) rowView.findViewById(ViewIds.orderMessage)).setText(item.message);
        }

        final LinearLayout mainLayout = (LinearLayout) rowView.findViewById(ViewIds.orderContainer);

        // Only orders whose unpaid flag is "1" make the whole container open the order. Other rows
        // clear the listener so a recycled view does not keep an earlier order's click.
        if(item.unpaid.equals("1")) {
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openOrder(item);
                }
            });
        }
        else {
            mainLayout.setOnClickListener(null);
        }

        // Start of the default state: no background, an 18 dp status size, details visible, flag
        // panels hidden and no recheck listener. The status branches below override parts of it.
        mainLayout.setBackgroundDrawable(null);

        ((TextView) rowView.findViewById(ViewIds.orderStatus)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        ((LinearLayout) rowView.findViewById(ViewIds.detailsStart)).setVisibility(View.VISIBLE);
        ((LinearLayout) rowView.findViewById(ViewIds.detailsEnd)).setVisibility(View.VISIBLE);

        ((LinearLayout) rowView.findViewById(ViewIds.flagLayout)).setVisibility(View.GONE);
        ((LinearLayout) rowView.findViewById(ViewIds.flagActions)).setVisibility(View.GONE);

        ((LinearLayout) rowView.findViewById(ViewIds.recheckButton)).setOnClickListener(null);

        // Chooses per status: "closed" turns green, "flagged" turns red and may show a flag panel,
        // "inprogress" turns blue, and "sentnotpayed" gets the unpaid background, white 16 dp
        // status text and hidden details.
        if (item.status.equals("closed")) {
            ((TextView) rowView.findViewById(ViewIds.orderStatus)).setTextColor(Color.parseColor("#55c355"));
        } else if (item.status.equals("flagged")) {
            ((TextView) rowView.findViewById(ViewIds.orderStatus)).setTextColor(Color.parseColor("#ef5d5d"));

            final TextView textView = (TextView) rowView.findViewById(ViewIds.flagNotice);

            // Cleared first so that only reason "2" leaves the notice clickable as a help link.
            textView.setOnClickListener(null);

            // Reason "1" shows the flag panel with a recheck button that sends the order to
            // sendPageView. Any reason other than "1" or "2" leaves the flag panels hidden.
            if(item.flagReason.equals("1")){
                ((LinearLayout) rowView.findViewById(ViewIds.flagLayout)).setVisibility(View.VISIBLE);
                ((LinearLayout) rowView.findViewById(ViewIds.flagActions)).setVisibility(View.VISIBLE);

                textView.setText("برای انجام سفارش اکانت باید پابلیک باشد. بعد از عمومی کردن دکمه بررسی مجدد را بزنید.");
                ((LinearLayout) rowView.findViewById(ViewIds.recheckButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.sendPageView(item);
                    }
                });
            }
            else if(item.flagReason.equals("2")){
                ((LinearLayout) rowView.findViewById(ViewIds.flagLayout)).setVisibility(View.VISIBLE);
                ((LinearLayout) rowView.findViewById(ViewIds.flagActions)).setVisibility(View.VISIBLE);

                // From Android N the two-argument fromHtml with compact mode is used, and older
                // releases use the single-argument overload. Either way the anchor renders as
                // link-styled text, but taps are handled by the listener on the whole TextView.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    textView.setText(Html.fromHtml("برای دریافت فالوور گزینه flag for review باید غیر فعال باشد. لطفا پس از رفع مشکل دکمه بررسی مجدد را بزنید. <a href=\"\">(راهنما)</a>", Html.FROM_HTML_MODE_COMPACT));
                }
                else{
                    textView.setText(Html.fromHtml("برای دریافت فالوور گزینه flag for review باید غیر فعال باشد. لطفا پس از رفع مشکل دکمه بررسی مجدد را بزنید. <a href=\"\">(راهنما)</a>"));
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the help screen with two fixed string extras that it reads itself.
                        final Intent i = new Intent(activity, HelpWebView.class);

                        i.putExtra("login","?post=19");
                        i.putExtra("step","1");
                        activity.startActivity(i);
                    }
                });

                ((LinearLayout) rowView.findViewById(ViewIds.recheckButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.sendPageView(item);
                    }
                });
            }

        } else if (item.status.equals("inprogress")) {
            ((TextView) rowView.findViewById(ViewIds.orderStatus)).setTextColor(Color.parseColor("#3785e9"));
        } else if (item.status.equals("sentnotpayed")) {
            // Loads the unpaid-order background from a resource id. INVISIBLE below hides the
            // details while keeping their space, so the row height does not collapse.
            mainLayout.setBackgroundDrawable(activity.getResources().getDrawable(IconIds.unpaidBackground));

            ((TextView) rowView.findViewById(ViewIds.orderStatus)).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) rowView.findViewById(ViewIds.orderStatus)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ((LinearLayout) rowView.findViewById(ViewIds.detailsStart)).setVisibility(View.INVISIBLE);
            ((LinearLayout) rowView.findViewById(ViewIds.detailsEnd)).setVisibility(View.INVISIBLE);
        }

        ((LinearLayout) rowView.findViewById(ViewIds.supportButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For unpaid orders the support tap first shows a two-button popup whose callbacks
                // either open direct help with the order id and "fl" or reopen the order through
                // openOrder. Paid orders go straight to direct help.
                if(item.unpaid.equals("1")) {
                    AppHelper.showTwoButtonPopup(activity.getBaseContext(), activity, "", "اگر پول از حساب شما کسر شده و سفارش ثبت نشده است لطفا ابتدا روی دکمه پرداخت ناتمام کلیک کنید. اگر سفارش بدون پرداخت پول ثبت نشد لطفا توکن خرید خود را از طریق پشتیبانی برای ما ارسال کنید.", null, new Callable() {
                        @Override
                        public Object call() {
                            AppHelper.openDirectHelp(activity, item.id, "fl");
                            return null;
                        }
                    }, new Callable() {
                        @Override
                        public Object call() {
                            activity.openOrder(item);
                            return null;
                        }
                    }, "پشتیبانی", "پرداخت ناتمام");
                }
                else{
                    AppHelper.openDirectHelp(activity, item.id, "fl");
                }
            }
        });

        ((TextView) rowView.findViewById(ViewIds.orderCode)).setText(item.code);

        // Applied last, after all texts are set, so every label and value in the row, including
        // the notice and message, uses the activity's typeface.
        activity.applyTypefaceTo(new int[]{ViewIds.orderFooterText, ViewIds.codeLabel, ViewIds.orderPrice, ViewIds.dateLabel, ViewIds.flagNotice, ViewIds.orderMessage, ViewIds.typeLabel, ViewIds.orderTarget, ViewIds.orderType, ViewIds.orderCount, ViewIds.priceLabel, ViewIds.countLabel, ViewIds.targetLabel, ViewIds.statusLabel, ViewIds.orderStatus, ViewIds.orderDate}, rowView);

        return rowView;
    }

}
