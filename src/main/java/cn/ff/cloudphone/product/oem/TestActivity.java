/*
 * Demo screen whose four buttons each open a KProgressHUD in a different style. Only one HUD opens
 * at a time, guarded by the progressHud field. The determinate styles are driven to 100 by
 * startProgressAnimation and then dismissed, while the spinner closes after three seconds through
 * dismissLater. The first two buttons also show a no-network toast; the first shows it only after
 * a ping check on a background thread.
 */
package cn.ff.cloudphone.product.oem;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.ui.MyToastUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

public class TestActivity extends AppCompatActivity {

    /**
     * Null means no HUD is open. Each click handler returns early while it is set, so repeat
     * clicks do nothing, and the timers reset it to null after dismissing.
     */
    KProgressHUD progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.button)
    void onClickButtoon() {
        // The toast is asked for from this background thread, so MyToastUtils hands it to the
        // main thread here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ping check blocks, so it runs on this worker thread instead of the main
                // thread.
                if (!NetworkUtils.isAvailableByPing()) {
                    new MyToastUtils(TestActivity.this, R.layout.layout_toast_no_available_network_tip,
                            Toast.LENGTH_SHORT, Gravity.TOP, 0, 0).show();
                }
            }
        }).start();

        // The toast thread has already started, so the network check runs even when a HUD is open.
        if (progressHud != null) {
            return;
        }

        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setCancellable(true)
                .setMaxProgress(100)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        startProgressAnimation();
    }

    @OnClick(R.id.button2)
    void onClickButtoon2() {
        // This runs on the main thread, so show builds the toast directly without posting.
        new MyToastUtils(this, R.layout.layout_toast_no_available_network_tip,
                Toast.LENGTH_SHORT, Gravity.TOP, 0, 0).show();

        if (progressHud != null) {
            return;
        }

        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setLabel("loading")
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        dismissLater();
    }

    @OnClick(R.id.button3)
    void onClickButtoon3() {

        if (progressHud != null) {
            return;
        }

        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setCancellable(true)
                .setMaxProgress(100)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        startProgressAnimation();
    }

    @OnClick(R.id.button4)
    void onClickButtoon4() {

        if (progressHud != null) {
            return;
        }

        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.BAR_DETERMINATE)
                .setCancellable(true)
                .setMaxProgress(100)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        startProgressAnimation();
    }

    /**
     * new Handler() binds to the calling thread's looper, here the main one, so the dismiss runs
     * there after 3 × 1000 = 3000 ms and clears the field for the next click.
     */
    void dismissLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressHud != null) {
                    progressHud.dismiss();
                    progressHud = null;
                }
            }
        }, 3 * 1000);
    }

    int progressValue;

    /**
     * Needs progressHud already set. The first tick comes after 100 ms and later ticks every 50
     * ms, so reaching 100 takes about 100 + 99 × 50 = 5050 ms before the dismiss. The counter
     * lives in the Runnable, so each call starts from 0.
     */
    private void startProgressAnimation() {
        progressHud.setMaxProgress(100);
        final Handler handler = new Handler();
        Runnable counterProgress = new Runnable() {
            int progress = 0;

            @Override
            public void run() {
                progress++;
                progressHud.setProgress(progress);
                // Reposting stops at 100, which ends the chain and frees the field.
                if (progress < 100) {
                    handler.postDelayed(this, 50);
                } else {
                    progressHud.dismiss();
                    progressHud = null;
                }
            }
        };
        handler.postDelayed(counterProgress, 100);
    }

}
