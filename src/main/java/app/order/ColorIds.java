package app.order;

/**
 * Color resource ids as static ints. The values are not consecutive, so keep each literal as
 * listed.
 */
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
}
