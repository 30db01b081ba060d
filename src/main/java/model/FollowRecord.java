/*
 * Holds one saved account and turns it into, and back from, one entry of the saved-account list.
 * Both directions go through AppHelper's Base64 helpers, and the field order in serialize() must
 * match the indexes the reading constructor uses.
 */
package model;

import app.order.AppHelper;

/**
 * One saved account. serialize() writes its fields Base64-encoded and joined with ",", so a record
 * never holds the "|" that separates records in the "pu" list.
 */
public class FollowRecord {
    public String username = "";
    public String userId = "";
    public String accessCode = "";
    public String md5UserData = "";
    public String scId = "";
    public String ustk = "";
    public long ustkTime = 0;

    public FollowRecord(String username, String userId, String accessCode, String md5UserData) {
        this.username = username;
        this.userId = userId;
        this.accessCode = accessCode;
        this.md5UserData = md5UserData;
    }

    /**
     * Reads a record written by serialize(). Missing fields stay "" and a missing or unreadable
     * time stays 0.
     */
    public FollowRecord(String serialized) {
        // A limit of -1 keeps trailing empty fields, so each field still lands at its own index
        // even when the last ones are empty.
        String[] f = serialized.split(",", -1);
        username = field(f, 0);
        userId = field(f, 1);
        accessCode = field(f, 2);
        md5UserData = field(f, 3);
        scId = field(f, 4);
        ustk = field(f, 5);
        String time = field(f, 6);
        // Only plain digits are parsed, so a blank or negative time becomes 0 instead of throwing.
        ustkTime = time.matches("\\d+") ? Long.parseLong(time) : 0;
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? AppHelper.decodeBase64(fields[index]) : "";
    }

    public void setScId(String scId) {
        this.scId = scId;
    }

    public void setUstk(String ustk, long ustkTime) {
        this.ustk = ustk;
        this.ustkTime = ustkTime;
    }

    public String serialize() {
        // This order is the index order the reading constructor expects, with ustkTime last as
        // decimal text.
        String[] f = {username, userId, accessCode, md5UserData, scId, ustk, Long.toString(ustkTime)};
        String out = "";
        for (int i = 0; i < f.length; i++) {
            // A null field is written as an empty value, so unset fields do not stop
            // serialization.
            out += (i > 0 ? "," : "") + AppHelper.encodeBase64(f[i] == null ? "" : f[i]);
        }
        return out;
    }
}
