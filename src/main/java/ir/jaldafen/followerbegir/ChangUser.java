/*
 * Lets the user switch between stored accounts, or pick one when no account is logged in. onCreate
 * decides from the stored access code whether an account is active. That choice sets the
 * noAccounts flag, which chooses the full or limited screen and how loadAccounts filters.
 * loadAccounts parses the stored account list into an adapter that calls back into this activity.
 * switchUser then resets cached values, writes the chosen account's credentials into default
 * preferences, and restarts at LoginActivity.
 */
package ir.jaldafen.followerbegir;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.IconIds;
import app.order.LayoutIds;
import app.order.ViewIds;

import report.adapter.ChangeUserAdapter;

import model.FollowRecord;

public class ChangUser extends FollowerBaseActivity {
   /**
    * True when no usable access code is stored. It then switches the screen layout, the list
    * filtering and the back-key behaviour.
    */
   boolean noAccounts = false;

   /**
    * Called with the chosen account. Cached values are reset before the new credentials are
    * written, so nothing from the previous account is left behind for the next screen.
    */
   public void switchUser(FollowRecord account) {
      // Resets the four fixed time counters to "0" in the app's string preferences.
      AppHelper.putStringPref(this.getBaseContext(), "pp_time", "0");
      AppHelper.putStringPref(this.getBaseContext(), "pp_time_h1", "0");
      AppHelper.putStringPref(this.getBaseContext(), "pp_time_new", "0");
      AppHelper.putStringPref(this.getBaseContext(), "pp_time_h1_new", "0");
      Map<String, ?> defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getAll();

      // Every default preference whose key contains "pp_time_h2" is reset to "0". Errors on a
      // single entry are swallowed so the rest are still reset.
      for (Map.Entry<String, ?> x : defaultPrefs.entrySet()) {
         if (x != null) {
            try {
               if (x.getKey() != null && x.getKey().contains("pp_time_h2")) {
                  AppHelper.putStringPref(this.getBaseContext(), x.getKey(), "0");
               }
            } catch (Throwable e) {
            }
         }
      }

      // commit writes synchronously, so the cleared "pp" value is stored before the method goes
      // on.
      SharedPreferences.Editor editor = this.getSharedPreferences("pp", MODE_PRIVATE).edit();
      editor.putString("pp", "");
      editor.commit();
      AppHelper.savePpNew(this.getBaseContext(), "");
      AppHelper.savePpH1New(this.getBaseContext(), "");
      editor = this.getSharedPreferences("pp_h1", MODE_PRIVATE).edit();
      editor.putString("pp_h1", "");
      editor.commit();
      SharedPreferences sharedPreferences = this.getSharedPreferences("pp_h2", MODE_PRIVATE);
      Map<String, ?> ppH2 = sharedPreferences.getAll();

      // In the "pp_h2" file, each key containing "pp_h2" is blanked with its own commit. A failure
      // on one key does not stop the others.
      for (Map.Entry<String, ?> x : ppH2.entrySet()) {
         if (x != null) {
            try {
               if (x.getKey() != null && x.getKey().contains("pp_h2")) {
                  SharedPreferences.Editor ppH2Editor = sharedPreferences.edit();
                  ppH2Editor.putString(x.getKey(), "");
                  ppH2Editor.commit();
               }
            } catch (Throwable e) {
            }
         }
      }

      // The chosen account's credentials replace the current ones in the default preferences.
      editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
      editor.putString("access_code", account.accessCode);
      editor.putString("md5UserData", account.md5UserData);
      editor.putString("user_id", account.userId);
      editor.putString("username", account.username);
      // A blank scId stores "" with have_sc "0". Otherwise the id is stored with have_sc "1".
      if (!AppHelper.isBlank(account.scId)) {
         editor.putString("sc_id", account.scId);
         editor.putString("have_sc", "1");
      } else {
         editor.putString("sc_id", "");
         editor.putString("have_sc", "0");
      }

      // A blank ustk stores "" with ustk_time "0", so a later Long.parse of ustk_time still gets a
      // number.
      if (!AppHelper.isBlank(account.ustk)) {
         editor.putString("ustk", account.ustk);
         editor.putString("ustk_time", String.valueOf(account.ustkTime));
      } else {
         editor.putString("ustk", "");
         editor.putString("ustk_time", "0");
      }

      // Committed synchronously before finishing, so the new credentials are on disk when
      // LoginActivity starts.
      editor.commit();
      this.finish();
      AppHelper.saveTimeLimitNotify(this.getBaseContext(), -1L);
      // The activity held in AppConfig.mainActivity is finished too, so it does not stay open with
      // the old account.
      Activity mainActivity = AppConfig.mainActivity;
      if (mainActivity != null) {
         mainActivity.finish();
      }


      AppHelper.putStringPref(this.getBaseContext(), "showW", "e");
      Intent intent = new Intent(this, LoginActivity.class);
      this.startActivity(intent);
   }

   /**
    * Sets the default avatar for the loading, empty-URI and failure states, with a rounded
    * displayer of radius 100. On success the bitmap is replaced by a circular copy of radius 100.
    * Any error thrown while starting the load is swallowed, leaving whatever image the view had.
    */
   public void loadAvatar(String uri) {
      DisplayImageOptions options = (new DisplayImageOptions.Builder()).showImageOnLoading(IconIds.defaultAvatar).showImageForEmptyUri(IconIds.defaultAvatar).showImageOnFail(IconIds.defaultAvatar).considerExifParams(true).displayer(new RoundedBitmapDisplayer(100)).build();
      ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(this.getApplicationContext())).defaultDisplayImageOptions(options).build();
      ImageLoader.getInstance().init(config);
      final ImageView avatar = (ImageView)this.findViewById(ViewIds.avatarImage);

