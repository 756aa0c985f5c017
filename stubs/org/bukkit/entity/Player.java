// Stand-in for the Bukkit API, not the real server: a player online, op or not, who prints what he
// receives on standard output headed by his name and keeps it for tests to read.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final boolean op;
	public final List<String> messages = new ArrayList<>();
	public final List<BaseComponent> components = new ArrayList<>();

	public Player(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	// The plug-in declares no permissions, and a server grants those to ops only.
	@Override
	public boolean hasPermission(String name) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(name + ": " + ChatColor.stripColor(message));
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {

		public void sendMessage(BaseComponent component) {
			components.add(component);
			// Also counts as a plain message here, unlike Bukkit.
			Player.this.sendMessage(component.toLegacyText());
		}
	}
}
