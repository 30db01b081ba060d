/*
 * Holds process-wide static state: the font asset path, plus the order details that screens write
 * before opening Page2Order2 and that it reads back there.
 */
package app.order;

import java.util.ArrayList;
import java.util.List;

import model.OrderPackage;

/**
 * The font every screen uses, and the order that the order screens hand to Page2Order2 in static
 * fields. Like AppConfig, nothing synchronizes them and they start over with the process.
 */
public abstract class AppFonts {
    public static String fontPath = "fonts/bhoma0.ttf";

    /**
     * Raw lists filled by whichever screen sets up the two tabs; their element type is not fixed
     * here.
     */
    public static List tabOneProducts = new ArrayList();
    public static List tabTwoProducts = new ArrayList();
    public static String tabOneTitle = "";
    public static String tabTwoTitle = "";
    public static String tabOneDescription = "";
    public static String tabTwoDescription = "";
    public static String profileUsername = "";
    public static String profileImageUrl = "";
    public static String profileFullName = "";
    public static String pageLink = "";
    public static String purchaseRequestCode = "";
    public static String pendingProductId = "";
    public static String orderId = "";
    public static String currentCount = "";
    public static String orderType = "";

    public static String enteredUsername = "";
    public static String isPrivate = "";
    public static String token = "";
    public static String supportId = "";
    public static String username = "";
    public static String selectedCount = "";
    /**
     * The only field here that starts as null rather than "", so readers must check it before use.
     */
    public static OrderPackage selectedPackage;
    public static String selectedPrice = "";
    public static String selectedPackageId = "";
    public static String selectedOld = "";
}
