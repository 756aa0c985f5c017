/*
 * Drives the ServerAnnounce plug-in end to end: each test writes a config.yml into a JUnit
 * temporary folder, starts a Server there, lets an op join, then types commands at the console or
 * advances time in 20-tick seconds. Console output is read by redirecting System.out into a
 * buffer, player output from the op's recorded messages and chat components, and saved settings by
 * parsing config.yml again with SnakeYAML. start must run before run, seconds, lines,
 * announcements or link, since they all use the server or player state it sets up.
 */
package me.tormevan.ServerAnnounce;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Each command and the announcement timer through the plug-in as the stand-in server loads it: commands typed at the console, ticks of the server.
class ServerAnnounceTest {

	/**
	 * time: 1 gives one announcement a second, and 'two-nthree' is one announcement shown as two
	 * chat lines, only the first of which gets the prefix, as CYCLE records.
	 */
	static final String CONFIG = "enable: true\nrandom: false\ntime: 1\nprefix: '&b[P]'\nlinkHoverText: '&eOpen it'\n"
			+ "announcements: [one, two-nthree, 'see https://example.org/x now']\n";
	/**
	 * One full pass of chat lines in order, each ended by '|', so any run of consecutive lines
	 * joined the same way is a substring of CYCLE repeated; repeat(3) lets a run start mid-pass
	 * and wrap round.
	 */
	static final String CYCLE = "[P] one|[P] two|three|[P] see https://example.org/x now|";

	@TempDir
	Path folder;
	Path configFile;
	/**
	 * Everything printed to System.out during a test lands here, which is where the console sender
	 * and each Player write what they are told.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final PrintStream stdout = System.out;
	/**
	 * Being op, this player passes every permission check and is the one whose received
	 * announcements the tests read.
	 */
	final Player op = new Player("Op", true);
	Server server;

	@BeforeEach
	void captureConsole() {
		configFile = folder.resolve("plugins/ServerAnnounce/config.yml");
		System.setOut(new PrintStream(out, true, UTF_8));
	}

	@AfterEach
	void restoreConsole() {
		System.setOut(stdout);
	}

	// Starts the server with this config.yml, or with none when null, and lets an op join.
	void start(String config) throws Exception {
		// With null nothing is written, so the plug-in starts with no config.yml of its own, which
		// the first test relies on.
		if (config != null) {
			Files.createDirectories(configFile.getParent());
			Files.writeString(configFile, config);
		}
		// The constructor also makes this server the one Bukkit's static methods use, so
		// constructing another Server later replaces it.
		server = new Server(folder.toFile());
		// The plug-in is enabled before the op joins, so anything sent while enabling reaches only
		// the console.
		server.loadPlugin();
		server.join(op);
	}

	// What the console is told while it runs this command.
	String run(String command) {
		// Clearing first limits the result to what is printed while this command runs.
		out.reset();
		server.dispatchCommand(server.getConsoleSender(), command);
		return out.toString(UTF_8);
	}

	Map<String, Object> saved() throws Exception {
		// Loads config.yml back as a plain map, so numbers and booleans come back as Integer and
		// Boolean for the assertEquals checks.
		return new Yaml().load(Files.readString(configFile));
	}

	void seconds(int seconds) {
		// One second is 20 server ticks, so for example seconds(6) runs 120 ticks with no real
		// waiting.
		for (int i = 0; i < seconds * 20; i++) {
			server.tick();
		}
	}

	List<String> lines() {
		// Colour codes are stripped from each component's legacy text, so assertions compare plain
		// text such as '[P] one'.
		return op.components.stream().map(line -> ChatColor.stripColor(line.toLegacyText())).toList();
	}

	long announcements() {
		// Counts announcements, not lines, because continuation lines such as 'three' carry no
		// prefix.
		return lines().stream().filter(line -> line.startsWith("[P]")).count();
	}

	BaseComponent link() {
		// The first part of any received line that carries a click event; get() fails the test
		// when no link was sent.
		return op.components.stream().flatMap(line -> line.getExtra().stream()).filter(part -> part.getClickEvent() != null).findFirst().get();
	}

