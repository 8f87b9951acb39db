/*
 * Owns one JDBC connection to an H2 database kept in the Solridor folder and runs every read and
 * write for songs, genres, scanned folders and playlists. initialize must run before anything
 * else. It opens the connection, creates the schema or upgrades it step by step through Alter_x_y
 * classes, and loads or creates the installation id. Auto-commit is switched on, so each statement
 * commits on its own. getInstance hands out the shared instance.
 */
package org.solridor.db;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.solridor.FileUtils;
import org.solridor.PlayList;
import org.solridor.Song;
import org.solridor.SongFactory;
import org.solridor.SongLibrary;
import org.solridor.newgui.DeviceStyleUtils;

public class DatabaseManager
{
	/**
	 * Loading the class registers the H2 driver with DriverManager; if the class is missing,
	 * initialization of DatabaseManager itself fails.
	 */
	static
	{
		// Load org.h2 Driver
		try 
		{
			Class.forName("org.h2.Driver");		
		}
		catch(Exception exc)
		{
			throw new RuntimeException("H2 Driver is missing");
		}
	}
	
	private static final Logger log = Logger.getLogger(DatabaseManager.class);

	private static DatabaseManager instance = null;
	
	/**
	 * The constructor does no work, so the returned instance has no connection until initialize is
	 * called.
	 */
	public static final DatabaseManager getInstance()
	{
		if(instance == null)
		{
			synchronized(DatabaseManager.class)
			{
				if(instance == null)
				{
					instance = new DatabaseManager();

				}
			}
		}
		return instance;
	}
	
	/**
	 * Stays null until initialize succeeds; every query method dereferences it.
	 */
	private Connection connection;
	
	private String installationId;
	
	/**
	 * Initialize
	 */
	public void initialize() throws DatabaseNotAvailableException, DatabaseCorruptedException
	{
		
		// Get home folder
		String userHome = FileUtils.getSolridorFolderName();
		
		// A missing folder is created together with its parents, while a plain file at that path
		// stops startup.
		File userHomeDir = new File(userHome);
		if(!userHomeDir.exists())
		{
			userHomeDir.mkdirs();
		}
		else if(!userHomeDir.isDirectory())
		{
			throw new RuntimeException("A file exists at Solridor Folder's place - Aborting");
		}
		
		// No separator is added here, so the database file lands inside the folder only when the
		// folder name ends with one.
		String h2File = userHome + "database";
		
		try
		{			
			// H2 creates the database file on first connect, which is why an absent CONFIG table,
			// not an absent file, marks a new database.
			connection = DriverManager.getConnection("jdbc:h2:" + h2File + ";MODE=LEGACY", "sa", "");

			ResultSet rs = connection.getMetaData().getTables(null, null, "%", null);

			boolean configTableFound = false;

			// The scan stops as soon as CONFIG is seen; the other tables are not inspected.
			while(rs.next() && !configTableFound) {

				String tableName = rs.getString("TABLE_NAME");

				if("CONFIG".equals(tableName))
				{
					configTableFound = true;
				}
			}
			
			rs.close();
			
			
			connection.setAutoCommit(true);

			if(!configTableFound)
			{
				createDatabase();
			}
			else
			{
				// Check version
				checkDatabaseVersion();					
			}
			
			// This runs after creation or upgrade, so the CONFIG table it reads is guaranteed to
			// exist.
			checkInstallationId();
		}
		catch(SQLException e)
		{
			// Only SQLException is wrapped; DatabaseCorruptedException from creation or upgrade
			// reaches the caller unchanged.
			throw new DatabaseNotAvailableException(e);			
		}
	}
	
