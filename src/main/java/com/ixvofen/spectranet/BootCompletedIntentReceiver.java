/*
 * After the device boots, records today's date as the UPDATE_DATE setting when it differs from the
 * stored value. It also schedules a daily wake-up alarm that broadcasts the AlarmReceiver action.
 */
package com.ixvofen.spectranet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvofen.spectranet.shared.AppSettings;
import com.ixvofen.spectranet.shared.DBHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BootCompletedIntentReceiver extends BroadcastReceiver {
	
    AppSettings m_AppSettings = null;
    DBHandler m_dbHandler = null;
    Context m_context = null;

	
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot-completed broadcast is handled; any other intent leaves the receiver idle.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
        	m_context = context.getApplicationContext();
            m_AppSettings = new AppSettings(m_context);
            m_dbHandler = new DBHandler(m_context);

            Intent intentsOpen = new Intent(m_context, AlarmReceiver.class);
            intentsOpen.setAction("com.intense.spectranet.ACTION");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, 0, intentsOpen, 0);
            AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Calendar is lenient by default, so hour 24 rolls over to midnight of the next day
            // while keeping the current minutes and seconds: 14:37:05 on day D becomes 00:37:05 on
            // day D+1.
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            
            // Store the current date as the update date
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();
            String strCurrentDate = dateFormat.format(cal.getTime());
            String strUpdateDate = m_AppSettings.getAppSetting("UPDATE_DATE");
            // A missing setting becomes an empty string, so on the first boot the comparison
            // always differs and today's date is written.
            if(strUpdateDate == null)
            	strUpdateDate = "";
            System.out.println("DATES : "+strCurrentDate+" "+strUpdateDate);
            if(strUpdateDate != null && !strUpdateDate.equalsIgnoreCase(strCurrentDate))
            {
            	m_AppSettings.setAppSetting("UPDATE_DATE", strCurrentDate);
            }
            // The first alarm fires at the rolled-over time and then every 1000*60*60*24 =
            // 86,400,000 ms, that is once a day, waking the device if asleep.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent);
        }	
        
    }

	

}
