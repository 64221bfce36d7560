/*
 * Receives push messages and registration events from the GCM library and turns them into in-app
 * screens or status-bar notifications. Registration and unregistration forward the id to a server
 * helper, and most events are also echoed through the utility class's displayMessage. An incoming
 * message is read field by field from its extras and then routed. While the app is in front, three
 * types open NotificationMessageActivity directly. Every other case becomes a notification that
 * reopens the app through SplashActivity, with the same extras on both routes and ids from one
 * static counter.
 */
package com.ellenex.budlightliving;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.Utils.Debugger;
import com.ellenex.budlightliving.pushnotification.PushNotificationServerUtilities;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService 
{
    private static final String TAG = "GCMIntentService";
    public GCMIntentService() {
        // Gives the base service the sender id that it registers against.
        super("YOUR_GCM_SENDER_ID");
    }

    /* (non-Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
     */
        @Override
        protected void onRegistered(Context context, String registrationId) {
            Log.i(TAG, "Device registered: regId = " + registrationId);            
            BudLightUtils.displayMessage(context,"Your device registred with GCM");          
            // Forwards the new id to the server helper; onUnregistered mirrors this with
            // unregister.
            PushNotificationServerUtilities.register(context, registrationId);
        }

        /* (non-Javadoc)
         * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
         */
        @Override
        protected void onUnregistered(Context context, String registrationId) {
            Log.i(TAG, "Device unregistered");
            BudLightUtils. displayMessage(context, getString(R.string.gcm_unregistered));
            PushNotificationServerUtilities.unregister(context, registrationId);
        }

        /* (non-Javadoc)
         * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
         */
        @Override
        protected void onMessage(Context context, Intent intent) 
        {          
            Log.i(TAG, "Received message");
            if (intent.hasExtra("alert")) {
                // A push of the messaging SDK: its GcmIntentService shows it.
                return;
            }
            Bundle extras = intent.getExtras();
            // Logs each extra as key, value and value class before any field is read.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d(TAG, String.format("%s %s (%s)", key, 
                        value.toString(), value.getClass().getName()));
            }
            String message = "";
			try {
				// Bundle.getString gives null rather than throwing when the key is absent, so
				// message can end up null here.
				message = intent.getExtras().getString("message");
				System.out.println("message  = = "+message);
			} catch (Exception exec) {			
				exec.printStackTrace();
			}
			Debugger.logD("gmsmessage : "+message);
			
			  String userId = "";
				try 
				{
					
					// Each field has its own try. A missing key makes get return null, toString
					// then throws, and the field keeps its default "" without affecting the fields
					// after it. For example, a message with no eventId still carries its userId
					// and type.
					userId = intent.getExtras().get("userId").toString();
				} catch (Exception exec) {			
					exec.printStackTrace();
				}
				String eventId = "";
				try {
					
					eventId = intent.getExtras().get("eventId").toString();
				} catch (Exception exec) {			
					exec.printStackTrace();
				}
				String type = "";
				try 
				{
					
					type = intent.getExtras().get("type").toString();
				} catch (Exception exec) {			
					exec.printStackTrace();
				}
				
				String seprator = "";
				try {
					
					seprator = intent.getExtras().get("seprator").toString();
				} catch (Exception exec) {			
					exec.printStackTrace();
				}
				
				Debugger.logD("gmsmessage : "+message);
				Debugger.logD("userId : "+userId);
				Debugger.logD("eventId : "+eventId);
				Debugger.logD("type : "+type);
				Debugger.logD("seprator : "+seprator);
				
			
			
			BudLightUtils.displayMessage(context, message);
			Debugger.logE("1111110");
			boolean isForeground = BudLightUtils.isAppInForeground(context);
			Log.e(TAG, "Foreground status " + isForeground);
			// With the app in front, the three types below open a screen at once. A missing type
			// is "" and matches none of them, so it falls to a notification.
			if(isForeground)
			{
				if(type.equalsIgnoreCase(Constant.NOTIFICATION_TYPE_WINNER_ANNOUNCE)||
						type.equalsIgnoreCase(Constant.NOTIFICATION_TYPE_WINNER_ANNOUNCE_FOR_OTHER_USERS)||
						type.equalsIgnoreCase(Constant.IN_APP_PNOTIFICATION_TYPE))
				{
					showAlertForNotification(context, message, type,userId,eventId,seprator);
				}
				else
				{
					generateNotification(context, message, type,userId,eventId,seprator);
				}
			}
			else
			{
				  // In the background every type, including the three above, goes to the status
				  // bar.
				  generateNotification(context, message,type,userId,eventId,seprator);
			}                 
			Debugger.logE("1111118");
        }
        private void showAlertForNotification(Context context, String message,String type,String userId,String eventId,String seprator) 
        {
    		
    		 Intent notificationIntent= new Intent(context,NotificationMessageActivity.class);
    		 // A service is not an activity, so starting one from here needs a new task.
    		 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		 // generateNotification puts the same keys on its intent, so the receiving screens
    		 // read one set of extras whichever route was taken.
    		 notificationIntent.putExtra(Constant.IS_FROM_PUSH_NOTIFICATION,"1");
    		 notificationIntent.putExtra("PushNotifcationMessage",message);
    		 notificationIntent.putExtra(Constant.NOTIFICATION_TYPE, type);
    		 notificationIntent.putExtra("PushNotifcationUserId", userId);
    		 notificationIntent.putExtra("PushNotifcationEventId", eventId);
    		 notificationIntent.putExtra("PushNotifcationMessageSeprator", seprator);
    		 startActivity(notificationIntent);
    	}
        /* (non-Javadoc)
         * @see com.google.android.gcm.GCMBaseIntentService#onDeletedMessages(android.content.Context, int)
         */
        @Override
        protected void onDeletedMessages(Context context,int total) {
            Log.i(TAG, "Received deleted messages notification");
            // The count of dropped messages is formatted into the string resource; type and the
            // ids are null for this notification.
            String message = getString(R.string.gcm_deleted, total);
            BudLightUtils.displayMessage(context, message);        
            // notifies user
            generateNotification(context,message,null,null, null,null);
        }

        /* (non-Javadoc)
         * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
         */
        @Override
        public void onError(Context context, String errorId) {
            Log.i(TAG,"Received error: " + errorId);
            BudLightUtils.displayMessage(context, getString(R.string.gcm_error, errorId));
        }

        /* (non-Javadoc)
         * @see com.google.android.gcm.GCMBaseIntentService#onRecoverableError(android.content.Context, java.lang.String)
         */
        @Override
        protected boolean onRecoverableError(Context context, String errorId) {
            Log.i(TAG, "Received recoverable error: " + errorId);
            BudLightUtils.displayMessage(context, getString(R.string.gcm_recoverable_error,errorId));
            // Returns the base class's answer, which decides whether registration is retried.
            return super.onRecoverableError(context, errorId);
        }
        /**
         * Shared by all calls in the process and advanced after each notification. Ids run from 0
         * to 1000, so a later notification that reuses an id replaces the earlier one.
         */
        static int notifyId=0;
        /**
         * Issues a notification to inform the user that server has sent a message.
         */
        private static void generateNotification(Context context, String message,String type,String userId,String eventId,String messageSeprator) 
        {
            Log.i(TAG,"Generate Notification: " + message);
            SharedPreferences sharedPrefSettings = context.getSharedPreferences(Constant.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
            // Stores the latest type in the settings file, overwriting any earlier value; commit
            // writes it before the notification is posted.
            sharedPrefSettings.edit().putString(Constant.NOTIFICATION_TYPE, type).commit();
            int icon = R.drawable.app_icon;
            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(icon, message, when);
            String title = context.getString(R.string.app_name);
            Intent notificationIntent ;
            notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.putExtra(Constant.IS_FROM_PUSH_NOTIFICATION,"1");
    		 notificationIntent.putExtra("PushNotifcationMessage",message);
    		 notificationIntent.putExtra(Constant.NOTIFICATION_TYPE, type);
    		 notificationIntent.putExtra("PushNotifcationUserId", userId);
    		 notificationIntent.putExtra("PushNotifcationEventId", eventId);
    		 notificationIntent.putExtra("PushNotifcationMessageSeprator", messageSeprator);
    		 Debugger.logE("Type : "+type);
    		 Debugger.logE("Message : "+message);
            // A distinct request code per call keeps Android from handing back an earlier
            // PendingIntent with its old extras, since extras are ignored when intents are
            // matched. The cast keeps only the low 32 bits of the time.
            PendingIntent intent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notificationIntent, 0);
            notification.setLatestEventInfo(context, title, message, intent);
            // Tapping the notification removes it, and the default sound plays when it arrives.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;          
            notificationManager.notify(notifyId, notification);
            notifyId++;
            // Trace: posting with id 1000 raises the counter to 1001, which is over 1000, so it
            // resets and the next id is 0.
            if (notifyId>1000)
            {
            	notifyId =0;
            }
        }
}
