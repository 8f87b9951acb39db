/*
 * Watches the Swing event thread for stalls. A timer task that logs every thread's stack is armed
 * for one second, and a probe posted to the event queue disarms it if the probe runs first. The
 * timer thread and the event thread hand control back and forth through currentTask.
 */
package org.solridor.newgui;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Dumps threads when the AWT is lagging
 * 
 */
public class AWTLagDetector {

	private static final Logger log = Logger.getLogger(AWTLagDetector.class);

	private static final int AWT_PERIOD = 1000;

	private static final int MAX_LAG = 1000;

	private static final int COOLDOWN = 5000;

	private Timer timer = new Timer("Lag");

	/**
	 * Holds the pending dump task, or null once a dump has fired; the probe reads it to tell a
	 * normal round from a lagging one.
	 */
	private volatile TimerTask currentTask = null;

	private AWTChecker checker = new AWTChecker();

	/**
	 * Starts the lag checker
	 */
	public void start() {
		this.currentTask = new ThreadDumpTask();
		this.timer.schedule(currentTask, MAX_LAG);
		SwingUtilities.invokeLater(checker);
	}

	/*
	 * Dumps the threads
	 */
	private final class ThreadDumpTask extends TimerTask {
		@Override
		public void run() {
			log.warn("AWT Lag Detected");
			currentTask = null;
			Map<Thread, StackTraceElement[]> stacks = Thread
					.getAllStackTraces();
			StringBuffer buffer = new StringBuffer("Dumping Threads:\n");
			for (Thread t : stacks.keySet()) {
				buffer.append(t.getName()).append(":\n");
				StackTraceElement[] elements = stacks.get(t);
				for (StackTraceElement element : elements) {
					buffer.append("\t").append(element.toString()).append("\n");
				}
			}
			log.warn(buffer.toString());
		}
	}

	/*
	 * Checks AWT
	 */
	private final class AWTChecker implements Runnable {
		public void run() {
			// Example: if the event thread stalls for three seconds, the dump fires at one second
			// and clears currentTask. When the probe finally runs, it waits the five-second
			// cooldown before arming the next round.
			if (currentTask != null) {
				currentTask.cancel();
				timer.schedule(new RescheduleAWTTask(), AWT_PERIOD);
			} else {
				timer.schedule(new RescheduleAWTTask(), COOLDOWN);
			}
		}
	}

	/*
	 * Re-schedule current AWT usage
	 */
	private final class RescheduleAWTTask extends TimerTask {
		public void run() {
			currentTask = new ThreadDumpTask();
			timer.schedule(currentTask, MAX_LAG);
			SwingUtilities.invokeLater(checker);
		}
	}

}
