/*
 * Holds one drawable resource id as a mutable static int.
 */
package app.resourceids;

public abstract class DrawableIds
{
	public static int iconRes=2131230885;
}
