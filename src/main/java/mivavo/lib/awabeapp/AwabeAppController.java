package mivavo.lib.awabeapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivavo.learningkorean.common.Def;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import mivavo.lib.common.WebserviceMess;

/**
 * Fetches the maker's app list off the main thread. The answer goes to the handler as a message
 * whose what is the request id and whose obj is a WebserviceMess: its data is the list, or null
 * when the fetch fails.
 */
public class AwabeAppController extends AsyncTask<Void, Void, Object> {

    private static final String URL_APP_LIST = Def.URL_HOST + "data/app/apps.json";

    private final Handler handler;

    private final WebserviceMess reqMessage;

    public AwabeAppController(Context context, Handler activityHandler, WebserviceMess reqMessage) {
        this.handler = activityHandler;
        this.reqMessage = reqMessage;
    }

    @Override
    protected void onPostExecute(Object lResponseInfo) {
        super.onPostExecute(lResponseInfo);
        if (!isCancelled() && handler != null) {
            Message lResponseMess = handler.obtainMessage(this.reqMessage.getMessId());
            lResponseMess.obj = lResponseInfo;
            lResponseMess.sendToTarget();
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        WebserviceMess resMessage = new WebserviceMess();
        resMessage.setMessId(reqMessage.getMessId());
        if (reqMessage.getMessId() == 0) {
            resMessage.setData(getAppList());
        }
        return resMessage;
    }

    /**
     * Reads a JSON array of {"name", "package", "description"} objects; null on any failure.
     */
    private ArrayList<AppEntry> getAppList() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(URL_APP_LIST).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try {
                JSONArray array = new JSONArray(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                ArrayList<AppEntry> list = new ArrayList<AppEntry>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AppEntry entry = new AppEntry();
                    entry.setName(obj.getString("name"));
                    entry.setStrpackage(obj.getString("package"));
                    entry.setDescription(obj.optString("description"));
                    list.add(entry);
                }
                return list;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
