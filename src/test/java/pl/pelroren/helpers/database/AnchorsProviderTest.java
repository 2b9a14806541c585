/*
 * Exercises AnchorsProvider against an AnchorsServer run on a free local port. The tests cover
 * registration and login, adding anchors, listing them by word, by page and by order, voting, and
 * the results when the server is down. Before the provider is obtained, each test passes the
 * server's URL through the anchors.api system property, and the property is cleared after the
 * test.
 */
package pl.pelroren.helpers.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anchorsserver.AnchorsServer;
import co.zenrevio.android.anchors.Anchor;
import co.zenrevio.android.components.PasswordUtilities;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;

/** AnchorsProvider's requests and its parsing of the answers, against the anchors server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AnchorsProviderTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets an empty server with no users
	 * or anchors.
	 */
	AnchorsServer server = new AnchorsServer();
	AnchorsProvider provider;

	@Before
	public void start() throws Exception {
		// start(0) takes a free port and returns it, and the URL is built from that port.
		System.setProperty("anchors.api", "http://127.0.0.1:" + server.start(0) + "/API.php");
		provider = AnchorsProvider.getInstance(RuntimeEnvironment.getApplication());
		// Each test starts from TopRated order; anchorsParsedByPageOrderAndWord later switches to
		// Newest.
		provider.setCurrentState(AnchorsProvider.AnchorsType.TopRated);
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("anchors.api");
	}

	@Test
	public void registerTakenLoginAndRefusedLogin() throws Exception {
		// Registration is given the plain password while login is given its MD5, and the
		// assertions expect the two to match. A taken login, a wrong password or an unknown user
		// all give false.
		assertTrue(provider.registerOnServer("bob", "bob@example.com", "pass1"));
		assertFalse(provider.registerOnServer("bob", "other@example.com", "pass2"));
		assertTrue(provider.loginOnServerTask("bob", PasswordUtilities.md5("pass1")));
		assertFalse(provider.loginOnServerTask("bob", PasswordUtilities.md5("pass2")));
		assertFalse(provider.loginOnServerTask("eve", PasswordUtilities.md5("pass1")));
		// logins apart only in Polish letters are two logins
		assertTrue(provider.registerOnServer("Łucja", "l@example.com", "pass1") && provider.registerOnServer("Żucja", "z@example.com", "pass1"));
	}

	@Test
	public void anchorsParsedByPageOrderAndWord() throws Exception {
		provider.registerOnServer("bob", "bob@example.com", "pass1");
		SettingsController.get().setLoginName("bob");
		SettingsController.get().setLoginPassword(PasswordUtilities.md5("pass1"));
		// Polish letters, quotes, & and % test the text's round trip through form encoding and
		// JSON escaping.
		String polish = "Zażółć \"gęślą\" jaźń & 100% dom";
		provider.addAnchor(new Anchor(1, -1, polish, new Date(), "bob", 0, 0));
		// Together with the anchor for word 1 this makes 26 anchors, so listing by page gives 25
		// on page 0 and 1 on page 1.
		for (int i = 0; i < 25; i++) {
			provider.addAnchor(new Anchor(2, -1, "okno number " + i, new Date(), "bob", 0, 0));
		}
		List<Anchor> forWord = provider.getAnchorsForWord(1, 0);
		assertEquals(1, forWord.size());
		Anchor dom = forWord.get(0);
		assertEquals(polish, dom.getValue());
		assertEquals("bob", dom.getUser());
		assertEquals(1, dom.getWordID());
		// The added time must be within a minute of now, which checks that it is parsed on the
		// right scale.
		assertTrue(Math.abs(dom.getAdded().getTime() - System.currentTimeMillis()) < 60000);

		// One vote of 5 gives "dom" an average of 5 against 0 for the unvoted anchors, so it heads
		// the TopRated list.
		provider.voteAnchor(dom.getAnchorID(), 5);
		assertEquals(25, provider.getAnchors(0, -1).size());
		Anchor top = provider.getAnchors(0, -1).get(0);
		assertEquals(dom.getAnchorID(), top.getAnchorID());
		assertEquals(1, top.getVotes());
		assertEquals(5.0, top.getVote(), 0.001);
		assertEquals(1, provider.getAnchors(1, -1).size());
		provider.setCurrentState(AnchorsProvider.AnchorsType.Newest);
		// The last anchor added is listed first under Newest.
		assertEquals("okno number 24", provider.getAnchors(0, -1).get(0).getValue());
	}

	@Test
	public void serverDownRefusesLoginAndListsNothing() throws Exception {
		// Stopped before any request, so each call must return false or an empty list instead of
		// throwing.
		server.stop();
		assertFalse(provider.registerOnServer("bob", "bob@example.com", "pass1"));
		assertFalse(provider.addAnchor(new Anchor(1, -1, "A dome is a round roof.", new Date(), "bob", 0, 0)));
		assertFalse(provider.loginOnServerTask("bob", PasswordUtilities.md5("pass1")));
		assertTrue(provider.getAnchors(0, -1).isEmpty());
		assertTrue(provider.getAnchorsForWord(1, 0).isEmpty());
	}
}
