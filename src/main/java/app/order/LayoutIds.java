/*
 * Mirrors R.layout entries as public static ints, so code can read a layout id through this class.
 * Each field is set once, when the class loads, from the generated R value.
 */
package app.order;

import ir.jaldafen.followerbegir.R;

/**
 * Layout resource ids as mutable static ints, each taken from R.layout.
 */
public abstract class LayoutIds
{
	/**
	 * Not final, so callers read the current value at run time rather than a constant inlined at
	 * compile time. Assigning a field here changes what every later inflation through it uses.
	 */
	public static int aboutUs=R.layout.about_us;
	
	public static int activityContactUs=R.layout.activity_contact_us;
	
	public static int activityGetFollower=R.layout.activity_get_follower;
	
	/**
	 * Some names keep the resource's own snake_case, as here, while others switch to camelCase, so
	 * check the exact spelling before use.
	 */
	public static int activity_base=R.layout.activity_base;
	
	public static int buyCoinLayout=R.layout.buy_coin_layout;
	
	public static int changeUser=R.layout.change_user;
	
	public static int coinReportItem=R.layout.coin_report_item;
	
	public static int helpWebView=R.layout.help_web_view;
	
	public static int logBuyCoin=R.layout.log_buy_coin;
	
	public static int logGetFollower=R.layout.log_get_follower;
	
	public static int logGetOrderLayout=R.layout.log_get_order_layout;
	
	public static int moveCoinLogLayout=R.layout.move_coin_log_layout;
	
	public static int move_coin=R.layout.move_coin;
	
	public static int order2Other2Layout=R.layout.order2_other2_layout;
	
	public static int order2otherLayout=R.layout.order2other_layout;
	
	public static int orderMainLayout=R.layout.order_main_layout;
	
	public static int orderPage=R.layout.order_page;
	
	public static int orderReportItem=R.layout.order_report_item;
	
	public static int popupDialog=R.layout.popup_dialog;
	
	public static int popupMessageLayout=R.layout.popup_message_layout;
	
	public static int row_buy_coin=R.layout.row_buy_coin;
	
	public static int row_buy_coin_log=R.layout.row_buy_coin_log;
	
	public static int row_change_user=R.layout.row_change_user;
	
	public static int row_coin_package=R.layout.row_coin_package;
	
	public static int row_get_follower=R.layout.row_get_follower;
	
	public static int row_order=R.layout.row_order;
	
	public static int settings=R.layout.settings;
	
	public static int transferTermsPopup=R.layout.transfer_terms_popup;
	
	/**
	 * The last four entries sit outside the alphabetic order of the ones above.
	 */
	public static int login=R.layout.login;
	
	public static int viewStory=R.layout.view_story;
	
	public static int rowLog=R.layout.row_log;
	
	public static int getCoins=R.layout.get_coins;
}
