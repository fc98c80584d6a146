/*
 * Runs one request off the main thread and returns its result to a Handler. The caller builds it
 * with a context, a handler and a WebserviceMess whose message id picks the job, may call
 * setProgressBar, then executes it. doInBackground copies the bundled data folder into storage or
 * reads categories, topics or phrases through KoreanDB. onPostExecute posts the WebserviceMess
 * result to the handler, with the request id as the Message's what, and closes the progress
 * dialog.
 */
package com.mivavo.learningkorean.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.database.KoreanDB;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

public class ServerDataController extends AsyncTask<Void, Void, Object> {

    protected static final String TAG = "ServerDataController";

    private ProgressDialog progress = null;

    private final Context context;

    private final Handler handler;

    private final WebserviceMess reqMessage;

    private Boolean showProgressBar;

    private String progressTitle;

    private String progressContent;


    /**
     * No dialog is shown unless setProgressBar is called afterwards.
     */
    public ServerDataController(Context context, Handler activityHandler, WebserviceMess reqMessage) {
        this.context = context;
        this.handler = activityHandler;
        this.reqMessage = reqMessage;
        showProgressBar = false;
        System.gc();
    }

    /**
     * Must be called before execute(), because onPreExecute reads showProgressBar only once.
     */
    public void setProgressBar(String progressTile, String contentMess) {
        showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = contentMess;
    }

    /**
     * ctn is a string resource id and is resolved right away through the context.
     */
    public void setProgressBar(String progressTile, int ctn) {
        showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = context.getString(ctn);
    }

    @Override
    protected void onPreExecute() {
        // If the dialog can't be created, the method returns early and skips super.onPreExecute.
        // progress stays null, which makes dismissDialog a no-op.
        try {
            progress = new ProgressDialog(context);
        } catch (Exception e) {
            return;
        }
        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();
            // With cancelable set to false, the back key and outside touches don't close the
            // dialog.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) may interrupt the background thread. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the handler gets no message.
                    ServerDataController.this.cancel(true);
                    dismissDialog();
                }
            });
        }

        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object lResponseInfo) {
        super.onPostExecute(lResponseInfo);
        // A cancelled task posts nothing and leaves dismissal to the cancel listener.
        if (!isCancelled()) {
            if (handler != null) {
                // The handler tells replies apart by what, which is set to the request's
                // Def.MESS_ID_* value.
                Message lResponseMess = handler.obtainMessage(this.reqMessage.getMessId());
                lResponseMess.obj = lResponseInfo;
                lResponseMess.sendToTarget();
            }
            dismissDialog();
        }
    }

    /**
     * Dismiss dialog
     */
    private void dismissDialog() {
        if (progress != null) {
            // The dialog is left alone while its activity is finishing, and any exception from
            // dismiss() is swallowed.
            if (context != null && context instanceof Activity) {
                Activity act = (Activity) context;
                if (act.isFinishing())
                    return;
            }
            try {
                progress.dismiss();
            } catch (Exception e) {
                // Empty
            }
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        WebserviceMess resMessage = new WebserviceMess();
        // An id with no matching case returns the empty WebserviceMess created above.
        switch (reqMessage.getMessId()) {
            case Def.MESS_ID_CHECK_DB_ON_START_UP:
                resMessage = homeCopyDB();
                break;
            case Def.MESS_ID_GET_LIST_CATEGORY:
                resMessage = getListCategory();
                break;
            case Def.MESS_ID_GET_LIST_TOPIC:
                resMessage = getListTopic();
                break;
            case Def.MESS_ID_GET_ALL_LIST_PHRASE:
                resMessage = getAllListPharse();
                break;
        }
        return resMessage;
    }

    private WebserviceMess getAllListPharse() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        KoreanDB topicDb = new KoreanDB(context);
        res.setData(topicDb.getAllListPharse());
        return res;
    }

    private WebserviceMess getListTopic() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        KoreanDB topicDb = new KoreanDB(context);
        // The request data must be an Integer category id: null fails on unboxing and any other
        // type fails on the cast.
        int categoryid = (Integer) reqMessage.getData();
        res.setData(topicDb.getListPharse(categoryid));
        return res;
    }

    private WebserviceMess getListCategory() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        KoreanDB topicDb = new KoreanDB(context);
        res.setData(topicDb.getListCategory());
        return res;
    }

    /**
     * The error code starts as RST_CODE_OK and stays OK when the database file is already in the
     * cache, so a later run does no copying.
     */
    private WebserviceMess homeCopyDB() {
        final WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        res.setErrorCode(Def.RST_CODE_OK);

        // Move DB from assets to SDCard
        File dbFile = UtilStorage.getCacheFile(context,
                Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER,
                Def.SDCARD_DB_NEW);
        if (dbFile == null) {
            // If not exists cache folder -> create cache folder
            File cacheFolder = UtilStorage
                    .getStorageDirByMinFreeSpace(context,
                            Def.SDCARD_FOLDER, 2 * 1024 * 1024, true);
            // No storage directory has 2 MB free, which is the only way this method reports
            // RST_CODE_FAIL_SDCARD.
            if (cacheFolder == null) {
                res.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            } else {
                // Copy data folder from assets
                UtilStorage.copyFileOrDir(context.getAssets(), context,
                        Def.SDCARD_DATA_FOLDER,
                        cacheFolder.getAbsolutePath());
                // The old database file is removed only after a new copy of the data folder.
                deleteDBOld();
            }
        }
        return res;
    }

    private void deleteDBOld() {
        File dbFile = UtilStorage
                .getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER,
                        Def.SDCARD_DB_OLD);
        if (dbFile != null) {
            dbFile.delete();
        }
    }


}
