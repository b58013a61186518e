/*
 * Handles /helpop: a player with sc.helpop.use sends the joined arguments to every online player
 * holding sc.helpop.receive or sc.*, then gets a confirmation built from PrefixHelpopPlayer.
 */
package bsc;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class helpop extends Command {
	
    public helpop() {
		super("helpop");
	}
    
    @Override
	public void execute(CommandSender sender, String[] args) {
    	Configuration conf = null;
		try {
			// Reloaded per call so template edits apply immediately; on failure, Main's copy
			// loaded at enable is used instead.
			conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(Main.getInstance().getDataFolder(), "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
			conf = Main.getInstance().conf;
		}
        if (!(sender instanceof ProxiedPlayer)) {
          sender.sendMessage(new TextComponent("This command is player only."));
          return;
        }
        ProxiedPlayer pp = (ProxiedPlayer)sender;
        // Only sc.helpop.use is checked here, so sc.* alone does not let a player send.
        if (!pp.hasPermission("sc.helpop.use")) {
          pp.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpop") + conf.getString("NoPermHelpop"))));
          return;
        }
        // There is no return here, but the length > 0 block below is skipped, so only
        // DenyMessageHelpop is sent.
        if (args.length == 0) {
        	pp.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpop") + conf.getString("DenyMessageHelpop"))));
        }
        if (args.length > 0){
        	// Each argument is followed by a space, so ["need","help"] becomes "need help " with a
        	// trailing space.
        	String message = "";
	        for (int i = 0; i < args.length; i++){
	          message = message + args[i] + " ";
	        }
	        for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()){
	          if ((staff.hasPermission("sc.helpop.receive"))||staff.hasPermission("sc.*")){
	            // %server% is the sender's current server name. A sender who also holds a receive
	            // permission gets both this staff copy and the confirmation.
	            staff.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpopStaff").replace("%sender%", sender.getName()).replace("%help%", message).replace("%server%", pp.getServer().getInfo().getName()))));
	          }
	        }
	        pp.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpopPlayer").replace("%sender%", sender.getName()).replace("%help%", message).replace("%server%", pp.getServer().getInfo().getName()))));
	    }
	}
}
