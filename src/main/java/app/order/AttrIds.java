/*
 * Holds a single attribute resource id as a mutable static int.
 */
package app.order;

public abstract class AttrIds
{
	public static int attrValue=2130772011;
}
