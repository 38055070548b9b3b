/*
 * Service that, on each start, fetches the sessions with new messages and requests each session's
 * messages, then starts a socket receiver thread if none is running. The receiver logs in with the
 * user's token, reads newline-terminated lines and broadcasts each as the "message" extra of
 * ConsultingActivity.MESSAGE_ACTION. The static volatile isRunning flag links the threads: it
 * marks the receiver as live, ends its loop when cleared, and is checked under the class lock
 * before a start.
 */
package com.renlelin.android.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.activity.ConsultingActivity;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.bean.SessionWithNewMessage;
import com.renlelin.android.app.utils.Caller;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class MessageService extends Service implements TaskGet.CallBack{
    /**
     * Set true before the receiver thread starts and reset to false on every exit; clearing it
     * elsewhere ends the read loop on its next pass.
     */
    public static volatile boolean isRunning = false;
    /**
     * Sent once per connection: %s takes the user's token, and the trailing CRLF ends it as one
     * line.
     */
    public static final String COMMAND = "{\"command\":\"LOGIN\",\"token\":\"%s\", \"data\":\"\"}\r\n";

    // Logs in over a socket and broadcasts every received line until the user logs out or the connection ends
    private Runnable messageReceiver = new Runnable() {
        @Override
        public void run() {
            Socket socket = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                System.out.println("start.....");
                isRunning=true;
                try {
                    socket = new Socket("www.dermatology-app.example", 10000);
                    // The 200 ms read timeout stops readLine from blocking for long, so the loop
                    // can check isRunning and the login state between reads.
                    socket.setSoTimeout(200);
                    os = socket.getOutputStream();
                    is = socket.getInputStream();
                    os.write(String.format(COMMAND,
                            MyApplication.getUserInfo().token).getBytes());
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            socket.getInputStream()));
                    while (isRunning){
                        try {
                            String line = null;
                            try {
                                line = br.readLine();
                                if (line == null) {
                                    break; // the server closed the connection
                                }
                            } catch (SocketTimeoutException e) {
                                // no line yet
                            }
                            // After a read timeout line is still null, so nothing is broadcast on
                            // that pass.
                            if (line != null) {
                                Intent intent = new Intent(ConsultingActivity.MESSAGE_ACTION);
                                intent.putExtra("message", line);
                                sendBroadcast(intent);
                            }
                            // No user info means logged out, which stops the receiver.
                            if (MyApplication.getUserInfo() == null){
                                isRunning = false;
                                break;
                            }
                            // With the 200 ms read timeout, a quiet connection is polled about
                            // every 400 ms.
                            Thread.sleep(200);
                        } catch (Exception e) {
                            // Any other failure in a pass ends the loop instead of retrying.
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each close has its own try so one failing close still lets the others run.
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every exit path so a later getMessage call can start a new receiver.
            isRunning = false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs asynchronously; the result comes back through getMessage because this service is the
     * callback.
     */
    private void getSessionWithNewMessage(){
        new TaskGet("http://www.dermatology-app.example:8080/mtp/chat/querySessionWithNewMessage.htm",this).execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command starts a fetch; the receiver is started later from getMessage.
        getSessionWithNewMessage();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Callback for the session fetch; only a successful body is parsed. The per-session requests
     * block, so they and the receiver start run on a new thread.
     */
    @Override
    public void getMessage(String url, String content) {
        try {

            final Gson gson = new Gson();
            if (ResultUtil.isSuccess(content)) {
                final ResponseBean.SessionWithNewMessageListResponse response
                        = gson.fromJson(content,ResponseBean.SessionWithNewMessageListResponse.class);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (SessionWithNewMessage data:response.data){
                                String result = Caller.setGet(String.format("http://www.dermatology-app.example:8080/mtp/chat/myNewMessage.htm?sessionId=%s&fromId=0&size=10000",data.sessionId));
                                ResponseBean.NewMessageListResponse newmessage = gson.fromJson(result,ResponseBean.NewMessageListResponse.class);

                            }
                            // The class lock makes the check and set of isRunning one step, so
                            // overlapping callbacks start at most one receiver.
                            synchronized (MessageService.class) {
                                if (!isRunning){
                                    isRunning = true;
                                    new Thread(messageReceiver).start();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
