/*
 * Separate program that restarts the application on Windows. It polls the process list until
 * SolridorStarter.exe is gone, then starts it again from the base folder given as its only
 * argument. On any other OS it exits at once with code 0, and a wrong argument count exits with
 * code 1.
 */
package org.solridor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.solridor.util.StreamLogger;

public class Relauncher
{

  private static final Logger log = Logger.getLogger(MainNewUI.class);

  public static void main(String[] args)
  {
    if (OSUtils.getOS() != OS.WINDOWS)
    {
      System.exit(0);
    }

    log.info("Arguments : " + args.length);

    if (args.length != 1)
    {
      System.exit(1);
    }

    log.info("Relaunching - " + args[0] + " - ");

    final String basePath = args[0];
    boolean stopped = waitUntilProcessIsStopped(basePath);
    log.info("Is Stop Confirmed: " + stopped);

    if (stopped)
    {
      try
      {
	log.info("Starting " + basePath + File.separator + "SolridorStarter.exe");
	Runtime.getRuntime().exec(new String[] { basePath + File.separator + "SolridorStarter.exe" });
      }
      catch (IOException e)
      {
	log.error("Error " + e, e);
      }
    }
  }

  private final static boolean waitUntilProcessIsStopped(String basePath)
  {
    try
    {
      // Polls up to 10 times, one second apart, so it gives up after about ten seconds; it still
      // sleeps once after the poll that succeeds.
      int maxTries = 10;

      boolean confirmed = false;
      int currentTry = 0;

      while (!confirmed && currentTry < maxTries)
      {
	Process process = Runtime.getRuntime().exec("tasklist");
	StreamLogger errorLogger = new StreamLogger(process.getErrorStream(), "");

	BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	String line = null;
	confirmed = true;

	while ((line = reader.readLine()) != null)
	{
	  // Case-insensitive match on any line of the tasklist output; a single hit marks the process
	  // as still running for this poll.
	  if (line.toLowerCase().contains("SolridorStarter.exe".toLowerCase()))
	  {
	    confirmed = false;
	  }
	}

	log.info("Try " + confirmed);
	Thread.sleep(1000);
	currentTry++;
      }

      return confirmed;
    }
    catch (Throwable t)
    {
      // Any error counts as not stopped, so no restart happens.
      return false;
    }
  }
}
