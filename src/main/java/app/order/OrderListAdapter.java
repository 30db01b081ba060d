/*
 * Feeds a coin-package purchase list. Position 0 is an optional header, the last position is a
 * help footer, and each position between shows one CoinPackage with a buy button. All three row
 * kinds inflate the same layout and differ only in which of its three sections is visible, so any
 * recycled convertView can serve any position as long as every builder sets all three
 * visibilities. A buy click hands the package to the activity's onProductSelected; the footer's
 * help text opens a two-button popup that leads to help pages.
 */
package app.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.jaldafen.followerbegir.HelpWebView;
import ir.jaldafen.followerbegir.buyCoinBazar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.Callable;

public class OrderListAdapter extends BaseAdapter
{
	private Context context;
	private String mainText;
	private String subText;
	private final List items;
	private buyCoinBazar activity;
	
	
	/**
	 * items must hold CoinPackage objects, because getView casts each one; mainText decides
	 * whether the header shows at all.
	 */
	public OrderListAdapter(Context context, List items, buyCoinBazar activity, String mainText,String subText)
	{
		this.context=context;
		this.items=items;
		this.activity=activity;
		this.mainText=mainText;
		this.subText=subText;
	}
	
	@Override
	public int getCount()
	{
		// one header row and one footer row around the packages
		return items.size() + 2;
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	
	/**
	 * With a blank mainText the header section is hidden as well, so row 0 shows no section at
	 * all.
	 */
	private View buildHeaderView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView == null ? inflater.inflate(LayoutIds.row_coin_package, null) : convertView;
		rowView.findViewById(ViewIds.row_package).setVisibility(View.GONE);
		rowView.findViewById(ViewIds.row_footer).setVisibility(View.GONE);
		rowView.findViewById(ViewIds.row_header).setVisibility(View.VISIBLE);
		if (AppHelper.isBlank(mainText))
		{
			rowView.findViewById(ViewIds.row_header).setVisibility(View.GONE);
		}
		else
		{
			TextView tvUser = (TextView)rowView.findViewById(ViewIds.txt_header_title);
			TextView tvLabel = (TextView)rowView.findViewById(ViewIds.txt_header_subtitle);
			TextView tvPriceTag = (TextView)rowView.findViewById(ViewIds.txt_header_badge);
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bhoma0.ttf");
			tvLabel.setTypeface(typeface);
			tvPriceTag.setTypeface(typeface);
			tvUser.setTypeface(typeface);
			tvLabel.setText(this.subText);
			tvPriceTag.setText("تخفیف");
			tvUser.setText(this.mainText);
		}
		return rowView;
	}
	
	
	private View buildFooterView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = convertView==null ? inflater.inflate(LayoutIds.row_coin_package, null): convertView;
		
		rowView.findViewById(ViewIds.row_package).setVisibility(View.GONE);
		rowView.findViewById(ViewIds.row_footer).setVisibility(View.VISIBLE);
		rowView.findViewById(ViewIds.row_header).setVisibility(View.GONE);
		
