/*
 * Builds the coin purchase list: an optional discount header, one row per CoinPackage, then a help
 * row. All three kinds share one layout with header, item and footer rows, and each bind method
 * shows only its own row, so any recycled view can be reused at any position. Package rows format
 * the amount and price with grouping separators and show a struck-through original amount when a
 * discount applies. Taps on a package's buy button go to the host's onProductSelected. The help
 * row opens a popup whose second callback calls AppHelper.openBuyHelp with the current username.
 */
package report.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import app.order.AppHelper;
import app.order.CoinPackage;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;
import ir.jaldafen.followerbegir.buyCoinMyket;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.Callable;

public class CoinBuyAdapter extends BaseAdapter {
    private Context context;
    private final List items;
    private buyCoinMyket host;
    /**
     * title and subtitle feed only the header row; a blank title hides the header entirely.
     */
    private String title;
    private String subtitle;

    public CoinBuyAdapter(Context context, List items, buyCoinMyket host, String title, String subtitle) {
        this.context = context;
        this.items = items;
        this.host = host;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int getCount() {
        // Header, plus the packages, plus the help row; e.g. 3 packages give 5 positions.
        return 1 + items.size() + 1;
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

        if (position == 0) {
            return bindDiscountRow(position, convertView, parent);
        }

        // This index is one past the last package and is where the help row sits; e.g. with 3
        // packages, the packages are at positions 1 to 3 and the help row is at 4.
        int lastPackagePosition = 1 + items.size();
        if (position == lastPackagePosition) {
            return bindHelpRow(position, convertView, parent);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_buy_coin, null);
        } else {
            rowView = convertView;
        }

        TableRow itemRow = (TableRow) rowView.findViewById(ViewIds.item_row);
        itemRow.setVisibility(View.VISIBLE);

        TableRow footerRow = (TableRow) rowView.findViewById(ViewIds.footer_row);
        footerRow.setVisibility(View.GONE);

        TableRow headerRow = (TableRow) rowView.findViewById(ViewIds.header_row);
        headerRow.setVisibility(View.GONE);

        // The position is shifted by one because index 0 is the header, so position 1 maps to the
        // first package.
        final CoinPackage coinPackage = (CoinPackage) items.get(position - 1);

        TextView coinView = (TextView) rowView.findViewById(ViewIds.count_text);
        TextView oldValueView = (TextView) rowView.findViewById(ViewIds.old_count_text);
        final Button buy = (Button) rowView.findViewById(ViewIds.buy_button);
        final ProgressBar progressBarView = (ProgressBar) rowView.findViewById(ViewIds.buy_progress);
        // The progress bar is hidden on every bind, so a recycled row never shows it.
        progressBarView.setVisibility(View.GONE);


        // Hidden by default; only the discount branch below makes it visible again, so a recycled
        // row does not keep an old struck-through figure.
        oldValueView.setVisibility(View.GONE);

        // originalAmount and priceText are numeric strings. A non-numeric value makes Double.parseDouble
        // throw NumberFormatException, and null makes it throw NullPointerException.
        double value = Double.parseDouble(coinPackage.originalAmount);

        // The pattern groups thousands and rounds away any fraction, e.g. 12500 becomes 12,500;
        // the separator character comes from the default locale.
        NumberFormat  numberFormat = new DecimalFormat("#,###");
        coinView.setText(numberFormat.format(value));

        value = Double.parseDouble(coinPackage.priceText);


        // The price appears on the button itself, followed by a fixed suffix.
        buy.setText(numberFormat.format(value) + " تومان");

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coinView.getLayoutParams();

        // With an offer, discountedAmount becomes the main figure and originalAmount is shown
        // struck through.
        if (coinPackage.hasDiscount) {

            double newValue = Double.parseDouble(coinPackage.discountedAmount);
            double oldValue = Double.parseDouble(coinPackage.originalAmount);

            coinView.setText(numberFormat.format(newValue));
            oldValueView.setText(numberFormat.format(oldValue));
            // The strike flag is added to coinView's current paint flags, not to oldValueView's
            // own flags.
            oldValueView.setPaintFlags(coinView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            oldValueView.setVisibility(View.VISIBLE);

            // Margins are given in dp and scaled by the display density: at density 2.0 the top
            // margin is -18 px here and -6 px in the else branch. Both branches set it because the
            // LayoutParams of a recycled view keep their previous value.
            final float scale = context.getResources().getDisplayMetrics().density;
            int pixels = (int) (-9 * scale);
            params.setMargins(0, pixels, 0, 0);
        } else {

            final float scale = context.getResources().getDisplayMetrics().density;
            int pixels = (int) (-3 * scale);
            params.setMargins(0, pixels, 0, 0);
        }

        coinView.setLayoutParams(params);

        int ids[] = new int[]{
                ViewIds.count_text,
                ViewIds.old_count_text,
                ViewIds.buy_button
        };

        host.applyTypefaceTo(ids, rowView);

        // The listener captures this row's package and hands it to onProductSelected when the buy
        // button is tapped.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onProductSelected(coinPackage);
            }
        });

        return rowView;
    }

    private View bindHelpRow(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_buy_coin, null);
        } else {
            rowView = convertView;
        }

        TableRow itemRow = (TableRow) rowView.findViewById(ViewIds.item_row);
        itemRow.setVisibility(View.GONE);

        TableRow footerRow = (TableRow) rowView.findViewById(ViewIds.footer_row);
        footerRow.setVisibility(View.VISIBLE);

        TableRow headerRow = (TableRow) rowView.findViewById(ViewIds.header_row);
        headerRow.setVisibility(View.GONE);

        // If any step of building the spanned help text fails, the catch block still attaches the
        // same click listener to the help text, just without the span.
        try {
            SpannableString ss = new SpannableString(host.getResources().getString(StringIds.buy_help));
            // The span only marks the link part; clicks are handled by the TextView listener.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                }
            };
            // The span covers characters 24 to 40 of the resource string, with the end exclusive;
            // a string shorter than 41 characters makes setSpan throw, and control lands in the
            // catch below.
            ss.setSpan(clickableSpan, 24, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView textView = (TextView) rowView.findViewById(ViewIds.help_text);
            textView.setText(ss);
            // LinkMovementMethod routes touches to the span, and the whole TextView also gets its
            // own click listener below.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Passed to the popup as its second callback; when invoked, it calls
                        // openBuyHelp with the username from AppHelper.getUsername.
                        final Callable<Void> back = new Callable<Void>() {
                            @Override
                            public Void call() {
                                AppHelper.openBuyHelp(host, AppHelper.getUsername(context));
                                return null;
                            }
                        };

                        AppHelper.showTwoButtonPopup(context, host, "", "اگر بعد از خرید، سکه\u200cهای شما اضافه نشده است لطفا یک بار دیگر روی بسته خریداری شده کلیک کنید، اگر سکه\u200cهای شما اضافه نشد با ما تماس بگیرید.", host.findViewById(ViewIds.root_layout), null, back, "بستن", "تماس با ما");
                    } catch (Exception e) {
                        // Any exception while building or showing the popup becomes a long toast
                        // instead of propagating out of the click.
                        AppHelper.showLongToast("مشکلی رخ داده است. لطفا مطمین شوید نرم افزار ایمیل بر روی دستگاه شما نصب است و دوباره تلاش کنید.",context);
                    }
                }
            });
        }catch (Throwable t){
            try{
                TextView textView = (TextView) rowView.findViewById(ViewIds.help_text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final Callable<Void> back = new Callable<Void>() {
                                @Override
                                public Void call() {
                                    AppHelper.openBuyHelp(host, AppHelper.getUsername(context));
                                    return null;
                                }
                            };

                            AppHelper.showTwoButtonPopup(context, host, "", "اگر بعد از خرید، سکه\u200cهای شما اضافه نشده است لطفا یک بار دیگر روی بسته خریداری شده کلیک کنید، اگر سکه\u200cهای شما اضافه نشد با ما تماس بگیرید.", host.findViewById(ViewIds.root_layout), null, back, "بستن", "تماس با ما");
                        } catch (Exception e) {
                            AppHelper.showLongToast("مشکلی رخ داده است. لطفا مطمین شوید نرم افزار ایمیل بر روی دستگاه شما نصب است و دوباره تلاش کنید.",context);
                        }
                    }
                });
            }catch (Throwable ignored){

            }
        }

        int ids[] = new int[]{
                ViewIds.help_text
        };

        // Runs after both paths, so the help text gets the host typeface whether or not the span
        // was applied.
        host.applyTypefaceTo(ids, rowView);

        return rowView;
    }

    private View bindDiscountRow(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(LayoutIds.row_buy_coin, null);
        } else {
            rowView = convertView;
        }

        TableRow itemRow = (TableRow) rowView.findViewById(ViewIds.item_row);
        itemRow.setVisibility(View.GONE);

        TableRow footerRow = (TableRow) rowView.findViewById(ViewIds.footer_row);
        footerRow.setVisibility(View.GONE);

        TableRow headerRow = (TableRow) rowView.findViewById(ViewIds.header_row);
        headerRow.setVisibility(View.VISIBLE);

        // With a blank title, the row is returned with all three parts hidden, so it shows nothing
        // and the subtitle is ignored.
        if (AppHelper.isBlank(title)) {
            headerRow.setVisibility(View.GONE);
            return rowView;
        }

        TextView titleView = (TextView) rowView.findViewById(ViewIds.discount_title);
        TextView subtitleView = (TextView) rowView.findViewById(ViewIds.discount_subtitle);
        TextView labelView = (TextView) rowView.findViewById(ViewIds.discount_label);

        // The header sets its own typeface from a font asset instead of using
        // host.applyTypefaceTo; if the asset is missing, createFromAsset throws.
        final Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/bhoma0.ttf");

        subtitleView.setTypeface(tf);
        labelView.setTypeface(tf);
        titleView.setTypeface(tf);

        subtitleView.setText(subtitle);
        // The label is a fixed literal; only title and subtitle come from the constructor.
        labelView.setText("تخفیف");
        titleView.setText(title);

        return rowView;
    }
}
