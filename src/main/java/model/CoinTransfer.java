/*
 * A plain value holder for one transfer log row. The amount, fee percentage and balances come
 * already parsed to int.
 */
package model;

/**
 * One coin transfer from the transfer log. direction is "to" for coins sent and "from" for coins
 * received.
 */
public class CoinTransfer {
    public String day;
    public String time;
    public int amount;
    public int feePercent;
    public int balanceBefore;
    public int balanceAfter;
    /**
     * otherUser is the other side of the transfer; read it together with direction to know whether
     * coins went to or came from that user.
     */
    public String otherUser;
    public String direction;

    public CoinTransfer(String day, String time, int amount, int feePercent, int balanceBefore, int balanceAfter,
                        String otherUser, String direction) {
        this.day = day;
        this.time = time;
        this.amount = amount;
        this.feePercent = feePercent;
        this.balanceBefore = balanceBefore;
        this.balanceAfter = balanceAfter;
        this.otherUser = otherUser;
        this.direction = direction;
    }
}