	/**
	 * Reuses the stored INSTALLATION_ID or, on first run, generates a random UUID and stores it,
	 * so the id stays the same across restarts.
	 */
	private void checkInstallationId() throws SQLException
	{
		PreparedStatement stmt = connection.prepareStatement("SELECT PROPERTY_VALUE FROM CONFIG WHERE ID_PROPERTY=?");
		stmt.setString(1, "INSTALLATION_ID");
		ResultSet rs = stmt.executeQuery();
		if(rs.next())
		{
			installationId = rs.getString(1);
		}
		else
		{
			installationId = UUID.randomUUID().toString();
			
			PreparedStatement insertStmt = connection.prepareStatement("INSERT INTO CONFIG(ID_PROPERTY, PROPERTY_VALUE) VALUES(?,?)");
			insertStmt.setString(1,  "INSTALLATION_ID");
			insertStmt.setString(2, installationId);
			insertStmt.executeUpdate();
			insertStmt.close();
		}
		stmt.close();
		
		log.info("Installation ID is " + this.installationId);
	}
	
	/**
	 * Returns null until initialize has run.
	 */
	public String getInstallationId()
	{
		return this.installationId;
	}
	
	/**
	 * Create Database
	 * @throws SQLException
	 */
	private void createDatabase() throws SQLException, DatabaseCorruptedException
	{
		CurrentDatabase.createDatabase(connection);		
	}
	
	/**
	 * Check Database version
	 * @throws DatabaseCorruptedException
	 */
	private void checkDatabaseVersion() throws SQLException, DatabaseCorruptedException
	{
		// Check version
		PreparedStatement preparedStatement = connection.prepareStatement("SELECT PROPERTY_VALUE FROM CONFIG WHERE ID_PROPERTY=?");
		preparedStatement.setString(1, "VERSION");
		ResultSet result = preparedStatement.executeQuery();
		// A CONFIG table without a VERSION row counts as corrupted.
		if(!result.next())
		{
			result.close();
			preparedStatement.close();
			throw new DatabaseCorruptedException();
		}
		
		String currentVersion = result.getString(1);
		result.close();
		preparedStatement.close();
		
		int currentVersionInt = -1;
		
		try
		{
			// A non-numeric value, or a NULL value that makes parseInt throw, is reported as
			// corruption.
			currentVersionInt = Integer.parseInt(currentVersion);
		}
		catch(Exception exc)
		{
			throw new DatabaseCorruptedException();			
		}
		
		// A version newer than this code knows, for example 3 when version is 2, is rejected
		// rather than opened.
		if(currentVersionInt > CurrentDatabase.version)
		{
			throw new DatabaseCorruptedException();			
		}
		else if(currentVersionInt == CurrentDatabase.version)
		{
			// Database seems okay
			return;
		}
		else
		{
			// Applies one Alter class per step. For example, a stored version of 1 loads
			// Alter_1_2, invokes it, and then version becomes 3, which ends the loop. Each Alter
			// class must write the new VERSION itself.
			int version = currentVersionInt+1;
			while(version <= CurrentDatabase.version)
			{
				log.info("Upgrading DB from " + (version-1) + " to " + version);

				Class alterClazz = null;
				Method alterMethod;
				try 
				{
					// Class names must follow Alter_<from>_<to> in this package, or the upgrade
					// stops with DatabaseCorruptedException.
					alterClazz = Class.forName("org.solridor.db.Alter_" + (version-1) + "_" + version);
				} 
				catch (ClassNotFoundException e) 
				{
					throw new DatabaseCorruptedException();
				}
				try 
				{
					// The method must take exactly one Connection parameter, and invoking it with
					// a null target requires it to be static.
					alterMethod = alterClazz.getDeclaredMethod("alterDatabase", Connection.class);
				}
				catch (NoSuchMethodException | SecurityException e) 
				{
					throw new DatabaseCorruptedException();
				}
				try 
				{
					alterMethod.invoke(null, connection);
				} 
				catch (Exception e) 
				{
					// Any failure inside an Alter step, whether an exception it throws or a
					// failure to invoke it, becomes a new DatabaseCorruptedException. Statements
					// it already ran stay committed because auto-commit is on.
					throw new DatabaseCorruptedException();
				}  
				
				// OK
				version++;
			}
		}	
	}
	
