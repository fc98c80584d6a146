/*
 * Lists the names from the shared DefAwabeApp.appList and sends a tapped row to that app's store
 * page. A list that has not been fetched yet is shown as empty.
 */
package mivavo.lib.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;

/**
 * The maker's other apps by name; a tap opens that app's store page.
 */
public class AwabeAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awabe_app);
        // The list is null until the fetch has answered.
        final ArrayList<AppEntry> apps = DefAwabeApp.appList != null ? DefAwabeApp.appList : new ArrayList<AppEntry>();
        // The names are built in the same order as apps, so a row's position indexes straight into
        // apps in the click handler.
        ArrayList<String> names = new ArrayList<String>();
        for (AppEntry app : apps) {
            names.add(app.getName());
        }
        ListView list = (ListView) findViewById(R.id.lv_awabe_app);
        // The empty view shows when there are no names, which happens before the fetch answers or
        // after it fails.
        list.setEmptyView(findViewById(R.id.tv_awabe_app_empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // apps holds the list that was current at onCreate; if the static field is
                // replaced later, this screen keeps its older list.
                UtilFunction.gotoAppMarket(AwabeAppActivity.this, apps.get(position).getStrpackage());
            }
        });
    }
}
