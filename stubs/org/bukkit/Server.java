// Stand-in for the Bukkit API, not the real server: a server in a folder that loads the plug-in named
// by plugin.yml on the classpath, holds the players online, runs command lines and ticks the scheduler.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File folder;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final List<Player> players = new ArrayList<>();
	private JavaPlugin plugin;

	public Server(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	public void loadPlugin() throws ReflectiveOperationException {
		Map<String, Object> yml = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = Class.forName((String) yml.get("main")).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins"), yml);
		plugin.onEnable();
	}

	public void disablePlugin() {
		scheduler.cancelTasks(plugin);
		plugin.onDisable();
	}

	public void join(Player player) {
		players.add(player);
	}

	/**
	 * Only the loaded plug-in's commands are found here, whereas a Bukkit server also resolves its
	 * own commands and those of other plug-ins.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = plugin.getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			return false;
		}
	}

	public void tick() {
		scheduler.tick();
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Collection<Player> getOnlinePlayers() {
		return players;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public int broadcastMessage(String message) {
		players.forEach(player -> player.sendMessage(message));
		console.sendMessage(message);
		return players.size();
	}

	/**
	 * The version is fixed in this stub, whereas Bukkit reports the version of the server actually
	 * running.
	 */
	public String getBukkitVersion() {
		return "1.20.4-R0.1-SNAPSHOT";
	}
}
