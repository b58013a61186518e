/*
 * Handles /sctoggle (alias sct): each call adds or removes the sender's name in the list the sct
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

public class sctoggle extends Command {
	
	/**
	 * Holds player names. An entry leaves only when that player toggles again, and an add happens
	 * only after contains() is false, so no duplicates build up.
	 */
	public static List<String> ScToggleList = Collections.synchronizedList(new ArrayList<String>());
	
	public sctoggle(){
		// No permission is passed to the proxy; execute checks sc.toggle or sc.* itself.
		super("sctoggle", null, new String[] {"sct"});
	}
	
	@EventHandler
	public void execute(CommandSender sender, String[] args) {
		Configuration conf = null;
		try {
			// Read fresh on each call so config edits apply at once, with the enable-time config
			// as a fallback on failure.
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
		if(!(pp.hasPermission("sc.toggle") || pp.hasPermission("sc.*"))){
			sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&',conf.getString("Prefix")+ conf.getString("NoPermMessageToggle"))).create());
			return;
		}else{	
			// Present in the list: send sc-toggle-disable and remove. Absent: send
			// sc-toggle-enable and add.
			if(ScToggleList.contains(pp.getName())){
				pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&',conf.getString("Prefix") + conf.getString("sc-toggle-disable"))).create());
				ScToggleList.remove(pp.getName());
			}else{
				pp.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&',conf.getString("Prefix") + conf.getString("sc-toggle-enable"))).create());
				ScToggleList.add(pp.getName());
			}
		}
	}
}
