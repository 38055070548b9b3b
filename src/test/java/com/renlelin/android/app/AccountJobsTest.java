/*
 * Drives the account screens under Robolectric: login, registration, password reset, the side
 * menu, the avatar change, logout and the user-info editor. Each test builds activities directly
 * or from the intent the previous screen started, types into fields and clicks views. It polls
 * with waitUntil for answers that arrive off the main thread. A child screen's result is handed
 * back by hand with back(). Refusals arrive as toasts, so some steps reset ShadowToast before
 * waiting on a new one.
 */
package com.renlelin.android.app;

import static com.renlelin.android.app.TestSupport.PASSWORD;
import static com.renlelin.android.app.TestSupport.PATIENT;
import static com.renlelin.android.app.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelin.android.app.activity.*;
import com.renlelin.android.app.utils.API;
import com.renlelin.android.app.utils.Caller;
import com.renlelin.android.app.utils.ResultUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import clinicbackend.ClinicBackend;
import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A mobile with no account: registration takes it, and password reset refuses it as unknown.
     */
    private static final String NEW = "13600136000";
    /**
     * Holds & and +, which a query string would split or turn into a space unless encoded; the
     * reset test checks the server kept them whole.
     */
    private static final String NEW_PASSWORD = "abc&12+3";

    @Before
    public void setUp() {
        // Every test starts from freshStart and is followed by finishRequests; tests that need a
        // user log in themselves.
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        TestSupport.finishRequests();
    }

    @Test
    public void loginFromTheAppStoresTheUserAndTheMenuShowsIt() {
        // setup() runs the activity through create, start and resume; clicking child 2 of the
        // bottom bar with nobody logged in starts the login screen.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) mc.get().findViewById(R.id.bottomlist)).getChildAt(2).performClick();
        // Button 0 means no further click, because the tab has already started the login screen.
        LoginActivity login = open(mc.get(), 0, LoginActivity.class);
        logIn(login, PATIENT, PASSWORD);
        // Login answers asynchronously, so waitUntil polls until the screen finishes itself, which
        // marks success.
        waitUntil("logged in", login::isFinishing);
        assertEquals("1", MyApplication.getCurrentUserId());
        // Pausing and resuming makes the menu show the stored user, so the name is read only after
        // that.
        mc.pause().resume();
        assertEquals("张三", text(mc.get(), R.id.user_name));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyOrIllFormedMobile() {
        LoginActivity login = build(LoginActivity.class);
        logIn(login, PATIENT, "654321");
        // Only the server's refusal is waited for; the two mobile checks below answer at once, so
        // their toasts are read straight away.
        waitUntil("refusal", () -> "密码错误".equals(toast()));
        logIn(login, "", PASSWORD);
        assertEquals("请输入手机号码", toast());
        // A ten-digit number starting with 2 is refused as ill-formed.
        logIn(login, "2380013800", PASSWORD);
        assertEquals("请输入正确手机号码", toast());
        // None of the three attempts may leave a user stored.
        assertNull(MyApplication.getUserInfo());
    }

    @Test
    public void registerHandsTheNewAccountToLoginWhichLogsIn() {
        LoginActivity login = build(LoginActivity.class);
        RegisterActivity register = open(login, R.id.register_btn, RegisterActivity.class);
        // With code null, sendCode types the code the backend issued, so registration succeeds and
        // the screen finishes.
        sendCode(register, NEW, null, R.id.register_btn);
        // Hands the register result to login, which then logs in with the new account by itself.
        back(login, register);
        waitUntil("logged in", login::isFinishing);
        assertEquals(NEW, MyApplication.getUserInfo().loginName);
        // The name expected for NEW, 用户6000, carries the last four digits of 13600136000.
        assertEquals("用户6000", text(build(MainActivity.class), R.id.user_name));
    }

    @Test
    public void resetHandsTheMobileToLoginAndTheNewPasswordLogsIn() {
        LoginActivity login = build(LoginActivity.class);
        PasswordResetActivity reset = open(login, R.id.password_reset_btn, PasswordResetActivity.class);
        sendCode(reset, PATIENT, null, R.id.reset_btn);
        back(login, reset);
        // The reset screen's result fills the login mobile field; the password is typed again
        // because the reset set NEW_PASSWORD.
        assertEquals(PATIENT, text(login, R.id.mobile_input));
        type(login, R.id.password_input, NEW_PASSWORD);
        click(login, R.id.login_btn);
        waitUntil("logged in", login::isFinishing);
        // the server holds the whole password, & and + included
        assertTrue(ResultUtil.isSuccess(Caller.setGet(String.format(API.LoginUrl, PATIENT, Uri.encode(NEW_PASSWORD), ""))));
    }

    @Test
    public void registerRefusesAWrongCodeAndResetAnUnknownMobile() {
        RegisterActivity register = build(RegisterActivity.class);
        // A wrong code keeps the register screen open and shows a toast.
        sendCode(register, NEW, "wrong", R.id.register_btn);
        assertEquals("验证码错误", toast());
        PasswordResetActivity reset = build(PasswordResetActivity.class);
        // Null still types the code issued for NEW, so the refusal concerns the mobile, not the
        // code.
        sendCode(reset, NEW, null, R.id.reset_btn);
        assertEquals("该手机号未注册", toast());
        // Both refusals must leave their screens open.
        assertFalse(register.isFinishing() || reset.isFinishing());
    }

    @Test
    public void menuShowsTheUserAndANewAvatarGoesThroughCropperAndTheUpload() throws Exception {
        TestSupport.login(PATIENT);
        MainActivity main = build(MainActivity.class);
        assertEquals("张三", text(main, R.id.user_name));
        ImageView avatar = main.findViewById(R.id.user_avatar);
        // The avatar loads asynchronously; its 64-pixel width marks the picture in place before
        // the change.
        waitUntil("the 64px avatar", () -> width(avatar) == 64);
        String old = MyApplication.getAvatar();
        click(main, R.id.user_avatar);
        // Takes the dialog's positive choice, which starts the camera with an output file to write
        // to.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the camera intent has been started before it is read.
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(main).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 60×40 JPEG at the output path the intent named.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
        // The result intent stays empty because the picture is read from that path, not from the
        // intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The camera result, not a click, starts the cropper.
        CropperActivity cropper = open(main, 0, CropperActivity.class);
        // Confirms the crop; the cropper finishes and back() hands its result to the menu.
        click(cropper, R.id.right_title);
        back(main, cropper);
        // Both conditions are needed: a changed avatar address proves the upload, and the 40-pixel
        // bitmap proves the new picture is shown.
        waitUntil("the new 40px avatar", () -> !MyApplication.getAvatar().equals(old) && width(avatar) == 40);
    }

    @Test
    public void logOutInSettingsClearsTheUserAndTheMenuAndMainGoesHome() {
        TestSupport.login(PATIENT);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        ((ViewGroup) main.findViewById(R.id.bottomlist)).getChildAt(3).performClick();
        // Opens the sliding menu; logout must close it again.
        main.toggle();
        MySettingActivity settings = settings(main);
        // The about screen opens from settings, and settings stays alive for the logout.
        assertEquals("关于", text(open(settings, R.id.user_about_layout, AboutActivity.class), R.id.middle_title));
        click(settings, R.id.quit_btn);
        // Lets the logout's posted work run; the pause and resume then refresh the menu.
        ShadowLooper.idleMainLooper();
        mc.pause().resume();
        assertNull(MyApplication.getUserInfo());
        FragmentManager fm = main.getSupportFragmentManager();
        // The tags are the tab labels: home must be shown again and skin care hidden.
        assertTrue(fm.findFragmentByTag("主页").isVisible() && fm.findFragmentByTag("皮肤保健").isHidden());
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals("未登录", text(main, R.id.user_name));
        // Once logged out, the user row leads to the login screen instead of user info.
        open(settings(main), R.id.user_detail_layout, LoginActivity.class);
    }

    @Test
    public void userInfoShowsTheUserAndSubmitsANewNicknameAndCity() {
        TestSupport.login(PATIENT);
        UserInfoActivity info = open(settings(build(MainActivity.class)), R.id.user_detail_layout, UserInfoActivity.class);
        // The date is formatted here with the default time zone rather than written out, so the
        // expected value follows the zone the test runs in.
        String birthday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(642441600000L));
        assertEquals("张三 男 " + birthday + " 广州市", text(info, R.id.user_name) + " " + text(info, R.id.user_gender)
                + " " + text(info, R.id.user_birthday) + " " + text(info, R.id.user_city));
        type(info, R.id.user_name, "皮皮");
        click(info, R.id.right_title); // the name alone: the saved city stays
        waitUntil("submitted", () -> "提交成功".equals(toast()));
        // A freshly built screen shows what the server saved.
        assertEquals("广州市", text(build(UserInfoActivity.class), R.id.user_city));
        // Clears the first 提交成功 toast so the second wait cannot pass on it.
        ShadowToast.reset();
        click(info, R.id.user_city_layout);
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.wheelview1)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.wheelview2)).setCurrentItem(1);
        wheels.findViewById(R.id.okBtn).performClick();
        // Choosing a city also relabels the title button 提交.
        assertEquals("深圳市 提交", text(info, R.id.user_city) + " " + text(info, R.id.right_title));
        click(info, R.id.right_title);
        waitUntil("submitted", () -> "提交成功".equals(toast()));
        UserInfoActivity again = build(UserInfoActivity.class);
        assertEquals("皮皮 深圳市", text(again, R.id.user_name) + " " + text(again, R.id.user_city));
    }

    @Test
    public void userInfoCityFollowsTheProvinceChosenLast() {
        TestSupport.login(PATIENT);
        UserInfoActivity info = build(UserInfoActivity.class);
        click(info, R.id.user_city_layout);
        Dialog wheels = ShadowDialog.getLatestDialog();
        WheelView province = wheels.findViewById(R.id.wheelview1);
        province.setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.wheelview2)).setCurrentItem(1);
        // The province moves again after the city was set; the chosen city must follow this last
        // province, 北京市 at index 0.
        province.setCurrentItem(0);
        wheels.findViewById(R.id.okBtn).performClick();
        assertEquals("北京市", text(info, R.id.user_city));
        click(info, R.id.user_city_layout);
        province.setCurrentItem(1); // 上海市: its one city stands where the wheel already is
        wheels.findViewById(R.id.okBtn).performClick();
        assertEquals("上海市", text(info, R.id.user_city));
        click(info, R.id.right_title);
        waitUntil("submitted", () -> "提交成功".equals(toast()));
        // The city shown after reopening comes from the server, so 上海市 was really sent.
        assertEquals("上海市", text(build(UserInfoActivity.class), R.id.user_city));
    }

    @Test
    public void userInfoRefusesAnEmptyNickname() {
        TestSupport.login(PATIENT);
        UserInfoActivity info = build(UserInfoActivity.class);
        // A lone space counts as an empty nickname.
        type(info, R.id.user_name, " ");
        click(info, R.id.right_title);
        assertEquals("请输入昵称", toast());
    }

    private static MySettingActivity settings(MainActivity main) {
        return open(main, R.id.user_setting_layout, MySettingActivity.class);
    }

    private static void logIn(Activity login, String mobile, String password) {
        // Fills both fields and taps login without waiting, so each caller decides which answer to
        // wait on.
        type(login, R.id.mobile_input, mobile);
        type(login, R.id.password_input, password);
        click(login, R.id.login_btn);
    }

    /** Gets a code for mobile, then sends it (code null) or code, with password abc123, by button. */
    private static void sendCode(Activity a, String mobile, String code, int button) {
        // Always types NEW_PASSWORD whatever the screen, so register and reset both leave the
        // account with it.
        type(a, R.id.mobile_input, mobile);
        // Cleared so the wait below matches this request's success toast, not an older one.
        ShadowToast.reset();
        click(a, R.id.getcode_btn);
        waitUntil("code sent", () -> "发送成功！".equals(toast()));
        // Null takes the code the backend issued for the mobile; any other value is typed as
        // given.
        type(a, R.id.code_input, code == null ? ClinicBackend.validateCode(mobile) : code);
        type(a, R.id.password_input, NEW_PASSWORD);
        click(a, button);
        // Ends when the screen finishes on success or when a toast other than the send notice
        // appears.
        waitUntil("answer", () -> a.isFinishing() || !"发送成功！".equals(toast()));
    }

    private static <T extends Activity> T build(Class<T> type) {
        // Builds the activity and runs it through resume, with no intent extras.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int width(ImageView view) {
        // Assumes the image is a BitmapDrawable; its width tells one loaded picture from another.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        // Button 0 skips the click, for screens already started some other way.
        if (button != 0) {
            click(from, button);
        }
        return TestSupport.open(from, type);
    }

    private static void back(Activity from, Activity child) {
        // The child must have finished before its result is read.
        assertTrue(child.isFinishing());
        // Replays the child's result to the parent, using the child's own intent as the request,
        // as Android would on return.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
