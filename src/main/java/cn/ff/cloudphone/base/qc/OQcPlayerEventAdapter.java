/*
 * Wraps another CallbackEvent and reposts each callback as a Runnable to a Handler, so the target
 * runs on the thread that built the adapter, not the thread the SDK calls from. Every method
 * captures its arguments in final parameters for the Runnable and calls the same-named method on
 * the target. Calls reach the target in the order they were posted. OQcPlayer creates one for each
 * start, close and attach.
 */
package cn.ff.cloudphone.base.qc;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garretix.osdk.angoo.CallbackEvent;
import com.garretix.osdk.angoo.QCIErr;

class OQcPlayerEventAdapter implements CallbackEvent {
    /**
     * Made with the no-argument Handler constructor, which binds to the creating thread's Looper;
     * building an adapter on a thread without a Looper throws a RuntimeException.
     */
    private Handler handler;
    /**
     * Set once in the constructor; receives every forwarded callback.
     */
    private CallbackEvent target;

    OQcPlayerEventAdapter(CallbackEvent target) {
        this.target = target;
        handler = new Handler();
    }

    @Override
    public void onStartAppResult(final QCIErr code, final String msg, final int time) {
        // post returns at once, and the target runs only after messages already queued on that
        // Looper. A result raised while the caller is still inside start on the same thread is
        // therefore delivered after start returns.
        handler.post(new Runnable() {
            public void run() {
                target.onStartAppResult(code, msg, time);
            }
        });
    }

    @Override
    public void onDisconnect(final QCIErr code) {
        handler.post(new Runnable() {
            public void run() {
                target.onDisconnect(code);
            }
        });
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height) {
        handler.post(new Runnable() {
            public void run() {
                target.onVideoSizeChanged(width, height);
            }
        });
    }

    @Override
    public void getView(final View child) {
        handler.post(new Runnable() {
            public void run() {
                // The View reference is passed on unchanged, so the target sees the view as it is
                // when the Runnable runs, not as it was when the SDK called.
                target.getView(child);
            }
        });
    }

    @Override
    public void onCrash() {
        handler.post(new Runnable() {
            public void run() {
                target.onCrash();
            }
        });
    }

    @Override
    public void onAttachResult(final QCIErr code, final String msg, final int time) {
        handler.post(new Runnable() {
            public void run() {
                target.onAttachResult(code, msg, time);
            }
        });
    }

    @Override
    public void onQIKeyClick(final View mView) {
        handler.post(new Runnable() {
            public void run() {
                target.onQIKeyClick(mView);
            }
        });
    }

    @Override
    public void loading(final RelativeLayout mLayout) {
        handler.post(new Runnable() {
            public void run() {
                target.loading(mLayout);
            }
        });
    }

    @Override
    public void getVideoDelay(final long num) {
        handler.post(new Runnable() {
            public void run() {
                target.getVideoDelay(num);
            }
        });
    }

    @Override
    public void getAudioDelay(final long num) {
        handler.post(new Runnable() {
            public void run() {
                target.getAudioDelay(num);
            }
        });
    }

    @Override
    public void onCloseResult(final QCIErr code, final String msg, final int total) {
        handler.post(new Runnable() {
            public void run() {
                target.onCloseResult(code, msg, total);
            }
        });
    }

    @Override
    public void sendClientMsg(final Object obj) {
        handler.post(new Runnable() {
            public void run() {
                target.sendClientMsg(obj);
            }
        });
    }

    @Override
    public void onVideoTouchEvent(final MotionEvent event) {
        // The MotionEvent is handed over as the same object, without a copy here, and handled only
        // once the Runnable runs.
        handler.post(new Runnable() {
            public void run() {
                target.onVideoTouchEvent(event);
            }
        });
    }

    @Override
    public void onDetachResult(final QCIErr code, final String msg, final int total) {
        handler.post(new Runnable() {
            public void run() {
                target.onDetachResult(code, msg, total);
            }
        });
    }

    @Override
    public void onRunningStatus(final String msg) {
        handler.post(new Runnable() {
            public void run() {
                target.onRunningStatus(msg);
            }
        });
    }
}
