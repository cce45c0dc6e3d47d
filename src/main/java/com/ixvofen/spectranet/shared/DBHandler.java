/*
 * Stores and reads job records in a local SQLite database through SQLiteHelper, covering
 * JOB_TABLE, PROCESS_JOB_TABLE and JOB_STATUS_TABLE, and reads job ids from CUSTOMER_DATA. Each
 * method calls open() to put a writable database into the shared database field, runs one
 * statement with its values passed through bindArgs, and then usually calls close(). Methods that
 * return a Cursor return it before close(), so the cursor stays readable until the handler is
 * closed. getDates and getAllLogs work together: the first yields the distinct days, newest first,
 * and the second groups JOB_TABLE rows under each of those days. isInitJobExist does not open the
 * database itself, so it only works after open(), as SaveAllJobs arranges.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Database access for jobs and logs.
 * Each operation opens the database, performs its query, then closes it;
 * it is opened again when needed.
 */
public class DBHandler {

	/**
	 * Owns the connection; close() goes through this helper, so after close() the database field
	 * may still refer to a closed instance until open() runs again.
	 */
	private final SQLiteHelper dbHelper;
	/**
	 * Set by open() and shared by every query method here, including isInitJobExist, which uses it
	 * without opening it first.
	 */
	private SQLiteDatabase database;
	Context m_context;

	/**
	 *
	 * @param context
	 *            context of Activity
	 */
	public DBHandler(Context context) {
		m_context = context;
		dbHelper = new SQLiteHelper(context);
	}

