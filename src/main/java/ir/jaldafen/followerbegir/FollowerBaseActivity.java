/*
 * Base activity for the app's main screens: it supplies the shared layout with bottom tabs, a
 * right-side drawer, a banner overlay and an embedded web view panel, and each subclass puts its
 * own content inside it. A subclass calls setContentLayout first, which inflates its layout into
 * the base layout and wires the drawer through setupNavigation and setupWebView. It then calls
 * initMainScreen or initLimitedScreen to bind the tabs, apply the font and read the version code;
 * initMainScreen also checks the login, shows the coin count and shows the username. Every later
 * lookup uses findViewById on the activity, so the content view must already be set. The
 * webViewOpen and exitPending flags are shared by openLink, the close button and the back-key
 * handlers, so a back press closes an open web panel before it counts toward exiting.
 */
package ir.jaldafen.followerbegir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.concurrent.Callable;

import common.AnimIds;
import app.order.AppConfig;
import app.order.AppFonts;
import app.order.AppHelper;
import app.order.IconIds;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;
import model.FollowRecord;

public abstract class FollowerBaseActivity extends Activity {
    public Typeface appFont;
    /**
     * Alias of this, used as the activity argument and Intent source inside the page popup
     * callback in openLink.
     */
    FollowerBaseActivity activityRef = this;
    /**
     * Boxed flag for the double-back-to-exit gesture, reset to false by initViews. The key
     * handlers unbox it, so initViews must have run before a back press reaches them.
     */
    Boolean exitPending;
    /**
     * Assigned in setupNavigation; the drawer listeners read it, so they only work after that
     * method has run.
     */
    DrawerLayout drawerLayout;
    /**
     * Filled by the init methods from the installed package info; -1 when that lookup fails.
     */
    int versionCode;
    private LinearLayout followerTab;
    private LinearLayout coinTab;
    private ImageView followerIcon;
    private ImageView coinIcon;
    private LinearLayout buyCoinTab;
    /**
     * Banner overlay, hidden by the init methods and shown by showBanner for three seconds.
     */
    private LinearLayout overlayLayout;

    /**
     * Static accessor for the overlay, used by showBanner's delayed hide runnable.
     */
    static LinearLayout getOverlayLayout(FollowerBaseActivity activity) {
        return activity.overlayLayout;
    }

    /**
     * True while the embedded web view container is visible. openLink sets it, and the close
     * button and both back-key handlers clear it.
     */
    private boolean webViewOpen = false;

    static void setWebViewOpen(FollowerBaseActivity activity, boolean open) {
        activity.webViewOpen = open;
    }

