/*
 * Runs all drive access on one executor thread. BufferFiller tasks read 20-sector chunks at
 * currentPosition and append them to a list, while callers of getNextBuffer wait on this object
 * until a chunk, end of stream or an error is recorded. Each notify method and each removal calls
 * checkAndRefill, which keeps scheduling fillers until the list reaches BUFFER_SIZE chunks.
 * setNewStartingPosition and dispose submit their work to the same executor and block until it
 * finishes, so it runs after any fillers queued before it. The drive handle is acquired on the
 * first fill and released on dispose.
 */
package org.solridor.cdrom;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Streaming from CDROM is not concurrent. Because of that, we start a separate thread
 * for reading data within a LinkedList buffer.
 */
public class CDAudioBuffer {

	private static final Logger log = Logger.getLogger(CDAudioBuffer.class);
	
	/**
	 * Counted in chunks of up to 47040 bytes each, not in bytes. The limit is checked only when a
	 * filler is scheduled.
	 */
	private static final int BUFFER_SIZE = 100;
	
	private ExecutorService executor;
	private int currentPosition = 0;
	private LinkedList<byte[]> buffer;
	/**
	 * Like errorOccured, once set this stops all further refills until a new starting position.
	 */
	private boolean endOfStream = false;
	private IOException errorOccured = null;
	private CDRomDrive drive;
	private CDRomTrack track;
	private CDRomManager mgr;
	private boolean handleAcquired = false;
	private boolean disposed = false;

	public CDAudioBuffer(CDRomDrive drive, CDRomTrack track) throws IOException {
		buffer = new LinkedList<byte[]>();
		this.drive = drive;
		this.track = track;
		mgr = CDRomManagerFactory.getCDRomManager();
		executor = Executors.newSingleThreadExecutor();
	}
	
	public void dispose() {
		try {
			if (!executor.isShutdown()) {
				// Queued behind pending reads; setting disposed makes fillers that run later
				// return without touching the drive.
				executor.submit(new Runnable() {
					@Override
					public void run() {
						mgr.releaseHandle(drive);
						disposed = true;
					}
				}).get();
			}
		} catch (InterruptedException e) {
			log.error("Error: "+e, e);
		} catch (ExecutionException e) {
			log.error("Error: "+e, e);
		}
		synchronized (this) {
			executor.shutdown();
		}
	}
	
	public void setNewStartingPosition(int newStartingPosition) {
		log.info("New Starting Position:"+newStartingPosition);
		// Waits for the reposition so that, once this returns, the list holds nothing from the old
		// position.
		Future task = executor.submit(new ForceCurrentPosition(newStartingPosition));
		try {
			task.get();
		} catch (InterruptedException e) {
			log.error("Error: "+e, e);
		} catch (ExecutionException e) {
			log.error("Error: "+e, e);
		}
	}
	
	public synchronized byte[] getNextBuffer() throws IOException {
		// End of stream and errors are reported only once the list is empty, so chunks already
		// read are still returned first.
		while (buffer.isEmpty()) {
			if (endOfStream) {
				return null;
			}
			else if (errorOccured != null) {
				throw errorOccured;
			}
			try {
				checkAndRefill();
				// wait releases the monitor so the notify methods, which are synchronized on this
				// object, can add chunks or set a flag. An interrupt just repeats the loop.
				wait();
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		byte[] bufferToReturn = buffer.removeFirst();
		checkAndRefill();
		return bufferToReturn;
	}

	private synchronized void checkAndRefill() {
		if (endOfStream || errorOccured != null) {
			return;
		}
		if (buffer.size() >= BUFFER_SIZE) {
			// Buffer is already full
			return;
		}
		if (executor.isShutdown()) {
			return;
		}
		executor.execute(new BufferFiller());
	}
	
	private synchronized void notifyBufferFilled() {
		notify();
		checkAndRefill();
	}

	private synchronized void notifyErrorOccured(IOException ioe) {
		this.errorOccured = ioe;
		notifyBufferFilled();
	}
	
	private synchronized void notifyEndOfStream() {
		this.endOfStream = true;
		notifyBufferFilled();
	}
	
	private synchronized void notifyNewBuffer(byte[] newBuffer) {
		buffer.add(newBuffer);
		// Advanced by the bytes actually returned, so the next read continues where this one
		// ended.
		currentPosition += newBuffer.length;
		notify();
		checkAndRefill();
	}
	
	private class ForceCurrentPosition implements Runnable {
		private int newCurrentPosition;
		
		public ForceCurrentPosition(int newCurrentPosition) {
			this.newCurrentPosition = newCurrentPosition;
		}

		@Override
		public void run() {
			synchronized (CDAudioBuffer.this) {
				// Chunks read from the old position are dropped. Because this runs on the executor
				// thread, no filler is mid-read.
				buffer.clear();
				currentPosition = newCurrentPosition;
				endOfStream = false;
				errorOccured = null;
				checkAndRefill();
			}
		}
	}
	
	private class BufferFiller implements Runnable {
	
		@Override
		public void run() {
			try {
				if (disposed) {
					// Buffer has been disposed, nothing to do here
					return;
				}
				// Read 20 sectors of 588 stereo 16-bit samples
				byte[] tmpBuffer = new byte[588*4*20];
				
				if (!handleAcquired) {
					mgr.acquireHandle(drive);
					handleAcquired = true;
				}
				int nbRead = mgr.readAudioData(drive, track, currentPosition, tmpBuffer);
				if (nbRead == -1) {
					notifyEndOfStream();
				}
				else if (nbRead == 0) {
					// A zero-byte read adds nothing and just schedules another attempt.
					checkAndRefill();
				}
				else {
					byte[] finalBuffer = new byte[nbRead];
					System.arraycopy(tmpBuffer, 0, finalBuffer, 0, nbRead);
					notifyNewBuffer(finalBuffer);
				}
			}
			catch (IOException ioe) {
				notifyErrorOccured(ioe);
			}
			catch (Exception exc) {
				// Any other failure is wrapped so getNextBuffer can rethrow it as an IOException.
				notifyErrorOccured(new IOException(exc));
			}
		}
	}
	
	
}
