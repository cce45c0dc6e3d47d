/*
 * Keeps application settings as strings in the private "AppSettings" SharedPreferences file. The
 * constructor writes defaults once, and the two bulk setters split pipe-delimited strings. Each
 * piece is stored under the key at the same position in a fixed key list. The getters read back
 * one key or the whole map. Every method reopens the same file from the stored context and commits
 * synchronously.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

//Used to Save,Access Application Settings in Sharedpreferences
public class AppSettings {
	private final Context appContext;
	 
	public AppSettings(Context context) {
		   appContext = context;
			SharedPreferences appSettingPreferences = appContext.getSharedPreferences("AppSettings", 0); 
			// The int "First Time" flag reads 0 only while it has never been written, so these
			// defaults are stored once and later constructions leave edited values alone.
			int nFirstTime = appSettingPreferences.getInt("First Time",0);
		    if(nFirstTime == 0)
		    {
	       	SharedPreferences.Editor editor = appSettingPreferences.edit();
	    	editor.putInt("First Time",1);
	    	editor.putString("CONFIG LANGUAGE", "English");
	    	editor.putString("VERSION", "1");
	    	editor.putString("LOGSIZE", "5");
			editor.putString("SMS RETRY INTERVAL", "5");
			editor.putString("CONNECTION", "OFFLINE");
	    	editor.putString("CONECTIONTIME","");
	    	editor.putString("REGISTERED", "false");
	    	editor.commit();
		    }
		}

	public void setAppSetting(String values) 
	{
		if(values != null)
		{
			SharedPreferences appSettingPreferences = appContext.getSharedPreferences("AppSettings", 0); 
			SharedPreferences.Editor editor = appSettingPreferences.edit();
			// Twenty keys in the order the values arrive; the first value, stored under Status,
			// decides how the rest are handled.
			String strKeys = "Status|AuthResult|offday|offCAFs|offcafs_mob|offdays_mob|GSMMobno|iIndTempID|ShortCode|ActivNo|MobAppver|mobdwldurl|moberrurl|BioAppver|Biodwldurl|iMobFldSlno|iSIMFldSlno|imagesize|numPhotoes|changepswd";
			String strKey[],strValues[] ;
			strKey = strKeys.split("\\|");
			strValues = values.split("\\|");
			if(strValues.length > 0)
			{
				// Status "1" stores all twenty values, but only when the counts match exactly.
				// String.split drops trailing empty fields, so "1|a||" gives fewer than twenty
				// values and nothing is written. Any other status stores just Status; for example,
				// an empty input splits into one empty value that is saved as Status.
				if(strValues[0].equals("1"))
				{
					if(strKey.length == strValues.length)
					{
						for(int i =0;i<strKey.length;i++)
						{
							editor.putString(strKey[i],strValues[i]);
						}
					}
				}
				else
				{
					editor.putString(strKey[0],strValues[0]);
				}
				editor.commit();
			}
		}
		}
	
	public void setConfiguaration(String values) 
	{
		if(values != null)
		{
			SharedPreferences appSettingPreferences = appContext.getSharedPreferences("AppSettings", 0); 
			SharedPreferences.Editor editor = appSettingPreferences.edit();
			String strKeys = "tFingid|iPhRes|iLossPcnt|ibioreq|iphotoreq|iscanreq|iDocTempID|tsftpkeypath|tsftpip|tsftpuser|tsftppwd|tsftpactdir|tRejsftpactdir|iFtporSftp|tCreatedDate|tModifiedDate|iPageWidth|iPageHeight|ires|icolordepth|iBrtness|iContrast|iAutoSimNo|iAutologout|tSMSRdr_actdir|fFaceRecog|fWhiteBgrnd|tMSISDNSeries|tSIMSeries|fAllowMultiSim|fAllowCorporate|tSIMLIMIT|tCORPLIMIT|tR|iCompressImages";
			
			String strKey[],strValues[] ;
			strKey = strKeys.split("\\|");
			strValues = values.split("\\|");
			if(strValues.length > 0)
			{
				// Pairs keys and values by position up to the shorter list: three values fill
				// tFingid, iPhRes and iLossPcnt, and values past the 35th key are dropped.
				int nlength;
				if(strKey.length < strValues.length)
				{
					nlength = strKey.length;
				}
				else
				{
					nlength = strValues.length;
				}
							
				for(int i =0;i<nlength;i++)
				{
					editor.putString(strKey[i],strValues[i]);
				}
				editor.commit();
			}
		}
	}

    //Used To Save Values to share Prefeances
    public void setAppSetting(String key, String value) 
    {
    	SharedPreferences appSettingPreferences = appContext.getSharedPreferences("AppSettings", 0); 
        SharedPreferences.Editor editor = appSettingPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    // Get All values from shared Preferences Files
    public Map<String, ?> getAppSetting()
    {
        // Stays null if reading the map throws, so callers must handle a null result.
        Map<String, ?> values = null;

        SharedPreferences appSettingPreferences = appContext.getSharedPreferences("AppSettings", 0); 
        
        try {
            values = appSettingPreferences.getAll();

        } catch (Exception e) {
            Log.e("ERROR", e.toString());

        }

        return values;
    }

    //Used To get Value For particular Key from the Shared Preferance Files
    public String getAppSetting(String key) 
    {
    	String strVal = "";
        SharedPreferences appSettingPreferences = appContext.getSharedPreferences("AppSettings", 0); 
        
        try 
        {
        	
        	// Returns "" when the key is absent. getString throws ClassCastException for a
        	// non-string entry such as the int "First Time" flag, and the catch turns that into ""
        	// as well.
        	strVal = appSettingPreferences.getString(key,strVal);
        	
        	return strVal;

        } catch (Exception e) {
            Log.e("ERROR", e.toString());

        }

        return strVal;
    }

}