      try {
         ImageLoader.getInstance().displayImage(uri, avatar, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
               Bitmap theCircleImage = AppHelper.toCircularBitmap(loadedImage, 100);
               avatar.setImageBitmap(theCircleImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
         });
      } catch (Throwable e) {
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentLayout(LayoutIds.changeUser);
      String code = AppHelper.getAccessCode(this.getBaseContext());
      // A blank access code, or the literal "!!empty!!", counts as having no active account.
      if (!AppHelper.isBlank(code) && !code.equals("!!empty!!")) {
         this.noAccounts = false;
      } else {
         this.noAccounts = true;
      }

      // With an account the full screen is shown; otherwise a limited one.
      if (!this.noAccounts) {
         this.initMainScreen();
      } else {
         this.initLimitedScreen();
      }

      this.setCoinTabState(false);
      this.applyTypeface(new int[]{ViewIds.changeUserTitleText});
      // With an account, the current username and avatar are shown and the entries for this screen
      // are disabled. Without one, the drawer is locked closed and the login header is shown.
      if (!this.noAccounts) {
         this.disableView(ViewIds.changeUserMenuItem);
         this.disableView(ViewIds.accountsMenuItem);
         ((TextView)this.findViewById(ViewIds.currentUsernameText)).setText("@" + AppHelper.getUsername(this.getBaseContext()));
         ((LinearLayout)this.findViewById(ViewIds.loginHeaderLayout)).setVisibility(View.GONE);
         ((LinearLayout)this.findViewById(ViewIds.currentAccountLayout)).setVisibility(View.VISIBLE);
         ((LinearLayout)this.findViewById(ViewIds.accountActionsLayout)).setVisibility(View.GONE);
         this.loadAvatar(AppHelper.getStringPref(this.getBaseContext(), "img_uri"));
      } else {
         ((DrawerLayout)this.findViewById(ViewIds.drawerLayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
         ((LinearLayout)this.findViewById(ViewIds.loginHeaderLayout)).setVisibility(View.VISIBLE);
         ((LinearLayout)this.findViewById(ViewIds.currentAccountLayout)).setVisibility(View.GONE);
         ((LinearLayout)this.findViewById(ViewIds.accountActionsLayout)).setVisibility(View.GONE);
         this.applyTypeface(new int[]{ViewIds.loginHintText});
      }

      ((LinearLayout)this.findViewById(ViewIds.toolbarExtraLayout)).setVisibility(View.GONE);
      this.loadAccounts();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The base back-key handling applies only with an active account. Otherwise back behaves as
      // in a plain activity.
      return !this.noAccounts ? super.handleBackKey(keyCode, event, "backEnable") : super.onKeyDown(keyCode, event);
   }

   /**
    * Builds the account list from the "|"-separated records stored as purchase data. For example,
    * "a|b|c" with the current user id matching b lists a and c, while with noAccounts all three
    * are listed.
    */
   public void loadAccounts() {
      try {
         String fl = AppHelper.getPurchaseData(this.getBaseContext());
         List listData = new ArrayList();
         // When nothing is stored, the current account is serialized from preferences and saved,
         // and the list shown is empty.
         if (AppHelper.isBlank(fl)) {
            FollowRecord current = new FollowRecord(AppHelper.getUsername(this.getBaseContext()), AppHelper.getUserId(this.getBaseContext()), AppHelper.getAccessCode(this.getBaseContext()), AppHelper.getStringPref(this.getBaseContext(), "md5UserData"));
            current.setScId(AppHelper.getStringPref(this.getBaseContext(), "sc_id"));
            // Long.parseLong throws on a non-numeric ustk_time. The catch below then saves a
            // record without ustk and leaves the list without an adapter.
            current.setUstk(AppHelper.getStringPref(this.getBaseContext(), "ustk"), Long.parseLong(AppHelper.getStringPref(this.getBaseContext(), "ustk_time")));
            AppHelper.savePurchaseData(this.getBaseContext(), current.serialize());
         } else {
            for (String record : fl.split("\\|")) {
               FollowRecord account = new FollowRecord(record);
               if (this.noAccounts) {
                  listData.add(account);
               } else if (!account.userId.equals(AppHelper.getUserId(this.getBaseContext()))) {
                  listData.add(account);
               }
            }
         }

         final ListView theList = (ListView)this.findViewById(ViewIds.accountsList);
         theList.setAdapter(new ChangeUserAdapter(this.getBaseContext(), listData, this));
      } catch (Throwable e) {
         FollowRecord current = new FollowRecord(AppHelper.getUsername(this.getBaseContext()), AppHelper.getUserId(this.getBaseContext()), AppHelper.getAccessCode(this.getBaseContext()), AppHelper.getStringPref(this.getBaseContext(), "md5UserData"));
         current.setScId(AppHelper.getStringPref(this.getBaseContext(), "sc_id"));
         AppHelper.savePurchaseData(this.getBaseContext(), current.serialize());
      }

   }

   /**
    * Clears the access code and the time-limit notice, then opens LoginActivity with "direct" set
    * to "yes" and closes this screen.
    */
   public void logout() {
      AppHelper.saveTimeLimitNotify(this.getBaseContext(), -1L);
      AppHelper.clearAccessCode(this.getBaseContext());
      Intent i = new Intent(this, LoginActivity.class);
      i.putExtra("direct", "yes");
      this.startActivity(i);
      this.finish();
   }
}
