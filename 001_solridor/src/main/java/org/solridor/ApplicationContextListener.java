/*
 * Callback fired when ApplicationContext's current playlist is replaced, and once when a listener
 * is registered.
 */
package org.solridor;

public interface ApplicationContextListener
{
    public void playListChanged();
}
