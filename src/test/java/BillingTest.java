/*
 * Checks billing with one profile, in name order. Test a walks the menus to the survival unlock,
 * add money and a VIP perk; each ends at the request message with its analytics path printed, and
 * nothing is delivered. Test b reuses the profile loaded by test a and pays products, including
 * those left pending. It then checks the funds, the perk count and both unlock flags, in memory
 * and after reloading.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Add money, the VIP shop and the unlock offers ask the billing stand-in, which stays unpaid unless a test pays. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest
{
	/** The request message is up; its OK returns to a screen of the given type. */
	static void requestSent(String path, int back) throws Exception
	{
		// Screen type 36 is the request message; its first item holds the sent-request text.
		Emu.waitFor("the request message", () -> Emu.type() == 36);
		assertEquals(Dictionary.get("siRqstPrchsSent"), Emu.item(0).text);
		assertTrue(path, ShopTest.out.toString().indexOf("[analytics] " + path) >= 0);
		Emu.go(135, back);
	}

	@Test
	public void a_offersAskForPaymentAndLeaveTheProfileUnpaid() throws Exception
	{
		ShopTest.toMainMenu();
		PlayerStats p = PlayerStats.instance;
		Emu.go(18, 5);
		Emu.go(28, 7);                           // survival: the locked worlds offer the unlock
		Emu.go(246, 35);
		assertEquals(Dictionary.get("LEVELSUNLOCK"), Emu.item(0).text);
		Emu.tapAction(255);
		requestSent("/unlock_game", 7);
		assertFalse(MenuScreen.campaignLocked);
		assertNull(Emu.item(37));                // Babylon stays locked
		Emu.go(31, 5);
		Emu.go(26, 4);
		Emu.toBriefing();
		Emu.go(70, 48);
		Emu.go(152, 37);                         // add money
		Emu.tapAction(155);
		requestSent("/Camp/add_money", 48);
		assertEquals(1500, MenuScreen.money);
		Emu.go(153, 11);
		Emu.tapAction(71);
		Emu.tapHud(Game.current.width - 5, 14);  // pause menu
		Emu.go(80, 49);                          // VIP shop
		Emu.tapAction(210);
		Emu.go(217, 35);
		Emu.tapAction(218);
		requestSent("/Camp/BuybonusVIPSpeed", 49);
		assertEquals(1500, p.funds);
		assertEquals(0, p.itemCounts[17] + Game.current.perkStock[17]);
		// The three offers above leave one pending request each among products 0, 4 and 13.
		assertEquals(3, Billing.pending(0) + Billing.pending(4) + Billing.pending(13));
		assertFalse(MenuScreen.campaignLocked || MenuScreen.survivalLocked);
	}

	@Test
	public void b_paidProductsAreDeliveredAndSaved() throws Exception
	{
		PlayerStats p = PlayerStats.instance;
		// Funds are read first, so the check below counts only the 1000 the payments add.
		int funds = p.funds;
		int[] products = {0, 4, 11, 13};
		for (int i = 0; i < products.length; i++) {
			p.purchase(products[i], "");
			assertTrue(Billing.pay(products[i]));
		}
		assertEquals(funds + 1000, p.funds);
		assertEquals(1, p.itemCounts[17]);
		assertTrue(MenuScreen.survivalLocked && MenuScreen.campaignLocked);
		// A new PlayerStats loaded from the same store shows the payments were saved.
		PlayerStats saved = new PlayerStats();
		saved.load(p.storeName);
		assertEquals(funds + 1000, saved.funds);
		assertEquals(1, saved.itemCounts[17]);
		// With the settings cleared first, true values can only come from the saved settings.
		Framework.settings.clear();
		Framework.load();
		assertTrue(Framework.getBoolean("isUnLockSurv", false));
		assertTrue(Framework.getBoolean("isUnLockAllLevels", false));
	}
}
