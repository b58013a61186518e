/*
 * A plain stand-in for the BungeeCord proxy program, which no registry serves: not the proxy itself.
 * It loads the plugin jars of its plugins folder with the API's own PluginManager, keeps the players
 * that join by a line of its console, and prints every message that reaches a player or the console
 * as one line "[<name>] <text>". Only the members that the plugin and the API call work.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
	private final Logger logger = Logger.getLogger("BungeeCord");
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<String, ProxiedPlayer>();
	private final File pluginsFolder;
	private final Consumer<String> out;
	private final CommandSender console;
	private final PluginManager pluginManager;

	/**
	 * Starts the proxy: it becomes ProxyServer's instance, then loads and enables the plugin jars of
	 * the folder. Each line printed goes to out.
	 */
	public BungeeCord(File pluginsFolder, Consumer<String> out){
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		ProxyServer.setInstance(this);
		console = (CommandSender) stand("CONSOLE", null, Collections.<String>emptySet(), CommandSender.class);
		pluginManager = new PluginManager(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	public static BungeeCord getInstance(){
		return (BungeeCord) ProxyServer.getInstance();
	}

	/** Plugins folder "plugins" under the working directory; the console is standard input. */
	public static void main(String[] args) throws IOException {
		PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		BungeeCord proxy = new BungeeCord(new File("plugins"), stdout::println);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line = in.readLine(); line != null; line = in.readLine()){
			proxy.run(line);
		}
	}

	/**
	 * One console line: "join <player> <server> [<permission> ...]", "chat <player> <text>", or else
	 * a command run as the console.
	 */
	public void run(String line){
		String[] words = line.trim().split(" ", 3);
		if(words[0].equals("join") && words.length == 3){
			String[] rest = words[2].split(" ");
			Set<String> permissions = new HashSet<String>(Arrays.asList(rest).subList(1, rest.length));
			players.put(words[1], (ProxiedPlayer) stand(words[1], rest[0], permissions, ProxiedPlayer.class));
		}else if(words[0].equals("chat") && words.length == 3 && players.containsKey(words[1])){
			chat(players.get(words[1]), words[2]);
		}else if(!words[0].isEmpty() && !pluginManager.dispatchCommand(console, line.trim())){
			out.accept("No command takes: " + line);
		}
	}

	/** A player types text: the plugins see it first, then the proxy runs it or the server shows it. */
	private void chat(ProxiedPlayer player, String text){
		ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), text));
		if(event.isCancelled()){
			return;
		}
		if(event.isProxyCommand()){
			pluginManager.dispatchCommand(player, text.substring(1));
			return;
		}
		String server = player.getServer().getInfo().getName();
		for(ProxiedPlayer all : players.values()){
			if(all.getServer().getInfo().getName().equals(server)){
				out.accept("[" + all.getName() + "] " + player.getName() + " " + text);
			}
		}
	}

	/**
	 * A player, the console, a server or its info, as one of the API's interfaces: a name, exactly
	 * the given permissions, and the name of the server it is on.
	 */
	private Object stand(String name, String server, Set<String> permissions, Class<?> type){
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			switch(method.getName()){
			case "getName": case "getDisplayName": case "toString":
				return name;
			case "hasPermission":
				return permissions.contains(args[0]);
			case "getServer":
				return stand(server, null, Collections.<String>emptySet(), Server.class);
			case "getInfo":
				return stand(name, null, Collections.<String>emptySet(), ServerInfo.class);
			case "sendMessage":
				Object message = args[args.length - 1];
				out.accept("[" + name + "] " + (message instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) message)
						: message instanceof BaseComponent ? ((BaseComponent) message).toLegacyText() : message));
				return null;
			case "isLogCommands":
				return false;
			case "equals":
				return self == args[0];
			case "hashCode":
				return System.identityHashCode(self);
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	@Override
	public Logger getLogger(){
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers(){
		return players.values();
	}

	@Override
	public ProxiedPlayer getPlayer(String name){
		return players.get(name);
	}

	@Override
	public PluginManager getPluginManager(){
		return pluginManager;
	}

	@Override
	public CommandSender getConsole(){
		return console;
	}

	@Override
	public File getPluginsFolder(){
		return pluginsFolder;
	}

	@Override
	public Collection<String> getDisabledCommands(){
		return Collections.emptySet();
	}

	@Override
	public ProxyConfig getConfig(){
		return (ProxyConfig) stand("config", null, Collections.<String>emptySet(), ProxyConfig.class);
	}

	// Nothing that runs here calls the members below.
	@Override public String getName(){ throw new UnsupportedOperationException(); }
	@Override public String getVersion(){ throw new UnsupportedOperationException(); }
	@Override public String getTranslation(String name, Object... args){ throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid){ throw new UnsupportedOperationException(); }
	@Override public Map<String, ServerInfo> getServers(){ throw new UnsupportedOperationException(); }
	@Override public ServerInfo getServerInfo(String name){ throw new UnsupportedOperationException(); }
	@Override public ConfigurationAdapter getConfigurationAdapter(){ throw new UnsupportedOperationException(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter){ throw new UnsupportedOperationException(); }
	@Override public ReconnectHandler getReconnectHandler(){ throw new UnsupportedOperationException(); }
	@Override public void setReconnectHandler(ReconnectHandler handler){ throw new UnsupportedOperationException(); }
	@Override public void stop(){ throw new UnsupportedOperationException(); }
	@Override public void stop(String reason){ throw new UnsupportedOperationException(); }
	@Override public void registerChannel(String channel){ throw new UnsupportedOperationException(); }
	@Override public void unregisterChannel(String channel){ throw new UnsupportedOperationException(); }
	@Override public Collection<String> getChannels(){ throw new UnsupportedOperationException(); }
	@Override public String getGameVersion(){ throw new UnsupportedOperationException(); }
	@Override public int getProtocolVersion(){ throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted){ throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted){ throw new UnsupportedOperationException(); }
	@Override public TaskScheduler getScheduler(){ throw new UnsupportedOperationException(); }
	@Override public int getOnlineCount(){ throw new UnsupportedOperationException(); }
	@Override public void broadcast(String message){ throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent... message){ throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent message){ throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String match){ throw new UnsupportedOperationException(); }
	@Override public Title createTitle(){ throw new UnsupportedOperationException(); }
	@Override public Unsafe unsafe(){ throw new UnsupportedOperationException(); }
}
