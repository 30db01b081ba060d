package app.order;

import ir.jaldafen.followerbegir.R;

/**
 * String resource ids of the order list as mutable static ints.
 */
public abstract class OrderStrings
{
	public static int footer_help=R.string.buy_help;
}
