import java.util.Vector;

/**
 * STAND-IN (not the real service). Replaces the billing / app-store service behind the shop's
 * purchases (products 0-2 money, 3-10 VIP items, 11 survival unlock, 13 full campaign) and the
 * full-version offer. It sells products 0-11 and 13, records each request and answers unpaid:
 * nothing is delivered. Only a test's own call to pay(product) makes it pay an open request; the
 * delivery then runs through PlayerStats.awardItem(product, 0) and the profile is saved.
 * There is no free-money offer.
 */
public final class Billing {
	/** Open requests (Integer product), oldest first. */
	private static final Vector requests = new Vector();

	public static boolean canPurchase(int product) {
		return product >= 0 && product <= 13 && product != 12;
	}

	/** Records a purchase request; true = sent. Unpaid: nothing is delivered. */
	public static boolean request(int product, String label) {
		if (!canPurchase(product)) {
			return false;
		}
		requests.addElement(new Integer(product));
		System.out.println("[billing] request for product " + product + " (" + label + ") sent: unpaid");
		return true;
	}

	/** The full-version offer of a trial build: recorded, unpaid. */
	public static void requestApp() {
		System.out.println("[billing] full version requested: unpaid");
	}

	public static boolean hasFreeOffer() {
		return false;
	}

	public static void openOffer(int offer) {
		System.out.println("[billing] offer " + offer + ": no offer available");
	}

	/** Open requests for product. */
	public static int pending(int product) {
		int count = 0;
		for (int i = 0; i < requests.size(); i++) {
			if (((Integer) requests.elementAt(i)).intValue() == product) {
				count++;
			}
		}
		return count;
	}

	/**
	 * TEST HOOK (the game never calls it): pays the oldest open request for product and delivers it
	 * to the running profile through PlayerStats.awardItem(product, 0). False when no request is open.
	 */
	public static boolean pay(int product) {
		for (int i = 0; i < requests.size(); i++) {
			if (((Integer) requests.elementAt(i)).intValue() == product) {
				requests.removeElementAt(i);
				System.out.println("[billing] product " + product + " paid (test)");
				PlayerStats.instance.deliver(product);
				return true;
			}
		}
		return false;
	}
}
