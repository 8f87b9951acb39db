/*
 * Where the program's files live: the application base folder given at start (which holds
 * App/native_exec with ffmpeg) and the per-user Solridor folder (database, properties, imported
 * songs), plus a file-name cleaner.
 */
package org.solridor;

import java.io.File;

public class FileUtils
{
	private static String applicationBaseFolder;

	public static final void setApplicationBaseFolder(String baseFolder)
	{
		applicationBaseFolder = baseFolder;
	}

	public static final String getApplicationBaseFolder()
	{
		return applicationBaseFolder;
	}

	/**
	 * The Solridor folder in the user's home, ending with a separator.
	 */
	public static final String getSolridorFolderName()
	{
		return System.getProperty("user.home") + File.separator + "Solridor" + File.separator;
	}

	/**
	 * Removes the characters that a file name may not hold on any of the supported systems.
	 */
	public static final String removeForbiddenCharacters(String name)
	{
		if(name == null)
		{
			return null;
		}
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
	}
}
