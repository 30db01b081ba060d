/*
 * Maps color resources to mutable static ints, some as fixed numeric ids and some taken from the
 * generated R.color class.
 */
package app.order;

import ir.jaldafen.followerbegir.R;

public abstract class ColorIds
{
	public static int colorRes1=2131099693;
	
	public static int colorRes2=2131099694;
	
	public static int colorRes3=2131099759;
	
	public static int colorRes4=2131099761;
	
	public static int colorRes5=2131099762;
	
	public static int colorRes6=2131100336;
	
	public static int colorRes7=2131100337;
	
	public static int colorRes8=2131100422;
	
	/**
	 * These follow whatever ids the build generates for the named colors, while the literals above
	 * stay fixed.
	 */
	public static int button_disabled=R.color.button_disabled;
	
	public static int button_loading=R.color.button_loading;
	
	public static int button_ready=R.color.button_ready;
	
	public static int conditions_button=R.color.conditions_button;
	
	public static int fee_button_active=R.color.fee_button_active;
	
	public static int status_background=R.color.status_background;
	
	public static int transfer_button_active=R.color.transfer_button_active;
}
