/*
 * Mirrors R.string entries as public static ints, set once when the class loads. Callers pass them
 * wherever a string resource id is expected, such as Context.getString.
 */
package app.order;

import ir.jaldafen.followerbegir.R;

/**
 * String resource ids as mutable static ints, each taken from R.string.

 */
public abstract class StringIds
{
	/**
	 * Not final, so each read happens at run time, and a reassignment here is seen by every later
	 * reader.
	 */
	public static int billingErrorMessage=R.string.billingErrorMessage;
	
	public static int billingErrorTitle=R.string.billingErrorTitle;
	
	public static int buy_help=R.string.buy_help;
	

	public static int connectionError=R.string.connectionError;
	
	public static int dataError=R.string.dataError;
	
	public static int emptyResponseError=R.string.emptyResponseError;
	
	public static int errorMessage=R.string.errorMessage;
	
	public static int exitHint=R.string.exitHint;
	
	public static int genericError=R.string.genericError;
	

	public static int invalidJsonError=R.string.invalidJsonError;
	
	public static int invalidResponseError=R.string.invalidResponseError;
	
	public static int itemParseError=R.string.itemParseError;
	
	/**
	 * These two field names drop the underscore: loginBlank reads R.string.login_blank and
	 * loginFailed reads R.string.login_failed. Every other field has the same name as its
	 * resource.
	 */
	public static int loginBlank=R.string.login_blank;
	
	public static int loginFailed=R.string.login_failed;
	
	public static int logoutMessage=R.string.logoutMessage;
	
	public static int missingFieldError=R.string.missingFieldError;
	
	public static int missingResultError=R.string.missingResultError;
	
	public static int noResponseError=R.string.noResponseError;
	
	public static int notEnoughCoinsMessage=R.string.notEnoughCoinsMessage;
	
	public static int orderSubmittedTitle=R.string.orderSubmittedTitle;
	
	public static int orderWaitMessage=R.string.orderWaitMessage;
	
	public static int privateAccountMessage=R.string.privateAccountMessage;
	
	public static int privateAccountTitle=R.string.privateAccountTitle;
	
	public static int responseParseError=R.string.responseParseError;
	

	public static int serverError=R.string.serverError;
	
	public static int setupErrorMessage=R.string.setupErrorMessage;
	
	public static int setupErrorTitle=R.string.setupErrorTitle;
	
	/**
	 * This is a string resource id, while LayoutIds.transferTermsPopup is a layout id; the two are
	 * different kinds of id and cannot stand in for each other.
	 */
	public static int transferTerms=R.string.transferTerms;
	
	public static int userNotFoundMessage=R.string.userNotFoundMessage;
}
