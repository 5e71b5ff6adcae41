/*
 * Checks what main holds once the shared test server is up: the cached customers, inventory,
 * number counters and settings, the refresh timer's tick, list settings in the settings file and
 * the Ping answer. The tests read main's static fields and call its methods directly, in the same
 * JVM as the server.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Startup, the refresh timer and /ws_finapi/Ping. */
class MainTest {
	@BeforeAll
	static void up() throws Exception {
		TestServer.start();
	}

	@Test
	void startupCachesActiveCustomersInventoryNumbersAndSettings() {
		// C001 is cached first and C002 appears nowhere in the cached list.
		assertEquals("C001", ((Map<?, ?>) main._clcustomers.Get(0)).get("Code"));
		for (int i = 0; i < main._clcustomers.getSize(); i++)
			assertNotEquals("C002", ((Map<?, ?>) main._clcustomers.Get(i)).get("Code"));
		assertEquals(2, main._clinventory.getSize());
		assertEquals("IN", ((Map<?, ?>) main._clnumbers.Get(0)).get("numchk"));
		assertEquals("smsuser", main._smsuser);
		assertEquals(7L, main._defaultpricelist);
	}

	@Test
	void timerTickReopensAClosedConnectionThenRefreshes() throws Exception {
		TestServer.exec("insert into clcustomers (Code, CurrentStatus) values ('C003', 'Active')");
		main._sqdb.Close();
		// With the connection closed, the first tick must reopen it for the query below; the cache
		// is checked after a second tick, ending with the customer C003 added above.
		main._timetic_tick();
		assertEquals("1", main._sqdb.ExecQuerySingleResult("select min(id) from tblversion"));
		main._timetic_tick();
		assertEquals("C003", ((Map<?, ?>) main._clcustomers.Get(main._clcustomers.getSize() - 1)).get("Code"));
	}

	@Test
	void aListSettingReadsBackAfterTheSettingsFileIsLoadedAgain() throws Exception {
		anywheresoftware.b4a.objects.collections.List hosts = new anywheresoftware.b4a.objects.collections.List();
		hosts.Initialize();
		// An item containing a comma checks that it stays one item after being written and the
		// file read again.
		hosts.Add("a, b");
		hosts.Add("c");
		main._csvar._putinilist("TestHosts", hosts);
		main._csvar._readini();
		assertEquals(java.util.List.of("a, b", "c"), main._csvar._getinilist("TestHosts", null).getObject());
	}

	@Test
	void pingAnswersPong() throws Exception {
		assertEquals("Pong", TestServer.get("/ws_finapi/Ping").body());
	}
}
