/*
 * Drains a child process's stream on a daemon thread, line by line, into the log, so that the
 * process never blocks on a full pipe. The name is put in front of each line.
 */
package org.solridor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class StreamLogger extends Thread {

	private static final Logger log = Logger.getLogger(StreamLogger.class);

	private final InputStream stream;
	private final String name;

	public StreamLogger(InputStream stream, String name) {
		this.stream = stream;
		this.name = name;
		setDaemon(true);
		start();
	}

	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				log.debug(name + " " + line);
			}
		} catch (IOException e) {
			log.debug(name + " stream closed: " + e);
		}
	}
}
