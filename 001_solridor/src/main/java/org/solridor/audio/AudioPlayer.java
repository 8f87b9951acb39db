/*
 * Plays AudioInputStreams through a Java Sound SourceDataLine on a thread that the constructor
 * starts. Callers pass a stream and a fractional start offset to setNextToPlay and switch between
 * startPlay and stopPlay; each call sets fields under LOCK and notifies the thread. The run loop
 * takes the pending stream, skips to the offset, reports duration and position, and waits for
 * PLAY. It then writes buffers until the stream ends, STOP is set, a new stream is queued or
 * dispose is called. Listener events come from the player thread, and each listener failure is
 * logged.
 */
package org.solridor.audio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.Logger;

public class AudioPlayer implements Runnable
{
	private static final Logger log = Logger.getLogger(AudioPlayer.class);
	/**
	 * Guards the play status, the pending stream, gain and mute, and is the monitor the player
	 * thread waits on.
	 */
	private Object LOCK = new Object();
	
	public static final int STOP = 0;
	public static final int PLAY = 1;

	/**
	 * Cleared by dispose; both loops in run check it so the thread can exit.
	 */
	private AtomicBoolean running = new AtomicBoolean(true);
	private AudioInputStream currentlyPlaying = null;
	/**
	 * A fraction of the stream's frame length, where 0.0 is the start.
	 */
	private double currentOffset;
	private AudioInputStream nextToPlay = null;
	private double nextToPlayOffset = 0.0;
	private int playStatus = STOP;
	/**
	 * Guarded by its own monitor, separate from LOCK.
	 */
	private List<AudioPlayerListener> listeners = new ArrayList<AudioPlayerListener>();
	private float gain = 0.0f;
	private boolean isMuted = false;
	
	public AudioPlayer()
	{
		new Thread(this).start();
	}
	
	public void addListener(AudioPlayerListener listener)
	{
		synchronized(this.listeners)
		{
			if(this.listeners.contains(listener) == false)
			{
				this.listeners.add(listener);
			}
		}
	}
	
	public boolean isPlaying()
	{
		synchronized(LOCK)
		{
			return (this.playStatus == PLAY);
		}
	}

	public void startPlay()
	{
		synchronized(LOCK)
		{
			this.playStatus = PLAY;
			LOCK.notify();
		}
	}
	
	public void stopPlay()
	{
		synchronized(LOCK)
		{
			this.playStatus = STOP;
			LOCK.notify();
		}
	}
	
	public void setGain(float gain)
	{
		synchronized(LOCK)
		{
			this.gain = gain;
		}
	}
	
	public void setMuted(boolean muted)
	{
		synchronized(LOCK)
		{
			this.isMuted = muted;
		}
	}
	
	public boolean isMuted()
	{
		synchronized(LOCK)
		{
			return (this.isMuted);
		}
	}
	
	public void dispose()
	{
		this.running.set(false);
		synchronized(LOCK)
		{
			LOCK.notify();
		}
		synchronized(this.listeners)
		{
			this.listeners.clear();
		}
	}
	
