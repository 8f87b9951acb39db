/*
 * Upgrades the schema from version 1 to 2 by adding DELETE_FROM_DISK to SONG, setting it to false
 * on every existing row, and recording version 2 in CONFIG. DatabaseManager locates this class by
 * name and invokes alterDatabase statically.
 */
package org.solridor.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class Alter_1_2
{
	public static final void alterDatabase(Connection connection) throws SQLException, DatabaseCorruptedException
	{
		try
		{
			Statement stmt = connection.createStatement();
			
			stmt.execute("ALTER TABLE SONG ADD DELETE_FROM_DISK BOOLEAN");
			stmt.close();

			// Set all Songs as NOT deletable
			PreparedStatement preparedStmt = connection.prepareStatement("UPDATE SONG SET DELETE_FROM_DISK=?");
			// Without this update, existing rows would hold NULL in the new column.
			preparedStmt.setBoolean(1, false);
			preparedStmt.execute();
			preparedStmt.close();
			
			preparedStmt = connection.prepareStatement("UPDATE CONFIG SET PROPERTY_VALUE=? WHERE ID_PROPERTY=?");
			// Parameter 2 is the WHERE key and parameter 1 the new value, so the order in which
			// they are bound does not matter.
			preparedStmt.setString(2, "VERSION");
			preparedStmt.setString(1, String.valueOf(2));
			preparedStmt.execute();
			preparedStmt.close();
		}
		catch(SQLException exc)
		{
			throw new DatabaseCorruptedException();
		}
	}
}