    /**
     * Returns true when no access code is stored, after it clears the session and starts
     * LoginActivity; the caller is expected to finish this screen. Returns false when a non-empty
     * code exists, and then changes nothing.
     */
    private Boolean checkLogin()
    {
        String code = AppHelper.getAccessCode(getBaseContext());
        if (code == null || code.isEmpty())
        {
            AppHelper.clearAccessCode(getBaseContext());
            // The CookieSyncManager instance is created before CookieManager is used, as older
            // platform versions require.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            // Clears every cookie so the next web login starts without an old session, and keeps
            // cookie acceptance on so the new login can store its own.
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            startActivity(new Intent(this, LoginActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Binds the three tab views and their click handlers, and resets exitPending. The follower and
     * coin tabs start their target screen and finish this one, so switching tabs replaces the
     * current screen rather than stacking a new one.
     */
    private void initViews()
    {
        FollowerBaseActivity activity = this;
        exitPending = false;
        followerIcon = (ImageView)findViewById(ViewIds.followerIconImage);
        coinIcon = (ImageView)findViewById(ViewIds.coinIconImage);
        buyCoinTab = (LinearLayout)findViewById(ViewIds.buyCoinTab);
        followerTab = (LinearLayout)findViewById(ViewIds.followerTab);
        coinTab = (LinearLayout)findViewById(ViewIds.coinTab);
        followerTab.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view)
        {
            Intent intent = (new Intent(FollowerBaseActivity.this, GetFollower.class));
            // NO_ANIMATION here, together with overridePendingTransition(0, 0) after finish,
            // suppresses both the opening and the closing transition, so the tab switch looks
            // instant.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            FollowerBaseActivity.this.startActivity(intent);
            activity.finish();
            FollowerBaseActivity.this.overridePendingTransition(0, 0);
        }});
        coinTab.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = (new Intent(FollowerBaseActivity.this, GetCoins.class));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                FollowerBaseActivity.this.startActivity(intent);
                activity.finish();
                FollowerBaseActivity.this.overridePendingTransition(0, 0);
            }
        });
        buyCoinTab.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Buying coins opens on top without finishing this screen, so Back returns here,
                // and onResume then refreshes the coin count.
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, buyCoinMyket.class));
            }
        });
    }

    /**
     * Routes a link by its type: "webview" loads it in the embedded panel, "url" hands it to an
     * external app, and "page" shows a popup whose button opens Settings. Any other type does
     * nothing. linkType must be non-null because equals is called on it.
     */
    public void openLink(String linkType, String url)
    {
        if (linkType.equals("webview"))
        {
            ((LinearLayout)this.findViewById(ViewIds.webViewContainer)).setVisibility(View.VISIBLE);
            // Setting the flag makes the next back key close the panel instead of leaving the
            // screen.
            this.webViewOpen = true;
            ((WebView)this.findViewById(ViewIds.webView)).loadUrl(url);
        }
        else if (linkType.equals("url"))
        {
            // ACTION_VIEW lets whatever app handles the URI scheme open it, usually a browser for
            // http links.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        else if (linkType.equals("page"))
        {
            // For "page", the url string is not loaded: it is passed to
            // AppHelper.showPopupCustomButton with an empty first text and a callback that opens
            // Settings.
            AppHelper.showPopupCustomButton(this.getBaseContext(), activityRef, "", url, null, new Callable() {
                        @Override
                        public Void call() {
                            Intent intent = (new Intent(FollowerBaseActivity.this.activityRef, Settings.class));
                            FollowerBaseActivity.this.startActivity(intent);
                            return null;
                        }
                    }, true, "تنظیمات");
        }
    }

    /**
     * false marks the follower tab as the current one: the coin tab is disabled, its icon is
     * greyed and it gets the red background. true re-enables both tabs and clears both
     * backgrounds. The argument is unboxed, so it must not be null.
     */
    public void setFollowerTabState(Boolean state) {
        if (!state) {
            coinTab.setEnabled(false);
            followerTab.setEnabled(true);
            followerIcon.setImageResource(IconIds.fb_follower_active);
            coinIcon.setImageResource(IconIds.cion_disabled);
            coinTab.setBackgroundResource(IconIds.circular_red_left)
            ;
        } else {
            followerTab.setEnabled(true);
            coinTab.setEnabled(true);
            followerIcon.setImageResource(IconIds.fb_follower_active);
            coinIcon.setImageResource(IconIds.coin_icon);
            followerTab.setBackgroundResource(0);
            coinTab.setBackgroundResource(0);
        }
    }

    /**
     * Mirror of setFollowerTabState for the coin screen: false disables the follower tab, greys
     * its icon and gives it the green background, while true restores both tabs.
     */
    public void setCoinTabState(Boolean state) {
        if (!state) {
            followerTab.setEnabled(false);
            coinTab.setEnabled(true);
            followerIcon.setImageResource(IconIds.follower_disabled);
            coinIcon.setImageResource(IconIds.coin_icon);
            followerTab.setBackgroundResource(IconIds.circular_green_right);
        } else {
            followerTab.setEnabled(true);
            coinTab.setEnabled(true);
            followerIcon.setImageResource(IconIds.fb_follower_active);
            coinIcon.setImageResource(IconIds.coin_icon);
            followerTab.setBackgroundResource(0);
            coinTab.setBackgroundResource(0);
        }
    }

    /**
     * The id must refer to a LinearLayout; any other view type makes the cast throw.
     */
    public void disableView(int rid) {
        ((LinearLayout) findViewById(rid)).setEnabled(false);
    }

    public void hideView(int rid) {
        // GONE also removes the view from layout, so the space it took is reclaimed, unlike
        // INVISIBLE.
        findViewById(rid).setVisibility(View.GONE);
    }

    public void hideGiftView() {
        View giftView = findViewById(ViewIds.giftView);
        giftView.setVisibility(View.GONE);
    }

    /**
     * Full setup for a logged-in screen. It returns false and finishes the activity when no access
     * code is stored, so the caller should stop its own setup on false. Otherwise it returns true.
     */
    public Boolean initMainScreen() {

        overlayLayout = (LinearLayout) findViewById(ViewIds.overlay);
        // The overlay starts hidden; only showBanner makes it visible.
        overlayLayout.setVisibility(View.GONE);

        appFont = Typeface.createFromAsset(getAssets(), AppFonts.fontPath);

        // Views are bound before the login check, so tab fields are set even on the path that
        // finishes right away.
        initViews();

        if (checkLogin())
        {
            finish();
            return false;
        }

        // Coin count and username are filled only after login is confirmed, since both come from
        // stored account data.
        updateCoinCount();

        showUsername();

        // Every id listed must be a TextView in the current layout, or the cast in applyTypeface
        // throws.
        applyTypeface(new int[]{
                ViewIds.coinCountText,
                ViewIds.bannerText,
                ViewIds.menuLabel1,
                ViewIds.menuLabel2,
                ViewIds.menuLabel3,
                ViewIds.menuLabel4,
                ViewIds.menuLabel5,
                ViewIds.userEmailText,
                ViewIds.lastErrorText,
                ViewIds.menuLabel6,
                ViewIds.menuLabel7,
                ViewIds.menuLabel8,
                ViewIds.menuLabel9,
                ViewIds.menuLabel10,
                ViewIds.menuLabel11,
                ViewIds.menuLabel12,
                ViewIds.menuLabel13,
                ViewIds.menuLabel14,
                ViewIds.menuLabel15,
                ViewIds.menuLabel16,
                ViewIds.menuLabel17,
        });

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            // If the package lookup failed, packageInfo is still null and this dereference throws.
            // The catch then stores -1 as the version code.
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            versionCode = -1;
        }

        return true;
    }

    /**
     * Same setup as initMainScreen without the login check, coin count or username. It also hides
     * the limited header, and its font list leaves out menuLabel7, menuLabel9, menuLabel16 and
     * menuLabel17. It always returns true.
     */
    public Boolean initLimitedScreen() {

        overlayLayout = (LinearLayout) findViewById(ViewIds.overlay);
        overlayLayout.setVisibility(View.GONE);

        appFont = Typeface.createFromAsset(getAssets(), AppFonts.fontPath);

        initViews();

        LinearLayout limitedHeader = (LinearLayout)findViewById(ViewIds.limitedHeader);
        limitedHeader.setVisibility(View.GONE);

        applyTypeface(new int[]{
                ViewIds.coinCountText,
                ViewIds.bannerText,
                ViewIds.menuLabel1,
                ViewIds.menuLabel2,
                ViewIds.menuLabel3,
                ViewIds.menuLabel4,
                ViewIds.menuLabel5,
                ViewIds.menuLabel13,
                ViewIds.menuLabel6,
                ViewIds.userEmailText,
                ViewIds.lastErrorText,
                ViewIds.menuLabel10,
                ViewIds.menuLabel11,
                ViewIds.menuLabel12,
                ViewIds.menuLabel8,
                ViewIds.menuLabel14,
                ViewIds.menuLabel15,
        });

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            versionCode = -1;
        }

        return true;
    }

    /**
     * Wires the drawer. Stored string prefs ("gift", "sani", "sdirect_ord", "tcs") equal to "1"
     * reveal optional entries; any other value, or null, leaves those entries as the layout
     * defines them, except the gift view, which is hidden. It then attaches a click handler to
     * every drawer item.
     */
    public void setupNavigation() {
        final FollowerBaseActivity activity = this;
        this.drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
        final ImageView menuButton = (ImageView) findViewById(ViewIds.menuButton);

        String gift = AppHelper.getStringPref(getBaseContext(), "gift");
        // The null check comes first because a missing pref is returned as null, which equals
        // cannot be called on.
        if (gift != null && gift.equals("1")) {
            showGiftView();
        } else {
            hideGiftView();
        }

        LinearLayout buyCoinMenuItem = (LinearLayout)findViewById(ViewIds.buyCoinMenuItem);
        // The buy-coin entry is made visible whatever the prefs hold.
        buyCoinMenuItem.setVisibility(View.VISIBLE);

        String sani = AppHelper.getStringPref(getBaseContext(), "sani");
        if (sani != null && sani.equals("1")) {
            showOrderMenu();
        }

        String sdirect_ord = AppHelper.getStringPref(getBaseContext(), "sdirect_ord");
        if (sdirect_ord != null && sdirect_ord.equals("1")) {
            showMainPageMenu();
        }

        ImageView closeWebViewButton = (ImageView)findViewById(ViewIds.closeWebViewButton);
        closeWebViewButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((LinearLayout)findViewById(ViewIds.webViewContainer)).setVisibility(View.GONE);
                // Clearing the flag lets the back key act normally again once the panel is closed.
                webViewOpen = false;
            }
        });

        setupWebView();

        String tcs = AppHelper.getStringPref(getBaseContext(), "tcs");
        if (tcs != null && tcs.equals("1")) {
            showCoinMenu();
        }

        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The drawer slides in from the right edge, so the open and close checks use
                // Gravity.RIGHT.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);

                    // The gift pref is read again on each open, so a change made after setup
                    // decides whether the gift view shakes.
                    String gift = AppHelper.getStringPref(getBaseContext(), "gift");
                    if (gift != null && gift.equals("1")) {
                        Animation shake = AnimationUtils.loadAnimation(activity, AnimIds.shake);
                        findViewById(ViewIds.giftView).startAnimation(shake);
                    }
                }
            }
        });
        LinearLayout contactMenuItem = (LinearLayout) this.findViewById(ViewIds.contactMenuItem);
        contactMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Most entries close the drawer before starting their screen, so the drawer is
                // already shut on return.
                drawerLayout.closeDrawers();
                Intent intent = new Intent(FollowerBaseActivity.this, Contact_us_new.class);
                FollowerBaseActivity.this.startActivity(intent);
            }
        });
        LinearLayout orderOtherMenuItem = (LinearLayout) this.findViewById(ViewIds.orderOtherMenuItem);
        orderOtherMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, Order2other.class));
            }
        });

        LinearLayout sessionMenuItem = (LinearLayout) this.findViewById(ViewIds.sessionMenuItem);
        sessionMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                // Uses the configured primary link; setContentLayout hides this entry when
                // AppConfig.menuLinkType is blank.
                FollowerBaseActivity.this.openLink(AppConfig.menuLinkType, AppConfig.menuLinkUrl);
            }
        });
        LinearLayout emailMenuItem = (LinearLayout) this.findViewById(ViewIds.emailMenuItem);
        emailMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                // Secondary configured link, shown only when both the primary and the secondary
                // link types are set.
                FollowerBaseActivity.this.openLink(AppConfig.secondLinkType, AppConfig.secondLinkUrl);
            }
        });

        LinearLayout orderMainMenuItem = (LinearLayout) this.findViewById(ViewIds.orderMainMenuItem);
        orderMainMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, Order2MainPage.class));
            }
        });

        LinearLayout logoutMenuItem = (LinearLayout) this.findViewById(ViewIds.logoutMenuItem);
        logoutMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Builds the confirmation text from the stored username, then offers three
                // buttons: change account, log out and cancel, in the order the callbacks are
                // passed.
                String question = "شما در حال خروج از حساب " + AppHelper.getUsername(getBaseContext()) + " هستید.\n";
                question += "شما می\u200cتوانید بدون خروج از این اکانت به اکانت\u200cهای دیگر خود وارد شوید.";

                AppHelper.showThreeButtonPopup(getBaseContext(), activity, "خروج از حساب اینستاگرام", question, new Callable() {
                    @Override
                    public Void call() {
                        // Change account opens ChangUser without clearing any stored data.
                        activity.startActivity(new Intent(activity, ChangUser.class));
                        return null;
                    }
                }, new Callable() {
                    @Override
                    public Void call() {
                        // Log out first stores -1 as the time-limit notification value.
                        AppHelper.saveTimeLimitNotify(getBaseContext(), -1L);

                        // Purchase data is a "|" separated list of records. Each record is parsed
                        // into a FollowRecord, and only those whose userId differs from the
                        // current user id are kept and re-serialized.
                        String followerListData = AppHelper.getPurchaseData(getBaseContext());

                        // keep only the records that belong to other accounts
                        if (!AppHelper.isBlank(followerListData))
                        {
                            // split takes a regex, so the pipe is escaped; an unescaped "|" would
                            // split between every character.
                            String[] followersStr = followerListData.split("\\|");
                            String newlist = "";
                            for (String followerData : followersStr) {
                                FollowRecord followReq = new FollowRecord(followerData);

                                if (!followReq.userId.equals(AppHelper.getUserId(getBaseContext()))) {
                                    // A separator is added only before the second and later kept
                                    // records. For example, "a|b|c" where b belongs to the current
                                    // user becomes "a|c". If every record belongs to the user, an
                                    // empty string is saved.
                                    if (!AppHelper.isBlank(newlist)) {
                                        newlist += "|";
                                    }
                                    newlist +=  followReq.serialize();
                                }
                            }
                            AppHelper.savePurchaseData(getBaseContext(), newlist);
                        }


                        drawerLayout.closeDrawers();

                        // Same session reset as checkLogin: clear the access code, create the
                        // cookie sync manager, remove all cookies and keep cookies enabled. The
                        // login screen then starts and this activity finishes.
                        AppHelper.clearAccessCode(getBaseContext());
                        android.webkit.CookieSyncManager.createInstance(activity);
                        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieManager.setAcceptCookie(true);

                        Intent intent = new Intent(activity, LoginActivity.class);
                        FollowerBaseActivity.this.startActivity(intent);
                        activity.finish();
                        return null;
                    }
                }, new Callable() {
                    @Override
                    public Void call() {
                        // Cancel does nothing, so the popup just closes.
                        return null;
                    }
                }, "تغییر اکانت", "خروج از اکانت", "انصراف", false);
            }
        });
        buyCoinMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, buyCoinMyket.class));
            }
        });
        LinearLayout logGetFollowerMenuItem = (LinearLayout) this.findViewById(ViewIds.logGetFollowerMenuItem);
        logGetFollowerMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, LogGetFollower.class));
            }
        });
        LinearLayout moveCoinMenuItem = (LinearLayout) this.findViewById(ViewIds.moveCoinMenuItem);
        moveCoinMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, MoveCoinT2.class));
            }
        });
        LinearLayout getFollowerMenuItem = (LinearLayout) this.findViewById(ViewIds.getFollowerMenuItem);
        getFollowerMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                Intent intent = (new Intent(FollowerBaseActivity.this, GetFollower.class));
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                // GetFollower becomes the only screen. The follower tab only finishes the current
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                FollowerBaseActivity.this.startActivity(intent);
                finish();
                FollowerBaseActivity.this.overridePendingTransition(0, 0);
            }
        });
        LinearLayout aboutMenuItem = (LinearLayout) this.findViewById(ViewIds.aboutMenuItem);
        aboutMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, AboutUs.class));
            }
        });
        LinearLayout changeUserMenuItem = (LinearLayout) this.findViewById(ViewIds.changeUserMenuItem);
        changeUserMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, ChangUser.class));
            }
        });
        LinearLayout settingsMenuItem = (LinearLayout) this.findViewById(ViewIds.settingsMenuItem);
        settingsMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, Settings.class));
                drawerLayout.closeDrawers();
            }
        });
        LinearLayout helpMenuItem = (LinearLayout) this.findViewById(ViewIds.helpMenuItem);
        helpMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                Intent intent = new Intent(FollowerBaseActivity.this, HelpWebView.class);
                FollowerBaseActivity.this.startActivity(intent);
            }
        });
        LinearLayout websiteMenuItem = (LinearLayout) this.findViewById(ViewIds.websiteMenuItem);
        websiteMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens an external page built from the configured base URL plus a fixed query
                // string.
                intent.setData(Uri.parse(AppConfig.getBaseUrl() + "gta.php?app=likebegir&m=m"));
                FollowerBaseActivity.this.startActivity(intent);
            }
        });
        LinearLayout aboutMenuItemTop = (LinearLayout) this.findViewById(ViewIds.aboutMenuItem2);
        aboutMenuItemTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                FollowerBaseActivity.this.startActivity(new Intent(FollowerBaseActivity.this, AboutUs.class));
            }
        });
        LinearLayout commentMenuItem = (LinearLayout) this.findViewById(ViewIds.commentMenuItem);
        commentMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfig.getBaseUrl() + "gta.php?app=commentbegir&m=m"));
                FollowerBaseActivity.this.startActivity(intent);
                drawerLayout.closeDrawers();
            }
        });
        LinearLayout ozvMenuItem = (LinearLayout) this.findViewById(ViewIds.ozvMenuItem);
        ozvMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfig.getBaseUrl() + "gta.php?app=ozvdarozv&m=m"));
                FollowerBaseActivity.this.startActivity(intent);
                drawerLayout.closeDrawers();
            }
        });
        LinearLayout webMenuItem = (LinearLayout) this.findViewById(ViewIds.webMenuItem);
        webMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                // Opens the web panel inside the app, appending the stored access code as the
                // "access" query parameter. For a code c, it loads base + webPanelPath +
                // "?access=" + c.
                FollowerBaseActivity.this.openLink("webview", AppConfig.getBaseUrl() + AppConfig.webPanelPath + "?access=" + AppHelper.getAccessCode(getBaseContext()));
            }});
        LinearLayout instaMenuItem = (LinearLayout) this.findViewById(ViewIds.instaMenuItem);
        instaMenuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfig.getBaseUrl() + "gta.php?app=instastar&m=m"));
                FollowerBaseActivity.this.startActivity(intent);
                drawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Enables JavaScript and keeps navigation inside the panel. Returning true from
     * shouldOverrideUrlLoading after loadUrl means clicked links load in this same view instead of
     * opening another app.
     */
    public void setupWebView() {
        WebView webView = (WebView)findViewById(ViewIds.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // OUTSIDE_OVERLAY draws scrollbars at the view's edge over the content, so they take no
        // layout space.
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                webView.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Back-key handler for subclasses that pass a type. An open web panel is closed first and the
     * key consumed. Type "backEnable" goes straight to the platform handler through super. Any
     * other type uses the double-press exit, with its hint taken from a string resource.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event, String type) {
        if (webViewOpen) {
            ((LinearLayout)findViewById(ViewIds.webViewContainer)).setVisibility(View.GONE);
            webViewOpen = false;
            return true;
        } if ("backEnable".equals(type)) {
            return super.onKeyDown(keyCode,event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within the two-second window shows the home screen and then ends
            // the process with System.exit(0).
            if (exitPending) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                System.exit(0);
                return true;
            } else {
                exitPending = true;

                String toastMessage = getResources().getString(StringIds.exitHint);
                Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

                // The Handler is bound to the current thread's looper and clears the flag after
                // 2000 ms. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and
                // 2.5 s each show the hint.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sets appFont on each listed TextView in the current content view. It does not load the font
     * itself, so an init method should have run first.
     */
    public void applyTypeface(int[] textViewIds) {
        for (int i : textViewIds) {
            TextView textView = (TextView) findViewById(i);
            textView.setTypeface(appFont);
        }
    }

    /**
     * Default back handling for every subclass: the same order as handleBackKey without the
     * "backEnable" case, and with the hint text written inline.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webViewOpen) {
            ((LinearLayout)findViewById(ViewIds.webViewContainer)).setVisibility(View.GONE);
            webViewOpen = false;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending)
            {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                System.exit(0);

                return true;
            }
            else
            {
                exitPending = true;

                String toastMessage = "لطفا برای خروج بازگشت را دوباره بزنید.";
                Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
                return false;
            }
        }
        else
        {
            // Keys other than back go to the platform's default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the mail item does anything: it builds a mailto intent with the current username in the
     * subject, sets the subject both in the URI and as EXTRA_SUBJECT, and shows an app chooser.
     * Any exception becomes a long toast. It returns true for every item, marking each one
     * handled.
     */
    public boolean onOptionsItemSelected(MenuItem menuButton) {
        if (menuButton.getItemId() == ViewIds.mailMenuItem)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@feedback.example" +
                        "?subject=" + "برنامه فالوور بگیر، پیام از طرف کاربر : " +
                        AppHelper.getUsername(getBaseContext())));
                intent.putExtra(Intent.EXTRA_SUBJECT, "برنامه فالوور بگیر، پیام از طرف کاربر : " +
                        AppHelper.getUsername(getBaseContext()));
                startActivity(Intent.createChooser(intent, "ارسال بازخورد از طریق ایمیل"));
            }
            catch (Exception e)
            {
                AppHelper.showLongToast("مشکلی رخ داده است. لطفا مطمین شوید نرم افزار ایمیل بر روی دستگاه شما نصب است و دوباره تلاش کنید.", getBaseContext());
            }
        }

        return true;
    }

    /**
     * Adds no items; returning true still lets the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void onResume() {
        super.onResume();
        // Refreshes the coin count each time the screen returns to the foreground, for example
        // after a coin purchase screen closes.
        this.updateCoinCount();
    }

    /**
     * Applies the font to TextViews inside a given view, such as one inflated outside the activity
     * layout. It loads the font on demand, so it also works before an init method has run.
     */
    public void applyTypefaceTo(int[] ids, View someView) {
        if (appFont == null) {
            appFont = Typeface.createFromAsset(getAssets(), AppFonts.fontPath);
        }

        for (int id : ids) {
            TextView textView = someView.findViewById(id);
            textView.setTypeface(appFont);
        }
    }

    public void setContentLayout(int mainLayout) {
        // The base layout holds the tabs, drawer, overlay and web panel; the subclass layout goes
        // into its content container.
        setContentView(LayoutIds.activity_base);
        LinearLayout mainContainer = (LinearLayout) findViewById(ViewIds.contentContainer);
        // With a null root the inflated view's own layout params are dropped, so MATCH_PARENT
        // params are set explicitly before adding it.
        View childView = View.inflate(this, mainLayout, null);
        childView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainContainer.addView(childView);

        // Navigation setup looks up drawer views, so it must run after the base layout is set.
        setupNavigation();

        // A blank primary link type hides both the primary and the secondary entries, whatever
        // secondLinkType holds. The secondary entry can only show when the primary one is
        // configured.
        if (AppHelper.isBlank(AppConfig.menuLinkType)) {
            ((ImageView)findViewById(ViewIds.sessionIcon)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(ViewIds.sessionMenuItem)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(ViewIds.sessionSection)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(ViewIds.emailMenuItem)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(ViewIds.emailSection)).setVisibility(View.GONE);
        } else {
            ((ImageView)findViewById(ViewIds.sessionIcon)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(ViewIds.sessionMenuItem)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(ViewIds.sessionSection)).setVisibility(View.VISIBLE);
            TextView userEmailText = (TextView)findViewById(ViewIds.userEmailText);
            // userEmailText and lastErrorText serve here as the titles of the two configured link
            // entries.
            userEmailText.setText(AppConfig.menuLinkTitle);
            if (AppHelper.isBlank(AppConfig.secondLinkType)) {
                ((LinearLayout)findViewById(ViewIds.emailMenuItem)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(ViewIds.emailSection)).setVisibility(View.GONE);
            } else {
                ((LinearLayout)findViewById(ViewIds.emailMenuItem)).setVisibility(View.VISIBLE);
                ((LinearLayout)findViewById(ViewIds.emailSection)).setVisibility(View.VISIBLE);
                TextView lastErrorText = (TextView)findViewById(ViewIds.lastErrorText);
                lastErrorText.setText(AppConfig.secondLinkTitle);
            }
        }
    }

    public void showUsername() {
        TextView usernameText = (TextView)findViewById(ViewIds.usernameText);
        usernameText.setText(AppHelper.getUsername(getBaseContext()));
    }

    public void showOrderMenu() {
        findViewById(ViewIds.orderOtherMenuItem).setVisibility(View.VISIBLE);
        findViewById(ViewIds.orderOtherIcon).setVisibility(View.VISIBLE);
    }

    public void showMainPageMenu() {
        findViewById(ViewIds.orderMainMenuItem).setVisibility(View.VISIBLE);
        findViewById(ViewIds.orderMainIcon).setVisibility(View.VISIBLE);
    }

    /**
     * Puts str in the banner, shows the overlay, and makes a tap on it open an AppHelper popup
     * with title, message, self and onClick. The overlay hides itself 3000 ms later whether or not
     * it was tapped.
     */
    public void showBanner(String str, final String title, View self, final String message, final Callable onClick) {
        TextView bannerText = (TextView) findViewById(ViewIds.bannerText);
        bannerText.setText(str);

        overlayLayout.setVisibility(View.VISIBLE);
        final FollowerBaseActivity activity = this;
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showPopup(getBaseContext(), activity, title, message, self, onClick);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getOverlayLayout(FollowerBaseActivity.this).setVisibility(View.GONE);
            }
        }, 3000);
    }

    public void showGiftView() {
        findViewById(ViewIds.giftView).setVisibility(View.VISIBLE);
    }

    public void showCoinMenu() {
        findViewById(ViewIds.moveCoinMenuItem).setVisibility(View.VISIBLE);
        findViewById(ViewIds.moveCoinIcon).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the stored coin count, shows it in the header and returns the same value.
     */
    public int updateCoinCount() {
        int intValue = AppHelper.getCoinsNum(getBaseContext());
        TextView coinCountText = (TextView) findViewById(ViewIds.coinCountText);
        coinCountText.setText(Integer.toString(intValue));
        return intValue;
    }
}
