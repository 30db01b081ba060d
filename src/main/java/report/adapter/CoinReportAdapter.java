/*
 * Feeds a list widget with coin-transfer rows followed by one extra footer row. getCount reports
 * one more than the list size, and getView treats the last position as the footer and every
 * earlier position as a CoinTransfer. Both kinds share one inflated layout that holds a data row
 * and a footer row, and only one of the two is made visible. Data rows are filled from the
 * transfer's direction, amounts, user, day and time. The owning activity supplies display metrics
 * and applies its typeface to the texts after they are set.
 */
package report.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ir.jaldafen.followerbegir.MoveCoinT2;

import java.util.List;

import app.order.LayoutIds;
import app.order.ViewIds;
import model.CoinTransfer;

public class CoinReportAdapter extends BaseAdapter {

    private Context context;
    /**
     * Used for the screen density in dp-to-pixel margins and for applying the typeface to each
     * built row.
     */
    private MoveCoinT2 activity;

    /**
     * Raw list whose elements are cast to CoinTransfer in getView, so an element of any other type
     * throws ClassCastException when its row is built.
     */
    private final List items;

    public CoinReportAdapter(Context context, List items, MoveCoinT2 activityIn) {
        this.context = context;
        this.items = items;
        this.activity = activityIn;
    }

    @Override
    public int getCount() {
        // The extra slot is the footer, so an empty list still yields a count of 1 and shows a
        // footer at position 0.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read transfers from the backing list,
        // not through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the last slot matches this check. When the list is empty that slot is position 0,
        // and the inner check then picks the empty-list text; otherwise it picks the summary text.
        if (position == items.size()) {

            View rowView = null;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled view may last have shown either a data row or a footer, because both use
            // the same layout, so each branch sets the visibility of both rows.
            rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(LayoutIds.coinReportItem, null);
            }

            TableRow dataRow = (TableRow) rowView.findViewById(ViewIds.dataRow);
            dataRow.setVisibility(View.GONE);

            TableRow footerRow = (TableRow) rowView.findViewById(ViewIds.footerRow);
            footerRow.setVisibility(View.VISIBLE);

            if(position == 0){
                TextView textView = (TextView) rowView.findViewById(ViewIds.coinFooterText);
                textView.setText("هیچ رکوردی یافت نشد.");
            }
            else {
                TextView textView = (TextView) rowView.findViewById(ViewIds.coinFooterText);
                textView.setText("این گزارش شامل آخرین سکه\u200cهای ارسالی و دریافتی است.");
            }

            // Applied after the text is set so the footer label renders in the activity's
            // typeface.
            activity.applyTypefaceTo(new int[]{ViewIds.coinFooterText},rowView);

            return rowView;
        }

        View rowView = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(LayoutIds.coinReportItem, null);
        }

        TableRow  dataRow = (TableRow) rowView.findViewById(ViewIds.dataRow);
        dataRow.setVisibility(View.VISIBLE);

        TableRow  footerRow = (TableRow) rowView.findViewById(ViewIds.footerRow);
        footerRow.setVisibility(View.GONE);

        CoinTransfer item = (CoinTransfer) items.get(position);

        TextView transferText = (TextView) rowView.findViewById(ViewIds.transferText);
        TextView balanceText = (TextView) rowView.findViewById(ViewIds.balanceText);
        TextView timeText = (TextView) rowView.findViewById(ViewIds.transferTime);

        ((TextView) rowView.findViewById(ViewIds.transferDay)).setText(item.day);
        timeText.setText(item.time);

        TextView textViewTo = (TextView) rowView.findViewById(ViewIds.directionArrow);
        TextView textTo = (TextView) rowView.findViewById(ViewIds.directionText);

        // Converts dp to pixels for the arrow margins; with density 2.0 the side and bottom
        // margins become 4 px and the top margin 6 px in the outgoing branch.
        float density = activity.getResources().getDisplayMetrics().density;

        // The texts stay empty if direction is neither "to" nor "from", and the arrow and
        // direction label then keep whatever a recycled view last held.
        String rowText1 = "";
        String rowText2 = "";

        if(item.direction.equals("to")){
            rowText1 = "انتقال " + Integer.toString(item.amount) + " سکه به کاربر " + item.otherUser + " با کارمزد " + Integer.toString(item.feePercent) + "%";
            String afterTransfer = Integer.toString(item.balanceBefore);

            // A negative balance is shown as its absolute value with a trailing minus sign, so -15
            // is written as "15-".
            if(item.balanceBefore < 0){
                afterTransfer = Integer.toString(item.balanceBefore * -1) + "-";
            }

            rowText2 = "تعداد سکه\u200cهای " + item.otherUser +" از " + afterTransfer + " به " + Integer.toString(item.balanceAfter) + " تغییر یافت";
            textTo.setText("ارسالی");

            textTo.setTextColor(Color.argb(255,77,127,202));
            textViewTo.setText("⌃");
            textViewTo.setTextColor(Color.argb(255,77,127,202));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = (int) (density * 2.0F);
            // The two direction branches use different top margins, 3 dp here and -4 dp for
            // incoming transfers, which moves the arrow glyph up or down within its line.
            layoutParams.setMargins(margin, (int) (3.0F * density), margin, margin);

            textViewTo.setLayoutParams(layoutParams);
        }
        else if (item.direction.equals("from")){
            rowText1 = "انتقال " + Integer.toString(item.amount) + " سکه از کاربر " + item.otherUser + " با کارمزد " + Integer.toString(item.feePercent) + "%";
            rowText2 = "تعداد سکه\u200cهای شما از " + Integer.toString(item.balanceBefore) + " به " + Integer.toString(item.balanceAfter) + " تغییر یافت";
            textTo.setText("دریافتی");

            textViewTo.setText("⌄");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = (int) (density * 2.0F);
            layoutParams.setMargins(margin, (int) (-4.0F * density), margin, margin);
            textViewTo.setLayoutParams(layoutParams);

            textTo.setTextColor(Color.argb(255,22,111,99));
            textViewTo.setTextColor(Color.argb(255,22,111,99));
        }

        transferText.setText(rowText1);
        balanceText.setText(rowText2);

        LinearLayout dayLayout = (LinearLayout) rowView.findViewById(ViewIds.dayLayout);

        int color;

        // Exact string match against a fixed day label: a match gets a green background and any
        // other day gets the same blue as outgoing transfers.
        if(item.day.equals("امروز")){
            color = Color.argb(255, 40, 176, 59);
        }
        else{
            color = Color.argb(255, 77, 127, 202);
        }
        dayLayout.setBackgroundColor(color);

        activity.applyTypefaceTo(new int[]{ViewIds.transferTime, ViewIds.transferDay, ViewIds.transferText, ViewIds.balanceText, ViewIds.directionText}, rowView);

        return rowView;
    }

}
