/*
 * Appends audit records to one file held in static fields. The constructor sets the file and opens
 * it once in append mode so that it exists. The static writer then appends one record per call, so
 * the constructor must run before AuditLogWriter, which depends on the file it set.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuditLog {

	private static FileWriter fileWriter = null;
	private static File auditLogFile = null;
	
	public AuditLog(Context context, String AuditLogFilePath) {

		try {
			
			auditLogFile = new File(AuditLogFilePath);
			fileWriter = new FileWriter(auditLogFile, true);
			fileWriter.close();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}	

	public static void AuditLogWriter(String struser,String strCaf,String strEvent,String strDescription) {
	    
		BufferedWriter bufferedWriter = null;
		Date date = new Date();
        SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String strTimeAndDate=sdf.format(date);
		
		try {
			fileWriter = new FileWriter(auditLogFile, true);
			bufferedWriter = new BufferedWriter(fileWriter);
			// Each record is one line: the time as dd/MM/yyyy HH:mm:ss, then the user, strCaf,
			// event and description, separated by "~".
			bufferedWriter.write(strTimeAndDate+"~"+struser+ "~" +  strCaf + "~" + strEvent + "~" +strDescription);
			bufferedWriter.newLine();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(bufferedWriter != null)
					bufferedWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
