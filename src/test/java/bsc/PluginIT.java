/*
 * Tests the built plugin jar by copying it into a temporary plugins folder, starting the proxy on
 * it once for the whole class and feeding it console lines. The run helper clears the shared
 * output list, sends each line and returns a copy of what was printed. The text and to helpers
 * build the expected lines from the config loaded at start. The proxy and its players last across
 * cases, so each case joins players under its own names and restores any config file it edits.
 */
package bsc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plugin's start, commands and chat modes, driven as the stand-in proxy's console drives them,
 * with the plugin loaded from its jar. Players stay online for the whole run, so each case has its
 * own.
 */
class PluginIT {
	static final Path JAR = Path.of(System.getProperty("bsc.jar"));
	/**
	 * Receives every line the proxy prints, for all cases alike; run clears it so one case's
	 * output never leaks into another's result.
	 */
	static final List<String> printed = new ArrayList<>();
	@TempDir
	static Path dir;
	static BungeeCord proxy;
	static Configuration conf;

	@BeforeAll
	static void start() throws IOException {
		Files.copy(JAR, Files.createDirectories(dir.resolve("plugins")).resolve("bsc.jar"));
		proxy = new BungeeCord(dir.resolve("plugins").toFile(), printed::add);
		// Loaded once, so expected texts keep the bundled wording even while a case edits the file
		// on disk.
		conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(config().toFile());
	}

	static Path config(){
		return dir.resolve("plugins/bsc/config.yml");
	}

	/** Runs console lines and returns the lines printed meanwhile. */
	static List<String> run(String... lines){
		printed.clear();
		for(String line : lines){
			proxy.run(line);
		}
		// A copy, so the next run's clear cannot empty a list a case still holds.
		return new ArrayList<>(printed);
	}

	/** The config text under key, its placeholders filled by pairs of name and value. */
	static String text(String key, String... fill){
		String text = conf.getString(key);
		// Fill is read in pairs: ("%server%", "lobby") replaces every "%server%" with "lobby". An
		// odd-length fill makes fill[i + 1] throw ArrayIndexOutOfBoundsException.
		for(int i = 0; i < fill.length; i += 2){
			text = text.replace(fill[i], fill[i + 1]);
		}
		return text;
	}

	/** The line printed when name receives text, & codes translated. */
	static String to(String name, String text){
		// The & codes become section-sign codes, then legacy text, which is the form the proxy
		// prints for a message component.
		return "[" + name + "] " + new TextComponent(ChatColor.translateAlternateColorCodes('&', text)).toLegacyText();
	}

	@Test
	void startCopiesTheBundledConfig() throws IOException {
		try(ZipFile zip = new ZipFile(JAR.toFile())){
			assertArrayEquals(zip.getInputStream(zip.getEntry("config.yml")).readAllBytes(), Files.readAllBytes(config()));
		}
	}

