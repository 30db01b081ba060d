/*
 * Plain holder of one purchasable package whose public strings are read directly by the adapters.
 * PostOrderAdapter parses count and price with Double.parseDouble, so both must be numeric text.
 */
package model;

/**
 * A package that can be bought for a page: its count, price in tomans, store product id and the
 * count it had before a discount ("" for none).
 */
public class OrderItem2 {
    public String count;
    public String price;
    public String productId;
    public String oldCount;

    /**
     * Delegates with an empty oldCount, which is the no-discount value.
     */
    public OrderItem2(String count, String price, String productId) {
        this(count, price, productId, "");
    }

    public OrderItem2(String count, String price, String productId, String oldCount) {
        this.count = count;
        this.price = price;
        this.productId = productId;
        this.oldCount = oldCount;
    }
}