	public void setNextToPlay(AudioInputStream ais, double offset)
	{
		log.debug("Next To Play : " + offset);
		synchronized(LOCK)
		{
			this.nextToPlay = ais;
			this.nextToPlayOffset = offset;
			LOCK.notify();
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			while(this.running.get())
			{
				synchronized(LOCK)
				{
					// This is a single wait, not a loop: if a play or stop notify arrives with no
					// stream queued, currentlyPlaying becomes null and continue goes back to
					// waiting.
					if(nextToPlay == null)
					{
						LOCK.wait();
					}
					currentlyPlaying = nextToPlay;
					currentOffset = nextToPlayOffset;
					nextToPlay = null;
					nextToPlayOffset = 0.0;
				}
				if(currentlyPlaying == null)
				{
					continue;
				}
				AudioFormat format = currentlyPlaying.getFormat();
				long offsetInBytes = 0;
				if(this.currentOffset != 0.0 && currentlyPlaying.getFrameLength() != -1L)
				{
					// Example: a 1,000,000-frame stream at offset 0.25 with 4-byte frames gives
					// 250,000 frames, so 1,000,000 bytes are skipped.
					long offsetInFrames = (long)(currentlyPlaying.getFrameLength() * currentOffset);
					offsetInBytes = offsetInFrames * format.getFrameSize();
					if(offsetInBytes != 0)
					{
						long toOffset = offsetInBytes;
						while(toOffset > 0)
						{
							log.debug("Skipping " + toOffset);
							/* skip may move by fewer bytes than requested */
							long actuallySkipped = currentlyPlaying.skip(toOffset);
							log.debug("Actually Skipped: " + actuallySkipped);
							toOffset -= actuallySkipped;
							// A zero skip ends the loop so it cannot spin; the unskipped part is
							// then subtracted so reported positions match what was actually
							// skipped.
							if(actuallySkipped == 0)
							{
								break;
							}
						}
						if(toOffset > 0)
						{
							offsetInBytes -= toOffset;
						}
					}
				}
				long durationToNotify = -1;
				if(currentlyPlaying.getFrameLength() != -1L)
				{
					// The division is truncated to whole seconds before multiplying: 230,000
					// frames at 44100 frames per second gives 5, so 5000 ms.
					durationToNotify = (long) (currentlyPlaying.getFrameLength() / format.getFrameRate()) * 1000;
				}
				notifyNewStreamLoaded(durationToNotify);
				notifyOffset(offsetInBytes);
				synchronized(LOCK)
				{
					// Waits for PLAY, but a newly queued stream or dispose also ends the wait so
					// the outer loop can switch streams or exit.
					while(this.playStatus == STOP && this.nextToPlay == null && this.running.get())
					{
						LOCK.wait();
					}
					// Woken while still stopped: the stream is dropped without opening a line.
					if(this.playStatus == STOP)
					{
						currentlyPlaying.close();
						continue;
					}
				}
				notifyPlayStarted();
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
				SourceDataLine soundLine = (SourceDataLine) AudioSystem.getLine(info);
				// The buffer holds a twentieth of a second: 44100 × 4-byte frames is 176,400,
				// divided by 20 gives 8820 bytes.
				int bufferSize = ((int)(format.getFrameRate() * format.getFrameSize())) / 20;
				soundLine.open(format, bufferSize);
				soundLine.start();
				log.info("Setting GAIN :" + gain);
				((FloatControl) soundLine.getControl(FloatControl.Type.MASTER_GAIN)).setValue(gain);
				// The applied gain and mute values are remembered so the write loop touches the
				// controls only when they change.
				float previousGain = this.gain;
				log.info("Setting MUTED : " + isMuted);
				((BooleanControl) soundLine.getControl(BooleanControl.Type.MUTE)).setValue(isMuted);
				boolean wasMuted = isMuted;
				byte[] buffer = new byte[bufferSize];
				while(this.running.get())
				{
					int nbRead = -1;
					synchronized(LOCK)
					{
						// Checked before each buffer, so a stop or a new stream takes effect
						// within one buffer.
						if(this.nextToPlay != null || this.playStatus == STOP)
						{
							break;
						}
					}
					try
					{
						// A read error is logged and leaves nbRead at -1, which ends this stream
						// as if it had finished.
						nbRead = currentlyPlaying.read(buffer);
					}
					catch(Throwable t)
					{
						log.error("Error playing song: " + t, t);
					}
					if(nbRead == -1)
					{
						// End of stream sets STOP, so playStopped fires and the next stream waits
						// for startPlay.
						playStatus = STOP;
						break;
					}
					if(gain != previousGain)
					{
						log.info("Setting GAIN :" + gain);
						((FloatControl) soundLine.getControl(FloatControl.Type.MASTER_GAIN)).setValue(gain);
						previousGain = this.gain;
					}
					if(isMuted != wasMuted)
					{
						log.info("Setting MUTED : " + isMuted);
						((BooleanControl) soundLine.getControl(BooleanControl.Type.MUTE)).setValue(isMuted);
						wasMuted = isMuted;
					}
					soundLine.write(buffer, 0, nbRead);
					offsetInBytes += nbRead;
					notifyOffset(offsetInBytes);
				}
				// playStopped fires only for a stop or the end of the stream; switching to a new
				// stream while playing closes this one without the event.
				if(this.playStatus == STOP)
				{
					notifyPlayStopped();
				}
				soundLine.close();
				currentlyPlaying.close();
			}
		}
		catch(Throwable t)
		{
			// Any failure ends the player thread for good; later calls still set fields, but
			// nothing plays.
			log.error("Exception in Player: " + t, t);
		}
	}

	private void notifyOffset(long offsetInBytes)
	{
		// Double.MIN_VALUE is sent when the frame length is unknown; otherwise 1,000,000 bytes of
		// a 4,000,000-byte stream reports 0.25.
		double offsetToNotify = Double.MIN_VALUE;
		if(currentlyPlaying.getFrameLength() != -1L)
		{
			long totalNbBytes = currentlyPlaying.getFrameLength() * currentlyPlaying.getFormat().getFrameSize();
			offsetToNotify = ((double) offsetInBytes / totalNbBytes);
		}
		notifyOffsetUpdated(offsetToNotify);
	}

	/**
	 * Copies the list under its lock so callbacks run without holding it.
	 */
	private AudioPlayerListener[] getListeners()
	{
		synchronized(this.listeners)
		{
			AudioPlayerListener[] listeners = new AudioPlayerListener[this.listeners.size()];
			this.listeners.toArray(listeners);
			return (listeners);
		}
	}
	
	private void notifyNewStreamLoaded(long durationToNotify)
	{
		AudioPlayerListener[] listeners = getListeners();
		for(AudioPlayerListener listener : listeners)
		{
			try
			{
				log.debug("New Stream:" + durationToNotify);
				listener.newStreamLoaded(durationToNotify);
			}
			catch(Throwable t)
			{
				log.error("Error: " + t, t);
			}
		}
	}
	
	private void notifyPlayStarted()
	{
		AudioPlayerListener[] listeners = getListeners();
		for(AudioPlayerListener listener : listeners)
		{
			try
			{
				listener.playStarted();
			}
			catch(Throwable t)
			{
				log.error("Error: " + t, t);
			}
		}
	}
	
	private void notifyPlayStopped()
	{
		AudioPlayerListener[] listeners = getListeners();
		for(AudioPlayerListener listener : listeners)
		{
			try
			{
				listener.playStopped();
			}
			catch(Throwable t)
			{
				log.error("Error: " + t, t);
			}
		}
	}
	
	private void notifyOffsetUpdated(double offsetToNotify)
	{
		AudioPlayerListener[] listeners = getListeners();
		for(AudioPlayerListener listener : listeners)
		{
			try
			{
				listener.offsetUpdated(offsetToNotify);
			}
			catch(Throwable t)
			{
				log.error("Error: " + t, t);
			}
		}
	}
}
