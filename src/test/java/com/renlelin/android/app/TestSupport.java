package com.renlelin.android.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.utils.API;
import com.renlelin.android.app.utils.Caller;

import java.util.function.BooleanSupplier;

import clinicbackend.ClinicBackend;

/** The tests' one helper: a fresh backend stand-in, waiting on background work, and logging in. */
public final class TestSupport {

    public static final String PATIENT = "13800138000";
    public static final String DOCTOR = "13900139000";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts the backend stand-in with its seeded store and forgets any stored user. */
    public static void freshStart() {
        ClinicBackend.start();
        ClinicBackend.reset();
        MyApplication.setUserInfo(null);
    }

    /** Runs the main looper until the condition holds (background requests included); fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (RuntimeException e) {
                // not there yet
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in through the app's login request and stores the user as LoginActivity does. */
    public static UserInfoBean login(String mobile) {
        String content = Caller.setGet(String.format(API.LoginUrl, mobile, PASSWORD, ""));
        ResponseBean.UserLoginResponse response = new Gson().fromJson(content, ResponseBean.UserLoginResponse.class);
        response.data.token = response.token;
        response.data.password = PASSWORD;
        MyApplication.setUserInfo(response.data);
        return response.data;
    }
}