	@Test
	void enableWritesTheDefaultConfigAndDisableSaysSo() throws Exception {
		start(null);
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8), Files.readString(configFile));
		assertTrue(out.toString(UTF_8).contains("ServerAnnounce 1.9 Enabled"));
		server.disablePlugin();
		assertTrue(out.toString(UTF_8).contains("ServerAnnounce 1.9 Disabled"));
	}

	@Test
	void updateCheckComparesSpigotsLatestVersionWithPluginYml() throws Exception {
		// latest[0] is what the local endpoint answers and latest[1] records the query of the last
		// request; an array lets the handler lambda write both.
		String[] latest = {"1.9", null};
		// Port 0 lets the system pick a free port, read back through getAddress when building the
		// URL.
		HttpServer spigot = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		spigot.createContext("/", exchange -> {
			latest[1] = exchange.getRequestURI().getQuery();
			// A length of 0 sends a chunked body of any length, ended by close.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(latest[0].getBytes(UTF_8));
			exchange.close();
		});
		spigot.start();
		String property = System.getProperty("ServerAnnounce.updateUrl");
		System.setProperty("ServerAnnounce.updateUrl", "http://127.0.0.1:" + spigot.getAddress().getPort() + "/?resource=");
		try {
			// The first pass answers 1.9, the version announced when enabling, so it must be up to
			// date; latest[0] then becomes 2.0 and the second start must report otherwise.
			for (String told : List.of("is up to date!", "is NOT up to date!")) {
				start(CONFIG);
				// The check runs on its own thread, so the loop polls for up to 100 × 50 ms = 5
				// seconds before asserting.
				for (int i = 0; i < 100 && !out.toString(UTF_8).contains(told); i++) {
					Thread.sleep(50);
				}
				assertTrue(out.toString(UTF_8).contains(told), told);
				// The plug-in must ask for resource 73541, which arrives as the query appended to
				// the overriding URL.
				assertEquals("resource=73541", latest[1]);
				latest[0] = "2.0";
			}
		} finally {
			spigot.stop(0);
			System.setProperty("ServerAnnounce.updateUrl", property);
		}
	}

	@Test
	void announcesEachIntervalInOrderWithPrefixLinesAndLinks() throws Exception {
		start(CONFIG);
		seconds(6);
		// Six one-second intervals fire six announcements, two full passes of three, and each pass
		// yields four lines because 'two-nthree' takes two, giving 8.
		assertEquals(8, lines().size());
		// Order is checked without fixing which message comes first: the joined lines must appear
		// somewhere in three consecutive passes.
		assertTrue(CYCLE.repeat(3).contains(String.join("|", lines()) + "|"), lines().toString());
		// Only the URL itself becomes the click target, not the words around it.
		assertEquals(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://example.org/x"), link().getClickEvent());
		assertEquals("Open it", BaseComponent.toPlainText((BaseComponent[]) ((Text) link().getHoverEvent().getContents().get(0)).getValue()));
	}

	@Test
	void timeIsSetSavedAndRestartsTheTimerButRefusesBadValues() throws Exception {
		start(CONFIG);
		// A second argument, a non-number, no argument and 0 are each refused, and the saved()
		// check below confirms none of them was stored; so the smallest time accepted is 1.
		assertTrue(run("SAtime 1 2").contains("Too many arguments!"));
		assertTrue(run("SAtime soon").contains("Invalid time entered."));
		assertTrue(run("SAtime").contains("Invalid time entered."));
		assertTrue(run("SAtime 0").contains("Time cannot be less than 0 seconds."));
		assertEquals(1, saved().get("time"));
		assertTrue(run("SAtime 3").contains("Time has been set to 3 seconds"));
		assertEquals(3, saved().get("time"));
		// Nine seconds at the new 3-second interval give exactly 3 announcements, which also shows
		// the 1-second timer was replaced rather than left running alongside.
		seconds(9);
		assertEquals(3, announcements());
		// Set in memory only, never saved: getTimeNum must still yield 1200 when the stored time
		// is not a number.
		ServerAnnounce.getInstance().getConfig().set("time", "soon");
		assertEquals(1200, Announce.getTimeNum());
	}

	@Test
	void enableAndRandomTurnOnAndOffAndAreSaved() throws Exception {
		start(CONFIG);
		// SAenable toggles, and CONFIG starts enabled, so the first call disables.
		assertTrue(run("SAenable").contains("Announcements have been Disabled"));
		assertEquals(false, saved().get("enable"));
		seconds(2);
		assertEquals(List.of(), lines());
		assertTrue(run("SAenable").contains("Announcements have been Enabled"));
		assertEquals(true, saved().get("enable"));
		assertTrue(run("SArandom").contains("Messages will be displayed at random"));
		assertEquals(true, saved().get("random"));
		seconds(10);
		// In random order the lines need not follow CYCLE, so only each line's membership is
		// checked; 10 seconds give at least 10 lines, one or more per announcement.
		assertTrue(lines().size() >= 10 && lines().stream().allMatch(line -> CYCLE.contains(line + "|")), lines().toString());
		assertTrue(run("SArandom").contains("Messages will no longer be displayed at random"));
		assertEquals(false, saved().get("random"));
	}

	@Test
	void prefixAndLinkHoverTextAreSetAndSaved() throws Exception {
		start(CONFIG);
		// The reply shows the prefix with its colour stripped, while the file keeps the raw '&e'
		// code.
		assertTrue(run("SAprefix &e[News]").contains("Prefix has been set to [News]"));
		// Commands are looked up case-insensitively, so this lower-case name reaches the command
		// whatever case plugin.yml gives it.
		assertTrue(run("SAlinkhovertext Go there").contains("Link hover text has been set to Go there"));
		assertEquals("&e[News]", saved().get("prefix"));
		assertEquals("Go there", saved().get("linkHoverText"));
	}

	@Test
	void listShowsTheSettingsAndEveryMessageWithItsNumber() throws Exception {
		start(CONFIG);
		String list = run("SAlist");
		// Messages are numbered from 0, so the two-line message is [1] with its lines after a
		// blank line; the hover text is listed with its raw '&e', while the prefix appears
		// stripped of colour.
		for (String shown : List.of("Interval: 1", "Announcements: Enabled", "Random Order: Disabled", "Prefix: [P]", "Link Hover Text: &eOpen it", "[1] \n\ntwo\nthree\n[2]")) {
			assertTrue(list.contains(shown), shown);
		}
	}

	@Test
	void addSavesAndShowsTheMessage() throws Exception {
		start(CONFIG);
		assertTrue(run("SAadd &cfour-nfive").contains("You have added:"));
		// The op receives the added message split at '-n' with '&c' turned into '§c', while
		// config.yml keeps it exactly as typed.
		assertEquals(List.of("§cfour", "five"), op.messages);
		assertEquals(List.of("one", "two-nthree", "see https://example.org/x now", "&cfour-nfive"), saved().get("announcements"));
	}

	@Test
	void removeTakesOutThatNumberAndRefusesOthers() throws Exception {
		start(CONFIG);
		// No number, a non-number, 3 (one past the last index of three messages) and -1 are all
		// refused.
		for (String refused : List.of("SAremove", "SAremove x", "SAremove 3", "SAremove -1")) {
			assertTrue(run(refused).contains("Unknown Announcement #"), refused);
		}
		assertTrue(run("SAremove 1").contains("You have removed announcement # 1"));
		// Removing 1 takes out the second message, 'two-nthree', confirming that numbers start at
		// 0.
		assertEquals(List.of("one", "see https://example.org/x now"), saved().get("announcements"));
		// The remaining messages shift down after each removal, so removing 0 twice empties the
		// list.
		run("SAremove 0");
		run("SAremove 0");
		assertEquals(List.of(), saved().get("announcements"));
		// With no announcements left, two seconds of ticks must send the op nothing.
		seconds(2);
		assertEquals(List.of(), lines());
	}

	@Test
	void helpReloadAndBroadcast() throws Exception {
		start(CONFIG);
		assertTrue(run("SAhelp").contains("version 1.9 Help:"));
		// The file changes on disk while the plug-in runs; reload must pick up time 2, so two
		// seconds give exactly one announcement.
		Files.writeString(configFile, CONFIG.replace("time: 1", "time: 2"));
		assertTrue(run("SAreload").contains("has been reloaded"));
		seconds(2);
		assertEquals(1, announcements());
		// Drops the announcement so that only the broadcast's lines remain to compare.
		op.components.clear();
		run("SAbroadcast hello-nhttps://example.org/x");
		// A broadcast gets the prefix on its first line only, and a URL on its own line is still
		// made clickable.
		assertEquals(List.of("[P] hello", "https://example.org/x"), lines());
		assertEquals("https://example.org/x", link().getClickEvent().getValue());
	}

	@Test
	void aPlayerWhoIsNotOpIsRefusedEveryCommand() throws Exception {
		start(CONFIG);
		Player steve = new Player("Steve", false);
		List<String> commands = List.of("SAprefix x", "SAtime 5", "SAenable", "SArandom", "SAlist", "SAadd x", "SAremove 0",
				"SAhelp", "SAreload", "SAbroadcast x", "SAlinkhovertext x");
		commands.forEach(command -> server.dispatchCommand(steve, command));
		// Exactly one permission error per command and no other message for the non-op sender.
		assertEquals(commands.size(), steve.messages.stream().filter(told -> told.endsWith("ERROR: You do not have permission!")).count());
		assertEquals(commands.size(), steve.messages.size());
		// config.yml must still match CONFIG exactly, so no refused command saved anything, and
		// the op got nothing from the refused attempts.
		assertEquals(CONFIG, Files.readString(configFile));
		assertEquals(List.of(), op.messages);
	}

	@Test
	void chatHexTranslatesAmpersandCodesAndHexColours() throws Exception {
		start(CONFIG);
		// chatHex reads the version through Bukkit, so this result comes from the version of the
		// most recently constructed Server.
		assertEquals("§aHi §x§f§f§0§0§0§0red", Utils.chatHex("&aHi #ff0000red"));
		// Constructing a Server that reports 1.20 makes it the one Bukkit uses, without loading
		// anything; the next assertion runs against that version.
		new Server(folder.toFile()) {
			@Override
			public String getBukkitVersion() {
				return "1.20-R0.1-SNAPSHOT";
			}
		};
		assertEquals("§x§f§f§0§0§0§0red", Utils.chatHex("#ff0000red"));
	}
}
