/*
 * Handles the repeating alarm broadcast that BootCompletedIntentReceiver schedules with the same
 * action string. For that action it creates AppSettings and DBHandler from the application context
 * and formats the current date as dd/MM/yyyy; any other action is ignored.
 */
package com.ixvofen.spectranet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.DBHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Must match the action set on the alarm intent in BootCompletedIntentReceiver, otherwise
     * onReceive does nothing.
     */
    private final String SOMEACTION = "com.intense.spectranet.ACTION";

    AppSettings m_AppSettings = null;
    DBHandler m_dbHandler = null;

    Context m_context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String customAction = intent.getAction();
        if (SOMEACTION.equals(customAction)) { // Check action just to be on the safe side.
            m_context = context.getApplicationContext();
            m_AppSettings = new AppSettings(m_context);
            m_dbHandler = new DBHandler(m_context);

            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            dateFormat.format(cal.getTime());
        }
    }
}
