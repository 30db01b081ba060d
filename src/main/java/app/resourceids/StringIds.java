/*
 * Lists string resource ids as mutable static ints with fixed literal values, which do not change
 * when the build later assigns new resource ids.
 */
package app.resourceids;

public abstract class StringIds
{
	public static int stringRes1=2131820584;
	
	public static int stringRes2=2131820585;
	
	public static int stringRes3=2131820586;
	
	public static int stringRes4=2131820587;
	
	public static int stringRes5=2131820588;
	
	public static int stringRes6=2131820589;
	
	public static int stringRes7=2131820590;
	
	public static int stringRes8=2131820591;
	
	public static int stringRes9=2131820593;
	
	public static int stringRes10=2131820594;
	
	public static int stringRes11=2131820595;
	
	public static int stringRes12=2131820596;
	
	public static int stringRes13=2131820597;
	
	public static int stringRes14=2131820598;
	
	public static int stringRes15=2131820599;
}
