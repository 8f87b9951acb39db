/*
 * Builds Song objects in two ways: from stored field values, or by running the probe executable
 * from FFMpegUtils on a file and parsing its JSON output. The probe path reads the process's
 * standard output to the end, hands its error stream to a StreamLogger, then waits for exit. It
 * keeps a file only if stream index 0 is audio and the probe score is high enough. Rejected files
 * give null, while exec and JSON parse failures propagate as exceptions.
 */
package org.solridor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.solridor.audio.FFMpegUtils;
import org.solridor.db.GenreManager;
import org.solridor.util.StreamLogger;

public class SongFactory
{
	private static final Logger log = Logger.getLogger(SongFactory.class);
	
	/**
	 * The Song receives whatever GenreManager returns for genreId, not the id itself.
	 */
	public static final Song createFromData(long id, String title, String author, String album, int duration, String fileName, int genreId, boolean deleteFromDisk)
	{
		Song song = new Song();
		song.setId(id);
		song.setTitle(title);
		song.setAuthor(author);
		song.setAlbum(album);
		song.setDuration(duration);
		song.setFileName(fileName);
		song.setGenre(GenreManager.getInstance().getGenre(genreId));
		song.setDeleteFromDisk(deleteFromDisk);
		return (song);
	}
	
	public static final Song createFromFileFFMpeg(File file) throws Exception
	{
		log.info("Creating Song from File with FFMpeg for " + file.getAbsolutePath());
		// With -v quiet, standard output carries only the JSON document that -print_format json
		// builds from the format and stream sections.
		Process p = Runtime.getRuntime().exec(new String[] {
				FFMpegUtils.getFFMpegProbeExecutable(),
				"-i", file.getAbsolutePath(),
				"-print_format", "json",
				"-show_format",
				"-show_streams",
				"-v", "quiet"
		});
		BufferedReader br = new  BufferedReader(new InputStreamReader(p.getInputStream()));
		new StreamLogger(p.getErrorStream(), p.toString());
		p.getOutputStream().close();
		// Lines are joined without separators, which the JSON parser does not need.
		StringBuffer sb = new StringBuffer();
		String line = null;
		while((line = br.readLine()) != null)
		{
			log.debug(line);
			sb.append(line);
		}
		// waitFor runs only after standard output is exhausted; a nonzero exit code skips all
		// parsing and reaches the final return null.
		int exitCode = p.waitFor();
		if(exitCode == 0)
		{
			JSONObject json = new JSONObject(sb.toString());
			if(json.has("streams") == false)
			{
				log.info("No Streams");
				return (null);
			}
			JSONArray streams = json.getJSONArray("streams");
			if(streams.length() == 0)
			{
				log.info("0 Streams");
				return (null);
			}
			JSONObject audioStream = null;
			// A malformed stream entry is logged and skipped rather than ending the search.
			for(int index = 0; index < streams.length(); index++)
			{
				try
				{
					JSONObject tmp = streams.getJSONObject(index);
					if(tmp.has("index") && tmp.getInt("index") == 0)
					{
						audioStream = tmp;
						break;
					}
				}
				catch(Exception exc)
				{
					log.error("Error: " + exc, exc);
				}
			}
			if(audioStream == null)
			{
				log.info("No Stream with index 0");
				return (null);
			}
			if(audioStream.has("codec_type") == false)
			{
				log.info("No codec type");
				return (null);
			}
			String codecType = audioStream.getString("codec_type");
			// Only stream 0 is tested, so a file whose stream 0 is video returns null even if a
			// later stream is audio.
			if("audio".equals(codecType) == false)
			{
				log.info("Invalid codec type: " + codecType);
				return (null);
			}
			Song song = new Song();
			song.setFileName(file.getAbsolutePath());
			if(audioStream.has("duration"))
			{
				// Duration is truncated to whole seconds: 215.9 becomes 215.
				song.setDuration((int) audioStream.getDouble("duration"));
			}
			if(json.has("format"))
			{
				JSONObject format = json.getJSONObject("format");
				if(format.has("tags"))
				{
					JSONObject tags = format.getJSONObject("tags");
					// Keys are compared in lower case, so TITLE and title both match; each match
					// calls the setter in iteration order, with the value's first letter
					// upper-cased.
					Iterator keys = tags.keySet().iterator();
					while(keys.hasNext())
					{
						Object keyObject = keys.next();
						if(keyObject == null)
						{
							continue;
						}
						String key = keyObject.toString();
						String keyLower = key.toLowerCase();
						if(keyLower.equals("genre"))
						{
							song.setGenre(Utils.upperCaseFirstLetter(tags.getString(key)));
						}
						if(keyLower.equals("artist"))
						{
							song.setAuthor(Utils.upperCaseFirstLetter(tags.getString(key)));
						}
						if(keyLower.equals("title"))
						{
							song.setTitle(Utils.upperCaseFirstLetter(tags.getString(key)));
						}
						if(keyLower.equals("album"))
						{
							song.setAlbum(Utils.upperCaseFirstLetter(tags.getString(key)));
						}
					}
				}
				// The check runs after the tags are read, so a low score still discards the whole
				// Song: 24 returns null, 25 passes; without a format section there is no check.
				if(format.has("probe_score"))
				{
					int probeScore = format.getInt("probe_score");
					if(probeScore < 25)
					{
						log.info("Probe Score (" + probeScore + ") is too low - Ignoring file " + file);
						return (null);
					}
				}
			}
			// The fallback title drops the text after the last dot: track.01.mp3 becomes track.01,
			// a name without a dot is used whole, and .mp3 gives an empty title.
			if(song.getTitle() == null || song.getTitle().trim().length() == 0)
			{
				int idx = file.getName().lastIndexOf('.');
				if(idx != -1)
				{
					song.setTitle(file.getName().substring(0, idx));
				}
				else
				{
					song.setTitle(file.getName());
				}
			}
			return (song);
		}
		return (null);
	}
}
