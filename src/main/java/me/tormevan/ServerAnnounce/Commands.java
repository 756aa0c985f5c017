/*
 * Handles every plugin command in one executor: onCommand matches the command name
 * case-insensitively and checks a per-command permission. It then reads or rewrites keys in the
 * shared plugin config and saves it. Settings that the announcement task reads on each run
 * (enable, random, prefix, link hover text, messages) take effect on its next run, but a new time
 * needs the task cancelled and restarted. The indexes printed by the list command are the
 * zero-based positions the remove command accepts.
 */
package me.tormevan.ServerAnnounce;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;

public class Commands implements Listener, CommandExecutor {

	/**
	 * ServerAnnounce registers this executor under each of these names, so every name must also be
	 * a command declared for the plugin.
	 */
	public String prefixCommand = "SAprefix";
	public String timeCommand = "SAtime";
	public String enableCommand = "SAenable";
	public String randomCommand = "SArandom";
	public String listCommand = "SAlist";
	public String addCommand = "SAadd";
	public String removeCommand = "SAremove";
	public String helpCommand = "SAhelp";
	public String reloadCommand = "SAreload";
	public String broadcastCommand = "SAbroadcast";
	public String linkHoverTextCommand = "SAlinkhovertext";
	
	/**
	 * Every branch returns true, including an unknown name, so Bukkit never shows a usage message.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase(prefixCommand)) {
			if (!sender.hasPermission("ServerAnnounce.prefix")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// Arguments are rejoined with single spaces; with no arguments the prefix becomes
				// an empty string.
				String newPrefix = String.join(" ", args);
				
				ServerAnnounce.getInstance().getConfig().set("prefix", newPrefix);
				ServerAnnounce.getInstance().saveConfig();
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.AQUA + "Prefix has been set to " + Utils.chatHex(newPrefix));
			}
			return true;
		}else if (cmd.getName().equalsIgnoreCase(timeCommand)) {
			if (!sender.hasPermission("ServerAnnounce.time")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// Only one argument is accepted; no argument at all reaches the catch below as
				// ArrayIndexOutOfBoundsException.
				if (args.length > 1) {
					sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "Too many arguments!");
				}else{
					int num = -1;
					try {
						num = Integer.parseInt(args[0]);
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "Invalid time entered.");
						return true;
					}

					// Zero is rejected along with negatives, so the stored interval is at least
					// one second.
					if (num <= 0) {
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "Time cannot be less than 0 seconds.");
						return true;
					}else {
						// The value is stored as an int of seconds and must be in the config
						// before the restart, because getTimeNum reads it; e.g. 30 becomes a
						// 600-tick period.
						ServerAnnounce.getInstance().getConfig().set("time", num);
						ServerAnnounce.getInstance().saveConfig();
						// cancelTasks cancels every task of this plugin, and then a fresh
						// repeating task is scheduled with the new period.
						Announce.cancelTasks();
						Announce.startAnnouncements();
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.AQUA + "Time has been set to " + args[0] + " seconds"); 
					}					
				}
			}
			return true;
		}else if (cmd.getName().equalsIgnoreCase(enableCommand)) {
			if (!sender.hasPermission("ServerAnnounce.enable")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// Flips the stored flag; no restart is needed because the task rereads it on each
				// run.
				boolean enable = ServerAnnounce.getInstance().getConfig().getBoolean("enable");
				ServerAnnounce.getInstance().getConfig().set("enable", !enable);
				ServerAnnounce.getInstance().saveConfig();
				
				String statusText;
				// The reply derives the new state from the old value: true before means Disabled
				// now.
				if (enable) {
					statusText = ChatColor.DARK_RED + "Disabled";
				}else{
					statusText = ChatColor.GREEN + "Enabled";
				}
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.AQUA + "Announcements have been " + statusText);
			}
			return true;
		} else if (cmd.getName().equalsIgnoreCase(randomCommand)) {
			if (!sender.hasPermission("ServerAnnounce.random")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			} else {
				// Same toggle for random order; when it is turned off, order mode resumes from its
				// kept index.
				boolean rand = ServerAnnounce.getInstance().getConfig().getBoolean("random");
				ServerAnnounce.getInstance().getConfig().set("random", !rand);
				ServerAnnounce.getInstance().saveConfig();

				String statusText;
				if (rand) {
					statusText = ChatColor.DARK_RED + "no longer be displayed at random";
				} else {
					statusText = ChatColor.GREEN + "be displayed at random";
				}
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.AQUA + "Messages will " + statusText);
			}
			return true;
		} else if (cmd.getName().equalsIgnoreCase(listCommand)) {
			if (!sender.hasPermission("ServerAnnounce.list")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
				return true;
			}


			List<String> messages = ServerAnnounce.getInstance().getConfig().getStringList("announcements");
			String pref = ServerAnnounce.getInstance().getConfig().getString("prefix");
			String linkHoverText = ServerAnnounce.getInstance().getConfig().getString("linkHoverText");
			// The interval is shown in seconds as stored, not in ticks.
			String time = ServerAnnounce.getInstance().getConfig().getString("time");
			boolean enable = ServerAnnounce.getInstance().getConfig().getBoolean("enable");
			boolean rand = ServerAnnounce.getInstance().getConfig().getBoolean("random");


			String enableString = enable ? ChatColor.GREEN + "Enabled" : ChatColor.DARK_RED + "Disabled";
			String randString = rand ? ChatColor.GREEN + "Enabled" : ChatColor.DARK_RED + "Disabled";

			sender.sendMessage(ChatColor.AQUA + "\n[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "]\n");
			sender.sendMessage(ChatColor.AQUA + "Announcements: " + enable + "\n");
			sender.sendMessage(ChatColor.AQUA + "Interval: " + ChatColor.YELLOW + time + "\n");
			sender.sendMessage(ChatColor.AQUA + "Announcements: " + enableString + "\n");
			sender.sendMessage(ChatColor.AQUA + "Random Order: " + randString + "\n");
			sender.sendMessage(ChatColor.AQUA + "Prefix: " + Utils.chatHex(pref) + "\n");
			sender.sendMessage(ChatColor.AQUA + "Link Hover Text: " + ChatColor.WHITE + linkHoverText + "\n\n");
			sender.sendMessage(ChatColor.AQUA + "Messages:\n");



			// The printed index i is the zero-based position that the remove command takes.
			for (int i = 0; i < messages.size(); i++) {
				String current = messages.get(i);
				// The -n marker splits an entry into separate chat lines, the same split that
				// broadcastFancyMessage uses.
				String[] parts = current.split("-n");

				sender.sendMessage("[" + i + "] \n");
				for (String part : parts) {
					sender.sendMessage(Utils.chatHex(part));
				}
			}

			return true;
		}else if (cmd.getName().equalsIgnoreCase(addCommand)) {
			if (!sender.hasPermission("ServerAnnounce.add")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// The whole argument list becomes one entry, keeping any -n markers raw so they
				// split lines only when shown.
				String newAnnouncement = String.join(" ", args);
				List<String> messages = ServerAnnounce.getInstance().getConfig().getStringList("announcements");
				String[] parts = newAnnouncement.split("-n");
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.GREEN + "You have added:\n ");
				for (String part : parts) {
					// The preview goes through Bukkit.broadcastMessage, so all online players and
					// the console see it, not only the sender.
					Bukkit.broadcastMessage(Utils.chatHex(part));
				}
				sender.sendMessage(ChatColor.GREEN + "\nto the announcements");
				// Appended at the end, so it gets the next index; duplicate entries are accepted.
				messages.add(newAnnouncement);

				// The edited list replaces the whole key, then saveConfig writes it to disk.
				ServerAnnounce.getInstance().getConfig().set("announcements", messages);
				ServerAnnounce.getInstance().saveConfig();
			 }
			 return true;
		}else if (cmd.getName().equalsIgnoreCase(removeCommand)) {
			if (!sender.hasPermission("ServerAnnounce.remove")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// Exactly one index argument; a missing one is caught as
				// ArrayIndexOutOfBoundsException below.
				if (args.length > 1) {
					sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "Too many arguments!");
				}else{
					List<String> messages = ServerAnnounce.getInstance().getConfig().getStringList("announcements");
					
					int num = -1;
					
					try {
						num = Integer.parseInt(args[0]);
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "Unknown Announcement #. Please use /SAList to see announcement #s");
						return true;
					}
					
					// Valid indexes run from 0 to size minus one, e.g. 0 to 2 for three messages.
					if (num < 0 || num >= messages.size()) {
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "Unknown Announcement #. Please use /SAList to see announcement #s");
					}else{
						// Because num is an int, List.remove(int) removes by position; later
						// entries shift down one index, and Announce clamps its kept index if it
						// now runs past the end.
						messages.remove(num);
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.YELLOW + "You have removed announcement # " + args[0]);
						ServerAnnounce.getInstance().getConfig().set("announcements", messages);
						ServerAnnounce.getInstance().saveConfig();
					}
				}
			}
			return true;
		}else if (cmd.getName().equalsIgnoreCase(helpCommand)) {
			if (!sender.hasPermission("ServerAnnounce.help")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// Static text only; it reads no config.
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] version 1.9 Help:"
						+ ChatColor.AQUA + "\n/SAadd " + ChatColor.YELLOW + "Add a new message to be displayed"
						+ ChatColor.AQUA + "\n/SAremove " + ChatColor.YELLOW + "Remove a message from the announcements"
						+ ChatColor.AQUA + "\n/SAlist " + ChatColor.YELLOW + "Shows a list of the current messages in your announcements list"
						+ ChatColor.AQUA + "\n/SAenable " + ChatColor.YELLOW + "Enable or disable announcements being shown"
						+ ChatColor.AQUA + "\n/SArandom " + ChatColor.YELLOW + "Enable or disable announcements being shown in random order"
						+ ChatColor.AQUA +  "\n/SALinkHoverText " + ChatColor.YELLOW + "Set the text when hovering over a link"
						+ ChatColor.AQUA + "\n/SAtime "	+ ChatColor.YELLOW + "Change the amount of time between each message being shown"
						+ ChatColor.AQUA + "\n/SAprefix " + ChatColor.YELLOW + "Change the prefix that appears before each message"
						+ ChatColor.AQUA + "\n/SAbroadcast " + ChatColor.YELLOW + "Broadcast a message to the server using your set prefix"
						+ ChatColor.AQUA + "\n/SAreload " + ChatColor.YELLOW + "Reloads the plugin");
			}
			return true;
		}else if (cmd.getName().equalsIgnoreCase(reloadCommand)) {
			if (!sender.hasPermission("ServerAnnounce.reload")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// Rereads the config file, discarding unsaved in-memory changes, then restarts the
				// task so the file's interval applies.
				ServerAnnounce.getInstance().reloadConfig();
				Announce.cancelTasks();
				Announce.startAnnouncements();
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.YELLOW + "has been reloaded");
			}
			return true;
		}else if (cmd.getName().equalsIgnoreCase(broadcastCommand)) {
			if(!sender.hasPermission("ServerAnnounce.broadcast")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// Sent at once through the same path as scheduled announcements, with the current
				// prefix and hover text; nothing is stored, and the enable flag and player count
				// are not checked.
				String broadcast = String.join(" ", args);
				String prefix = Utils.chatHex(ServerAnnounce.getInstance().getConfig().getString("prefix"));
				String hoverText = ServerAnnounce.getInstance().getConfig().getString("linkHoverText");
				// Broadcast message with clickable links
				Utils.broadcastFancyMessage(broadcast, prefix, hoverText);
			}
			return true;
		}else if (cmd.getName().equalsIgnoreCase(linkHoverTextCommand)) {
			if (!sender.hasPermission("ServerAnnounce.linkhovertext")) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.DARK_RED + "ERROR: You do not have permission!");
			}else{
				// Stored raw; its colour codes are translated each time a link is shown.
				String hoverText = String.join(" ", args);
				
				ServerAnnounce.getInstance().getConfig().set("linkHoverText", hoverText);
				ServerAnnounce.getInstance().saveConfig();
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.RED + "ServerAnnounce" + ChatColor.AQUA + "] " + ChatColor.AQUA + "Link hover text has been set to " + Utils.chatHex(hoverText));
			}
			return true;
		}
		// Reached only by a command name that no branch matches; it still returns true.
		return true;
	}

}
