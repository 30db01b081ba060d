/*
 * Describes one purchasable coin package; the mode decides how its two amount fields are read.
 */
package app.order;

public class CoinPackage {
    public String originalAmount;
    public Boolean hasDiscount;
    public String discountedAmount;
    public String priceText;
    public String note;

    /**
     * In mode "1" the first field is the discounted amount and the second the original. Any other
     * mode, with a blank mode counted as "0", stores the first field as the original and sets no
     * discount. Example: ("80","100",…,"1") gives original 100 and discounted 80.
     */
    public CoinPackage(String firstField, String secondField, String priceText, String note, String mode) {
        if (AppHelper.isBlank(mode)) {
            mode = "0";
        }
        if (mode.equals("1")) {
            this.originalAmount = secondField;
            this.discountedAmount = firstField;
            this.priceText = priceText;
            this.note = note;
            this.hasDiscount = true;
        } else {
            this.originalAmount = firstField;
            this.discountedAmount = "";
            this.priceText = priceText;
            this.note = note;
            this.hasDiscount = false;
        }
    }

    public int getAmount() {
        if (hasDiscount) {
            return Integer.parseInt(discountedAmount);
        }
        return Integer.parseInt(originalAmount);
    }
}
