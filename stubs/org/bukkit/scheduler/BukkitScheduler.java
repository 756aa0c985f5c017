// Stand-in for the Bukkit API, not the real server: runs the tasks that are due on each tick of the server
// (20 ticks a second), and asynchronous tasks on threads of their own.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private record Task(JavaPlugin plugin, Runnable task, long start, long period) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastId;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, currentTick + delay, Math.max(1, period)));
		return ++lastId;
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin() == plugin);
	}

	/**
	 * Returns nothing here, where Bukkit returns the BukkitTask.
	 */
	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	public void tick() {
		for (Task task : new ArrayList<>(tasks)) {
			if (currentTick >= task.start() && (currentTick - task.start()) % task.period() == 0) {
				task.task().run();
			}
		}
		currentTick++;
	}
}
