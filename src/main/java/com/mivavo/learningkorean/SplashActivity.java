/*
 * Shows the splash screen, waits one second, then sends a startup database check through
 * ServerDataController and opens HomeActivity once any reply arrives. Two handlers split the work:
 * handlerStartUp carries the timer's tick onto the main thread to start the request, and handler
 * receives its reply. The reply's contents are not read, so the home screen opens whatever the
 * check returns.
 */
package com.mivavo.learningkorean;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;

import mivavo.lib.base.BaseSplashActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseSplashActivity {
    /**
     * Receives the timer's single empty message and starts the request on the main thread.
     */
    Handler handlerStartUp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            startup();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Util.changeSystemStatusBar(0, this);
        UtilFunction.fadein(SplashActivity.this, com.mivavo.library.R.id.lnSplash, 200);
        UtilLanguage.setLanguageCode(this);

        // TimerTask runs on a timer thread. Posting through handlerStartUp moves startup onto the
        // main thread, where the AsyncTask is started. The one-shot timer then ends its thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerStartUp.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 1000);
    }

    private void startup() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);

        ServerDataController controller = new ServerDataController(SplashActivity.this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called with the reply of the startup check, which it ignores before moving on.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            startMainActivity();
            return false;
        }
    });

    /**
     * finish removes the splash from the back stack, so pressing back on the home screen does not
     * return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Called right after startActivity so the zoom animations replace the default transition.
        overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
        finish();
    }

}
