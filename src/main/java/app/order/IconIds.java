/*
 * Gathers drawable resource ids as public, non-final static ints, so any code may reassign one and
 * every reader then sees the new value.
 */
package app.order;

import ir.jaldafen.followerbegir.R;

public abstract class IconIds
{
	/**
	 * These literal ids are fixed numbers, so they do not change when the app's resources are
	 * rebuilt and reassigned.
	 */
	public static int drawableRes1=2131230845;
	
	public static int drawableRes2=2131230846;
	
	public static int drawableRes3=2131230865;
	
	public static int drawableRes4=2131230867;
	
	public static int drawableRes5=2131230869;
	
	public static int drawableRes6=2131230878;
	
	public static int drawableRes7=2131230879;
	
	public static int drawableRes8=2131230909;
	
	public static int drawableRes9=2131230911;
	
	public static int drawableRes10=2131230916;
	
	public static int drawableRes11=2131230917;
	
	public static int drawableRes12=2131230918;
	
	public static int drawableRes13=2131230919;
	
	public static int drawableRes14=2131230920;
	
	public static int drawableRes15=2131230921;
	
	public static int drawableRes16=2131230924;
	
	public static int drawableRes17=2131230938;
	
	public static int drawableRes18=2131230958;
	
	public static int drawableRes19=2131230959;
	
	public static int drawableRes20=2131230983;
	
	public static int drawableRes21=2131231038;
	
	public static int drawableRes22=2131231040;
	
	public static int drawableRes23=2131231041;
	
	public static int drawableRes24=2131231045;
	
	/**
	 * From here on, each id comes from R.drawable and so follows the id the build generates for
	 * that drawable name, cion_disabled included as written.
	 */
	public static int cion_disabled=R.drawable.cion_disabled;
	
	public static int circular_green_right=R.drawable.circular_green_right;
	
	public static int circular_red_left=R.drawable.circular_red_left;
	
	public static int coin_icon=R.drawable.coin_icon;
	
	public static int defaultAvatar=R.drawable.default_avatar;
	
	public static int defaultProfileImage=R.drawable.default_profile_image;
	
	public static int fb_follower_active=R.drawable.fb_follower_active;
	
	public static int followerTypeIcon=R.drawable.follower_type_icon;
	
	public static int followerTypeImage=R.drawable.follower_type_image;
	
	public static int follower_disabled=R.drawable.follower_disabled;
	
	public static int imagePlaceholder=R.drawable.image_placeholder;
	
	public static int likeTypeIcon=R.drawable.like_type_icon;
	
	public static int likeTypeImage=R.drawable.like_type_image;
	
	public static int notificationIcon=R.drawable.notification_icon;
	
	public static int profilePlaceholder=R.drawable.profile_placeholder;
	
	public static int status_allowed=R.drawable.status_allowed;
	
	public static int status_denied=R.drawable.status_denied;
	
	public static int unpaidBackground=R.drawable.unpaid_background;
}
