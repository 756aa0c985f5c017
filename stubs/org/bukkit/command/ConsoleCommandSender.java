// Stand-in for the Bukkit API, not the real server: the stand-in server's console. It has every permission
// and prints what it is told; its main starts the server in the working directory with one player who is
// not op, ticks it 20 times a second and runs each line of standard input as a console command.
package org.bukkit.command;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class ConsoleCommandSender implements CommandSender {

	@Override
	public void sendMessage(String message) {
		System.out.println(ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.loadPlugin();
		server.join(new Player(args.length > 0 ? args[0] : "Steve", false));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			String line = "stop";
			while (in.hasNextLine() && !(line = in.nextLine().trim().replaceFirst("^/", "")).equalsIgnoreCase("stop")) {
				lines.add(line);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.nanoTime();
		while (true) {
			String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
			if (line == null) {
				server.tick();
				nextTick += 50_000_000;
			} else if (line.equalsIgnoreCase("stop")) {
				break;
			} else if (!line.isEmpty()) {
				server.dispatchCommand(server.getConsoleSender(), line);
			}
		}
		server.disablePlugin();
	}
}
