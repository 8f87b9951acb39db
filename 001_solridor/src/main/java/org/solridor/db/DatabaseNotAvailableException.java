/*
 * Thrown when the database cannot be opened or queried, usually wrapping the SQLException.
 */
package org.solridor.db;

public class DatabaseNotAvailableException extends Exception
{
	public DatabaseNotAvailableException()
	{
	}
	
	public DatabaseNotAvailableException(Exception exc)
	{
		super(exc);
	}
}