        try
		{
			{
				SpannableString spanString = new SpannableString(activity.getResources().getString(StringIds.buy_help));
				// The span's own onClick is empty; the popup comes from the TextView's click
				// listener set below.
				ClickableSpan clickableSpan = new ClickableSpan()
				{
					@Override
					public void onClick(View textView)
					{
					}
				}
				;
				// Characters 24 to 41 of the buy_help string are marked as a link. If that string
				// is shorter than 41 characters, setSpan throws and the catch below attaches the
				// listener without the span.
				spanString.setSpan(clickableSpan, 24, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				final TextView textView = (TextView) rowView.findViewById(ViewIds.txt_footer_help);
				textView.setText(spanString);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								// Both actions are built fresh on each tap and passed to
								// showTwoButtonPopup with the two button labels. One opens the buy
								// help for the current username; the other starts HelpWebView with
								// the login extra set to "post/pays".
								Callable actionBuyHelp=new Callable(){

									@Override
									public Object call() throws Exception
									{
										AppHelper.openBuyHelp(activity,AppHelper.getUsername(context));
										return null;
									}
								};

								Callable actionOpenBuyHelp=new Callable(){

									@Override
									public Object call() throws Exception
									{
										Intent help = new Intent(activity, HelpWebView.class);
										help.putExtra("login", "post/pays");
										activity.startActivity(help);
										return null;
									}
								};

								AppHelper.showTwoButtonPopup(context,activity,"","اگر بعد از خرید، سکه‌های شما اضافه نشده است لطفا یک بار دیگر روی بسته خریداری شده کلیک کنید، "+"اگر سکه‌های شما اضافه نشد راهنما را مطالعه نمایید.",activity.findViewById(ViewIds.root_view),actionOpenBuyHelp,actionBuyHelp,"راهنما","تماس با ما");

							}
							catch (Exception e)
							{

								AppHelper.showLongToast("مشکلی رخ داده است. لطفا مطمین شوید نرم افزار ایمیل بر روی دستگاه شما نصب است و دوباره تلاش کنید.",context);

							}
						}
					});
				
			}
			
			

			
		}
		catch (Throwable t)
		{
			// without the span, the help text still opens the popup
			try
			{
				final TextView textView = (TextView) rowView.findViewById(ViewIds.txt_footer_help);
				textView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								Callable actionBuyHelp=new Callable(){

									@Override
									public Object call() throws Exception
									{
										AppHelper.openBuyHelp(activity,AppHelper.getUsername(context));
										return null;
									}
								};

								Callable actionOpenBuyHelp=new Callable(){

									@Override
									public Object call() throws Exception
									{
										Intent help = new Intent(activity, HelpWebView.class);
										help.putExtra("login", "post/pays");
										activity.startActivity(help);
										return null;
									}
								};

								AppHelper.showTwoButtonPopup(context,activity,"","اگر بعد از خرید، سکه‌های شما اضافه نشده است لطفا یک بار دیگر روی بسته خریداری شده کلیک کنید، "+"اگر سکه‌های شما اضافه نشد راهنما را مطالعه نمایید.",activity.findViewById(ViewIds.root_view),actionOpenBuyHelp,actionBuyHelp,"راهنما","تماس با ما");

							}
							catch (Exception e)
							{

								AppHelper.showLongToast("مشکلی رخ داده است. لطفا مطمین شوید نرم افزار ایمیل بر روی دستگاه شما نصب است و دوباره تلاش کنید.",context);

							}
						}
					});
			}
			catch (Throwable throwable)
			{}
		}
		// Runs after both paths, so the footer text gets the activity's typeface whether or not
		// the span was set.
		int[] textViewIds = {ViewIds.txt_footer_help};
		activity.applyTypefaceTo(textViewIds, rowView);

		return rowView;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Example with three packages: getCount is 5, position 0 is the header, positions 1 to 3
		// show items 0 to 2, and position 4 is the footer.
		if (position == 0)
		{
			return buildHeaderView(position, convertView, parent);
		}
		if (position == items.size() + 1)
		{
			return buildFooterView(position, convertView, parent);
		}

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView= convertView;
		if (rowView==null)
		{
			rowView=inflater.inflate(LayoutIds.row_coin_package, null);
		}
		// All three visibilities are reset because convertView may have been a header or footer
		// row.
		rowView.findViewById(ViewIds.row_package).setVisibility(View.VISIBLE);
		rowView.findViewById(ViewIds.row_footer).setVisibility(View.GONE);
		rowView.findViewById(ViewIds.row_header).setVisibility(View.GONE);
		final CoinPackage pack=(CoinPackage)items.get(position - 1);
		
		TextView amount=(TextView)rowView.findViewById(ViewIds.txt_amount);
		TextView oldAmount=(TextView) rowView.findViewById(ViewIds.txt_old_amount);
		Button btnBuy=(Button)rowView.findViewById(ViewIds.btn_buy);
		ProgressBar pbDownloadBalance= (ProgressBar) rowView.findViewById(ViewIds.pb_loading);
		pbDownloadBalance.setVisibility(View.GONE);
	
		// Hidden first so that a row recycled from a discounted package does not keep showing the
		// struck-through old amount.
		oldAmount.setVisibility(View.GONE);
		// originalAmount and priceText must be numeric strings, or parsing throws out of getView.
		// Example: "12500" shows as "12,500", and a price of "45000" shows as "45,000" followed by
		// the currency word.
		double iAmount=Double.parseDouble(pack.originalAmount);
		NumberFormat formatter = new DecimalFormat("#,###");
		amount.setText(formatter.format(iAmount));
		btnBuy.setText(formatter.format(Double.parseDouble(pack.priceText))+" تومان");
		ViewGroup.MarginLayoutParams amountParams = (ViewGroup.MarginLayoutParams) amount.getLayoutParams();
		if (pack.hasDiscount)
		{
			double iDiscountedAmount = Double.parseDouble(pack.discountedAmount);
			double iOldAmount = Double.parseDouble(pack.originalAmount);
			amount.setText(formatter.format(iDiscountedAmount));
			oldAmount.setText(formatter.format(iOldAmount));
			// The strike-through flag is added to the amount view's paint flags, not to the
			// old-amount view's own flags.
			oldAmount.setPaintFlags(amount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			oldAmount.setVisibility(View.VISIBLE);
			// The negative top margins of 9 or 3 dp are converted to pixels by density; for
			// example, -9 at density 2.0 gives -18 px. Both branches set a margin, so a recycled
			// row never keeps the other case's margin.
			amountParams.setMargins(0, (int) (-9 * context.getResources().getDisplayMetrics().density), 0, 0);

		}
		else
		{
			amountParams.setMargins(0, (int) (-3 * context.getResources().getDisplayMetrics().density), 0, 0);
		}
		amount.setLayoutParams(amountParams);

		int[] textViewIds = {ViewIds.txt_amount, ViewIds.txt_old_amount, ViewIds.btn_buy};
		activity.applyTypefaceTo(textViewIds, rowView);
		// pack is final, so the listener passes this position's CoinPackage; a later rebind of the
		// view sets a new listener.
		btnBuy.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v)
				{
					activity.onProductSelected(pack);
				}
			});
		
		return rowView;
	}
	
	
		
}
