/*
 * Reads a whole file into one String, either as Base64 of its raw bytes or as text in the platform
 * default charset. Both methods return null if opening or reading throws, and both close their
 * streams in a finally block even when a read fails.
 */
package com.ixvofen.spectranet.shared;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FileManager 
{
	/** Size of the input buffer. */
    private static final int BUFFER_SIZE_IN = 18 * 1024;

    /** Size of the output buffer. */
    private static final int BUFFER_SIZE_OUT = 24 * 1024;
    
    public static String GetFileData_Base64(String strFilePath)
    {
    	StringBuffer            strBuffer       = new StringBuffer( BUFFER_SIZE_OUT );
        
        try
        {
            File                oFile          = new File( strFilePath);
            FileInputStream     oStream         = new FileInputStream( oFile );
            BufferedInputStream oBIS            = new BufferedInputStream( oStream );

            byte[]              abData          = new byte[ BUFFER_SIZE_IN ];
            int                 nBytes          = -1;

            try
            {
                while ( (nBytes = oBIS.read( abData, 0, BUFFER_SIZE_IN )) != -1 )
                {
                    // Encodes only the nBytes just read, so a short final read adds no stale bytes
                    // left over from the previous chunk.
                    strBuffer.append( Base64New.encode( abData, 0, nBytes ) );
                }
            }
            finally
            {
                oBIS.close();
                oStream.close();
            }
        }
        catch ( Exception eExc )
        {
            // Any failure, including a missing file, makes the result null rather than partial
            // data.
            strBuffer = null;
        }
        
        if ( strBuffer != null )
    	{
    		return strBuffer.toString();
    	}
        else
        {
			return null;
        }
    }
    
    //Read Text file into string
    public static String ReadTextData(String strFilePath)
    {
    	StringBuffer            strBuffer       = new StringBuffer( BUFFER_SIZE_IN );
        try
        {
            File                oFile          	= new File( strFilePath );
            FileInputStream     oStream         = new FileInputStream( oFile );
            // No charset is given, so the bytes are decoded with the platform default.
            InputStreamReader	oReader			= new InputStreamReader( oStream );
            BufferedReader 		reader 			= new BufferedReader( oReader );

            char[]              acData          = new char[ BUFFER_SIZE_IN ];
            int                 nChars          = -1;

            try
            {
                while ( (nChars = reader.read( acData, 0, BUFFER_SIZE_IN )) != -1 )
                {
                    strBuffer.append( acData, 0, nChars );
                }
            }
            finally
            {
                reader.close();
                oReader.close();
                oStream.close();
            }
        }
        catch ( Exception eExc )
        {
            strBuffer = null;
        }
        
        if ( strBuffer != null )
    	{
        	// An empty file yields an empty string, not null.
        	return strBuffer.toString();
    	}
        else
        {
            return null;
        }
    }
}