	@Test
	void startKeepsAnExistingConfig(@TempDir Path work) throws Exception {
		Path kept = Files.createDirectories(work.resolve("plugins/bsc")).resolve("config.yml");
		Files.writeString(kept, "Prefix: 'kept '\nNoPermMessage: '&cno'\n");
		Files.copy(JAR, work.resolve("plugins/bsc.jar"));
		// Runs in a separate JVM because this JVM's proxy already holds ProxyServer's instance,
		// and main looks for "plugins" under the working directory set here. Stderr goes to a
		// file, so stdout holds only the printed lines.
		Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), BungeeCord.class.getName())
				.directory(work.toFile()).redirectError(new File(work.toFile(), "log")).start();
		start.getOutputStream().write("join Kay lobby\nchat Kay /sc hi\n".getBytes());
		start.getOutputStream().close();
		// Kay has no permissions, so the only output is the kept Prefix followed by the kept
		// NoPermMessage.
		assertEquals(to("Kay", "kept &cno") + "\n", new String(start.getInputStream().readAllBytes(), "UTF-8"));
		assertEquals("Prefix: 'kept '\nNoPermMessage: '&cno'\n", Files.readString(kept));
	}

	@Test
	void staffChat(){
		run("join Ann lobby sc.use", "join Ben hub sc.*", "join Cid lobby");
		// The message ends in a space, the way the plugin rebuilds it from the typed words: "hi
		// all" becomes "hi all ".
		String hi = text("PrefixMessage", "%server%", "lobby", "%player%", "Ann", "%message%", "hi all ");
		List<String> out = run("chat Ann /sc hi all");
		assertTrue(out.contains(to("Ann", hi)) && out.contains(to("Ben", hi)), out.toString());
		assertFalse(out.toString().contains("[Cid]"), out.toString());
		assertTrue(run("chat Ben /staffchat yo").contains(to("Ann", text("PrefixMessage", "%server%", "hub", "%player%", "Ben", "%message%", "yo "))));
		assertEquals(List.of(to("Cid", text("Prefix") + text("NoPermMessage"))), run("chat Cid /sc hi"));
		assertEquals(List.of(to("Ann", text("Prefix") + text("DenySendMessage"))), run("chat Ann /sc"));
		// From the console, /sc prints nothing at all, not even the proxy's "No command takes"
		// line, so the command is registered but answers the console with silence.
		assertEquals(List.of(), run("sc hi"));
	}

	/** A mode switch: on, off again by its alias, without permission, and from the console. */
	static void toggle(String command, String alias, String permission, String on, String off, String noPermission){
		// Names come from the command, so the two toggle cases never join the same player name
		// twice.
		String staff = command + "Staff", other = command + "Other";
		run("join " + staff + " lobby " + permission, "join " + other + " lobby");
		assertEquals(List.of(to(staff, text("Prefix") + text(on))), run("chat " + staff + " /" + command));
		assertEquals(List.of(to(staff, text("Prefix") + text(off))), run("chat " + staff + " /" + alias));
		assertEquals(List.of(to(other, text("Prefix") + text(noPermission))), run("chat " + other + " /" + command));
		assertEquals(List.of(to("CONSOLE", "This command is player only.")), run(command));
	}

	@Test
	void scToggle(){
		toggle("sctoggle", "sct", "sc.toggle", "sc-toggle-enable", "sc-toggle-disable", "NoPermMessageToggle");
	}

	@Test
	void adminChatToggle(){
		toggle("actoggle", "act", "sc.adminchat", "sc-adminchat-enable", "sc-adminchat-disable", "NoPermAdminChat");
	}

	/**
	 * While the mode is on, chat goes to the holders of permission and not to the server, while a
	 * command is not redirected; once off, chat reaches the server again.
	 */
	static void mode(String command, String permission, String key, String off){
		String staff = command + "Mode", player = command + "Player";
		run("join " + staff + " lobby " + permission, "join " + player + " lobby", "chat " + staff + " /" + command);
		List<String> out = run("chat " + staff + " hello");
		assertTrue(out.contains(to(staff, text(key, "%player%", staff, "%message%", "hello", "%server%", "lobby"))), out.toString());
		// The format chat uses when a line reaches the server: "[listener] speaker text".
		assertFalse(out.contains("[" + player + "] " + staff + " hello"), out.toString());
		assertEquals(List.of(to(staff, text("Prefix") + text(off))), run("chat " + staff + " /" + command));
		assertTrue(run("chat " + staff + " hello").contains("[" + player + "] " + staff + " hello"));
	}

	@Test
	void staffChatMode(){
		mode("sctoggle", "sc.toggle", "MessageToggledChat", "sc-toggle-disable");
	}

	@Test
	void adminChatMode(){
		mode("actoggle", "sc.adminchat", "MessageAdminChat", "sc-adminchat-disable");
	}

	@Test
	void helpop(){
		run("join Hal lobby sc.helpop.use", "join Ivy hub sc.helpop.receive", "join Jon hub");
		String[] fill = {"%sender%", "Hal", "%help%", "need help ", "%server%", "lobby"};
		List<String> out = run("chat Hal /helpop need help");
		assertTrue(out.contains(to("Ivy", text("PrefixHelpopStaff", fill))), out.toString());
		assertTrue(out.contains(to("Hal", text("PrefixHelpopPlayer", fill))), out.toString());
		assertFalse(out.toString().contains("[Jon]"), out.toString());
		assertEquals(List.of(to("Jon", text("PrefixHelpop") + text("NoPermHelpop"))), run("chat Jon /helpop hi"));
		assertEquals(List.of(to("Hal", text("PrefixHelpop") + text("DenyMessageHelpop"))), run("chat Hal /helpop"));
		assertEquals(List.of(to("CONSOLE", "This command is player only.")), run("helpop hi"));
	}

	@Test
	void helpopmsg(){
		run("join Lee lobby sc.helpop.msg", "join Mo hub");
		// The target's line is expected first, then the staff member's, and nothing else.
		assertEquals(List.of(to("Mo", text("PrefixHelpopMSGplayer", "%msg%", "use /spawn ", "%server%", "lobby")),
				to("Lee", text("PrefixHelpopMSGstaff", "%msg%", "use /spawn ", "%player%", "Mo", "%server%", "hub"))), run("chat Lee /helpopmsg Mo use /spawn"));
		assertEquals(List.of(to("Mo", text("PrefixHelpop") + text("NoPermHelpopMSG"))), run("chat Mo /helpopmsg Lee hi"));
		// The usage text is fixed in the plugin rather than taken from config, so only the prefix
		// comes from conf.
		String usage = to("Lee", text("PrefixHelpop") + "&cUsage /helpopmsg <player> <message>");
		assertEquals(List.of(usage), run("chat Lee /helpopmsg"));
		assertEquals(List.of(usage), run("chat Lee /helpopmsg Mo"));
		assertEquals(List.of(to("Lee", text("PrefixHelpop") + "&cThat's not a player! or is that player offline?")), run("chat Lee /helpopmsg Nobody hi"));
		assertEquals(List.of(to("CONSOLE", "This command is player only.")), run("helpopmsg Mo hi"));
	}

	@Test
	void commandsRereadTheConfigWhileTheChatModesKeepTheLoadedOne() throws IOException {
		String bundled = Files.readString(config());
		run("join Ned lobby sc.use sc.toggle", "chat Ned /sctoggle");
		try{
			// Sets both keys to "edited": DenySendMessage is read by the command,
			// MessageToggledChat by the mode.
			Files.writeString(config(), bundled.replaceAll("(DenySendMessage|MessageToggledChat): .*", "$1: edited"));
			assertEquals(List.of(to("Ned", text("Prefix") + "edited")), run("chat Ned /sc"));
			// The mode still uses the text loaded at start, not the edited file.
			assertTrue(run("chat Ned hi").contains(to("Ned", text("MessageToggledChat", "%player%", "Ned", "%message%", "hi", "%server%", "lobby"))));
			Files.delete(config());
			// With the file deleted, /sc again shows the DenySendMessage text that conf holds.
			assertEquals(List.of(to("Ned", text("Prefix") + text("DenySendMessage"))), run("chat Ned /sc"));
		}finally{
			// Put back even if an assertion fails, so later cases find the bundled config, and
			// Ned's mode is switched off again.
			Files.writeString(config(), bundled);
			run("chat Ned /sctoggle");
		}
	}
}
