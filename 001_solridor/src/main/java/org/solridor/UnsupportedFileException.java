/*
 * A checked exception that carries either a message or a wrapped cause.
 */
package org.solridor;

public class UnsupportedFileException extends Exception
{
    public UnsupportedFileException(String message)
    {
        super (message);
    }
    
    public UnsupportedFileException(Exception exc)
    {
        super (exc);
    }
}
