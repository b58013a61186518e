/*
 * Diverts chat from players on the admin-chat list (achat.AdminChat) to every online holder of
 * sc.adminchat or sc.*, using the MessageAdminChat template from Main's config loaded at enable.
 */
package bsc;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ac implements Listener {
	@EventHandler
	public void onChat(ChatEvent e){
		ProxiedPlayer pp = (ProxiedPlayer) e.getSender();
		for(ProxiedPlayer all : BungeeCord.getInstance().getPlayers()){
			String msg = e.getMessage();
			// 47 is '/': commands are not redirected to the admin chat
			if(achat.AdminChat.contains(pp.getName())&&msg.split(" ")[0].getBytes()[0]!=47){
				if(all.hasPermission("sc.adminchat")||all.hasPermission("sc.*")){
					// Placeholders are filled before colour translation, so &-codes the player
					// types in the message become colours too.
					all.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', Main.getInstance().conf.getString("MessageAdminChat").replaceAll("%player%", pp.getName()).replace("%message%", msg)).replaceAll("%server%", pp.getServer().getInfo().getName())));
					e.setCancelled(true);
				}
			}
		}
	}
}
