/*
 * Holds process-wide state in static fields: the properties from solridor.properties in the user
 * folder, the current playlist, and the listeners told when it is replaced. initProperties must
 * run before getProperty or setProperty, because both lock on props, which is null until then.
 * setProperty writes each change straight to disk. Replacing the playlist notifies each listener
 * outside any lock, working from a copied array.
 */
package org.solridor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.solridor.newgui.DeviceStyleUtils;

public class ApplicationContext
{
    private static final Logger log = Logger.getLogger(ApplicationContext.class);

    /**
     * The id of the empty initial playlist below.
     */
    public static final long NO_PLAYLIST = Long.MIN_VALUE;

    /**
     * Empty untitled playlist sized from the device style's bank and button counts, so
     * getCurrentPlayList has a playlist to return before one is set.
     */
    private static PlayList currentPlayList = new PlayList("", DeviceStyleUtils.getNbBanks(), DeviceStyleUtils.getNbButtons(), NO_PLAYLIST);
    private static List<ApplicationContextListener> listeners = new LinkedList<ApplicationContextListener>();
    private static Properties props;
    private static File userHomeDir;

    public static final void initProperties(File _userHomeDir) throws IOException
    {
	userHomeDir = _userHomeDir;
	props = new Properties();
	File propertiesFile = new File(userHomeDir, "solridor.properties");

	// A missing file leaves props empty, so every getProperty call returns its default.
	if (propertiesFile.exists())
	{
	    FileInputStream fis = new FileInputStream(propertiesFile);
	    try
	    {
		props.load(fis);
	    }
	    finally
	    {
		fis.close();
	    }
	}
    }

    public static final String getProperty(String key, String defaultValue)
    {
	synchronized (props)
	{
	    return props.getProperty(key, defaultValue);
	}
    }

    public static final void setProperty(String key, String value)
    {
	synchronized (props)
	{
	    props.setProperty(key, value);
	    try
	    {
		// The store goes to a side file first, so a failed write leaves the original untouched;
		// only afterwards is the original deleted and the side file renamed to take its place.
		File propertiesFile = new File(userHomeDir, "solridor.properties.new");
		FileOutputStream fos = new FileOutputStream(propertiesFile);
		try
		{
		    props.store(fos, null);
		    fos.flush();
		}
		finally
		{
		    fos.close();
		}

		File origPropertiesFile = new File(userHomeDir, "solridor.properties");

		if (origPropertiesFile.exists())
		{
		    origPropertiesFile.delete();
		}

		propertiesFile.renameTo(origPropertiesFile);
	    }
	    catch (IOException exc)
	    {
		log.error("Unable to save properties" + exc, exc);
	    }
	}
    }

    public static final void addListener(ApplicationContextListener listener)
    {
	synchronized (listeners)
	{
	    if (listeners.contains(listener))
	    {
		return;
	    }

	    listeners.add(listener);
	    // A new listener is called once right away so it can match the current playlist; a
	    // duplicate returns before this and gets no call.
	    listener.playListChanged();
	}
    }

    public static final synchronized PlayList getCurrentPlayList()
    {
	return currentPlayList;
    }

    public static final void setCurrentPlayList(PlayList playList)
    {
	synchronized (ApplicationContext.class)
	{
	    currentPlayList = playList;
	}

	// Working on a copy means a listener that registers another during its callback does not
	// change the list being walked.
	ApplicationContextListener[] listenersA = getListenersAsArray();
	for (ApplicationContextListener listener : listenersA)
	{
	    try
	    {
		listener.playListChanged();
	    }
	    catch (Throwable t)
	    {
		// a failing listener must not prevent the others from being notified
		log.error("Error: " + t, t);
	    }
	}
    }

    private static final ApplicationContextListener[] getListenersAsArray()
    {
	synchronized (listeners)
	{
	    ApplicationContextListener[] listenersA = new ApplicationContextListener[listeners.size()];
	    listeners.toArray(listenersA);
	    return listenersA;
	}
    }
}
