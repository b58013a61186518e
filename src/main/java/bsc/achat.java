/*
 * Handles /actoggle (alias act): each call adds or removes the sender's name in the list the ac
 * listener checks.
 */
package bsc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class achat extends Command {
	
	/**
	 * Stores player names, not connections; an entry leaves only when that player toggles again. A
	 * name is added only when contains() is false, so it appears at most once.
	 */
	public static List<String> AdminChat = Collections.synchronizedList(new ArrayList<String>());
	
	public achat(){
		// The permission argument is null, so the proxy does not restrict the command; execute
		// checks permissions itself.
		super("actoggle", null, new String[]{"act"});
	}
	
	@EventHandler
	public void execute(CommandSender sender, String[] args) {
		Configuration conf = null;
		try {
			// The file is reloaded on every call, so edited messages apply without re-enabling the
			// plugin.
			conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(Main.getInstance().getDataFolder(), "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
			conf = Main.getInstance().conf;
		}
		if(!(sender instanceof ProxiedPlayer)){
			sender.sendMessage(new ComponentBuilder("This command is player only.").create());
			return;
		}
		ProxiedPlayer pp = (ProxiedPlayer) sender;
		// Either permission allows the toggle. With the name absent, the sender gets
		// sc-adminchat-enable and is added; a second call sends sc-adminchat-disable and removes
		// it.
		if(pp.hasPermission("sc.adminchat") || pp.hasPermission("sc.*")){	
			if(AdminChat.contains(pp.getName())){
				pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&',conf.getString("Prefix") + conf.getString("sc-adminchat-disable"))).create());
				AdminChat.remove(pp.getName());
			}else{
				pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&',conf.getString("Prefix") + conf.getString("sc-adminchat-enable"))).create());
				AdminChat.add(pp.getName());
			}
		}else{
			sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&',conf.getString("Prefix") + conf.getString("NoPermAdminChat"))).create());
		}
	}
}
