/*
 * Loads the category list in the background and shows it as a grid. getData starts a
 * ServerDataController task with the handler; the reply comes back as a message whose obj is a
 * WebserviceMess, and the handler fills bookmark data from BookMarkDB before building the adapter.
 * onResume refreshes that same list from the database once the first load has finished.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.adapter.CategoryAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

/**
 * Home's first screen: the grid of categories (request 2) with their bookmarked stars. A category
 * row opens its phrases and practice screens by itself (CategoryAdapter).
 */
public class PhraseFragment extends Fragment {
	private View fragment;
	Toolbar toolbar;
	GridView gridView;
	CategoryAdapter adapter;
	ArrayList<GeneralEntry> lstcategory;

	/**
	 * Tied to the looper of the thread that builds the fragment; the view work below relies on
	 * that being the main thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			// The grid fades in even when the reply holds no data.
			UtilFunction.fadeInView(gridView, 400);
			WebserviceMess ws = (WebserviceMess) ms.obj;
			if (ws != null) {

				lstcategory = (ArrayList<GeneralEntry>) ws.getData();
				// The reply can arrive after the fragment has left its activity; then nothing is
				// built.
				if (lstcategory != null && lstcategory.size() != 0 && getActivity() != null && isAdded()) {
					BookMarkDB db = new BookMarkDB(getActivity());
					db.setCategoryBookMark(lstcategory);

					adapter = new CategoryAdapter(getActivity(), lstcategory);
					gridView.setAdapter(adapter);
				}
			}

			// false lets Handler.handleMessage run too; this Handler does not override it.
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_phrase, container, false);
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.menu_phrase));
		gridView = (GridView) fragment.findViewById(R.id.gridview_category);
		// Each new view fetches the list again.
		getData();

		ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), ad);
		return fragment;
	}

	private void getData() {
		WebserviceMess reqMessage = new WebserviceMess();

		reqMessage.setMessId(Def.MESS_ID_GET_LIST_CATEGORY);

		ServerDataController controller = new ServerDataController(getActivity(), handler, reqMessage);

		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stars saved by the practice screens show when the grid comes back.
		if (adapter != null && lstcategory != null) {
			BookMarkDB db = new BookMarkDB(getActivity());
			db.setCategoryBookMark(lstcategory);
			adapter.setData(lstcategory);
			adapter.notifyDataSetChanged();
		}
	}
}
