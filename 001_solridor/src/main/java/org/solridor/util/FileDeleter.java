/*
 * Queues files for deletion and retries them from a daemon timer every ten seconds, putting each
 * file whose delete fails back in the queue. The single instance is built when the class loads. It
 * first queues every temporary-folder entry whose name starts with the temporary-file prefix. A shutdown
 * hook then stops the timer and makes one last pass.
 */
package org.solridor.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.solridor.Utils;

/**
 * A class to delete files in the background. Files that cannot be deleted yet are kept and retried on the next run,
 * and the remaining ones are tried once more on shutdown.
 *
 */
public class FileDeleter extends TimerTask {

	private static final FileDeleter instance = new FileDeleter();

	private List<File> pendingDelete = new ArrayList<File>();
	private Timer timer;

	private FileDeleter() {
		cleanTemporaryFolder();
		timer = new Timer(true);
		// The first run starts at once (delay 0), then repeats every 10000 ms; being a daemon, the
		// timer does not keep the JVM alive.
		timer.scheduleAtFixedRate(this, 0, 10000);
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				timer.cancel();
				deletePendingFiles();
			}
		}));
	}

	private void cleanTemporaryFolder() {
		final String tmpFolderPath = System.getProperty("java.io.tmpdir");
		if (tmpFolderPath == null) {
			return;
		}
		File tmpFolder = new File(tmpFolderPath);
		if (!tmpFolder.isDirectory()) {
			return;
		}
		File[] toDelete = tmpFolder.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(Utils.TMP_FILE_PREFIX);
			}
		});
		for (File file : toDelete) {
			delete(file);
		}

	}

	/**
	 * Only appends to the queue; the actual delete happens on the next timer run or at shutdown.
	 */
	public synchronized void delete(File file) {
		pendingDelete.add(file);
	}

	public void run() {
		deletePendingFiles();
	}

	private void deletePendingFiles() {
		List<File> toDelete;
		// A fresh list is swapped in under the lock, so delete() can keep queueing while this pass
		// runs unlocked. Failed files land in the new list and wait for the next run instead of
		// looping here.
		synchronized (this) {
			if (pendingDelete.isEmpty()) {
				return;
			}
			toDelete = pendingDelete;
			pendingDelete = new ArrayList<File>();
		}
		System.gc();
		for (File file : toDelete) {
			if (!file.delete()) {
				delete(file);
			}
		}
	}

	public static final FileDeleter getInstance() {
		return instance;
	}

}
