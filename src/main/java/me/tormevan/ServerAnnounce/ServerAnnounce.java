/*
 * Plugin entry point: onEnable publishes the instance in a static field and reports to the console
 * whether UpdateChecker's version equals the descriptor's. It then loads the config, starts the
 * announcement task and binds one Commands executor to all the command names.
 */
package me.tormevan.ServerAnnounce;

import java.util.Arrays;
import java.util.Objects;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.plugin.java.JavaPlugin;

public class ServerAnnounce extends JavaPlugin {

	private final Commands commands = new Commands();
	/**
	 * Set in onEnable; Announce and Commands read it, so they must not run before enable.
	 */
	public static ServerAnnounce plugin;

	@Override
	public void onEnable() {
		ServerAnnounce.plugin = this;
		/* Updater */
		new UpdateChecker(this, 73541).getVersion(version -> {
			if (this.getDescription().getVersion().equalsIgnoreCase(version)) {
				ServerAnnounce.this.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "SeverAnnounce is up to date!");
			} else {
				ServerAnnounce.this.getServer().getConsoleSender().sendMessage(ChatColor.DARK_RED + "ServerAnnounce is NOT up to date!" + ChatColor.YELLOW + "\nPlease update at: " + ChatColor.AQUA + "https://www.spigotmc.org/resources/serverannounce.73541/");
			}
		});

		getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "\n\nServerAnnounce 1.9 Enabled\n");		
		// The bundled config is written only if no file exists; copyDefaults(true) lets a later
		// saveConfig add missing default keys.
		this.saveDefaultConfig();
		this.getConfig().options().copyDefaults(true);
		Announce.startAnnouncements();

		// getCommand returns null for a name not declared for the plugin, and requireNonNull then
		// makes enable fail.
		Arrays.asList(commands.prefixCommand, commands.timeCommand, commands.enableCommand, commands.randomCommand, commands.listCommand,
				commands.addCommand, commands.removeCommand, commands.helpCommand, commands.reloadCommand, commands.broadcastCommand, commands.linkHoverTextCommand)
				.forEach(name -> Objects.requireNonNull(this.getCommand(name)).setExecutor(commands));
	}




	@Override
	public void onDisable() {
		
		getServer().getConsoleSender().sendMessage(ChatColor.RED + "\n\nServerAnnounce 1.9 Disabled\n");
	}

	public static ServerAnnounce getInstance() {
		return ServerAnnounce.plugin;
	}

}
