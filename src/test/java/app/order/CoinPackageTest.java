/*
 * Checks how CoinPackage reads its constructor strings. With a last argument of "1", the second
 * argument becomes originalAmount. With "", there is no discount and discountedAmount stays empty.
 * In both cases getAmount returns the first argument as an int.
 */
package app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoinPackageTest {

    @Test
    public void discountModeSwapsTheAmounts() {
        CoinPackage offer = new CoinPackage("1200", "1000", "5000", "pid", "1");
        assertTrue(offer.hasDiscount);
        assertEquals("1000", offer.originalAmount);
        assertEquals(1200, offer.getAmount());
        CoinPackage plain = new CoinPackage("1000", "900", "5000", "pid", "");
        assertFalse(plain.hasDiscount);
        assertEquals("", plain.discountedAmount);
        assertEquals(1000, plain.getAmount());
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumberAmountThrows() {
        // getAmount parses an integer, so "1000.5" throws.
        new CoinPackage("1000.5", "", "5000", "pid", "0").getAmount();
    }
}
