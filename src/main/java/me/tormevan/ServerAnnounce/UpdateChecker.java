/*
 * Fetches the latest published version of one Spigot resource in a scheduler-run background task
 * and hands the first whitespace-separated token of the reply to a consumer.
 */
package me.tormevan.ServerAnnounce;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateChecker {

	private final JavaPlugin plugin;
	private final int resourceId;

	public UpdateChecker(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}

	// Hands the latest version on Spigot to the consumer, off the main thread
	public void getVersion(final Consumer<String> consumer) {
		// A ServerAnnounce.updateUrl system property replaces the Spigot endpoint, and the
		// resource id is appended directly to whichever URL is used.
		String url = System.getProperty("ServerAnnounce.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=");
		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			try (InputStream inputStream = new URL(url + this.resourceId).openStream(); Scanner scanner = new Scanner(inputStream)) {
				// An empty reply calls nothing, and an I/O failure is only logged, so in either
				// case the consumer never hears back.
				if (scanner.hasNext()) {
					consumer.accept(scanner.next());
				}
			} catch (IOException exception) {
				this.plugin.getLogger().info("Unable to check for updates: " + exception.getMessage());
			}
		});
	}
}
