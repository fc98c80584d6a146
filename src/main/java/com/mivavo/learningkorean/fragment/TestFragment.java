/*
 * Shows a grid of test categories loaded off the main thread through ServerDataController, with
 * bookmark data applied from BookMarkDB before the adapter is built. A category opens TestActivity
 * only when it is the first one or the category before it has reached Def.NUMBER_SCORE_MAX;
 * otherwise a toast is shown. onResume re-applies the bookmark data to the loaded list and redraws
 * the grid.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.adapter.CategoryTestAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class TestFragment extends Fragment {
	private View fragment;
	Toolbar toolbar;
	GridView gridView;
	CategoryTestAdapter adapter;
	ArrayList<GeneralEntry> lstcategory;
	GeneralEntry Entry = new GeneralEntry();

	// xu ly du lieu tra ve
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			UtilFunction.fadeInView(gridView, 400);
			WebserviceMess ws = (WebserviceMess) ms.obj;
			if (ws != null) {

				lstcategory = (ArrayList<GeneralEntry>) ws.getData();
				// A null or empty list, or a fragment no longer attached when the result arrives,
				// leaves the grid unchanged.
				if (lstcategory != null && lstcategory.size() != 0 && getActivity() != null && isAdded()) {
					BookMarkDB db = new BookMarkDB(getActivity());
					db.setCategoryBookMark(lstcategory);

					adapter = new CategoryTestAdapter(getActivity(), lstcategory);
					gridView.setAdapter(adapter);
				}
			}

			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_phrase, container, false);
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.menu_test));
		gridView = (GridView) fragment.findViewById(R.id.gridview_category);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlocking is sequential: tapping position 3 checks the score of lstcategory[2],
				// while position 0 always opens.
				if (position > 0 && lstcategory.get(position - 1).getScore() < Def.NUMBER_SCORE_MAX)
					Toast.makeText(getActivity(), getString(R.string.not_complete_topic), Toast.LENGTH_LONG).show();
				else {
					Intent intent = new Intent(getActivity(), TestActivity.class);
					// The whole category entry is passed to TestActivity under this key.
					intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(position));
					startActivity(intent);
				}

			}
		});
		getData();

		// tao admod
		ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), ad);
		return fragment;
	}

	private void getData() {
		WebserviceMess reqMessage = new WebserviceMess();

		reqMessage.setMessId(Def.MESS_ID_GET_LIST_CATEGORY);

		ServerDataController controller = new ServerDataController(getActivity(), handler, reqMessage);

		// Runs on the thread pool so it does not queue behind other AsyncTasks; the result arrives
		// through handler.
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only runs once a load has built the adapter, re-reading bookmark data so changes made in
		// TestActivity show on return.
		if (adapter != null && lstcategory != null) {
			BookMarkDB db = new BookMarkDB(getActivity());
			db.setCategoryBookMark(lstcategory);
			adapter.setData(lstcategory);
			adapter.notifyDataSetChanged();
		}
	}
}
