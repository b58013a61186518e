/*
 * Handles /helpopmsg <player> <message>: a player with sc.helpop.msg or sc.* sends text to an
 * online player found by name. The target gets PrefixHelpopMSGplayer, and the sender gets
 * PrefixHelpopMSGstaff as a copy.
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

public class helpopmsg extends Command {
			
  public helpopmsg() {
	  super("helpopmsg");
  }

  @Override
  public void execute(CommandSender sender, String[] args){
	  Configuration conf = null;
	  try {
		  // Reloaded on each call; if reading fails, the config loaded at enable is used instead.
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
      if (!pp.hasPermission("sc.helpop.msg")&&!pp.hasPermission("sc.*")) {
        pp.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpop")+ conf.getString("NoPermHelpopMSG"))));
        return;
      }
      // Zero arguments and one argument both show the usage line.
      if (args.length == 0) {
        pp.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpop")+ "&cUsage /helpopmsg <player> <message>")));
        return;
      }
      // No return is needed here because the length > 1 block below is skipped for one argument.
      if (args.length == 1){
    	  pp.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpop")+ "&cUsage /helpopmsg <player> <message>")));
      }
      if (args.length > 1) {
        // Looks the target up among connected players by the first argument. A null result ends
        // the command with an error message.
        ProxiedPlayer target = BungeeCord.getInstance().getPlayer(args[0]);
        if (target == null){
          pp.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpop") + "&cThat's not a player! or is that player offline?")));
          return;
        }
        String message = "";
        // Starts at index 1 to skip the target name, so ["target","on","my","way"] yields "on my
        // way " with a trailing space.
        for (int i = 1; i < args.length; i++)
        {
          message = message + args[i] + " ";
        }
        // In the target's message, %server% is the sender's server.
        target.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpopMSGplayer").replace("%msg%", message).replaceAll("%server%", pp.getServer().getInfo().getName()))));
        // In the sender's copy, %player% is the target's display name and %server% is the target's
        // server.
        pp.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixHelpopMSGstaff").replace("%msg%", message).replace("%player%", target.getDisplayName()).replaceAll("%server%", target.getServer().getInfo().getName()))));
      }
    }
}
