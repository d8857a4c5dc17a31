/**
 * Shop prices.
 */
public final class Pricing {
	/** Money paid for selling one pack: half its buy price. */
	static int sellPrice(int buyPrice) {
		// Integer division rounds down, so a buy price of 7 sells for 3.
		return buyPrice / 2;
	}
}
