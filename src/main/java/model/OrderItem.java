/*
 * Holds one order log entry. The constructor copies some arguments into two fields each and drops
 * others, and setPageInfo adds the details of an unpaid order afterwards.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * One order of the order log. "status" from the server is the text shown and "class" its kind
 * (closed, flagged, inprogress, sentnotpayed); "tr" is "1" for an order still to be paid, which
 * then carries its page and package through setPageInfo.
 */
public class OrderItem {
    public String count;
    public String username;
    public String target;
    public String code;
    public String date;
    public String type;
    public String statusText;
    public String status;
    public String unpaid;
    public String supportId;
    public String id;
    public String isPrivate;
    public String flagReason;
    public String token;
    /**
     * Stays "" until setPageInfo sets it from the package.
     */
    public String price = "";
    public String message = "";
    public String pp = "";
    public String pageUser = "";
    public String pageId = "";
    public String reqCode = "";
    public String cur = "";
    public String pid = "";
    /** The order's type code ("l" or "v"), apart from the label in type that the row shows. */
    public String orderType = "";
    /** The packages that a like or view order still to be paid can be paid with. */
    public List packages = new ArrayList();

    /**
     * current, remain and get are accepted but not stored.
     */
    public OrderItem(String count, String username, String order, String current, String remain, String get,
                     String time, String subject, String status, String className, String tr, String supportId,
                     String isPrivate, String token) {
        this.count = count;
        this.username = username;
        // target starts equal to username, id equals supportId and flagReason equals isPrivate.
        // Each pair is copied once, so changing one field later leaves its partner unchanged.
        this.target = username;
        this.code = order;
        this.date = time;
        this.type = subject;
        this.statusText = status;
        this.status = className;
        this.unpaid = tr;
        this.supportId = supportId;
        this.id = supportId;
        this.isPrivate = isPrivate;
        this.flagReason = isPrivate;
        this.token = token;
    }

    /**
     * Of orderPackage only its price is kept. It must not be null, because its price is read
     * directly.
     */
    public void setPageInfo(String pp, String pageUser, String pageId, String reqCode, String message, String cur,
                            String pid, OrderPackage orderPackage) {
        this.pp = pp;
        this.pageUser = pageUser;
        this.pageId = pageId;
        this.reqCode = reqCode;
        this.message = message;
        this.cur = cur;
        this.pid = pid;
        this.price = orderPackage.price;
    }
}
