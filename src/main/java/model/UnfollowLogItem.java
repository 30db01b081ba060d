/*
 * Plain holder read by UnfollowLogAdapter, which treats plused == 1 as coins given back and any
 * other value as a deduction of coin coins.
 */
package model;

/**
 * Coins lost for an unfollow (plused 0) or regained (plused 1).
 */
public class UnfollowLogItem {
    public String date;
    public String time;
    public int plused;
    public int coin;

    public UnfollowLogItem(String date, String time, int plused, int coin) {
        this.date = date;
        this.time = time;
        this.plused = plused;
        this.coin = coin;
    }
}
