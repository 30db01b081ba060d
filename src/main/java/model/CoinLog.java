/*
 * A plain holder for one purchase log row. The constructor stores some values under field names
 * that differ from their parameter names.
 */
package model;

/**
 * One coin purchase from the buy log, under the names its row shows them.
 */
public class CoinLog {
    public String date;
    public String title;
    public String price;
    public String username;
    public String status;
    public String heading;
    public String message;
    public String link;
    public String linkTitle;

    public CoinLog(String date, String coin, String price, String token, String status, String coinAfter,
                   String market, String message, String link, String linkTitle) {
        this.date = date;
        // coin is stored as title, token as username and market as heading. coinAfter is accepted
        // but not kept.
        this.title = coin;
        this.price = price;
        this.username = token;
        this.status = status;
        this.heading = market;
        this.message = message;
        this.link = link;
        this.linkTitle = linkTitle;
    }
}
