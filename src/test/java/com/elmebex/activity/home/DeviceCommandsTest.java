/*
 * Runs the vehicle panel's device commands under Robolectric against a Platform server that the
 * whole class shares. The server is started once with pushSeconds at 0 and stopped after the last
 * test, and AppHost.stopLogin runs after each test. The end-to-end tests sign in through home,
 * pick a vehicle through the map page's JavaScript interface in choose, and tap panel buttons.
 * They then check both what the screen shows (dialogs, toasts, list adapters) and the protobuf
 * requests the server recorded under each message code. The rule tests skip sign-in: they host a
 * fragment on a bare FragmentActivity and read the started service's byte array through body,
 * which checks the 12-byte header before returning the rest. The dialog helpers always read the
 * latest shown dialog, so each check depends on the dialog the step before just opened.
 */
package com.elmebex.activity.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elmebex.AppHost;
import com.elmebex.R;
import com.elmebex.activity.CommonActivity;
import com.elmebex.activity.fragment.InfoFragment;
import com.elmebex.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.Arrays;

import platform.Platform;
import tlcsprotobuf.TlcsProtobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle panel's device commands against the stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {
    /**
     * One server instance serves every test. got(code) returns what arrived under that code in
     * order of arrival, so taking a count before an action lets a later check pick out only the
     * new requests.
     */
    private static Platform platform;
    private HomeActivity home;

    @BeforeClass
    public static void startPlatform() throws Exception {
        platform = Platform.start();
        platform.pushSeconds = 0;
    }

    @AfterClass
    public static void stopPlatform() {
        platform.stop();
    }

    @After
    public void stopLogin() throws Exception {
        // The server outlives each test, so the login is stopped here to keep one test's session
        // out of the next.
        AppHost.stopLogin();
    }

    @Test
    public void infoListsTheVehiclesAttributes() throws Exception {
        CommonActivity info = info(choose("80001"));
        ListView list = info.findViewById(R.id.mListInfo);
        // The adapter is only set once the reply has come back, so the test waits for it.
        // getItem(4) is the fifth of the nine rows, the firmware line.
        assertTrue(AppHost.await(() -> list.getAdapter() != null));
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(info.getString(R.string.fv) + "FW3.1.01", list.getAdapter().getItem(4));
        // The first request recorded under 10037 must name the chosen vehicle as its first device
        // id.
        assertEquals("80001", TlcsProtobuf.SendDeviceListsRequest.parseFrom(platform.got(10037).get(0)).getDeviceId(0));

        // Counting first lets the check after recreate look only at the request from the rebuilt
        // screen. A recreated CommonActivity, built from the same intent, must ask again for the
        // same id.
        int asked = platform.got(10037).size();
        Robolectric.buildActivity(CommonActivity.class, info.getIntent()).setup().recreate();   // a rotation
        assertTrue(AppHost.await(() -> platform.got(10037).size() > asked));
        assertEquals("80001", TlcsProtobuf.SendDeviceListsRequest.parseFrom(platform.got(10037).get(asked)).getDeviceId(0));
    }

    @Test
    public void statusButtonsShowTheDecodedReply() throws Exception {
        HomeFragment panel = choose("80001");
        // These arrays run in parallel: index i pairs a button with the title and decoded text its
        // dialog must show and with the config parameter its request must carry.
        int[] buttons = {R.id.a, R.id.b, R.id.c};
        String[] titles = {"磁盘状态", "摄像头状态", "IPC状态"};
        String[] contents = {"存储器名称: SD1\n存储器状态: Normal\n总容量: 59.4GB\n剩余容量: 51.2GB\n",
                "通道1: 未录像\n通道2: 正常\n通道3: 正常\n通道4: 正常\n", "通道1: 未录像\n通道2: 正常\n通道3: 正常\n通道4: 正常\n"};
        String[] params = {"$DISKMANAGE", "$CAMERASTATUS", "$IPCSTATUS"};
        for (int i = 0; i < buttons.length; i++) {
            panel.getView().findViewById(buttons[i]).performClick();
            // n is an effectively final copy of i, so the lambda below can capture it.
            int n = i;
            // Waiting for the title as well as the dialog type makes sure the check sees this
            // click's dialog, not the one left over from the previous pass.
            assertTrue(AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && titles[n].equals(title())));
            assertEquals(contents[i], content());
            // get(i) relies on each click sending exactly one request, in order, so the i-th
            // recorded request belongs to the i-th button.
            TlcsProtobuf.GetDeviceConfigByTextRequest sent = TlcsProtobuf.GetDeviceConfigByTextRequest.parseFrom(platform.got(10058).get(i));
            assertEquals("80001 " + params[i], sent.getDeviceId() + " " + sent.getConfigParam());
        }
    }

    @Test
    public void ttsSendsConfirmedTextOnly() throws Exception {
        HomeFragment panel = choose("80002");
        // The empty text is confirmed first. The final count of exactly one request shows that it
        // sent nothing.
        tts(panel, "");
        tts(panel, "Please call the depot");
        assertTrue(AppHost.await(() -> platform.got(10008).size() > 0));
        TlcsProtobuf.TextIssuedContent sent = TlcsProtobuf.SetTextIssuedRequest.parseFrom(platform.got(10008).get(0)).getTextIssuedCont(0);
        // The id, the text and the mark list are joined into one string, so a single assertion
        // covers all three fields of the first content entry.
        assertEquals("80002 Please call the depot [2, 3]", sent.getDeviceId() + " " + sent.getTextContent() + " " + sent.getTextMarkList());
        assertEquals(1, platform.got(10008).size());
    }

    // ---- the rules ----

    @Test
    public void emptyAttributeReplyShowsItsToast() {
        // Vehicle 80009's attribute reply is empty. The screen must show the toast and leave the
        // list with no adapter at all.
        ListView list = info(choose("80009")).findViewById(R.id.mListInfo);
        assertTrue(AppHost.await(() -> "当前车辆不支持".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(list.getAdapter());
    }

    @Test
    public void requestsAreATwelveByteHeaderThenTheBody() throws Exception {
        // No one is signed in here. sendContent and the hosted InfoFragment each start a service
        // carrying a byte array, and body reads those back in the order they were started.
        HomeFragment panel = hosted(HomeFragment.newInstance(false));
        // deviceId is set directly because no vehicle is chosen through the map in this test.
        panel.deviceId = "80001";
        panel.sendContent("$IPCSTATUS");
        hosted(InfoFragment.newInstance("80004"));
        // body(10058) must be read before body(10037), because getNextStartedService hands out
        // starts in order and the config request was sent first.
        TlcsProtobuf.GetDeviceConfigByTextRequest config = TlcsProtobuf.GetDeviceConfigByTextRequest.parseFrom(body(10058));
        assertEquals("80001 $IPCSTATUS", config.getDeviceId() + " " + config.getConfigParam());
        assertEquals("[80004]", TlcsProtobuf.SendDeviceListsRequest.parseFrom(body(10037)).getDeviceIdList().toString());
    }

    @Test
    public void ttsTakesOneTo1024Characters() throws Exception {
        HomeFragment panel = hosted(HomeFragment.newInstance(false));
        panel.deviceId = "80001";
        // Gives exactly 1024 copies of one character: a fresh char array holds only '\0', and
        // every one of them is replaced.
        String text = new String(new char[1024]).replace('\0', '语');
        // 1025 characters must be refused before any service starts, so the next started service
        // is null.
        tts(panel, text + "语");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        tts(panel, text);
        // 1024 characters is the limit, and that text must reach the request unchanged.
        assertEquals(text, TlcsProtobuf.SetTextIssuedRequest.parseFrom(body(10008)).getTextIssuedCont(0).getTextContent());
    }

    @Test
    public void statusCodesNameEachState() {
        home();
        // Posting straight on the EventBus bypasses the server. Each channel*code pair maps codes
        // 0, 1, 2 and 3 onto the four channel lines expected below, in that order.
        EventBus.getDefault().post(new MessageEvent("$CAMERASTATUS,1*0,2*1,3*2,4*3;", 303, new byte[0]));
        assertEquals("摄像头状态 通道1: 未启用\n通道2: 异常\n通道3: 未录像\n通道4: 正常\n", title() + " " + content());
    }

    // ---- helpers ----

    /** Signs in through LoginActivity and opens HomeActivity once its counts are in. */
    private void home() {
        home = Robolectric.buildActivity(HomeActivity.class, AppHost.signIn(platform)).setup().get();
        // Waits until the online count leaves "0", so the panel has its counts before a test
        // touches it. The wait's result is not asserted here.
        AppHost.await(() -> !"0".equals(home.homeFragment.tv_Online.getText().toString()));
    }

    /** Opens Home and chooses the vehicle as the map page does. */
    private HomeFragment choose(String id) {
        home();
        HomeFragment panel = home.homeFragment;
        ((HomeFragment.AndroidtoJs) shadowOf(panel.mWebView).getJavascriptInterface("Android")).callDevice(id, "1");
        // Idling runs whatever the call queued on the main looper, so the panel is up to date when
        // it is returned.
        ShadowLooper.idleMainLooper();
        return panel;
    }

    /** Taps "info" and opens the screen it asks for. */
    private CommonActivity info(HomeFragment panel) {
        panel.getView().findViewById(R.id.info).performClick();
        // The tap must start CommonActivity with titleFlag "Device". The test builds that activity
        // itself from the same intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("Device", intent.getStringExtra("titleFlag"));
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** The fragment on a plain screen. */
    private static <T extends Fragment> T hosted(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists by the time hosted
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The body of the next request handed to LoginService, after checking its header: code, body length, 0. */
    private static byte[] body(int code) {
        byte[] sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getByteArrayExtra("byte");
        ByteBuffer head = ByteBuffer.wrap(sent);
        // ByteBuffer reads big-endian ints: the message code, the body length (the total minus 12)
        // and a zero. For a 40-byte array that is code, 28, 0.
        assertEquals(code + " " + (sent.length - 12) + " 0", head.getInt() + " " + head.getInt() + " " + head.getInt());
        return Arrays.copyOfRange(sent, 12, sent.length);
    }

    private static MaterialDialog dialog() {
        // The cast fails if the latest dialog is not a MaterialDialog, which makes title and
        // content fail as well.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String title() {
        return dialog().getTitleView().getText().toString();
    }

    private static String content() {
        return dialog().getContentView().getText().toString();
    }

    /** Taps "tts", types the text and confirms. */
    private static void tts(HomeFragment panel, String text) {
        panel.getView().findViewById(R.id.tts).performClick();
        MaterialDialog dialog = dialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.edTTs)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets anything the confirm button queued run before the caller checks the service
        // starts or the server's requests.
        ShadowLooper.idleMainLooper();
    }
}