	/**
	 * Check if folder has already been scanned
	 * @param path
	 * @return
	 */
	public boolean checkFolderAlreadyScanned(String path) throws SQLException
	{
		// Only one trailing separator is stripped, so "/music/" matches a stored "/music".
		// addScannedFolder stores paths unchanged, so stored paths must lack the trailing
		// separator for a match.
		if(path.endsWith(File.separator))
		{
			path = path.substring(0, path.length()-1);
		}
		
		PreparedStatement stmt = connection.prepareStatement("SELECT * FROM SCANNED_FOLDERS WHERE FOLDER_PATH=?");
		stmt.setString(1, path);
		ResultSet rs = stmt.executeQuery();
		boolean found = rs.next();
		
		rs.close();
		stmt.close();
		
		return found;
	}
	
	/**
	 * Check if File alraedy in Library
	 * @param path
	 * @return
	 */
	public Song checkFileAlreadyInLibrary(String path) throws SQLException
	{
		// Exact, case-sensitive match on FILE_NAME; only the first matching row is used, and null
		// means the file is not in the library.
		PreparedStatement stmt = connection.prepareStatement("SELECT ID_SONG,TITLE,AUTHOR,ALBUM,DURATION,FILE_NAME,GENRE,DELETE_FROM_DISK FROM SONG WHERE FILE_NAME=?");
		stmt.setString(1, path);
		ResultSet rs = stmt.executeQuery();
		boolean found = rs.next();
    	
		Song song = null;
		if(found)
		{
	    	song = SongFactory.createFromData(rs.getLong(1), rs.getString(2),rs.getString(3),rs.getString(4),rs.getInt(5),rs.getString(6),rs.getInt(7),rs.getBoolean(8));
		}
		
		rs.close();
    	stmt.close();
    	
		return song;
	}
	
	/**
	 * Get Genres
	 * @return
	 * @throws SQLException
	 */
	public Collection<Genre> getGenres() throws SQLException
	{
    	Statement stmt = connection.createStatement();
    	ResultSet rs = stmt.executeQuery("SELECT ID_GENRE, TITLE FROM GENRE");
    	
    	LinkedList<Genre> toReturn = new LinkedList<Genre>();
    	while(rs.next())
    	{
    		toReturn.add(new Genre(rs.getInt(1), rs.getString(2)));
    	}
    	rs.close();
    	stmt.close();
    	return toReturn;
	}
	
	/**
	 * Returns songs
	 * @return
	 * @throws SQLException
	 */
	public Collection<Song> getSongs() throws SQLException
	{
    	Statement stmt = connection.createStatement();
			
		// Create Song entity
		ResultSet rs = stmt.executeQuery("SELECT ID_SONG,TITLE,AUTHOR,ALBUM,DURATION,FILE_NAME,GENRE,DELETE_FROM_DISK FROM SONG");
		LinkedList<Song> toReturn = new LinkedList<Song>();
		while(rs.next())
		{
			// getBoolean returns false for SQL NULL, so rows inserted by insertSong, which leaves
			// DELETE_FROM_DISK unset, read back as not deletable.
			Song song =  SongFactory.createFromData(rs.getLong(1), rs.getString(2),rs.getString(3),rs.getString(4),rs.getInt(5),rs.getString(6),rs.getInt(7),rs.getBoolean(8));
			toReturn.add(song);
		}
		rs.close();
		stmt.close();
		
		return toReturn;
	}

	/**
	 * Add Genre
	 * @param genre
	 * @return
	 * @throws SQLException
	 */
	public Genre addGenre(Genre genre) throws SQLException
	{
		// Passing null for ID_GENRE lets the auto-increment assign the id, which is then read back
		// through getGeneratedKeys and stored on the passed object.
		PreparedStatement stmt = connection.prepareStatement("INSERT INTO GENRE(ID_GENRE,TITLE) VALUES(null,?)", Statement.RETURN_GENERATED_KEYS);
		stmt.setString(1, genre.getName());
		stmt.executeUpdate();
		ResultSet rs = stmt.getGeneratedKeys();
		rs.next();
		genre.setId(rs.getInt(1));
		
		rs.close();
		stmt.close();
		return genre;
	}
	
