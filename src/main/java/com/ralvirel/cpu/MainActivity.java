/*
 * Runs a ten-second CPU benchmark twice, first on one worker thread and then on kernel_max + 2
 * workers, and shows the counted batches as scores along with device details. A click on the
 * floating button starts its progress spinner and launches BenchmarkTask on a background thread.
 * That task starts bench workers, blocks inside StopTimer for ten seconds, and posts small
 * Runnables back to the UI thread to update three TextViews. Workers and timer share the volatile
 * running flag and the iterations counter on the activity, so each pass sets running and zeroes
 * iterations before its workers start. Menu items open an about dialog and a donation dialog.
 */
package com.ralvirel.cpu;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mbanje.kurt.fabbutton.FabButton;

import moe.feng.material.statusbar.AppBarLayout;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Parsed from /sys/devices/system/cpu/kernel_max, the highest CPU index, so a value of 7 means
     * 8 cores.
     */
    private int coreCount;
    /**
     * Score counter: one increment per finished batch of 1501 inner loops, summed over all workers
     * of the current pass.
     */
    private int iterations;
    /**
     * Worker results are stored here only so the math has a destination; nothing reads them back.
     */
    private double product;
    private double sinValue;
    private double cosValue;
    private double tanValue;
    private double randomBase;
    private double randomAngle;
    private double powOfAngle;
    private double powOfBase;
    /**
     * Volatile so that workers on other threads see the timer's write of false and leave their
     * loops.
     */
    private volatile boolean running;
    private TextView scoreView;
    private TextView infoView;
    private TextView statusView;
    private FabButton button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initView();

    }


    class IndeterminateClickListener implements View.OnClickListener {

        private final ProgressHelper helper;
        final MainActivity activity = MainActivity.this;
        /**
         * The benchmark runs off the UI thread because it sleeps for twenty seconds in total and
         * would otherwise freeze the screen.
         */
        public void onClick(final View view) {
            helper.startIndeterminate();
            Thread launcher = new Thread(activity.new BenchmarkTask());
            launcher.start();
        }


        IndeterminateClickListener(ProgressHelper helper) {
            this.helper = helper;
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
               toolbar.setTitle("浆果·CPU跑分工具");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        button = findViewById(R.id.indeterminate);
        ProgressHelper helper = new ProgressHelper(button ,this);
        button.setOnClickListener(new IndeterminateClickListener(helper));
        scoreView = findViewById(R.id.contentlayoutTextView2);
        statusView = findViewById(R.id.contentlayoutTextView4);
        infoView = findViewById(R.id.content_layoutTextView6);
        button = findViewById(R.id.indeterminate);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item1:
                about();
                break;

            case R.id.item2:
                donate();
                break;

            default:
                break;

        }

        return true;
    }

    private void about() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("关于");
        alert.setMessage("版本：V1.1" + "\n\n"
                + "本软件由 @ExampleDev 设计和开发，是浆果系列软件之一，如果您有什么问题，欢迎反馈到QQ群12345678");
        alert.show();
    }

    private void donate() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("捐助");
        builder.customView(R.layout.dialog_layout, true);

        builder.positiveText("复制QQ号到剪贴板");


        builder.titleColor(Color.parseColor("#FF0000"));
        builder.positiveColor(Color.parseColor("#1976d2"));

        builder.onPositive(new CopyQqCallback());

        builder.show();


    }

    class CopyQqCallback implements MaterialDialog.SingleButtonCallback {


        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            // Uses the android.text ClipboardManager, whose setText stores plain text.
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText("87654321");
            Toast.makeText(MainActivity.this, "已复制" , Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Returns the text after the first colon of the first /proc/cpuinfo line. For example,
     * "Processor\t: AArch64 rev 4" splits with limit 2 into "Processor\t" and "AArch64 rev 4".
     * Returns null if the file cannot be opened or read.
     */
    public static String getCpuName() {
        String firstLine = "";
        FileReader fr =null;
        BufferedReader reader = null;
        String[] parts=null;
        String cpuName=null;


        try {
            fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr);
            firstLine = reader.readLine();
            reader.close();
            parts = firstLine.split(":\\s+", 2);
            cpuName=parts[1];

        } catch (FileNotFoundException e){
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuName;
    }

    private void findSystem() {
    }



    public class BenchmarkTask implements Runnable {
        final MainActivity activity = MainActivity.this;

        /**
         * Control runs strictly in sequence: the single-thread pass, then the score post, then the
         * core count read, then the multi-thread pass. The second pass's total lands in statusView
         * and the first pass's in scoreView.
         */
        public void run() {

            activity.runOnUiThread(new ShowTestingTask());

            // Single-threaded pass, stopped by the timer after 10 seconds
            activity.running = true;
            activity.iterations = 0;
            // running must already be true here, otherwise the worker's while loop would exit at
            // once and count nothing.
            Thread singleBench = new Thread(activity.new bench());
            singleBench.start();


            Thread firstTimer = new Thread(activity.new StopTimer());
            // Calling run() rather than start() executes the ten-second sleep on this benchmark
            // thread, so ShowScoreTask is only posted after the timer has cleared running.
            firstTimer.run();
            activity.runOnUiThread(new ShowScoreTask());

            Process process = null;
            try {
                process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/kernel_max");
                InputStream inputStream = process.getInputStream();
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(isr);
                String result = br.readLine();
                if (result != null) {
                    // A non-numeric line throws NumberFormatException, which the RuntimeException
                    // branch catches and reports through ShowErrorTextTask.
                    coreCount = Integer.parseInt(result);
                    inputStream.close();
                    isr.close();
                    br.close();

                    // Multi-threaded pass over all cores
                    activity.running = true;
                    // Zeroing here keeps the single-thread batches out of the multi-thread score.
                    activity.iterations = 0;

                    // Starts coreCount + 2 threads, e.g. kernel_max 7 gives 9. All of them add to
                    // the shared iterations.
                    for (int i = 0; i <= coreCount + 1; i++) {
                        Thread coreBench = new Thread(activity.new bench());
                        coreBench.start();


                    }


                    Thread secondTimer = new Thread(activity.new StopTimer());
                    secondTimer.run();
                    activity.runOnUiThread(new ShowDeviceInfoTask());
                    return;
                }
                // Reached only when kernel_max printed no line.
                activity.runOnUiThread(new ShowErrorButtonTask());


            } catch (IOException | RuntimeException e) {
                activity.runOnUiThread(new ShowErrorTextTask());

            } finally {
                // The finally block runs on every path, including the early return after a
                // successful pass, so the cat process is released in each case.
                if (process != null) {
                    process.destroy();
                }
            }


        }

        /**
         * Sets all three TextViews to the same in-progress text that ShowTestingTask uses.
         */
        class ResetStatusTask implements Runnable {
            final BenchmarkTask benchmark = BenchmarkTask.this;


            public void run() {
                benchmark.activity.scoreView.setText("测试中");
                benchmark.activity.statusView.setText("测试中");
                benchmark.activity.infoView.setText("测试中");


            }
        }

        class ShowErrorButtonTask implements Runnable {
            final MainActivity activity = BenchmarkTask.this.activity;


            public void run() {

                activity.statusView.setText("出错了-_-||");
                activity.button.setVisibility(View.VISIBLE);

            }
        }

        class ShowErrorTextTask implements Runnable {
            final MainActivity activity = BenchmarkTask.this.activity;


            public void run() {

                activity.statusView.setText("出错了-_-||");

            }
        }


        class ShowScoreTask implements Runnable {
            final MainActivity activity = BenchmarkTask.this.activity;


            public void run() {
                // Appending "" turns the int count into a String for setText.
                activity.scoreView.setText(new StringBuffer().
                        append(activity.iterations).
                        append("").toString());
                activity.statusView.setText("测试中");
                activity.infoView.setText("测试中");


            }
        }

        class ShowTestingTask implements Runnable {
            final MainActivity activity = BenchmarkTask.this.activity;


            public void run() {
                activity.scoreView.setText("测试中");
                activity.statusView.setText("测试中");
                activity.infoView.setText("测试中");


            }
        }

        class ShowDeviceInfoTask implements Runnable {
            final MainActivity activity = BenchmarkTask.this.activity;


            public void run() {
                activity.statusView.setText(new StringBuffer().
                        append(activity.iterations).
                        append("").toString());
                activity.button.setVisibility(View.VISIBLE);

                // Adds one to coreCount because kernel_max holds the highest index rather than a
                // count.
                activity.infoView.setText("您是\t" + (activity.coreCount + 1) + "\t\t核手机\n"
                        + "制造商：" + Build.BRAND + "\n"
                        + "版本号：" + Build.MODEL + "\n"
                        + "系统版本：" + Build.VERSION.RELEASE + "\n");


            }
        }

    }

    /**
     * Worker that burns CPU in batches until running turns false. Because the flag is only checked
     * between batches, a worker finishes its current batch after the timer fires.
     */
    public class bench implements Runnable {
        final MainActivity activity = MainActivity.this;

        public void run() {
            while (activity.running) {
                // Angle is 1 to 89 degrees, below 90 where tan diverges. It is converted to
                // radians with PI / 180, so 45 gives about 0.785 and a tan of about 1.
                activity.randomAngle = 1 + Math.random() * 88;
                activity.randomBase = 500 + Math.random() * 100;
                // The bound is inclusive, so one batch is 1501 passes.
                for (int i = 0; i <= 1500; i++) {
                    activity.powOfAngle = Math.pow(activity.randomAngle, 9);
                    // Any base raised to 0 yields 1.0, so this call only adds work.
                    activity.powOfBase = Math.pow(activity.randomBase, 0);
                    activity.product = activity.randomAngle * activity.randomBase;
                    activity.sinValue =
                            Math.sin(activity.randomAngle * Math.PI / 180);
                    activity.cosValue =
                            Math.cos(activity.randomAngle * Math.PI / 180);
                    activity.tanValue =
                            Math.tan(activity.randomAngle * Math.PI / 180);
                }
                // The lock on the activity makes the read-modify-write of iterations atomic across
                // workers. Without it, concurrent increments could be lost.
                synchronized (activity) {
                    activity.iterations++;
                }
            }
        }
    }

    public class StopTimer implements Runnable {
        final MainActivity activity = MainActivity.this;

        public void run() {
            try {
                // Ten seconds, which is the length of each pass.
                Thread.sleep(10000);
                activity.running = false;
            } catch (InterruptedException | RuntimeException ignored) {

            }
        }


    }

}
