/*
 * Plain holder of six public strings that describe one story or highlight. The constructor stores
 * each argument unchanged, and no field is parsed or validated here.
 */
package model;

/**
 * A story or highlight item picked for a view order.
 */
public class StoryItem {
    public String id;
    public String code;
    public String url;
    public String expire;
    public String seen;
    public String take;

    public StoryItem(String id, String code, String url, String expire, String seen, String take) {
        this.id = id;
        this.code = code;
        this.url = url;
        this.expire = expire;
        this.seen = seen;
        this.take = take;
    }
}