	/**
	 * Insert song
	 * @param song
	 * @return
	 * @throws SQLException
	 */
	public Song insertSong(Song song) throws SQLException
	{
		// Add genre if not exists
		int genreId = GenreManager.getInstance().addGenreIfNotExists(song.getGenre());
		
		// DELETE_FROM_DISK is omitted and so stays NULL; the genre is stored by the id obtained
		// above, not by its name.
		PreparedStatement stmt = connection.prepareStatement("INSERT INTO SONG(ID_SONG,TITLE,AUTHOR,ALBUM,DURATION,FILE_NAME,GENRE) VALUES(null,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
		stmt.setString(1, song.getTitle());
		stmt.setString(2, song.getAuthor());
		stmt.setString(3, song.getAlbum());
		stmt.setInt(4, song.getDuration());
		stmt.setString(5, song.getFileName());
		stmt.setInt(6, genreId);
		stmt.executeUpdate();
		ResultSet rs = stmt.getGeneratedKeys();
		rs.next();
		song.setId(rs.getInt(1));
		
		rs.close();

		stmt.close();
		
		return song;
	}
	
	/**
	 * Remove a song
	 * @param song
	 * @throws SQLException
	 */
	public void removeSong(Song song) throws SQLException
	{
		// The song row is deleted before its playlist assignments; with auto-commit on, a failure
		// between the two deletes leaves assignments pointing at a missing song, which
		// loadPlayList then skips.
		PreparedStatement stmt = connection.prepareStatement("DELETE FROM SONG WHERE ID_SONG=?");
		stmt.setLong(1, song.getId());
		stmt.executeUpdate();
		stmt.close();
		
		// Remove from playlist
		stmt = connection.prepareStatement("DELETE FROM SONG_ASSIGNMENT WHERE ID_SONG=?");
		stmt.setLong(1, song.getId());
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * Remove scan root
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public void removeScannedFolder(long id) throws SQLException
	{
		// Remove Scanned Folder
		PreparedStatement stmt = connection.prepareStatement("DELETE FROM SCANNED_FOLDERS WHERE ID_SCANNED_FOLDERS=?");
		// Only the folder row is removed; songs found under that folder remain in SONG.
		stmt.setLong(1, id);
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * Add folder to scanned Folders (a root folder)
	 * @param absolutePath
	 * @throws SQLException
	 */
	public void addScannedFolder(String absolutePath) throws SQLException
	{
		PreparedStatement stmt = connection.prepareStatement("INSERT INTO SCANNED_FOLDERS(ID_SCANNED_FOLDERS,FOLDER_PATH) VALUES(null,?)");
		stmt.setString(1, absolutePath);
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * Get Scanned Folders
	 * @return
	 * @throws SQLException
	 */
	public List<ScannedFolder> getScannedFolders() throws SQLException
	{
		Statement stmt =  connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT ID_SCANNED_FOLDERS, FOLDER_PATH FROM SCANNED_FOLDERS");
		LinkedList<ScannedFolder> toReturn = new LinkedList<ScannedFolder>();
		while(rs.next())
		{
			toReturn.add(new ScannedFolder(rs.getLong(1), rs.getString(2)));
		}
		stmt.close();
		
		return toReturn;
	}
	
	/**
	 * Get PlayList IDs
	 * @return
	 * @throws SQLException
	 */
	public Collection<PlayListId> getPlayListIds() throws SQLException
	{
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT ID_PLAYLIST,TITLE FROM PLAYLIST");
		LinkedList<PlayListId> toReturn = new LinkedList<PlayListId>();
		while(rs.next())
		{
			PlayListId id = new PlayListId();
			id.setId(rs.getLong(1));
			id.setTitle(rs.getString(2));
			toReturn.add(id);
		}
		stmt.close();
		
		return toReturn;
	}
	
	/**
	 * Save PlayList
	 * @param playList
	 * @return
	 */
	public PlayList savePlayList(PlayList playList) throws SQLException
	{
		// An id of -1 marks a playlist that has never been saved; the insert gives it its
		// generated id before its assignments are written.
		if(playList.getId() == -1)
		{
			PreparedStatement stmt = connection.prepareStatement("INSERT INTO PLAYLIST(ID_PLAYLIST,TITLE) VALUES(null,?)", Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, playList.getTitle());
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			rs.next();
			playList.setId(rs.getInt(1));
			
			rs.close();
			stmt.close();		
		}
		
		// Remove bank assignments
		PreparedStatement stmt = connection.prepareStatement("DELETE FROM SONG_ASSIGNMENT WHERE ID_PLAYLIST=?"); 
		// Saving replaces every assignment: all rows for the playlist are deleted, then one row is
		// inserted for each filled slot.
		stmt.setLong(1, playList.getId());
		stmt.executeUpdate();
		stmt.close();
		
		// Insert song assignments
		for(int bankId=0 ; bankId < DeviceStyleUtils.getNbBanks() ; bankId++)
		{
			// For example, with 2 banks and 3 buttons, six slots are visited, and each empty slot
			// produces no row.
			for(int songId=0 ; songId < DeviceStyleUtils.getNbButtons() ; songId++)
			{
				Song song = playList.getSong(bankId, songId);
				if(song != null)
				{
					stmt = connection.prepareStatement("INSERT INTO SONG_ASSIGNMENT(ID_PLAYLIST, INDEX_BANK, INDEX_SONG, ID_SONG) VALUES(?, ?, ?, ?)");
					stmt.setLong(1, playList.getId());
					stmt.setLong(2, bankId);
					stmt.setLong(3, songId);
					stmt.setLong(4, song.getId());
					stmt.executeUpdate();
					stmt.close();		
					
				}
			}
		}
		
		return playList;
	}
	
	/**
	 * Delete PlayList
	 * @param playListId
	 * @throws SQLException
	 */
	public void deletePlayList(long playListId) throws SQLException
	{
		// Assignments are removed before the playlist row, so no assignment is left referring to a
		// missing playlist.
		PreparedStatement stmt = connection.prepareStatement("DELETE FROM SONG_ASSIGNMENT WHERE ID_PLAYLIST=?"); 
		stmt.setLong(1, playListId);
		stmt.executeUpdate();
		stmt.close();
		
		stmt = connection.prepareStatement("DELETE FROM PLAYLIST WHERE ID_PLAYLIST=?"); 
		stmt.setLong(1, playListId);
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * Load PlayList (reversal of saved)
	 * @param playListId
	 * @return
	 */
	public PlayList loadPlayList(long playListId) throws SQLException
	{
		PreparedStatement stmt = connection.prepareStatement("SELECT ID_PLAYLIST,TITLE FROM PLAYLIST WHERE ID_PLAYLIST=?");
		stmt.setLong(1, playListId);
		ResultSet rs = stmt.executeQuery();
		
		if(!rs.next())
		{
			rs.close();
			stmt.close();
			// An unknown id yields null, not an empty playlist.
			return null;
		}
		
		// The grid size comes from the current DeviceStyleUtils values, not from what was stored.
		PlayList playlist = new PlayList(rs.getString(2), DeviceStyleUtils.getNbBanks(), DeviceStyleUtils.getNbButtons());
		playlist.setId(rs.getLong(1));
		
		rs.close();
		stmt.close();
		
		// Get songs
		stmt = connection.prepareStatement("SELECT INDEX_BANK, INDEX_SONG, ID_SONG FROM SONG_ASSIGNMENT WHERE ID_PLAYLIST=?");
		stmt.setLong(1, playListId);
		rs = stmt.executeQuery();
		while(rs.next())
		{
			// Songs are resolved through SongLibrary, which must already be loaded; ids it does
			// not know are skipped, leaving the slot empty.
			Song song = SongLibrary.getInstance().getSong(rs.getLong(3));
			if(song != null)
			{
				// Otherwise - it may be possible that the song library has changed anyway
				playlist.setSong(rs.getInt(1), rs.getInt(2), song);
			}
		}
		rs.close();
		stmt.close();
				
		return playlist;
	}
}
