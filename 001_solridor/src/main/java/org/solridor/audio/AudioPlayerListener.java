package org.solridor.audio;

public interface AudioPlayerListener
{
	public void newStreamLoaded(long totalDurationMS);
	public void playStarted();
	public void playStopped();
	public void offsetUpdated(double offset);
}
