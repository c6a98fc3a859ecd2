/*
 * Drives MainActivity under Robolectric. Each test builds a fresh activity, then checks the start
 * screen, the benchmark run, the menu dialogs, the CPU name and the progress helper. Work the
 * activity posts to the main looper runs only when a test idles that looper, so menu() and await()
 * idle it before reading views. Benchmark checks poll with await() because scores arrive from
 * background threads. One test reaches the private running and iterations fields by reflection and
 * runs bench by hand as a Runnable.
 */
package com.ralvirel.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import mbanje.kurt.fabbutton.FabButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so views and the toolbar
        // exist before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Menu menu() {
        // Idling first lets posted work run, so the toolbar's menu is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Idles the main looper until the view's text matches, for at most 90 seconds. */
    private void await(int id, String regex) throws InterruptedException {
        // The deadline is wall-clock time: the assert fails the test with the current text once 90
        // s pass without a match.
        long end = System.currentTimeMillis() + 90000;
        while (!text(id).matches(regex)) {
            assertTrue("still " + text(id), System.currentTimeMillis() < end);
            // The 5 ms sleep gives background threads time to post their results before the next
            // idle delivers them.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startShowsTitleButtonAndResultViews() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("浆果·CPU跑分工具", toolbar.getTitle().toString());
        assertTrue(activity.findViewById(R.id.indeterminate) instanceof FabButton);
        assertEquals("", text(R.id.contentlayoutTextView2));
        assertEquals("", text(R.id.contentlayoutTextView4));
        assertEquals("", text(R.id.content_layoutTextView6));
    }

    @Test
    public void benchmarkShowsSingleThenMultiThreadScoreAndDevice() throws Exception {
        FabButton button = activity.findViewById(R.id.indeterminate);
        button.performClick();
        // The busy text must appear at once on the click, before any looper idling.
        assertEquals("…", button.getText().toString());
        await(R.id.contentlayoutTextView2, "测试中");
        assertEquals("测试中", text(R.id.contentlayoutTextView4));
        assertEquals("测试中", text(R.id.content_layoutTextView6));

        // The first field holding digits while the second still shows its start text proves the
        // single-thread score lands before the multi-thread one.
        await(R.id.contentlayoutTextView2, "\\d+");
        assertEquals("测试中", text(R.id.contentlayoutTextView4));

        await(R.id.content_layoutTextView6, "(?s)您是.*");
        // The expected core count is kernel_max plus one, read from the same sysfs file on the
        // machine running the test; a kernel_max of 7 expects 8.
        int kernelMax = Integer.parseInt(
                new String(Files.readAllBytes(Paths.get("/sys/devices/system/cpu/kernel_max"))).trim());
        assertEquals("您是\t" + (kernelMax + 1) + "\t\t核手机\n制造商：" + Build.BRAND + "\n版本号："
                + Build.MODEL + "\n系统版本：" + Build.VERSION.RELEASE + "\n",
                text(R.id.content_layoutTextView6));
        // Once device info appears, the multi-thread score must also be digits and the button
        // visible again.
        assertTrue(text(R.id.contentlayoutTextView4).matches("\\d+"));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void laterBenchThreadKeepsTheCountOfThoseBeforeIt() throws Exception {
        Field running = MainActivity.class.getDeclaredField("running");
        Field iterations = MainActivity.class.getDeclaredField("iterations");
        running.setAccessible(true);
        iterations.setAccessible(true);
        // running is set before the thread starts so the first bench loops and counts.
        running.setBoolean(activity, true);
        Thread first = new Thread(activity.new bench());
        first.start();
        // Waiting for a nonzero count makes sure the first thread really ran before it is stopped.
        while (iterations.getInt(activity) == 0) {
            Thread.sleep(1);
        }
        // Clearing running ends the first thread's loop; join also makes its last count visible
        // before it is read.
        running.setBoolean(activity, false);
        first.join();
        int counted = iterations.getInt(activity);
        // A second bench, run inline with running false, must leave iterations as it was rather
        // than reset it. If the first counted 40, it stays 40.
        activity.new bench().run();
        assertEquals(counted, iterations.getInt(activity));
    }

    @Test
    public void optionsMenuHoldsAboutAndDonate() {
        Menu menu = menu();
        assertEquals(2, menu.size());
        assertEquals("关于", menu.findItem(R.id.item1).getTitle().toString());
        assertEquals("捐助", menu.findItem(R.id.item2).getTitle().toString());
    }

    @Test
    public void aboutShowsVersion() {
        menu().performIdentifierAction(R.id.item1, 0);
        // The about dialog is the latest one Robolectric recorded; only the message prefix holding
        // the version is fixed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("关于", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("版本：V1.1\n\n本软件由"));
    }

    @Test
    public void donateCopiesQqNumber() {
        menu().performIdentifierAction(R.id.item2, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("捐助", dialog.getTitleView().getText().toString());
        assertTrue(dialog.getCustomView() instanceof FrameLayout);
        TextView positive = dialog.getActionButton(DialogAction.POSITIVE);
        assertEquals("复制QQ号到剪贴板", positive.getText().toString());
        // One click must both fill the clipboard and show the confirming toast.
        positive.performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("87654321", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cpuNameIsTextAfterFirstColonOfFirstLine() throws Exception {
        String first;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            first = reader.readLine();
        }
        // The expected name is the text after the first colon of the first line, with leading
        // whitespace dropped. For example, "processor\t: 0" gives "0".
        assertEquals(first.substring(first.indexOf(':') + 1).replaceFirst("^\\s+", ""),
                MainActivity.getCpuName());
    }

    @Test
    public void determinateProgressAddsOneEvery50MsUpTo101() {
        FabButton button = activity.findViewById(R.id.indeterminate);
        // startDeterminate shows 1 at once, and each 50 ms of idled looper time adds one. Ten
        // seconds is 200 steps, which would pass 101, so the count must stop at 101.
        new ProgressHelper(button, activity).startDeterminate();
        assertEquals("1", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("2", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("101", button.getText().toString());
    }
}
