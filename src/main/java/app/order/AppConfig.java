package app.order;

import android.content.Context;

import ir.jaldafen.followerbegir.FollowerBaseActivity;

/**
 * Process-wide mutable state in static fields. Nothing synchronizes access, and every value
 * returns to these initial values when the process starts again.
 */
public abstract class AppConfig {
    public static String appVersion = "385.0.0.0.0";
    public static boolean loggedIn = false;
    public static String sessionToken = "";
    public static String cookieValue = "";
    public static String cachedUser = "";
    public static String cachedKey = "";
    public static String cachedTitle = "";
    public static String cachedNote = "";
    public static String userEmail = "";
    public static String legacyBaseUrl = "";
    public static String pendingPage = "";
    public static String lastError = "";
    public static String lastResponse = "";
    public static boolean loggingEnabled = true;
    public static String lastOrderId = "";
    public static String lastUrl = "";

    public static String currentCoins = "0";
    public static String accountName = "";
    public static String startUrl = "https://start-host.example/start/fl.php";


    public static String supportSiteUrl = "https://links-host.example/";
    public static String customBaseUrl = "";
    public static String orderPath = "order";
    public static int orderType = 1;

    public static String pendingUser = "";
    public static String pendingOrder = "";
    public static String pendingLink = "";
    public static String pendingAmount = "";
    public static String pendingTitle = "";

    public static String pluginPath = "plugins/winclub/";
    public static String winclubUser = "";
    public static String winclubToken = "";
    public static String winclubKey = "";

    public static String helpPath = "help";
    public static String supportPath = "support";
    public static int retryCount = 0;
    /**
     * A static reference to the main screen and a context; whoever assigns them decides how long
     * they stay alive.
     */
    public static FollowerBaseActivity mainActivity;

    public static Context appContext;

    /**
     * customBaseUrl wins whenever it is non-empty. It must never be set to null, because isEmpty
     * would throw.
     */
    public static String getBaseUrl() {
        if (!customBaseUrl.isEmpty()) {
            return customBaseUrl;
        }
        return "https://app-host.example/";
    }

    public static String orderPathPrefix = "ord/";
    public static String orderStartUrl = "ord/start.php";
    public static String orderInitPath = "ord/init.php";
    public static String orderCheckPath = "ord/check";
    public static String endBuyPath = "ord/end_buy.php";
    public static String webOrderPath = "ord/web.php";
    public static String webPanelPath = "users/panel.php";

    /**
     * Instagram's web host, which the profile and sign-in requests use.
     */
    public static String instagramBaseUrl = "https://www.instagram.com/";

    /**
     * The story or highlight items picked for a view order, and the coins one view of one item
     * costs.
     */
    public static java.util.List<model.StoryItem> storyItems;
    public static int viewCoinCost = 2;

    /**
     * The two configurable drawer links; they stay hidden while their type is blank.
     */
    public static String menuLinkType = "";
    public static String menuLinkUrl = "";
    public static String menuLinkTitle = "";
    public static String secondLinkType = "";
    public static String secondLinkUrl = "";
    public static String secondLinkTitle = "";
}
