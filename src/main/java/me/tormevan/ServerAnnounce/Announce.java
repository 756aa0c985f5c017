/*
 * Schedules a repeating task that, on each run, reads the config, picks one entry of the
 * announcements list in order or at random, and broadcasts it. The period is read only once, when
 * the task is scheduled, so changing it needs cancelTasks followed by startAnnouncements.
 */
package me.tormevan.ServerAnnounce;

import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.bukkit.Bukkit;

public class Announce {
	
	/**
	 * Next index in order mode; random mode leaves it untouched.
	 */
	private static int loop = 0;
	
	
	/**
	 * Converts the configured seconds to ticks at 20 per second, e.g. 60 gives 1200; a non-numeric
	 * value falls back to 1200.
	 */
	public static int getTimeNum() {
		try {
			return Integer.parseInt(Objects.requireNonNull(ServerAnnounce.plugin.getConfig().getString("time")))*20;
		} catch(NumberFormatException exception) {
			return 1200;
		}
	}
	public static void cancelTasks() {
		Bukkit.getScheduler().cancelTasks(ServerAnnounce.plugin);
	}

	public static void startAnnouncements() {
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(ServerAnnounce.plugin,() -> {
			boolean announceEnable = ServerAnnounce.plugin.getConfig().getBoolean("enable");
			boolean random = ServerAnnounce.plugin.getConfig().getBoolean("random");
			int numPlayers = Bukkit.getOnlinePlayers().size();
			Random rand = new Random();

			if (numPlayers == 0 || !announceEnable)
				return;

			List<String> messages = ServerAnnounce.plugin.getConfig().getStringList("announcements");
			int numOfMessages = messages.size();

			// Nothing to announce
			if (numOfMessages == 0)
				return;

			// The list may have shrunk since the last run, e.g. after a removal, so the index is
			// clamped before it is used.
			if (Announce.loop >= numOfMessages)
				Announce.loop = 0;

			final int randomNum = rand.nextInt(numOfMessages);
			String message = messages.get(random ? randomNum : Announce.loop);
			String prefix = Utils.chatHex(ServerAnnounce.plugin.getConfig().getString("prefix"));
			String hoverText = ServerAnnounce.plugin.getConfig().getString("linkHoverText");

			// Broadcast message with clickable links
			Utils.broadcastFancyMessage(message, prefix, hoverText);

			if(!random) {
				Announce.loop++;
				if (Announce.loop >= numOfMessages)
					Announce.loop = 0;
			}

		}, 0, Announce.getTimeNum());
	}
	
}
