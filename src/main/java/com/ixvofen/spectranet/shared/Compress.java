/*
 * Zips the image files of one folder into a sibling archive named after the folder plus ".zip".
 * zip() runs the work and swallows any exception, returning 0 either way. ZipforFolder lists the
 * folder, keeps only entries whose full path contains "jpeg" or "wsq", and stores each one under
 * its bare file name. On failure the partial archive is closed and deleted.
 */
package com.ixvofen.spectranet.shared;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress 
{

    private static final int BUFFER = 2048;
    private final String m_strInputPath ;
    private final File fileDir;
    
    public Compress(String strInputPath)
    {         
         m_strInputPath = strInputPath;  
         fileDir = new File(m_strInputPath);
    }
    
    public int zip()
    {
    	try  
    	{ 
    		ZipforFolder(); 
    	} 
    	catch(Exception e)
    	{ 
    		e.printStackTrace(); 
    	}
    	return 0;
    }

    
    private void ZipforFolder() throws IOException 
    {    	
    	FileOutputStream fileOuputStream = new FileOutputStream(m_strInputPath + ".zip");
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOuputStream));
        boolean done = false;
        try
        {
        String file[] = fileDir.list();
        for (int i =0; i < file.length;i++)
        {
        	// Turns the bare names from list() into full paths so they can be opened; the entry
        	// name is later cut back to the part after the last slash.
        	file[i] = m_strInputPath + "/" + file[i];
        }
        byte data[] = new byte[BUFFER];
       

        for(int i = 0; i < file.length; i++) 
        {
        	Log.v("Compress", "Adding: " + file[i]);
        	if(file[i].contains("jpeg") || file[i].contains("wsq"))
        	{
        		FileInputStream fileInputStream = new FileInputStream(file[i]);
        		BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
        		try
        		{
        		ZipEntry zipentry = new ZipEntry(file[i].substring(file[i].lastIndexOf("/")+1));
        		zipOutputStream.putNextEntry(zipentry);
        		int count;
        		// Copies in 2048-byte chunks until read returns -1.
        		while((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) 
        		{
        			zipOutputStream.write(data, 0, count);
        		}
        		}
        		finally
        		{
        			bufferedInputStream.close();
        		}
        	}
        }
        zipOutputStream.close();
        // Set only after a successful close, so the finally block deletes the archive whenever any
        // step above threw.
        done = true;
        }
        finally
        {
        	if(!done)
        	{
        		try
        		{
        			zipOutputStream.close();
        		}
        		catch(IOException e)
        		{
        			Log.w("Compress", "close failed", e);
        		}
        		new File(m_strInputPath + ".zip").delete();
        	}
        }
        
    } 

}
