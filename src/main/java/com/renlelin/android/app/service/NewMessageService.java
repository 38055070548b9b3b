/*
 * Polls the server for the logged-in user's new messages and shows each one as a notification.
 * onStartCommand reads the last saved begin time from a per-user preference file named "push" plus
 * the user id and starts a TaskGet query. It then arms a one-shot alarm that starts the service
 * again ten minutes later, so polling runs as a chain of alarms. TaskGet hands the response to
 * getMessage, which notifies each message and saves the server's begin value as the next start
 * time. On result code 1002 it logs in again with the stored credentials and repeats the query.
 */
package com.renlelin.android.app.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.activity.MainActivity;
import com.renlelin.android.app.bean.MessageBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.utils.API;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;

import org.json.JSONObject;

public class NewMessageService extends Service implements TaskGet.CallBack{

    /**
     * Set to true each time a poll request is started; nothing here sets it back to false, so it
     * only shows that a poll has started at least once in this process.
     */
    public static boolean isRunning;
    /**
     * Every message uses this one notification id, so each new notification replaces the one
     * before instead of stacking.
     */
    public static final int mId = 9999;

    public NewMessageService(){
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("NewMessageSerivice", "start");
        try{
            // With no logged-in user id nothing is queried, but the alarm below is still armed, so
            // polling resumes once a user id is present.
            if(!TextUtils.isEmpty(MyApplication.getCurrentUserId())){
                isRunning = true;
                // 0 is the default when nothing has been stored for this user, so the first poll
                // sends beginTime=0.
                long time = getSharedPreferences("push"+ MyApplication.getCurrentUserId(), Context.MODE_PRIVATE).getLong("time", 0);
                new TaskGet(String.format(API.queryNewMessageList, time), NewMessageService.this).execute();
            }

            // Poll again in ten minutes
            AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // The same explicit intent and request code 0 are used every time, so getService
            // returns a matching pending intent and AlarmManager.set replaces the earlier alarm
            // instead of adding another.
            Intent i = new Intent(getApplicationContext(), NewMessageService.class);
            PendingIntent operation = PendingIntent.getService(NewMessageService.this, 0, i , 0);
            // RTC does not wake the device, so a sleeping device runs the poll when it next wakes;
            // 1000*60*10 is 600000 ms.
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000*60*10, operation);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void getMessage(String url, String data) {
        try{
            if(ResultUtil.isSuccess(data)){
                ResponseBean.NewMessageBeanResponse response = new Gson().fromJson(data, ResponseBean.NewMessageBeanResponse.class);
                // Each message is notified in list order, and because they share mId only the last
                // one stays visible.
                for(MessageBean bean : response.data.message){
                    showNotification(bean);
                }
                // The next start time is the server's begin value, not the local clock; commit()
                // writes it before returning.
                getSharedPreferences("push"+ MyApplication.getCurrentUserId(), Context.MODE_PRIVATE).edit()
                        .putLong("time", response.data.begin).commit();
            }
            else{
                // Any non-success body is read as JSON for resultCode; a body that is not JSON or
                // has no such key throws and lands in the outer catch.
                JSONObject object = new JSONObject(data);
                String resultCode = object.getString("resultCode");
                // Session expired: log in again and retry the query
                if(TextUtils.equals(resultCode, "1002")){
                    // The retry needs stored credentials; if getUserInfo returns null, the
                    // dereference below throws inside this try and no login is attempted.
                    final UserInfoBean userInfoBean = MyApplication.getUserInfo();
                    // The password is URL-encoded, loginName goes in as it is, and the apnsToken
                    // slot is filled with an empty string.
                    AbHttpUtil.getInstance(NewMessageService.this).get(String.format(API.LoginUrl, userInfoBean.loginName, Uri.encode(userInfoBean.password), "")
                            , new AbStringHttpResponseListener() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            try {
                                if (ResultUtil.isSuccess(content)) {
                                    ResponseBean.UserLoginResponse response = new Gson().fromJson(content, ResponseBean.UserLoginResponse.class);
                                    if (response.data != null) {
                                        // The token arrives outside data and the password is not
                                        // returned, so both are copied onto the record before
                                        // saving; this keeps the password for the next re-login.
                                        response.data.token = response.token;
                                        response.data.password = userInfoBean.password;
                                        MyApplication.setUserInfo(response.data);
                                        isRunning = true;
                                        // The time is read again under the user id set by
                                        // setUserInfo. The result comes back through getMessage,
                                        // so another 1002 would start another login.
                                        long time = getSharedPreferences("push"+ MyApplication.getCurrentUserId(), Context.MODE_PRIVATE).getLong("time", 0);
                                        new TaskGet(String.format(API.queryNewMessageList, time), NewMessageService.this).execute();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            super.onSuccess(statusCode, content);
                        }
                    });
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the message content under a fixed title. Tapping opens MainActivity with the
     * MessageBean attached as the "bean" extra.
     */
    public void showNotification(MessageBean bean){
        Bitmap bm = BitmapFactory.decodeResource(NewMessageService.this.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(NewMessageService.this)
                        .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(bm)
                        .setContentText(bean.content)
                        .setContentTitle("优兔");

        Intent resultIntent = new Intent(NewMessageService.this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so the tap
        // does not stack another copy on top.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("bean", bean);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(NewMessageService.this);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so a tap always delivers the latest message's bean.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // Tapping the notification also dismisses it.
        mBuilder.setAutoCancel(true);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mId, mBuilder.build());
    }
}
