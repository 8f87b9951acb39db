/*
 * Signals that the schema or its VERSION record cannot be created, read or upgraded.
 */
package org.solridor.db;

public class DatabaseCorruptedException extends Exception
{

}
