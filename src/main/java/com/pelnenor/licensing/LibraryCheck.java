/*
 * Checks whether executable shared libraries from the data or ASEC directories are mapped into the
 * current process, by reading /proc/self/maps. Mappings under the system lib and bin directories
 * or /dev are exempt, and so is libNService.so. Each offending library is logged, and the result
 * is false if any is found.
 */
package com.pelnenor.licensing;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class LibraryCheck
{

	private static final String DLL_NAME = "NService";
	private static final String TAG = LibraryCheck.class.getSimpleName();

	public static boolean check()
	{
		// Environment variables override the default roots.
		String SYSTEM_PATH = getEnvValue("ANDROID_ROOT", "/system");
		String DATA_PATH = getEnvValue("ANDROID_DATA", "/data");
		String ASEC_PATH = getEnvValue("ASEC_MOUNTPOINT", "/mnt/asec");
		boolean retval = true;
		try
		{
			FileInputStream fstream = new FileInputStream("/proc/self/maps");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null)
			{
				// A maps line holds address, perms, offset, dev, inode and pathname. The limit of
				// 6 keeps a pathname containing spaces whole, and anonymous mappings with no
				// pathname yield fewer than 6 tokens and are skipped.
				String[] tokens = strLine.trim().split("\\s+", 6);
				if (tokens.length < 6)
					continue;
				if (tokens[1].matches("r-xp"))
				{
					String[] whitePaths = new String[] { SYSTEM_PATH + "/lib/", SYSTEM_PATH + "/bin/", "/dev/" };
					boolean match = false;
					for (String s : whitePaths)
					{
						if (tokens[5].matches(s + ".*"))
						{
							match = true;
							break;
						}
					}
					if (match)
						continue;
					String[] blackPaths = new String[] { ASEC_PATH + "/", DATA_PATH + "/" };
					match = false;
					for (String s : blackPaths)
					{
						// For example "/data/" + ".*\\.so.*" matches "/data/app/x/lib/libfoo.so".
						if (tokens[5].matches(s + ".*\\.so.*"))
						{
							match = true;
							break;
						}
					}
					if (!match)
						continue;
					if (tokens[5].matches(".*/lib" + DLL_NAME + ".so.*"))
						continue;
					Log.d(TAG, "Error: unable to start - detected loaded library '" + tokens[5].replace("(deleted)", "") + "'. Please make sure this library is not being loaded and try again.");
					// Scanning continues so that every offending library gets logged.
					retval = false;
				}

			}
			in.close();
			return retval;
		}
		catch (Exception e)
		{
			// Returns the result gathered so far, which is true if the error came before any
			// match.
			e.printStackTrace();
			return retval;
		}
	}

	private static String getEnvValue(String key, String fallback)
	{
		String ret = System.getenv(key);
		return (ret != null) ? ret : fallback;
	}

	private LibraryCheck()
	{
		super();
	}

}
