/*
 * Runs the online features against an OnlineServer started on port 0, so getPort reports the port
 * it got, and points the game at it through the URL property. Each test walks the menus with Emu
 * and checks both the game's screens and the server's own pages fetched by get. Emulator output is
 * copied into out, so printed can find the platformRequest and SMS lines it logs. The tests share
 * one emulator session and, except the notice test, end back at the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online jobs against the server stand-in this test starts on loopback; ONLINE_URL is set as a
 * property. One emulator run: the notice test quits the MIDlet, so it comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest
{
	static OnlineServer server;
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServerAndGame() throws Exception
	{
		Emu.copyOut(out);
		server = OnlineServer.start(0);
		Dictionary.setProperty(Online.URL_PROPERTY, url(server));
		Dictionary.setProperty("CHEAT", "true");   // the pause menu's win button ends a level
		Emu.toMainMenu();
	}

	/**
	 * Base address of a server's endpoint; every request and every expected link starts with it.
	 */
	static String url(OnlineServer s)
	{
		return "http://localhost:" + s.getPort() + "/bomber";
	}

	static String get(String command) throws Exception
	{
		try (InputStream in = new URL(url(server) + "/" + command).openStream()) {
			// The "\\A" delimiter makes next return the whole response body as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static String printed()
	{
		synchronized (System.out) {
			return out.toString();
		}
	}

	/** The text of the current screen's first item (the dialog's message, the screen's title). */
	static String text() throws Exception
	{
		return ((MenuItem) Emu.items().elementAt(0)).text;
	}

	@Test
	public void t1OnlineMenuShowsItsEntriesAndOpensTheirLinks() throws Exception
	{
		Emu.go(23, 15);
		for (int action : new int[] {96, 97, 98, 100})
			Emu.tapAction(action);
		PlayerStats.instance.openMoreGames();  // its menu item shows in demo mode only
		Online.openSupport();                  // About's Support (SPRT), which also quits
		String base = "[platformRequest] " + url(server);
		// Each link opened above must appear as a [platformRequest] line with the server base, in
		// any order.
		for (String link : new String[] {"/service2", "/service1", "/table?board=campaign&player=", "/extra", "/moregames", "/support"})
			assertTrue(link, printed().contains(base + link));
		Emu.go(26, 4);
	}

	@Test
	public void t2LocalScoresOnlineSubmitsTheScoreAndShowsTheGlobalTable() throws Exception
	{
		Emu.go(21, 17);
		Emu.go(102, 19);
		Emu.go(240, 51);
		Emu.waitFor("the global table", () -> Emu.type() == 19);
		assertEquals(Dictionary.get("SCORES_GLOB"), text());
		// MenuItem's table field holds the global table's rows; the first is rank, name, score and
		// a marker.
		String[][] rows = (String[][]) Emu.field(MenuItem.class, "table");
		assertEquals("[1., PLAYER, 100000, *]", java.util.Arrays.toString(rows[0]));
		assertTrue(get("table?board=campaign").contains("<td>1</td><td>PLAYER</td><td>100000</td>"));
		Emu.go(105, 17);
		Emu.go(26, 4);
	}

	@Test
	public void t3AwardsOnlineSyncsTheEarnedAwards() throws Exception
	{
		// Awards 3 and 40 are earned first, so the server's reply must list exactly them.
		PlayerStats.instance.awardItem(3);
		PlayerStats.instance.awardItem(40);
		Emu.go(21, 17);
		Emu.go(104, 20);
		Emu.go(241, 35);
		Emu.go(242, 51);
		Emu.waitFor("the awards", () -> Emu.type() == 20);
		assertTrue(get("awards?player=" + PlayerStats.instance.onlineId).contains("awards=3,40\n"));
		Emu.go(105, 20);  // back to the awards screen the sync started from
		Emu.go(105, 17);
		Emu.go(26, 4);
	}

	@Test
	public void t4ResultsOnlineSubmitsTheCampaignScoreAndShowsTheRank() throws Exception
	{
		PlayerStats.instance.score = 150000;  // above the score sent before
		Emu.toBriefing();
		Emu.tapAction(71);
		Emu.waitFor("the game", () -> Emu.type() == -1);
		Emu.tapHud(300, 14);                  // the pause menu
		Emu.go(244, 13);
		Emu.go(251, 35);
		Emu.go(243, 51);
		Emu.waitFor("the rank", () -> Emu.type() == 36);
		// RESULTS_H's %1% placeholder is filled with the rank, " 1" with a leading space.
		assertEquals(Dictionary.get("RESULTS_H").replace("%1%", " 1"), text());
		assertTrue(get("rank?board=campaign&player=" + PlayerStats.instance.onlineId).contains("score=150000\nrank1=1\n"));
		Emu.go(75, 11);
		Emu.go(26, 4);
	}

	@Test
	public void t5WithTheServerDownTheSendingScreenShowsTheErrorAndReturns() throws Exception
	{
		// A second server is set as the URL and stopped after the local scores screen opens, so
		// the send fails and the YC_ERR message shows.
		OnlineServer down = OnlineServer.start(0);
		Dictionary.setProperty(Online.URL_PROPERTY, url(down));
		try {
			Emu.go(21, 17);
			Emu.go(102, 19);
			down.stop();
			Emu.go(240, 51);
			Emu.waitFor("the error", () -> Emu.type() == 36);
			assertEquals(Dictionary.get("YC_ERR"), text());
			Emu.go(102, 19);
			assertEquals(Dictionary.get("SCORES_LOC"), text());
		} finally {
			// Restores the working server's URL even if an assertion fails, so later tests still
			// reach it.
			Dictionary.setProperty(Online.URL_PROPERTY, url(server));
		}
		Emu.go(105, 17);
		Emu.go(26, 4);
	}

	@Test
	public void t6NoticeScreenSendsTheSmsOpensTheLinkAndQuits() throws Exception
	{
		// Posts a notice whose pipe-separated fields give the title, text, SMS number, SMS text
		// and link that the checks below expect.
		java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(url(server) + "/notice").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write("News|Update!|5555|BOMB 1|http://localhost/news".getBytes("UTF-8"));
		assertEquals(200, post.getResponseCode());
		Emu.go(23, 15);
		Emu.go(98, 9);
		assertEquals("News", text());
		assertNotNull(Emu.item(248));
		Emu.tapAction(249);
		// The notice action quits, so the current MIDlet stops being Main.instance.
		Emu.waitFor("the quit", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != Main.instance);
		// The emulator logs the SMS as not sent, with its number and text.
		assertTrue(printed().contains("[sms not sent] to 5555: BOMB 1"));
		assertTrue(printed().contains("[platformRequest] http://localhost/news"));
	}
}
