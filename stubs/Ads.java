/**
 * STAND-IN (not the real service). Replaces the start-up of the ad network SDK: there is no ad
 * network, so nothing is loaded and no ad is ever ready (AdView, MenuPromo).
 */
public final class Ads {
	public static void init() {
		System.out.println("[ads] no ad network: ads stay off");
	}
}
