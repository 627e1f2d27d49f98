/*
 * Shows a test screen whose four buttons each open a KProgressHUD overlay. The pie, annular and
 * bar styles are advanced by runProgress, and the spinner is closed by dismissDelayed after three
 * seconds. The progressHud field is shared state: while it is non-null an overlay counts as
 * showing and every click handler returns at once. Each path that closes the overlay sets the
 * field back to null.
 */
package cn.ff.cloudphone.product.oem.test;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ff.cloudphone.R;

import com.kaopiz.kprogresshud.KProgressHUD;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);

    }

    @Override
    protected void onDestroy() {
        // Must run before progressHud is nulled, because a tick still queued on progressHandler
        // would otherwise call setProgress on null.
        progressHandler.removeCallbacksAndMessages(null);
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
        super.onDestroy();
    }
    @OnClick(R.id.button)
    void onClickButtoon() {
        // Prevents stacked overlays: a click while one is showing does nothing.
        if (progressHud != null) {
            return;
        }
        progressHud =  KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setCancellable(true)
                .setMaxProgress(100)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        runProgress();
    }


    @OnClick(R.id.button2)
    void onClickButtoon2() {
        if (progressHud != null) {
            return;
        }
       progressHud =  KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setLabel("loading")
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        dismissDelayed();
    }


    @OnClick(R.id.button3)
    void onClickButtoon3() {
        if (progressHud != null) {
            return;
        }
       progressHud =  KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setCancellable(true)
                .setMaxProgress(100)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        runProgress();
    }


    @OnClick(R.id.button4)
    void onClickButtoon4() {

        if (progressHud != null) {
            return;
        }
        progressHud =  KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.BAR_DETERMINATE)
                .setCancellable(true)
                .setMaxProgress(100)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        runProgress();
    }
    KProgressHUD progressHud;
    int progress;
    private final Handler progressHandler = new Handler();
    /**
     * Posts on a fresh Handler rather than progressHandler, so onDestroy's
     * removeCallbacksAndMessages does not cancel it. The null check lets it run harmlessly after
     * progressHud was cleared.
     */
    void dismissDelayed(){
        android.os.Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(progressHud != null){
                    progressHud.dismiss();
                    progressHud = null;
                }
            }
        },3000);
    }
    /**
     * The first tick fires after 100 ms and each later tick reposts itself 50 ms on, so the value
     * reaches 100 after about 100 + 99 × 50 = 5050 ms. Step lives in the anonymous Runnable, so
     * every call starts from zero.
     */
    private void runProgress() {
        progressHud.setMaxProgress(100);
        progressHandler.postDelayed(new Runnable() {
            int step;
            @Override
            public void run() {
                step++;
                progressHud.setProgress(step);
                if (step < 100) {
                    progressHandler.postDelayed(this, 50);
                } else {
                    progressHud.dismiss();
                    progressHud = null;
                }
            }
        }, 100);
    }
}
