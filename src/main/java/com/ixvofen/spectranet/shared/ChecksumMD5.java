/*
 * Computes the MD5 digest of a file's contents and returns it as lowercase hexadecimal, or null if
 * opening or reading the file fails.
 */
package com.ixvofen.spectranet.shared;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ChecksumMD5
{
	String DEBUG_TAG = "CHECKSUM";    
    MessageDigest m_msgDigest;
    byte []  m_byteArr_buffer = new byte[8192];
    private static FileInputStream fileInputStream;     
    
    public  String Filechecksum(File file)             // Get MD5 checksum code of a file as hex.
    {           
        try 
        {
            m_msgDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            int byteCount=0;
            try
            {
                // Feeds the file through the digest in 8192-byte chunks; the loop ends when read
                // returns -1 at end of file.
                while ((byteCount=fileInputStream.read(m_byteArr_buffer)) > 0) 
                {
                	m_msgDigest.update(m_byteArr_buffer, 0, byteCount);
                }
            }
            finally
            {
                fileInputStream.close();
            }
            byte[] bMD5Checksum = m_msgDigest.digest();
            // Sign 1 makes the digest a positive number, so toString(16) has no minus sign.
            // Leading zero digits are dropped, though: a digest whose first byte is 0x0a yields 31
            // characters instead of 32.
            BigInteger  bigInt = new BigInteger(1, bMD5Checksum);
            return bigInt.toString(16);
             
        }        
        catch (Exception fe) {
            Log.e(DEBUG_TAG , "File Not Found Exception", fe);
            return null;
        }
    }
}
