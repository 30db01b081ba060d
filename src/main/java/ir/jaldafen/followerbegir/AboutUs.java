/*
 * Shows the about screen with contact links, other-app shortcuts and the current username. Contact
 * rows stay hidden until a contact request answers. onCreate builds the layout and wires every
 * click listener first, then starts the request. Its callback fills telegramId and instagramId and
 * toggles rows by which response fields are present. The Telegram and Instagram listeners read
 * those two fields when clicked, so they open whatever values the callback last stored.
 */
package ir.jaldafen.followerbegir;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppConfig;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.ViewIds;

public class AboutUs extends FollowerBaseActivity {
   /**
    * Set to this in onCreate and passed to AppHelper.openAppPage by the other-app listeners.
    */
   public AboutUs activity;
   private LinearLayout telegramButton;
   private LinearLayout instagramButton;
   /**
    * Empty until the contact request's callback stores "tg". A click before that builds a link
    * with an empty id.
    */
   String telegramId = "";
   String instagramId = "";

   private void loadSettings() {
      final ApiRequest request = ApiRequests.newContactUsRequest(this.getBaseContext());
      // Runs when the request completes. It hides the loading layout and shows each contact row
      // only for a non-blank value.
      request.setCallback(new Callable() {
         @Override
         public Void call() {
            ((LinearLayout)AboutUs.this.findViewById(ViewIds.contactLoadingLayout)).setVisibility(View.GONE);
            // If "tg" is missing, or present but blank, the Telegram row is hidden. Otherwise it
            // is shown together with the social links container.
            if (request.responseFields.containsKey("tg")) {
               AboutUs.this.telegramId = (String)request.responseFields.get("tg");
               if (AppHelper.isBlank(AboutUs.this.telegramId)) {
                  ((LinearLayout)AboutUs.this.findViewById(ViewIds.telegramLayout)).setVisibility(View.GONE);
               } else {
                  ((LinearLayout)AboutUs.this.findViewById(ViewIds.socialLinksLayout)).setVisibility(View.VISIBLE);
                  ((LinearLayout)AboutUs.this.findViewById(ViewIds.telegramLayout)).setVisibility(View.VISIBLE);
               }
            } else {
               ((LinearLayout)AboutUs.this.findViewById(ViewIds.telegramLayout)).setVisibility(View.GONE);
            }

            // Both "ig1_name" and "ig1_title" must be present. The title text is set even when the
            // name is blank and the row is hidden.
            if (request.responseFields.containsKey("ig1_name") && request.responseFields.containsKey("ig1_title")) {
               AboutUs.this.instagramId = (String)request.responseFields.get("ig1_name");
               if (AppHelper.isBlank(AboutUs.this.instagramId)) {
                  ((LinearLayout)AboutUs.this.findViewById(ViewIds.instagramLayout)).setVisibility(View.GONE);
               } else {
                  ((LinearLayout)AboutUs.this.findViewById(ViewIds.socialLinksLayout)).setVisibility(View.VISIBLE);
                  ((LinearLayout)AboutUs.this.findViewById(ViewIds.instagramLayout)).setVisibility(View.VISIBLE);
               }

               ((TextView)AboutUs.this.findViewById(ViewIds.instagramTitleText)).setText((CharSequence)request.responseFields.get("ig1_title"));
            } else {
               ((LinearLayout)AboutUs.this.findViewById(ViewIds.instagramLayout)).setVisibility(View.GONE);
            }

            // Only the presence of "nst" matters: any value, even an empty one, hides the website
            // row.
            if (request.responseFields.containsKey("nst")) {
               ((LinearLayout)AboutUs.this.findViewById(ViewIds.websiteLayout)).setVisibility(View.GONE);
            } else {
               ((LinearLayout)AboutUs.this.findViewById(ViewIds.websiteLayout)).setVisibility(View.VISIBLE);
            }

            return null;
         }
      });
      // The callback is attached before start so the response cannot arrive with no handler set.
      request.start();
   }
   /**
    * Must run after setContentLayout, since it looks up the contact rows by id.
    */
   private void setupClickListeners() {
      this.telegramButton = (LinearLayout)this.findViewById(ViewIds.telegramLayout);
      this.instagramButton = (LinearLayout)this.findViewById(ViewIds.instagramLayout);
      this.telegramButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://t.me/" + AboutUs.this.telegramId));
            AboutUs.this.startActivity(intent);
         }
      });
      this.instagramButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The "_u/" link is first sent only to the Instagram app package. If no activity
            // handles it, ActivityNotFoundException falls back to the plain profile URL in any
            // browser.
            Uri uri = Uri.parse("https://instagram.com/_u/" + AboutUs.this.instagramId);
            Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
            appIntent.setPackage("com.instagram.android");

            try {
               AboutUs.this.startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
               AboutUs.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + AboutUs.this.instagramId)));
            }

         }
      });
      ((LinearLayout)this.findViewById(ViewIds.websiteLayout)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AppConfig.getBaseUrl()));
            AboutUs.this.startActivity(intent);
         }
      });
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.activity = this;
      this.setContentLayout(LayoutIds.aboutUs);
      this.initMainScreen();
      this.setCoinTabState(false);
      // Sets the screen's custom typeface on the listed text views. Some ids appear twice, which
      // only applies the same typeface again.
      this.applyTypeface(new int[]{ViewIds.instagramTitleText, ViewIds.aboutTitleText, ViewIds.aboutFooterText, ViewIds.aboutLabelText, ViewIds.aboutDescriptionText, ViewIds.aboutHintText, ViewIds.aboutNoteText, ViewIds.aboutTitleText, ViewIds.instagramTitleText, ViewIds.otherAppsTitleText, ViewIds.contactTitleText, ViewIds.usernameText, ViewIds.aboutFooterText});
      this.setupClickListeners();
      // Disables the menu entry for this screen, since the user is already on it.
      this.disableView(ViewIds.aboutMenuItem);
      ((LinearLayout)this.findViewById(ViewIds.toolbarExtraLayout)).setVisibility(View.GONE);
      ((TextView)this.findViewById(ViewIds.usernameText)).setText("@" + AppHelper.getUsername(this.getBaseContext()));
      ((LinearLayout)this.findViewById(ViewIds.likebegirLayout)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AppHelper.openAppPage("likebegir", AboutUs.this.activity);
         }
      });
      ((LinearLayout)this.findViewById(ViewIds.instastarLayout)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AppHelper.openAppPage("instastar", AboutUs.this.activity);
         }
      });
      ((LinearLayout)this.findViewById(ViewIds.cmbegirLayout)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AppHelper.openAppPage("cmbegir", AboutUs.this.activity);
         }
      });
      ((LinearLayout)this.findViewById(ViewIds.ozvbegirLayout)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AppHelper.openAppPage("ozvbegir", AboutUs.this.activity);
         }
      });
      // Started last, so every row and listener exists before the callback can run.
      this.loadSettings();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back handling is delegated to the base activity with the "backEnable" key.
      return super.handleBackKey(keyCode, event, "backEnable");
   }
}