	/**
	 * Pick up the database instance to perform database operations
	 * 
	 * @return true if success else false
	 * @throws SQLException
	 */
	public boolean open() throws SQLException {
		boolean bSuccess;
		try {
			// A failure to create or open the database is logged and reported as false instead of
			// being thrown, so callers only check the return value.
			database = dbHelper.getWritableDatabase();
			bSuccess = true;
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Closing the helper also ends any Cursor still being read from getAllJobs, getJobs and the
	 * other cursor-returning methods.
	 */
	public void close() {
		/* Close database instance */
		dbHelper.close();
	}

	/**
	 * Converts values to bind arguments, keeping the text "null" for null
	 * values as string concatenation would.
	 */
	private static String[] bindArgs(Object... values) {
		// Example: bindArgs(3, null, "A") gives {"3", "null", "A"}, so int statuses and retry
		// counts are bound as text and a missing value is stored as the four letters null.
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * Returns null when open() fails; otherwise it returns a list of distinct day strings, sorted
	 * newest first by sortDates.
	 */
	public ArrayList<String> getDates() {
		ArrayList<String> dates = null;
		boolean bSuccess = open();
		if (bSuccess) {
			// DISTINCT applies to the full timestamp, so one day can come back many times; the
			// duplicates are removed below, after each value is cut to its day.
			String qry = "SELECT DISTINCT CREATE_DATE FROM JOB_TABLE ORDER BY CREATE_DATE";

			Cursor cur = database.rawQuery(qry, null);
			Log.d("Date", cur.getCount() + "");
			if (cur != null) {
				dates = new ArrayList<String>();

				while (cur.moveToNext()) {
					// Keeps the first ten characters, which is the dd-MM-yyyy day when CREATE_DATE
					// uses the "dd-MM-yyyy HH:mm:ss" layout parsed in setListOrderByDates; a
					// shorter or null value makes this line throw.
					dates.add(cur.getString(0).toString().substring(0, 10));
				}
				if (dates != null) {
					// The HashSet removes repeated days but loses their order, which is why
					// sortDates has to run afterwards.
					HashSet<String> hs = new HashSet<String>();
					hs.addAll(dates);
					dates.clear();
					dates.addAll(hs);
					sortDates(dates);
				}
				cur.close();
			}
			
		}
		close();
		return dates;
	}

	/**
	 * Fetches the Messages on the basis of the date
	 *
	 * @param dates
	 *            array of dates , passed to us
	 * @return data as Key:date , Value:list of data on the date Key
	 */
	public Map<String, ArrayList<HashMap<String, String>>> getAllLogs(
			List<String> dates) {

		// LinkedHashMap keeps the order of the dates argument, so passing the output of getDates
		// gives the days newest first.
		Map<String, ArrayList<HashMap<String, String>>> logs = new LinkedHashMap<String, ArrayList<HashMap<String, String>>>();

		boolean bSuccess = open();
		if (bSuccess) {
			for (String date : dates) {

				// LIKE '%day%' matches any CREATE_DATE that contains the day text, and the pattern
				// is bound as a parameter rather than written into the SQL.
				String qry = "SELECT * FROM JOB_TABLE WHERE CREATE_DATE LIKE ?";

				Cursor c = database.rawQuery(qry, bindArgs("%" + date + "%"));

				ArrayList<HashMap<String, String>> logList = new ArrayList<HashMap<String, String>>();
				if (c != null) {
					// looping through all rows and adding to list
					c.moveToFirst();
					while (!c.isAfterLast()) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Values are read by column position, so any change to the column order of
						// JOB_TABLE changes which value ends up under each key.
						map.put("JOBID", c.getString(0));
						map.put("SimNumber", c.getString(2));
						map.put("Date", c.getString(12));
						map.put("Message", c.getString(14));
						map.put("MobileNo", c.getString(6));
						logList.add(map);
						c.moveToNext();
					}
					// A day with no matching rows gets no key, so the map can have fewer entries
					// than the dates list.
					if (logList.size() > 0) {
						logList = setListOrderByDates(logList);
						logs.put(date, logList);
					}
					c.close();
				}

			}
		}
		close();
		return logs;
	}

	/**
	 * Sort Messages by date in Descending Order
	 *
	 * @param logList
	 * @return List in Descending Order
	 */
	protected ArrayList<HashMap<String, String>> setListOrderByDates(
			ArrayList<HashMap<String, String>> logList) {
		// Sorts in place, newest first; a "Date" value that does not parse as "dd-MM-yyyy
		// HH:mm:ss" makes compare throw IllegalArgumentException, which stops the sort.
		Collections.sort(logList,
				new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> mapping1,
									   HashMap<String, String> mapping2) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
						try {
							// Comparing mapping2 against mapping1, the reverse of the natural
							// order, is what puts later timestamps first.
							return formatter.parse(mapping2.get("Date")).compareTo(
									formatter.parse(mapping1.get("Date")));
						} catch (ParseException e) {
							throw new IllegalArgumentException(e);
						}
					}
				});
		return logList;
	}

	/**
	 * Returns the distinct JOB_IDs whose FORM_STATE is not '1'; a NULL FORM_STATE does not satisfy
	 * != in SQL, so those rows are left out. A failed open or query gives an empty list.
	 */
	public List<String> CleanData() {
		List<String> lsRecords = new ArrayList<>();
		if (open()) {
			try {
				Cursor cursor = database
						.rawQuery(
								"select DISTINCT JOB_ID from CUSTOMER_DATA where FORM_STATE !='1'",
								null);
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					lsRecords.add(cursor.getString(0));
					cursor.moveToNext();
				}

				cursor.close();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		close();
		return lsRecords;
	}

	// Add in PROCESS_JOB_TABLE
	public boolean SaveAllJobs(String strAccountId, String strInstanceId,
			String strIMSI, String strUserId, String strStatus,
			String strMessageId, String strSubscriberType, String strData,
			String strParentId, String strstartDate, String strReason,
			String strOrderNumber, String strIsParentAccount) {
		// When open() succeeds and no statement is chosen, bSuccess keeps its true value from
		// open(); it becomes false only when the insert or update throws.
		boolean bSuccess = open();
		if (bSuccess) {
			try {
				String strInsertSql = "";
				String[] args = null;
				// REJECT data inserts a new INSTANCE_ID or overwrites the status, message id,
				// details and reason of the existing one; any other data is inserted only when the
				// INSTANCE_ID is new.
				if (strData.equalsIgnoreCase("REJECT")) {
					// Runs on the database just opened above; a failed count returns 0, which
					// leads to an insert.
					if (isInitJobExist(strInstanceId) == 0) {
						strInsertSql = "INSERT INTO PROCESS_JOB_TABLE"
								+ " (ACCOUNT_ID, INSTANCE_ID, IMSI_NUMBER, USER_ID, STATUS, MESSAGE_ID, SUBSCRIBER_TYPE, DETAILS, PARENT_ACCOUNT_ID, START_DATE, REJECT_REASON, ORDER_NUMBER, IS_PARENT_ACCOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						args = bindArgs(strAccountId, strInstanceId, strIMSI,
								strUserId, strStatus, strMessageId,
								strSubscriberType, strData, strParentId,
								strstartDate, strReason, strOrderNumber,
								strIsParentAccount);
					} else {
						strInsertSql = "UPDATE PROCESS_JOB_TABLE"
								+ " SET STATUS =?, MESSAGE_ID=?, DETAILS=?, REJECT_REASON=? WHERE INSTANCE_ID =?";
						args = bindArgs(strStatus, strMessageId, strData,
								strReason, strInstanceId);
					}
				} else {
					if (isInitJobExist(strInstanceId) == 0) {
						strInsertSql = "INSERT INTO PROCESS_JOB_TABLE"
								+ " (ACCOUNT_ID, INSTANCE_ID, IMSI_NUMBER, USER_ID, STATUS, MESSAGE_ID, SUBSCRIBER_TYPE, DETAILS, PARENT_ACCOUNT_ID, START_DATE, REJECT_REASON, ORDER_NUMBER, IS_PARENT_ACCOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						args = bindArgs(strAccountId, strInstanceId, strIMSI,
								strUserId, strStatus, strMessageId,
								strSubscriberType, strData, strParentId,
								strstartDate, strReason, strOrderNumber,
								strIsParentAccount);
					}
				}

				// An empty statement means a non-REJECT job that already exists, which is left
				// untouched.
				if (!strInsertSql.isEmpty()) {
					database.execSQL(strInsertSql, args);
					bSuccess = true;
				}
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				bSuccess = false;
			}
			close();
		}
		return bSuccess;
	}

	/**
	 * Deletes the PROCESS_JOB_TABLE rows with STATUS '0'. It returns true only when the delete ran
	 * without an exception.
	 */
	public boolean deleteExistProcessJobs(String strUserId) {
		if (open()) {
			try {
				String strDeleteSql = "DELETE FROM PROCESS_JOB_TABLE"
						+ " WHERE STATUS='0';";
				database.execSQL(strDeleteSql);
				return true;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		return false;
	}

	/**
	 * Same as deleteExistProcessJobs, but limited to rows whose DETAILS equals strStage.
	 */
	public boolean deleteRejectProcessJobs(String strUserId, String strStage) {
		if (open()) {
			try {
				String strDeleteSql = "DELETE FROM PROCESS_JOB_TABLE"
						+ " WHERE STATUS='0' AND DETAILS=?;";
				database.execSQL(strDeleteSql, bindArgs(strStage));
				return true;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		return false;
	}

	/**
	 * Returns the number of PROCESS_JOB_TABLE rows with this INSTANCE_ID, or 0 if the query
	 * throws; it needs database to be open already.
	 */
	public int isInitJobExist(String strInstanceId) {
		int nExist = 0;
		try {
			String strQuery = "SELECT COUNT(*) FROM PROCESS_JOB_TABLE"
					+ " WHERE INSTANCE_ID=?;";
			Cursor cursor = database.rawQuery(strQuery, bindArgs(strInstanceId));
			cursor.moveToFirst();
			nExist = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			nExist = 0;
		}
		return nExist;
	}
	/**
	 * 
	 * @return return Cursor of Jobs
	 */
	public Cursor getAllJobs(String strUserId, String strStage) {
		// Returns null if open() fails or the query throws; on success the database stays open, so
		// read the cursor before anything calls close() on this handler.
		Cursor cursor = null;
		if (open()) {
			try {
				cursor = database.rawQuery("SELECT * FROM PROCESS_JOB_TABLE"
						+ " WHERE STATUS ='0' AND DETAILS=?",
						bindArgs(strStage));
				return cursor;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		close();
		return cursor;
	}

	/**
	 * Updates the Accounts with status
	 *
	 */
	public void UpdateInitJob(String strJobID, int nStatus) {
		// nStatus is bound as text through bindArgs; for example, 2 becomes "2".
		boolean bSuccess = open();
		if (bSuccess) {
			String strInsertSql = "UPDATE PROCESS_JOB_TABLE SET STATUS =?"
					+ " where INSTANCE_ID =?";
			database.execSQL(strInsertSql, bindArgs(nStatus, strJobID));
		}
	}

	// Add new Job in JOB_TABLE
	public boolean SaveJob(HashMap<String, String> hshMap, String strStatus,
			String strUserName, String strInterVersion, String strCreateDate,
			String strRetryCount, String strMessage, String strStage,
			String strPreviousTime) {

		// A key missing from hshMap is stored as the text "null" through bindArgs, not as SQL
		// NULL.
		boolean bSuccess = open();

		if (bSuccess) {
			try {
				String strInsertSql = "INSERT INTO JOB_TABLE"
						+ " (INSTANCE_ID, MESSAGE_ID, ACCOUNT_ID, SUBSCRIBER_TYPE, START_DATE, SEGMENT_NAME, IMSI_NUMBER, IMEI_NUMBER, GSM_NUMBER, STATUS, USERNAME, INTERFACE_VERSION, CREATE_DATE, RETRYCOUNT, MESSAGE, STAGE, PREVIOUS_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				database.execSQL(strInsertSql, bindArgs(
						hshMap.get("INSTANCE_ID"),
						hshMap.get("MESSAGE_ID"),
						hshMap.get("ACCOUNT_ID"),
						hshMap.get("SUBSCRIBER_TYPE"),
						hshMap.get("START_DATE"),
						hshMap.get("SEGMENT_NAME"),
						hshMap.get("IMSI_NUMBER"),
						hshMap.get("IMEI_NUMBER"),
						hshMap.get("GSM_NUMBER"),
						strStatus,
						strUserName,
						strInterVersion,
						strCreateDate,
						strRetryCount,
						strMessage, strStage,
						strPreviousTime));
				bSuccess = true;
			} catch (Exception e) {

				Log.e("ERROR", e.toString());
				bSuccess = false;
			}
			close();
		}

		return bSuccess;
	}

	/**
	 * Counts the jobs with the given instance id and GSM number
	 *
	 */
	public int isJobExist(String strInstanceId, String strGSM) {
		// Returns how many JOB_TABLE rows match both INSTANCE_ID and GSM_NUMBER, and 0 when the
		// database does not open or the query fails.
		int nExist = 0;
		if (open()) {
			try {
				String strQuery = "SELECT COUNT(*) FROM JOB_TABLE"
						+ " WHERE INSTANCE_ID=? AND GSM_NUMBER=?;";
				Cursor cursor = database.rawQuery(strQuery,
						bindArgs(strInstanceId, strGSM));
				cursor.moveToFirst();
				nExist = cursor.getInt(0);
				cursor.close();
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				nExist = 0;
			}
			close();
		}
		return nExist;
	}

	/**
	 * Updates the Accounts with status
	 *
	 */
	public void UpdateJobTable_Status(String strJobID, String strSimNumber,
			int nStatus) {
		boolean bSuccess = open();
		if (bSuccess) {

			String strInsertSql = "UPDATE JOB_TABLE"
					+ " SET STATUS =? where  INSTANCE_ID =?"
					+ " AND GSM_NUMBER =?;";
			database.execSQL(strInsertSql,
					bindArgs(nStatus, strJobID, strSimNumber));
		}
	}

	public void UpdateJobTable(String strJobID, String strSimNumber,
			int nStatus, String Message) {
		boolean bSuccess = open();
		if (bSuccess) {

			String strInsertSql = "UPDATE JOB_TABLE"
					+ " SET STATUS =?, MESSAGE = ?"
					+ " where INSTANCE_ID =?"
					+ " AND GSM_NUMBER =?;";
			database.execSQL(strInsertSql,
					bindArgs(nStatus, Message, strJobID, strSimNumber));
		}
	}

	/**
	 * Update the status and message of a job
	 *
	 */

	public void UpdateJobTable_Status_And_Message(String strJobID,
			String strSimNumber, String strMessage, int nStatus) {
		boolean bSuccess = open();
		if (bSuccess) {

			String strInsertSql = "UPDATE JOB_TABLE"
					+ " SET STATUS =?, MESSAGE =?"
					+ " where INSTANCE_ID =?"
					+ " AND GSM_NUMBER =?;";

			database.execSQL(strInsertSql,
					bindArgs(nStatus, strMessage, strJobID, strSimNumber));
		}
	}

	/**
	 * Both OR branches exclude the same statuses, and the second also admits any RETRYCOUNT within
	 * the limit; for example, nMaxRetryCount 3 selects jobs outside statuses 4, -1, -2 and 6 whose
	 * RETRYCOUNT is 0 to 3.
	 */
	public Cursor getJobs(int nRetryInterval, int nMaxRetryCount) {
		Cursor cursor = null;
		if (open()) {
			try {
				cursor = database
						.rawQuery(
								"SELECT * FROM JOB_TABLE"
										+ " WHERE (STATUS !='4' AND STATUS !='-1' AND STATUS !='-2' AND STATUS !='6' AND RETRYCOUNT = '0')"
										+ " OR (STATUS !='4' AND STATUS !='-1' AND STATUS !='-2' AND STATUS !='6' AND RETRYCOUNT <= "
										+ nMaxRetryCount
										+ ") ORDER BY CREATE_DATE", null);
				return cursor;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		close();
		return cursor;
	}

	/**
	 * Jobs with STATUS '1', ordered by the stored CREATE_DATE text.
	 */
	public Cursor getJobsForStatus() {
		Cursor cursor = null;
		if (open()) {
			try {
				cursor = database.rawQuery("SELECT * FROM JOB_TABLE"
						+ " WHERE STATUS ='1' ORDER BY CREATE_DATE", null);
				return cursor;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		close();
		return cursor;
	}

	/**
	 * Selects only STATUS '0' jobs, the state that ResetStatus returns a job to.
	 */
	public Cursor getJobsforUpload(int nRetryInterval, int nMaxRetryCount) {
		Cursor cursor = null;
		if (open()) {
			try {
				cursor = database
						.rawQuery("SELECT * FROM JOB_TABLE"
								+ " WHERE STATUS ='0'", null);
				return cursor;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		close();
		return cursor;
	}

	/**
	 * Selects STATUS '1' jobs whose MESSAGE is exactly 'Uploaded'.
	 */
	public Cursor getJobsforUploadStatus() {
		Cursor cursor = null;
		if (open()) {
			try {
				cursor = database
						.rawQuery(
								"SELECT * FROM JOB_TABLE"
										+ " WHERE STATUS ='1' AND MESSAGE='Uploaded'",
								null);
				return cursor;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		close();
		return cursor;
	}

	/**
	 * Reset retry count and status of a job
	 *
	 */
	public void ResetStatus(String strInstanceId) {
		// Setting RETRYCOUNT to 0 and STATUS to '0' makes the job match getJobsforUpload again.
		if (open()) {
			try {
				database.execSQL("UPDATE JOB_TABLE"
						+ " SET RETRYCOUNT = 0, STATUS='0' WHERE INSTANCE_ID=?",
						bindArgs(strInstanceId));
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
	}

	public void UpdateJobRetryCount(String strJobID, String strSimNumber,
			int RetryCount) {
		boolean bSuccess = open();
		if (bSuccess) {

			String strInsertSql = "UPDATE JOB_TABLE"
					+ " SET RETRYCOUNT =?"
					+ " where INSTANCE_ID = ?" + " AND GSM_NUMBER =?;";
			// RetryCount is bound as text; the row is chosen by both INSTANCE_ID and GSM_NUMBER.
			database.execSQL(strInsertSql,
					bindArgs(RetryCount, strJobID, strSimNumber));
		}
	}

	// Add in JOB_STATUS_TABLE
	public boolean SaveUploadedJobs(String strInstanceId, String strUserId,
			String strStatus, String strMessage, String strCreateDate,
			String strDetails) {
		// Returns false if open() fails or the insert throws, and true otherwise.
		boolean bSuccess = open();
		if (bSuccess) {
			try {
				String strInsertSql = "INSERT INTO JOB_STATUS_TABLE"
						+ " (INSTANCE_ID, USER_ID, STATUS, MESSAGE, CREATE_DATE, DETAILS) VALUES (?, ?, ?, ?, ?, ?)";
				database.execSQL(strInsertSql, bindArgs(strInstanceId,
						strUserId, strStatus, strMessage, strCreateDate,
						strDetails));
				bSuccess = true;
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
				bSuccess = false;
			}
			close();
		}
		return bSuccess;
	}

	/**
	 * Cursor of the user's jobs whose status is not 0
	 *
	 */
	public Cursor getUploadedJobs(String strUserId) {
		// Unlike the other cursor methods, this one never calls close(), so the database stays
		// open even when the query fails and null is returned.
		Cursor cursor = null;
		if (open()) {
			try {
				String strQuery = "Select * from JOB_TABLE"
						+ " where USERNAME=? AND STATUS != 0;";
				cursor = database.rawQuery(strQuery, bindArgs(strUserId));
			} catch (Exception e) {
				Log.e("ERROR", e.toString());
			}
		}
		return cursor;
	}

	/**
	 * Sorts the list in place, newest first; any entry that does not parse as dd-MM-yyyy throws
	 * IllegalArgumentException out of the sort.
	 */
	public void sortDates(List<String> groupList) {

		Collections.sort(groupList, new Comparator<String>() {
			// One formatter belongs to each comparator instance and is reused for every comparison
			// within a single sort call.
			DateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

			@Override
			public int compare(String o1, String o2) {
				try {
					return f.parse(o2).compareTo(f.parse(o1));
				} catch (ParseException e) {
					throw new IllegalArgumentException(e);
				}
			}
		});
	}

}
