/*
 * Reads a classpath resource completely into a byte array, using the class loader of
 * ClassPathUtil.
 */
package org.solridor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassPathUtil
{
    public final static byte[] loadFileFromClassPath(String fileName) throws IOException
    {
	InputStream is = ClassPathUtil.class.getClassLoader().getResourceAsStream(fileName);

	// A missing resource raises an unchecked RuntimeException rather than an IOException.
	if (is == null)
	{
	    throw new RuntimeException("File [" + fileName + "] not found in classpath");
	}

	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	IOUtil.copyStream(is, bos);
	byte[] toReturn = bos.toByteArray();
	bos.close();
	is.close();
	return toReturn;
    }
}
