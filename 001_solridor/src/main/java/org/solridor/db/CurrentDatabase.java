/*
 * Builds the latest schema in one step for a database that has no CONFIG table yet, then stores
 * the current version number. A fresh database therefore needs no Alter_x_y steps. Any SQL failure
 * is reported as DatabaseCorruptedException.
 */
package org.solridor.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class CurrentDatabase
{
	/**
	 * Database Version
	 */
	public static final int version = 2;

	/**
	 * Create Database
	 * @param connection
	 * @throws SQLException
	 */
    public static final void createDatabase(Connection connection) throws SQLException, DatabaseCorruptedException
    {
    	try
    	{
	    	Statement stmt = connection.createStatement();
	    	// CONFIG is a key/value table; DatabaseManager stores VERSION and INSTALLATION_ID rows
	    	// in it.
	    	stmt.execute("CREATE TABLE CONFIG (ID_PROPERTY VARCHAR(256),PROPERTY_VALUE VARCHAR(32768),PRIMARY KEY(ID_PROPERTY))");
	    	// DELETE_FROM_DISK is already present here, matching what Alter_1_2 adds, so created
	    	// and upgraded databases end up with the same SONG layout.
	    	stmt.execute("CREATE TABLE SONG (ID_SONG BIGINT AUTO_INCREMENT,TITLE VARCHAR(256),AUTHOR VARCHAR(256),ALBUM VARCHAR(256),DURATION INT,FILE_NAME VARCHAR(32768),GENRE INT,DELETE_FROM_DISK BOOLEAN,PRIMARY KEY(ID_SONG))");
			stmt.execute("CREATE TABLE GENRE (ID_GENRE INT AUTO_INCREMENT,TITLE VARCHAR(256),PRIMARY KEY(ID_GENRE))");
			stmt.execute("CREATE TABLE SCANNED_FOLDERS (ID_SCANNED_FOLDERS BIGINT AUTO_INCREMENT,FOLDER_PATH VARCHAR(32768),PRIMARY KEY(ID_SCANNED_FOLDERS))");
			stmt.execute("CREATE TABLE PLAYLIST (ID_PLAYLIST BIGINT AUTO_INCREMENT,TITLE VARCHAR(256),PRIMARY KEY(ID_PLAYLIST))");
			// Each row places one song at a (bank, slot) position of a playlist; TINYINT limits
			// both indexes to a byte range.
			stmt.execute("CREATE TABLE SONG_ASSIGNMENT (ID_PLAYLIST BIGINT,INDEX_BANK TINYINT,INDEX_SONG TINYINT,ID_SONG BIGINT,PRIMARY KEY(ID_PLAYLIST, INDEX_BANK, INDEX_SONG, ID_SONG))");
			
			// These indexes back the exact-match lookups by FILE_NAME and FOLDER_PATH in
			// DatabaseManager.
			stmt.execute("CREATE INDEX SONG_FILE_NAME ON SONG(FILE_NAME)");
			stmt.execute("CREATE INDEX SCANNED_FOLDERS_FOLDER_PATH ON SCANNED_FOLDERS(FOLDER_PATH)");
			stmt.close();
			
			PreparedStatement preparedStmt = connection.prepareStatement("INSERT INTO CONFIG (ID_PROPERTY, PROPERTY_VALUE) VALUES(?,?)");
			preparedStmt.setString(1, "VERSION");
			// Writing the constant here lets checkDatabaseVersion find a matching version on the
			// next start; raising the constant requires a matching Alter class and an updated
			// CREATE statement.
			preparedStmt.setString(2, String.valueOf(version));
			preparedStmt.execute();
			preparedStmt.close();
    	}
    	catch(SQLException exc)
    	{
    		throw new DatabaseCorruptedException();
    	}
    }
}
