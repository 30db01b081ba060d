/*
 * Holds the shake animation resource id in a public static field that other code can reassign.
 */
package common;

import ir.jaldafen.followerbegir.R;

/**
 * Animation resource ids as mutable static ints.
 */
public abstract class AnimIds
{
	public static int shake=R.anim.shake;
}
