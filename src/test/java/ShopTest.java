import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The money shop, opened from the level briefing and from a running level (one profile, in order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest
{
	/**
	 * Static so that test b still sees the output of test a; b also continues in the level that a
	 * started.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** First start to the main menu; System.out is copied into out (the analytics stand-in prints there). */
	static void toMainMenu() throws Exception
	{
		Emu.copyOut(out);
		Emu.toMainMenu();
	}

	static int stat(String name) throws Exception
	{
		return Emu.intField(MenuScreen.class, name);
	}

	/** Taps a slot of the shop's grid, once the screen takes input. */
	static void tapSlot(int slot) throws Exception
	{
		Emu.settle();
		int[][] slots = (int[][]) Emu.field(MenuScreen.class, "shopSlots");
		// Taps the centre of the slot, so changes to the slot size move the tap with it.
		Emu.tap(slots[slot][0] + stat("slotW") / 2, slots[slot][1] + stat("slotH") / 2);
	}

	/** Taps the n-th stocked item of the inventory (first row), once the screen takes input. */
	static void tapStock(int n) throws Exception
	{
		Emu.settle();
		// For example, n = 1 gives invX + gap + (w + gap) + w / 2, the centre of the second cell.
		Emu.tap(stat("invX") + stat("slotGapX") + n * (stat("slotW") + stat("slotGapX")) + stat("slotW") / 2,
				stat("invY") + stat("slotGapY") + stat("slotH") / 2);
	}

	@Test
	public void a_briefingShopBuysSellsAndUnlocksIntoTheProfile() throws Exception
	{
		toMainMenu();
		Emu.toBriefing();
		Emu.go(70, 48);
		int[] stock = Game.current.weaponStock;
		assertEquals(1500, MenuScreen.money);
		tapSlot(0);
		tapSlot(0);                 // select, then tap again: buys a pack of regular bombs
		assertEquals(100 + Game.weaponAmounts[0], stock[0]);
		tapSlot(1);                 // locked: the unlock offer
		// The unlock costs 1000: the money drops from 1500 to 500.
		Emu.go(138, 48);
		assertEquals(500, MenuScreen.money);
		assertEquals(2, PlayerStats.instance.weaponUnlocks);
		tapSlot(1);                 // still selected: buys
		Emu.tapAction(150);         // Buy
		assertEquals(500 - 2 * Game.weaponPrices[1], MenuScreen.money);
		assertEquals(2 * Game.weaponAmounts[1], stock[1]);
		Emu.tapAction(150);
		// 500 - 2 * weaponPrices[1] must come to the 20 asserted next, so a third pack at that
		// price is refused.
		Emu.waitFor("not enough money", () -> Emu.type() == 36);
		Emu.go(135, 48);
		assertEquals(20, MenuScreen.money);
		tapStock(1);
		Emu.tapAction(151);         // Sell
		Emu.tapAction(151);
		// Each Sell removes one pack. Funds of 260 below mean sellPrice gives 120 for a price of
		// 240: 20 + 2 * 120.
		assertEquals(20 + 2 * Pricing.sellPrice(Game.weaponPrices[1]), MenuScreen.money);
		assertEquals(0, stock[1]);
		assertTrue(out.toString().indexOf("[analytics] /SellbonusBomb+1") >= 0);
		Emu.go(153, 11);            // Back to the briefing
		PlayerStats p = PlayerStats.instance;
		assertEquals(260, p.funds);
		assertEquals(120, p.counts[0]);
		assertTrue(p.hasAchievement(91));
		Emu.tapAction(71);          // Play: the level starts with the stock
		Emu.waitFor("the level", () -> Emu.screen() == Game.current);
		assertEquals(120, Game.current.weaponStock[0]);
		assertEquals(260, Game.current.cash);
	}

	@Test
	public void b_levelShopGivesMoneyAndStockBackToTheRunningGame() throws Exception
	{
		// The shop button sits at the top right of the level's HUD.
		Emu.tapHud(Game.current.width - 2 * SpriteLayer.scale - 3, 48);
		Emu.go(145, 48);            // perk tab
		tapSlot(0);
		// Four perk buys use up all of the 260 in the level.
		for (int i = 0; i < 4; i++)
			Emu.tapAction(150);
		assertEquals(0, MenuScreen.money);
		Emu.tapAction(79);          // Back into the level
		Emu.waitFor("the level", () -> Emu.screen() == Game.current);
		assertEquals(0, Game.current.cash + Game.current.earnedCash);
		assertEquals(4, Game.current.perkStock[0]);
		assertTrue(PlayerStats.instance.hasAchievement(92));
	}
}
