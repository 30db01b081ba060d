/*
 * Pairs a follower count with its coin price, both kept as unparsed strings.
 */
package model;

/**
 * A follower package: how many followers and their price in coins, both as the server sent them.
 */
public class FollowerPrice {
    public String count;
    public String price;

    public FollowerPrice(String count, String price) {
        this.count = count;
        this.price = price;
    }
}
