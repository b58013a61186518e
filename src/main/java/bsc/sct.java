/*
 * Diverts chat from players on sctoggle.ScToggleList to every online holder of sc.toggle or sc.*,
 * using MessageToggledChat from Main's config loaded at enable.
 */
package bsc;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class sct implements Listener{
	@EventHandler
	public void onChat(ChatEvent e){
		ProxiedPlayer pp = (ProxiedPlayer) e.getSender();
		for(ProxiedPlayer all : BungeeCord.getInstance().getPlayers()){
			String msg = e.getMessage();
			// 47 is '/': commands are not redirected to the staff chat
			if(sctoggle.ScToggleList.contains(pp.getName())&&msg.split(" ")[0].getBytes()[0]!=47){
				// The event is cancelled only when at least one online player holds a permission;
				// otherwise the message stays in normal chat.
				if(all.hasPermission("sc.toggle")||all.hasPermission("sc.*")){
					all.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', Main.getInstance().conf.getString("MessageToggledChat").replaceAll("%player%", pp.getName()).replace("%message%", msg)).replaceAll("%server%", pp.getServer().getInfo().getName())));
					e.setCancelled(true);
				}
			}
		}
	}
}
