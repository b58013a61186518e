/*
 * Sets up a BungeeCord proxy plugin that provides a staff chat, an admin chat, helpop requests and
 * staff replies to helpop. onEnable stores the instance in a static field, registers the commands
 * and the two chat listeners, then makes sure config.yml exists and loads it into conf. The
 * commands reach the data folder and the fallback config through getInstance(). The listeners read
 * their message templates from conf.
 */
package bsc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {
	/**
	 * Assigned at the start of onEnable, so getInstance() returns null until the proxy has enabled
	 * the plugin.
	 */
	private static Main instance;
	
	public static Main getInstance(){
		return instance;
	}
	
    /**
     * Loaded once in onEnable. The sct and ac listeners read their templates from this copy, so
     * edits to config.yml reach them only after the plugin is enabled again. The commands re-read
     * the file on every call and fall back to this copy when it can't be read.
     */
    Configuration conf = null;
	
	/**
	 * getConfig() runs before the load below because on a first start it copies the default file
	 * into place, so the load finds a config.yml to read.
	 */
	public void onEnable(){
		instance = this;
		getProxy().getPluginManager().registerCommand(this, new sctoggle());
		getProxy().getPluginManager().registerCommand(this, new staffchatcmd());
		getProxy().getPluginManager().registerCommand(this, new helpop());
		getProxy().getPluginManager().registerCommand(this, new helpopmsg());
		getProxy().getPluginManager().registerListener(this, new sct());
		getProxy().getPluginManager().registerCommand(this, new achat());
		getProxy().getPluginManager().registerListener(this, new ac());
		getConfig();
		try {
			// If this load throws, the stack trace is printed and conf stays null.
			conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
			conf.getString("Prefix");
			conf.getString("DenySendMessage");
			conf.getString("NoPermMessage");
			conf.getString("PrefixMessage");
			conf.getString("MessageToggledChat");
			conf.getString("sc-toggle-enable");
			conf.getString("sc-toggle-disable");
			conf.getString("NoPermMessageToggle");
			conf.getString("NoPermHelpop");
			conf.getString("DenyMessageHelpop");
			conf.getString("PrefixHelpop");
			conf.getString("PrefixHelpopPlayer");
			conf.getString("PrefixHelpopStaff");
			conf.getString("PrefixHelpopMSGstaff");
			conf.getString("PrefixHelpopMSGplayer");
			conf.getString("NoPermHelpopMSG");
			conf.getString("NoPermAdminChat");
			conf.getString("sc-adminchat-enable");
			conf.getString("sc-adminchat-disable");
			conf.getString("MessageAdminChat");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Creates the data folder with a single-level mkdir, then copies the config.yml bundled in the
	 * plugin jar only when no config.yml exists, so an edited file is never overwritten. If the
	 * copy fails, the error is printed and the file is still missing, so the check below skips the
	 * load.
	 */
	public void getConfig(){
		if(!this.getDataFolder().exists()){
			this.getDataFolder().mkdir();
		}
		File conffile = new File(this.getDataFolder(),"config.yml");
		if(!conffile.exists()){
			try(final InputStream in = this.getResourceAsStream("config.yml")) {
                Files.copy(in, conffile.toPath());
            } catch(final IOException e) {
                e.printStackTrace();
            }
		}
		if(conffile.exists()){
			try {
				ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.getDataFolder(), "config.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
