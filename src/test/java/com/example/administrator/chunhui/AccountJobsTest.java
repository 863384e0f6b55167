/*
 * Drives the app's account screens end to end under Robolectric. Each test opens MainActivity
 * through AppDriver, taps views and types text with the helpers at the bottom, then checks toasts,
 * started activities, the visible fragment, shared preferences and what the server returns to
 * direct AppDriver.post calls. Replies reach the app asynchronously, so checks that depend on them
 * wait through AppDriver.waitFor with a condition instead of a single idle of the main looper.
 * setUp resets the IM user id and the recorded toasts before each test, and newPhone hands every
 * test phone numbers no earlier test has used, so accounts don't collide.
 */
package com.example.administrator.chunhui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.activity.MainActivity;
import com.example.administrator.chunhui.activity.login.LoginActivity;
import com.example.administrator.chunhui.activity.login.PasswordActivity;
import com.example.administrator.chunhui.activity.login.RegisterActivity;
import com.example.administrator.chunhui.activity.login.WangjiActivity;
import com.example.administrator.chunhui.activity.login.Web2Activity;
import com.example.administrator.chunhui.activity.mine.Mine_mmActivity;
import com.example.administrator.chunhui.activity.mine.Mine_zlActivity;
import com.example.administrator.chunhui.fragment.index_first_Fragment;
import com.example.administrator.chunhui.fragment.index_five_Fragment;
import com.example.administrator.chunhui.fragment.index_fourth_Fragment;
import com.example.administrator.chunhui.fragment.index_second_Fragment;
import com.example.administrator.chunhui.fragment.index_third_Fragment;
import com.example.administrator.chunhui.myutil.AppActivityManag;
import com.example.administrator.chunhui.myutil.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs (home, tabs, leaving, SMS codes, register, login, password, profile, avatar, logout, service chat, agreement), each from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /** The password AppDriver.login() registers with. */
    private static final String DRIVER_PASSWORD = "secret12";
    /**
     * Counter mixed into newPhone, so two calls in the same microsecond still give different
     * numbers.
     */
    private static int phones;

    /**
     * Lets the tests read the last SMS code sent to a phone, which the app's screens never show.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.useServer();
        // A fresh process: no IM connection yet.
        AppUtil.rong_yun_UserId = "";
        // Toast checks read the latest toast, so one left from an earlier test could otherwise
        // pass a check.
        ShadowToast.reset();
    }

    /** The home tab fills its banner and both six-tile lists from the server. */
    @Test
    public void homeIsFilledFromServer() throws Exception {
        final MainActivity main = start();
        // The banner container's first child is the ViewPager that holds the slides.
        final ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The banner and the two tile lists load separately; waiting for the sixth tile of each
        // list and the banner adapter avoids checking a half-filled screen.
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getAdapter() != null && text(main, R.id.tvtitle6).length() > 0 && text(main, R.id.tvtitle6_two).length() > 0;
            }
        });
        // The expected values are asked from the server itself, so the test doesn't depend on
        // which products the server holds.
        assertEquals(AppDriver.post("Nos", "ch16").getJSONObject("Data").getJSONArray("list").size(), banner.getAdapter().getCount());
        JSONArray hot = AppDriver.post("Nos", "ch18", "Type", "3").getJSONObject("Data").getJSONArray("list");
        JSONArray boxed = AppDriver.post("Nos", "ch18", "Type", "2").getJSONObject("Data").getJSONArray("list");
        assertEquals(hot.getJSONObject(0).getString("ProName"), text(main, R.id.tvtitle1));
        // Index 5 is the sixth tile, matching the 6 suffix of the view ids.
        assertEquals(hot.getJSONObject(5).getString("OrdinaryMoney"), text(main, R.id.tvprice6));
        assertEquals(boxed.getJSONObject(0).getString("ProName"), text(main, R.id.tvtitle1_two));
        assertEquals(boxed.getJSONObject(5).getString("ProSummary"), text(main, R.id.tvcontent6_two));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_jpyxshop6).getVisibility());
    }

    /** The bottom bar switches tabs; cart and mine ask for login while logged out. */
    @Test
    public void tabsSwitchAndAskForLogin() throws Exception {
        MainActivity main = start();
        click(main, R.id.ll_secondTabbtn);
        assertShows(main, index_second_Fragment.class, R.id.tv_xunzhao);
        click(main, R.id.ll_fourthTabbtn);
        assertShows(main, index_fourth_Fragment.class, R.id.tv_huodon);
        click(main, R.id.ll_oneTabbtn);
        assertShows(main, index_first_Fragment.class, R.id.tv_home);
        // The cart and mine tabs start LoginActivity instead of switching; after it closes and
        // main resumes, home must still be the shown tab.
        for (int tab : new int[]{R.id.ll_ThressTabbtn, R.id.ll_fiveTabbtn}) {
            click(main, tab);
            Activity login = AppDriver.next(main);
            assertTrue(login instanceof LoginActivity);
            click(login, R.id.ivclosewhite);
            // back() replays the lifecycle main goes through when the login screen on top of it
            // closes.
            back(main);
            assertShows(main, index_first_Fragment.class, R.id.tv_home);
        }
    }

    /** A tab extra MainActivity does not know opens the home tab. */
    @Test
    public void unknownTabExtraOpensHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mContentFragmentintent", "fragment3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the posted work so the fragment transaction has committed before the check.
        idle();
        assertShows(main, index_first_Fragment.class, R.id.tv_home);
    }

    /** Back twice within 2 s leaves the app, closing every registered screen; one press only warns. */
    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        // Kept to check that leaving also finishes screens other than main.
        Activity login = AppDriver.next(main);
        back(main);
        pressBack(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting past the 2 s window makes the next press count as a first press again, so it
        // only warns.
        Thread.sleep(2100);
        pressBack(main);
        assertFalse(main.isFinishing());
        // Within 2 s of the previous press, so main finishes, the login screen with it, and
        // AppActivityManag's list is emptied.
        pressBack(main);
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(AppActivityManag.activityList.isEmpty());
    }

    /** Each of the three screens counts down 60 s on its button and takes only the code that was sent, with the phone it was sent to. */
    @Test
    public void smsCodeCountsDownAndOnlyTheSentCodeIsTaken() throws Exception {
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        LoginActivity login = (LoginActivity) AppDriver.next(main);
        String phone = newPhone();
        type(login, R.id.edphone, phone);
        type(login, R.id.edpassword, "whatever1");
        // Before a code is sent, no code passes.
        refused(login, R.id.et_yzm, "0e", R.id.tvlohin);
        click(login, R.id.tv_yzm);
        // idleFor advances the looper clock by a second, so the countdown has ticked at least once
        // and the button shows seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(login, R.id.tv_yzm).endsWith(" 秒"));
        // The right code passes the form: the unknown phone is then refused by the server.
        enterCode(login, phone, R.id.et_yzm, R.id.tvlohin);
        waitForToast("手机号或密码错误");
        // wrong() gives a six-digit code that always differs from the one sent.
        type(login, R.id.et_yzm, wrong(server.lastSms(phone)));
        click(login, R.id.tvlohin);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        // The code passes only with the phone it was sent to.
        type(login, R.id.edphone, newPhone());
        refused(login, R.id.et_yzm, server.lastSms(phone), R.id.tvlohin);
        // Sixty more seconds run out the countdown, so the button returns to its resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新验证", text(login, R.id.tv_yzm));

        // The register screen is started from the login screen, which stays open underneath and is
        // reused below.
        click(login, R.id.tvregister);
        RegisterActivity register = (RegisterActivity) AppDriver.next(login);
        type(register, R.id.edphone, phone);
        type(register, R.id.edpassword, "whatever1");
        refused(register, R.id.edyzm, "0e", R.id.tvnext);
        click(register, R.id.tvsendyzm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(register, R.id.tvsendyzm).endsWith(" 秒"));
        // The right code passes the form up to the unticked agreement.
        enterCode(register, phone, R.id.edyzm, R.id.tvnext);
        // The agreement checkbox is still unticked, so the form stops there after the code has
        // passed.
        assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edyzm, wrong(server.lastSms(phone)));
        click(register, R.id.tvnext);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edphone, newPhone());
        refused(register, R.id.edyzm, server.lastSms(phone), R.id.tvnext);

        // The forgot-password screen is also started from the same login screen.
        click(login, R.id.tvwangjipassworf);
        WangjiActivity forgot = (WangjiActivity) AppDriver.next(login);
        type(forgot, R.id.edphonewj, phone);
        // Before any code is sent from this screen, a six-digit code is refused too.
        type(forgot, R.id.edyzm, "123456");
        click(forgot, R.id.tvnext);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        refused(forgot, R.id.edyzm, "0e", R.id.tvnext);
        click(forgot, R.id.tvsendyzm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(forgot, R.id.tvsendyzm).endsWith(" 秒"));
        type(forgot, R.id.edyzm, wrong(server.lastSms(phone)));
        click(forgot, R.id.tvnext);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        enterCode(forgot, phone, R.id.edyzm, R.id.tvnext);
        // The accepted code starts the next screen with the phone passed as the userphone extra.
        assertEquals(phone, AppDriver.next(forgot).getIntent().getStringExtra("userphone"));
        type(forgot, R.id.edphonewj, newPhone());
        // Changing the phone after sending makes the same code fail on this screen as well.
        refused(forgot, R.id.edyzm, server.lastSms(phone), R.id.tvnext);
    }

    /** A new phone registers from the login screen and can then log in. */
    @Test
    public void registerNewPhone() throws Exception {
        MainActivity main = start();
        click(main, R.id.ll_ThressTabbtn);
        Activity login = AppDriver.next(main);
        click(login, R.id.tvregister);
        RegisterActivity register = (RegisterActivity) AppDriver.next(login);
        String phone = newPhone();
        fillRegister(register, phone, "abc12345");
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        // State "1" from a direct login with the chosen password shows the account exists with
        // that password.
        assertEquals("1", AppDriver.post("Nos", "ch2", "Name", phone, "Pwd", "abc12345").getString("State"));
    }

    /** A taken phone is refused with the server's Message; the form's own rules refuse a bad password. */
    @Test
    public void registerRefusals() throws Exception {
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        Activity login = AppDriver.next(main);
        click(login, R.id.tvregister);
        RegisterActivity register = (RegisterActivity) AppDriver.next(login);
        String phone = newPhone();
        // The phone is registered directly first, so the form's later submission meets a taken
        // phone.
        AppDriver.post("Nos", "ch1", "Name", phone, "Pwd", "first123");
        type(register, R.id.edphone, phone);
        // Six characters and eighteen characters are both outside the form's password rule and
        // refused before a code is needed.
        type(register, R.id.edpassword, "123456");
        click(register, R.id.tvnext);
        assertEquals("密码不符合规范", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edpassword, "123456789012345678");
        click(register, R.id.tvnext);
        assertEquals("密码不符合规范", ShadowToast.getTextOfLatestToast());
        fillRegister(register, phone, "other123");
        waitForToast("该手机号已注册");
        assertFalse(register.isFinishing());
        // The first password still logs in, so the refused registration changed nothing.
        assertEquals("1", AppDriver.post("Nos", "ch2", "Name", phone, "Pwd", "first123").getString("State"));
    }

    /** Logging in opens cart and mine without login, shows the phone, and connects the IM as that user. */
    @Test
    public void logIn() throws Exception {
        String phone = newPhone();
        AppDriver.post("Nos", "ch1", "Name", phone, "Pwd", "pass1234");
        // mark is the user id the app is expected to connect the IM with after logging in as this
        // phone.
        String mark = AppDriver.post("Nos", "ch2", "Name", phone, "Pwd", "pass1234").getJSONObject("Data").getString("mark");
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        LoginActivity login = (LoginActivity) AppDriver.next(main);
        // Replies slower than a second still log in.
        AppDriver.proxy(1500);
        logInWith(login, phone, "pass1234");
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        back(main);
        assertShows(main, index_five_Fragment.class, R.id.tv_wode);
        assertEquals(phone, text(main, R.id.tvphone));
        // The avatar must load a real picture, not stay on the noimage placeholder.
        waitForPicture((ImageView) main.findViewById(R.id.ivimagetitle));
        waitForIm(mark);
        click(main, R.id.ll_ThressTabbtn);
        assertShows(main, index_third_Fragment.class, R.id.tv_xiaoxi);
        // No activity was started by the cart tab, so it opened without asking for login.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A wrong password shows the server's Message and stays logged out; so does a failed profile request after the right one. */
    @Test
    public void logInWithWrongPassword() throws Exception {
        String phone = newPhone();
        AppDriver.post("Nos", "ch1", "Name", phone, "Pwd", "pass1234");
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        LoginActivity login = (LoginActivity) AppDriver.next(main);
        logInWith(login, phone, "pass9999");
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // The Islogin preference decides whether the app counts as logged in; it must stay false.
        assertFalse(prefs("Islogin").getBoolean("Islogin", false));
        // With ch3 answering 500, the right password gets past the first request but the app must
        // still show the network toast and stay logged out.
        AppDriver.proxy(0, "ch3", "500");
        type(login, R.id.edpassword, "pass1234");
        click(login, R.id.tvlohin);
        waitForToast("请检查您的网络....");
        assertFalse(prefs("Islogin").getBoolean("Islogin", false));
    }

    /** Forgot password resets it; only the new password logs in afterwards. */
    @Test
    public void forgotPasswordResets() throws Exception {
        String phone = newPhone();
        AppDriver.post("Nos", "ch1", "Name", phone, "Pwd", "old12345");
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        LoginActivity login = (LoginActivity) AppDriver.next(main);
        click(login, R.id.tvwangjipassworf);
        WangjiActivity forgot = (WangjiActivity) AppDriver.next(login);
        type(forgot, R.id.edphonewj, phone);
        click(forgot, R.id.tvsendyzm);
        // Once the code is accepted the forgot screen finishes and starts PasswordActivity.
        enterCode(forgot, phone, R.id.edyzm, R.id.tvnext);
        assertTrue(forgot.isFinishing());
        PasswordActivity reset = (PasswordActivity) AppDriver.next(forgot);
        type(reset, R.id.edpassword1, "new12345");
        type(reset, R.id.edpassword2, "new54321");
        click(reset, R.id.tvtijiao);
        // Mismatched entries are refused by the screen itself, before anything is sent.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edpassword2, "new12345");
        click(reset, R.id.tvtijiao);
        waitForToast("重置密码成功");
        assertTrue(reset.isFinishing());

        // The login screen is still open under the finished screens, so it is used for the retry.
        logInWith(login, phone, "old12345");
        waitForToast("手机号或密码错误");
        type(login, R.id.edpassword, "new12345");
        click(login, R.id.tvlohin);
        waitForToast("登录成功");
    }

    /** The mine tab changes the password; a wrong old one is refused with the server's Message. */
    @Test
    public void changePassword() throws Exception {
        // AppDriver.login logs in an account with DRIVER_PASSWORD; its phone is read back from the
        // stored profile.
        AppDriver.login();
        String phone = profile().getString("UserPhone");
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        click(main, R.id.llpassword);
        Mine_mmActivity change = (Mine_mmActivity) AppDriver.next(main);
        type(change, R.id.edpasswordy, "nottheold");
        type(change, R.id.edpasswordx, "fresh123");
        type(change, R.id.edpasswordx2, "fresh123");
        click(change, R.id.tvsubmit);
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.edpasswordy, DRIVER_PASSWORD);
        click(change, R.id.tvsubmit);
        waitForToast("修改密码成功");
        waitForFinish(change);
        // After the change the old password gets State "0" and the new one "1".
        assertEquals("0", AppDriver.post("Nos", "ch2", "Name", phone, "Pwd", DRIVER_PASSWORD).getString("State"));
        assertEquals("1", AppDriver.post("Nos", "ch2", "Name", phone, "Pwd", "fresh123").getString("State"));
    }

    /** The profile screen saves every field, a picked birthday and a picked picture; reopening shows them. A birthday alone, with nothing typed, saves too. */
    @Test
    public void editProfile() throws Exception {
        AppDriver.login();
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        click(main, R.id.llziliao);
        Mine_zlActivity edit = (Mine_zlActivity) AppDriver.next(main);
        type(edit, R.id.ednick, "小绿");
        type(edit, R.id.edname, "张三");
        ((RadioButton) edit.findViewById(R.id.radionv)).setChecked(true);
        type(edit, R.id.eddianhua, "13700001111");
        type(edit, R.id.edemail, "zs@example.com");
        type(edit, R.id.edyoubian, "200001");
        click(edit, R.id.tv_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 is May and the label reads 1990-05-17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990-05-17", text(edit, R.id.tv_birthday));
        // The profile screen both hosts the gallery request and holds the control that starts it.
        byte[] picture = pickPicture(edit, edit, R.id.rl_headpic);
        click(edit, R.id.tvsubmitzl);
        waitForToast("保存成功");
        waitForFinish(edit);

        click(main, R.id.llziliao);
        Mine_zlActivity again = (Mine_zlActivity) AppDriver.next(main);
        assertEquals("小绿", text(again, R.id.ednick));
        assertEquals("张三", text(again, R.id.edname));
        assertTrue(((RadioButton) again.findViewById(R.id.radionv)).isChecked());
        assertEquals("13700001111", text(again, R.id.eddianhua));
        assertEquals("zs@example.com", text(again, R.id.edemail));
        assertEquals("200001", text(again, R.id.edyoubian));
        assertEquals("1990-05-17", text(again, R.id.tv_birthday));
        // The file at the saved UserImg address must be the picked picture, byte for byte.
        assertArrayEquals(picture, fetch(profile().getString("UserImg")));
        waitForPicture((ImageView) again.findViewById(R.id.img_headpic));

        click(again, R.id.tv_birthday);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, giving 1991-01-02; nothing else is changed before this save.
        picker.updateDate(1991, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(again, R.id.tvsubmitzl);
        waitForFinish(again);
        // The new birthday is read from the profile the app stored after saving.
        assertEquals("1991-01-02", profile().getString("UserYear"));
    }

    /** A failed save, then a failed picture upload, each say so, and the screen stays open. */
    @Test
    public void editProfileNetworkFailure() throws Exception {
        AppDriver.login();
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        click(main, R.id.llziliao);
        Mine_zlActivity edit = (Mine_zlActivity) AppDriver.next(main);
        // The save request answers 500 here; later the picture upload's request answers 500 as
        // well.
        AppDriver.proxy(0, "ch4", "500");
        click(edit, R.id.tvsubmitzl);
        waitForToast("请检查您的网络....");
        pickPicture(edit, edit, R.id.rl_headpic);
        AppDriver.proxy(0, "ch32", "500");
        // Cleared so the second wait can't be met by the toast of the first failure.
        ShadowToast.reset();
        click(edit, R.id.tvsubmitzl);
        waitForToast("请检查您的网络....");
        assertFalse(edit.isFinishing());
    }

    /** The mine tab's avatar is replaced by a picked picture, shown there and in the profile. */
    @Test
    public void changeAvatarFromMineTab() throws Exception {
        AppDriver.login();
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        final ImageView avatar = (ImageView) main.findViewById(R.id.ivimagetitle);
        waitForPicture(avatar);
        // The current drawable is kept so the wait can tell when a new one replaces it.
        final Drawable before = avatar.getDrawable();
        byte[] picture = pickPicture(main, main, R.id.ivimagetitle);
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The profile's picture address must point into the upload folder and the tab's
                // picture must have changed.
                return profile().getString("UserImg").contains("/UpLoadFile/") && avatar.getDrawable() != before;
            }
        });
        assertArrayEquals(picture, fetch(profile().getString("UserImg")));
        click(main, R.id.llziliao);
        waitForPicture((ImageView) AppDriver.next(main).findViewById(R.id.img_headpic));
    }

    /** Logging out shows home with "退出成功"; cart and mine then ask for login again. */
    @Test
    public void logOut() throws Exception {
        AppDriver.login();
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        click(main, R.id.lltuichu);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // Logging out starts a fresh MainActivity, and that one is checked instead of the old one.
        MainActivity home = (MainActivity) AppDriver.next(main);
        assertShows(home, index_first_Fragment.class, R.id.tv_home);
        click(home, R.id.ll_ThressTabbtn);
        assertTrue(AppDriver.next(home) instanceof LoginActivity);
        click(home, R.id.ll_fiveTabbtn);
        assertTrue(AppDriver.next(home) instanceof LoginActivity);
    }

    /** Once logged in, 咨询客服 on the home menu opens the IM stand-in's customer-service chat. */
    @Test
    public void customerServiceChat() throws Exception {
        String mark = AppDriver.login();
        MainActivity main = start();
        // The menu item is tapped only after the IM has connected as the logged-in user.
        waitForIm(mark);
        menuItem(main, 7).performClick();
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        assertEquals("在线客服", shadowOf(chat).getTitle());
    }

    /** Logged out, 咨询客服 says 请先登录. */
    @Test
    public void customerServiceChatNeedsLogin() throws Exception {
        MainActivity main = start();
        menuItem(main, 7).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A token the IM refuses leaves the app running, and 咨询客服 then says 请先登录. */
    @Test
    public void refusedImTokenLeavesChatClosed() throws Exception {
        AppDriver.login();
        // ch43 answers with code 200 but a token the IM refuses.
        AppDriver.proxy(0, "ch43", "{\"code\":\"200\",\"token\":\"bad\"}");
        MainActivity main = start();
        // Waits until something is logged under the LoginActivity tag before tapping the menu.
        AppDriver.waitFor(() -> !ShadowLog.getLogsForTag("LoginActivity").isEmpty());
        menuItem(main, 7).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    /** Both agreement links of the register screen open the agreement page. */
    @Test
    public void agreementPage() throws Exception {
        MainActivity main = start();
        click(main, R.id.ll_fiveTabbtn);
        Activity login = AppDriver.next(main);
        click(login, R.id.tvregister);
        Activity register = AppDriver.next(login);
        // Both links must load the same agreement page, and its back button must close it.
        for (int link : new int[]{R.id.tvhuiyuan, R.id.tvyinsi}) {
            click(register, link);
            Activity page = AppDriver.next(register);
            assertTrue(page instanceof Web2Activity);
            assertEquals("http://www.portal.example/Page1.aspx?ID=164", shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
            click(page, R.id.iv_back);
            assertTrue(page.isFinishing());
        }
    }

    // ---- helpers ----

    private static MainActivity start() throws Exception {
        // Idles once so work posted during startup has run before the test taps anything.
        MainActivity main = (MainActivity) AppDriver.start();
        idle();
        return main;
    }

    private static void idle() {
        // Runs every task due on the main looper now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity screen, int id) {
        // Idling after the click lets the handler's posted work run before the next assertion.
        screen.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.requestFocus();
        // Robolectric answers getCurrentFocus() from its shadow, which requestFocus() does not set.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String newPhone() {
        // The microsecond clock plus the counter, kept to eight digits and zero-padded: a sum
        // ending in 123 gives "00000123", so the phone is "13700000123", always 11 digits.
        return "137" + String.format("%08d", (System.nanoTime() / 1000 + (++phones)) % 100000000L);
    }

    private static String wrong(String code) {
        // Returns 222222 when the sent code is 111111 and 111111 otherwise, so the result never
        // equals the sent code.
        return code.equals("111111") ? "222222" : "111111";
    }

    /** Brings the screen back to the front, as when the screen it started is closed. */
    private static void back(Activity screen) {
        // Pause, stop, restart, start and resume are the calls an activity gets when a screen
        // above it closes.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
        idle();
    }

    private static void pressBack(Activity screen) {
        // Both a down and an up event are sent so the screen sees one complete back press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void assertShows(MainActivity main, Class<? extends Fragment> type, int tabText) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // A second visible fragment fails here, since only one tab may show at a time.
                assertNull("one tab shows", shown);
                shown = fragment;
            }
        }
        assertEquals(type, shown.getClass());
        // The selected tab's label must also use the gree color.
        assertEquals(main.getResources().getColor(R.color.gree), ((TextView) main.findViewById(tabText)).getCurrentTextColor());
    }

    /** The user reads the SMS on the phone and types it until the form takes it (the app may not have the reply yet). */
    private void enterCode(final Activity screen, final String phone, final int field, final int submit) throws Exception {
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // False until the server has recorded an SMS for this phone, so nothing is typed
                // before a code exists.
                if (server.lastSms(phone) == null) {
                    return false;
                }
                // Cleared each round so a refusal toast from an earlier round doesn't count again.
                ShadowToast.reset();
                type(screen, field, server.lastSms(phone));
                click(screen, submit);
                // Any toast other than the refusal, or none, counts as accepted, such as the
                // server's wrong-password message on login.
                return !"验证码输入错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Types the code and submits it: the form refuses it. */
    private static void refused(Activity screen, int field, String code, int submit) {
        // Cleared so the check below sees only the toast caused by this submission.
        ShadowToast.reset();
        type(screen, field, code);
        click(screen, submit);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
    }

    private void logInWith(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.edphone, phone);
        type(login, R.id.edpassword, password);
        // Taps send-code first, so enterCode has an SMS to wait for.
        click(login, R.id.tv_yzm);
        enterCode(login, phone, R.id.et_yzm, R.id.tvlohin);
    }

    private void fillRegister(RegisterActivity register, String phone, String password) throws Exception {
        type(register, R.id.edphone, phone);
        type(register, R.id.edpassword, password);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.tvsendyzm);
        enterCode(register, phone, R.id.edyzm, R.id.tvnext);
    }

    private static void waitForToast(final String text) throws Exception {
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForFinish(final Activity screen) throws Exception {
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    private static void waitForIm(final String mark) throws Exception {
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mark.equals(AppUtil.rong_yun_UserId);
            }
        });
    }

    /** Waits until the image view shows a loaded picture instead of the layout's or loader's noimage placeholder. */
    private static void waitForPicture(final ImageView view) throws Exception {
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The drawable must exist and not have been created from the noimage resource.
                return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.mipmap.noimage;
            }
        });
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The profile the app keeps after login (what the mine tab and the profile screen read). */
    private static JSONObject profile() {
        // Defaults to "{}", so with nothing stored the profile is an empty object instead of null.
        return JSONObject.parseObject(prefs("loginresult").getString("login", "{}"));
    }

    /** Taps the control that opens the gallery and hands back a new picture file; returns its bytes. */
    private static byte[] pickPicture(Activity host, Activity screen, int control) throws Exception {
        click(screen, control);
        // The tapped control must have asked for a result with a GET_CONTENT intent, as a gallery
        // pick does.
        Intent gallery = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // One pixel gets a colour from the clock, so each picked picture has different bytes and a
        // byte comparison tells a new upload from an old one.
        image.setRGB(1, 2, (int) (System.nanoTime() & 0xffffff));
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        // Answers the pending request with RESULT_OK and the file's Uri, as a gallery would.
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read stops returning a positive count at the end of the
            // stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }

    private static View menuItem(final MainActivity main, final int position) throws Exception {
        final RecyclerView menu = (RecyclerView) main.findViewById(R.id.recyclerView_menu);
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The menu fills asynchronously; waits until a view holder exists at the position,
                // meaning that item has been laid out.
                return menu.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }
}
