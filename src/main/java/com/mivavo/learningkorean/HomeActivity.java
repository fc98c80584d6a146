/*
 * Runs the main screen: a toolbar with a slide-in menu, a column of menu rows, and one container,
 * main_fragment, that shows one section fragment at a time. onCreate wires every row to onClick,
 * builds the toolbar and the menu helper, places the first fragment, then sets the learning
 * alarms, ads and the shared image loader. A menu tap toggles the menu at once and acts 300 ms
 * later on a Timer thread. Section changes go through typeChangeFragment and handerChangeFragment,
 * which swaps the fragment on the main thread; share, rating, feedback and the other-apps screen
 * are started straight from the Timer thread.
 */
package com.mivavo.learningkorean;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.adapter.CategoryAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.FavoriteFragment;
import com.mivavo.learningkorean.fragment.PhraseFragment;
import com.mivavo.learningkorean.fragment.SearchFragment;
import com.mivavo.learningkorean.fragment.SettingFragment;
import com.mivavo.learningkorean.fragment.TestFragment;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import mivavo.lib.awabeapp.AwabeAppActivity;
import mivavo.lib.base.BaseActionBarActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class HomeActivity extends BaseActionBarActivity implements OnClickListener{

	/**
	 * Which section handerChangeFragment shows next; a Timer task writes it just before sending
	 * the message, and the handler reads it only when the message is handled.
	 */
	int typeChangeFragment = Def.TYPE_CHANGE_FRAGMENT_SEARCH;
	public int getTypeChangeFragment() {
		return typeChangeFragment;
	}
	public void setTypeChangeFragment(int typeChangeFragment) {
		this.typeChangeFragment = typeChangeFragment;
	}
	
	/**
	 * Built while the activity is constructed, so it uses the main thread's looper, which lets
	 * fragment transactions run there. The message carries nothing; the section comes from
	 * typeChangeFragment at handling time, so if two taps both fire before the first message is
	 * handled, both messages show the section set last.
	 */
	Handler handerChangeFragment  = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Each case builds a new fragment, so choosing the section already on screen replaces
			// it with a fresh instance.
			switch (getTypeChangeFragment()) {
			case Def.TYPE_CHANGE_FRAGMENT_PHRASE:
				changeFragment(new PhraseFragment());
				break;
			case Def.TYPE_CHANGE_FRAGMENT_SEARCH:
				changeFragment(new SearchFragment());
				break;
			case Def.TYPE_CHANGE_FRAGMENT_FAV:
				changeFragment(new FavoriteFragment());
				break;
			case Def.TYPE_CHANGE_FRAGMENT_SETTING:
				changeFragment(new SettingFragment());
				break;
			case Def.TYPE_CHANGE_FRAGMENT_TEST:		
				changeFragment(new TestFragment());
				break;
			}
			// Returning false passes the message on to the Handler's own handleMessage, which does
			// nothing here.
			return false;
		}
	});
	ListView list;
	ArrayList<GeneralEntry> lstcategory;
	Toolbar toolbar;
	GeneralEntry Entry = new GeneralEntry();
	
	 LinearLayout menuSetting;
	 LinearLayout menu_phrase;
	 LinearLayout menu_fav;
	 LinearLayout menu_rating;
	 LinearLayout menu_email;
	 LinearLayout menu_search;
	 LinearLayout menu_app_awabe;
	 CategoryAdapter adapter;
	 
	 public static ImageLoader imageloader;
	 
	private MaterialMenuIconToolbar materialMenu;
	protected BaseActivityHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_awabe_status_bar, this);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_home);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		//LinearLayout menu
		menu_app_awabe = (LinearLayout) findViewById(R.id.menu_app_awabe);
		menu_phrase = (LinearLayout) findViewById(R.id.menu_phrase);
		menu_fav = (LinearLayout) findViewById(R.id.menu_fav);
		menu_rating = (LinearLayout) findViewById(R.id.menu_rating);
		menu_email = (LinearLayout) findViewById(R.id.menu_mail);
		menu_search = (LinearLayout) findViewById(R.id.menu_search);
		menuSetting = (LinearLayout) findViewById(R.id.menu_setting);
		
		menu_app_awabe.setOnClickListener(this);
		menu_phrase.setOnClickListener(this);
		menu_fav.setOnClickListener(this);
		menu_rating.setOnClickListener(this);
		menu_email.setOnClickListener(this);
		menu_search.setOnClickListener(this);
		menuSetting.setOnClickListener(this);
		findViewById(R.id.ln_menu_header).setOnClickListener(this);
		
		findViewById(R.id.menu_test).setOnClickListener(this);
		findViewById(R.id.menu_share).setOnClickListener(this);
		// setUpHeader's navigation listener uses helper, which only setUpMenu creates; this is
		// fine because the listener cannot fire before onCreate returns.
		setUpHeader();
		setUpMenu();
		// Runs after setUpMenu so the drawer and helper exist before any fragment is placed.
		initFragment();

		Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
		Util.setAlarmLearnWordFav(this);
		
		 initAds(true, true, true, false);

		// Configures the Universal Image Loader singleton each time this activity is created and
		// keeps it in the static imageloader.
		initImageLoader(this);
	}
	
	private void initFragment(){
		// A value of -1 means the extra is absent, giving the phrase section; for example, an
		// extra of 3 opens FavoriteFragment.newInstance(3) instead.
		int posReminder = getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);
		if (posReminder == -1) {
			changeFragment(new PhraseFragment());
		}else{ // from reminder service
			changeFragment(FavoriteFragment.newInstance(posReminder));
		}
	}
	
	private void setUpHeader(){
        // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The navigation icon passes the helper's current state to changeStatus, the same
				// call each menu row makes before acting.
				helper.changeStatus(helper.getState());
			}
		});
        // add translation comboard event
        findViewById(R.id.img_dictionary).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				UtilFunction.startComboTranslate(HomeActivity.this);
			}
		});
	}
	
	private void setUpMenu(){
		TextView tv_num_coin = (TextView) findViewById(R.id.tv_num_coin);
		// The coin count shown is fixed text, always "+100".
		tv_num_coin.setText("+" + 100);
        // Now let's crate the menu, do the reference to the MaterialMenuIconToolbar object
        materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {
            @Override
            public int getToolbarViewId() {
                return R.id.toolbar;
            }
        };
        materialMenu.setNeverDrawTouch(false);
        // Warp the load method over the helper
        helper = new BaseActivityHelper();
        // helper is attached to the whole window's decor view together with the menu icon; every
        // toggle in this class goes through it.
        helper.init(getWindow().getDecorView(), materialMenu);
		// set menu width
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		View mContainerDrawer = findViewById(R.id.menu);
		// The cast requires the menu view to sit in a RelativeLayout in activity_home.
		android.widget.RelativeLayout.LayoutParams layout = (android.widget.RelativeLayout.LayoutParams) mContainerDrawer.getLayoutParams();
		layout.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
		// Landscape or tablet gives 70% of the screen width and a portrait phone 80%: on a 1080 px
		// wide portrait phone, 1080 * 0.8 = 864 px; on a 1200 px tablet, 1200 * 0.7 = 840 px. The
		// cast to int drops any fraction.
		if(UtilFunction.isLandScape(this)){
			layout.width = (int) (metrics.widthPixels * 0.7);
		}else{
			if(UtilFunction.isTablet(this)){
				layout.width = (int) (metrics.widthPixels * 0.7);
			}else{
				layout.width = (int) (metrics.widthPixels * 0.8);
			}
		}
		mContainerDrawer.setLayoutParams(layout);
	}
	
	/**
	 * The commit is kept even when the activity state has already been saved, as when the app is
	 * left just after a menu tap. The tag "fragment" is shared by every fragment placed here.
	 */
	private void changeFragment(Fragment targetFragment){
		getFragmentManager().beginTransaction()
							.replace(R.id.main_fragment, targetFragment, "fragment")
							.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.commitAllowingStateLoss();
	}
	
	/**
	 * Every case first toggles the menu through helper, then schedules its action on a new Timer
	 * after 300 ms. Timer tasks run on that Timer's own background thread, so section changes post
	 * to handerChangeFragment instead of touching fragments directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.menu_phrase:
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							// The type must be set before the message is sent, since the handler
							// reads the field when it runs.
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_PHRASE);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 300);
			break;
			
		case R.id.menu_test:
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_TEST);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 300);
			break;
			
		case R.id.menu_search:	
			helper.changeStatus(helper.getState());		
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SEARCH);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 300);
			
			break;
			
		case R.id.menu_fav:	
			helper.changeStatus(helper.getState());		
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_FAV);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 300);
			
			break;
		// Share, rating, feedback and the other-apps screen skip the handler and are called
		// straight from the Timer thread.
		case R.id.menu_share:	
			helper.changeStatus(helper.getState());		
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							UtilFunction.share(HomeActivity.this, getString(R.string.app_name), getString(R.string.app_des));
						}
					}, 300);
			
			break;
			
		case R.id.menu_app_awabe:	
			helper.changeStatus(helper.getState());		
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							Intent intent = new Intent(HomeActivity.this, AwabeAppActivity.class);
							startActivity(intent);
						}
					}, 300);
			
			break;
			
		case R.id.menu_rating:			
			helper.changeStatus(helper.getState());		
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							UtilFunction.gotoAppMarket(HomeActivity.this, getPackageName());
						}
					}, 300);
						
			break;
			
		case R.id.menu_mail:			
			helper.changeStatus(helper.getState());		
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							// The feedback address comes from the shared library's string
							// resources, not this app's.
							UtilFunction.sendFeedback(HomeActivity.this, getString(R.string.app_name), getString(com.mivavo.library.R.string.email_deverloper));
						}
					}, 300);
			
			break;
		case R.id.menu_setting:			
			helper.changeStatus(helper.getState());		
			new Timer().schedule(new TimerTask() {			
						@Override
						public void run() {
							setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SETTING);
							handerChangeFragment.sendEmptyMessage(0);
						}
					}, 300);
			
			break;	
		}
	}

	
	/**
	 * Static so it can be called with any Context; it builds display options and a configuration,
	 * then initializes the global ImageLoader.
	 */
	@SuppressWarnings("deprecation")
	public static void initImageLoader(Context context) {
		
		// display loader 
		DisplayImageOptions display_options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(500))
				.delayBeforeLoading(50)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.handler(new Handler())
				.build();
		
		// configuration
		ImageLoaderConfiguration config = 
				new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(2)
				.threadPriority(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1048576))
				.memoryCacheSize(1048576)
				.memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(display_options)
				.build();
		
		// init
		ImageLoader.getInstance().init(config);
		// Stored in a static field so other classes can reach the same configured loader.
		imageloader = ImageLoader.getInstance();	
	}
}
