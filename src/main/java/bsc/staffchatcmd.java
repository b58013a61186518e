/*
 * Handles /sc (alias staffchat): a player with sc.use or sc.* sends the joined arguments to every
 * online holder of either permission, the sender included, formatted with PrefixMessage.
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

public class staffchatcmd extends Command {
	public staffchatcmd(){
		super("sc", null, new String[] {"staffchat"});
	}
	
	@Override
	public void execute(CommandSender s, String[] args){
		Configuration conf = null;
		try {
			// Reloaded on every call; if reading fails, Main's enable-time config is used.
			conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(Main.getInstance().getDataFolder(), "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
			conf = Main.getInstance().conf;
		}
		// No else branch follows, so a non-player sender gets no reply at all.
		if(s instanceof ProxiedPlayer){
			ProxiedPlayer player = (ProxiedPlayer) s;
			if(!(player.hasPermission("sc.use") || player.hasPermission("sc.*"))){
				player.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("Prefix") + conf.getString("NoPermMessage"))));
				return;
			}
			if(args.length == 0) {
				player.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("Prefix") + conf.getString("DenySendMessage"))));
				return;
			}
			if(args.length>0){
				String message = "";
				// Appends a space after each argument, so ["hi","all"] becomes "hi all " with a
				// trailing space.
				for(int i = 0; i<args.length;i++){
					message = message + args[i] + " ";
				}
				for(ProxiedPlayer all : BungeeCord.getInstance().getPlayers()){
					if((all.hasPermission("sc.use")||all.hasPermission("sc.*"))){
						// %message% is replaced last, so a placeholder typed into the message,
						// such as %server%, stays literal text.
						all.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', conf.getString("PrefixMessage").replace("%server%", player.getServer().getInfo().getName()).replace("%player%", s.getName()).replace("%message%", message))));
					}
				}
			}
		}
	}
}
