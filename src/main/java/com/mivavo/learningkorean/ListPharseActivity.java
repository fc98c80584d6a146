/*
 * Lists the phrases of one category passed in the intent, plays their MP3 clips from the app
 * assets one at a time or in an endless play-all loop, and keeps the category's bookmark data up
 * to date. onCreate reads the category, wires the buttons, and getData starts a
 * ServerDataController task whose reply reaches handler, which fills lstPhrase and builds the
 * adapter; until then both stay null. A single MediaPlayer mp is shared by single play and
 * play-all, with indexCurrentEntry, isPlayingAllSound and handlerNextSound as the shared playback
 * state. onResume reloads bookmarks and saves the category with its average star value.
 */
package com.mivavo.learningkorean;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.adapter.PhraseAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class ListPharseActivity extends BaseActivity implements OnClickPhrase{

	ListView listView;
	PhraseAdapter adapter;
	ArrayList<GeneralEntry> lstPhrase;
	
    /**
     * Created on first play and reused afterwards; finish and onDestroy release it.
     */
    MediaPlayer mp;
    /**
     * -1 means nothing has played yet, so play-all starts at 0; otherwise play-all resumes at the
     * last phrase played or tapped in the adapter.
     */
    int indexCurrentEntry = -1;
    boolean isPlayingAllSound = false;
    ImageView imgPlayAllSound;
    /** Holds the pending step to the next phrase of play-all. */
    Handler handlerNextSound = new Handler();
	
	/**
	 * Replaced in onCreate by the category from the intent.
	 */
	GeneralEntry categoryEntry = new GeneralEntry(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_awabe_status_bar, this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_list_phrase);
		
		// The caller must put the category under this exact key; the next lines call getTitle on
		// it.
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(categoryEntry.getTitle());
		
		imgPlayAllSound = (ImageView) findViewById(R.id.img_play_all_sound);
		listView = (ListView) findViewById(R.id.listtopic);
	    
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clip path is built from the entry's mp3 name, so "hello" plays
				// assets/mp3/hello.mp3. Unlike playSoundPhrase, a row tap leaves indexCurrentEntry
				// and the play-all flag as they are.
				playSoundFromAsset("mp3/" + lstPhrase.get(position).getMp3() + ".mp3");
			}
		});
		
		
		// back click
		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// search click
		findViewById(R.id.img_search).setVisibility(View.VISIBLE);
		findViewById(R.id.img_search).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentsearch = new Intent(ListPharseActivity.this, SearchActivity.class);
				startActivity(intentsearch);
			}
		});
		
		// add all to favorite
		findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);
		findViewById(R.id.img_favorite).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMessageAddFav();
			}
		});
		
		// recorder
		findViewById(R.id.cb_recorder).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListPharseActivity.this, RecorderActivity.class);
				// The recorder, speaking and listening screens each receive the whole loaded list
				// under the same extra key.
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lstPhrase);
				startActivity(intent);
			}
		});
		
		// speaking
		findViewById(R.id.cb_speaking).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListPharseActivity.this, PracticePhraseActivity.class);
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lstPhrase);
				startActivity(intent);
			}
		});
		
		// listening
		findViewById(R.id.cb_listening).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListPharseActivity.this, ListeningTestActivity.class);
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lstPhrase);
				startActivity(intent);
			}
		});
		
		// play all sound
		findViewById(R.id.ic_play_all_sound).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A press drops the pending step to the next phrase. Turning play-all off lets the
				// current clip play to its end; a start that plays nothing leaves play-all off.
				handlerNextSound.removeCallbacksAndMessages(null);
				isPlayingAllSound = !isPlayingAllSound;
				if (isPlayingAllSound) {
					// For example, the first press after opening starts at phrase 0, while a press
					// after tapping phrase 4 starts at 4. If the start fails, for instance because
					// the list has not loaded and the adapter is still null, playAllSoundFromAsset
					// returns false and the icon stays on play.
					if (indexCurrentEntry < 0) indexCurrentEntry = 0;
					isPlayingAllSound = playAllSoundFromAsset();
					imgPlayAllSound.setImageResource(isPlayingAllSound ? R.drawable.ic_pause : R.drawable.ic_play);
				}else{
					imgPlayAllSound.setImageResource(R.drawable.ic_play);
				}
			}
		});
		
		getData();
		initAds(true, false, false, true);
	}

	/**
	 * Plays one asset clip on the shared player and returns true once it has started; any
	 * exception, such as a missing asset, returns false with nothing playing.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3){
        if (mp != null) {
        	mp.reset();
		}else{
			mp = new MediaPlayer();
		}
        
        try {
            if (mp.isPlaying()){
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
                    
            // The descriptor is closed right after setDataSource; the player uses the data from
            // there on.
            AssetFileDescriptor descriptor = getAssets().openFd(uriFileMp3);
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
	
	/**
	 * Plays lstPhrase at indexCurrentEntry, highlights that row through the adapter, and chains on
	 * to the next phrase through the completion listener. It returns false on any exception,
	 * including a null list or adapter before the data has loaded.
	 */
	protected boolean playAllSoundFromAsset(){
        if ( mp != null) {
        	try {
        		mp.reset();
			} catch (Exception e) {
			}
		}else{
			mp = new MediaPlayer();
		}
        
        try {
            if (mp.isPlaying()){
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            
            // The row is highlighted before the clip is opened, so a clip that fails still leaves
            // its row highlighted.
            adapter.setIndexCurrent(indexCurrentEntry);     
            adapter.notifyDataSetChanged();
            
            AssetFileDescriptor descriptor = getAssets().openFd("mp3/" + lstPhrase.get(indexCurrentEntry).getMp3() + ".mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.prepare();
            mp.setVolume(1f, 1f);
            
            mp.setLooping(false);
            // after each phrase, wait and continue with the next one, wrapping to the start
            mp.setOnCompletionListener(new OnCompletionListener() {
					
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The flag is read when the clip ends; a clip that finishes after play-all was
					// turned off schedules nothing.
					if(isPlayingAllSound){
						
						// isPlayingAllSound is checked again when this step runs 1500 ms later.
						handlerNextSound.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// The flag is checked again here because playSoundPhrase and
								// onPause clear it without removing this pending step.
								if (!isPlayingAllSound) return;
								indexCurrentEntry ++;
								// The index wraps to the start: with 5 phrases, index 4 becomes 5,
								// which is greater than 4, so it goes back to 0.
								if (indexCurrentEntry > lstPhrase.size()-1) {
									indexCurrentEntry = 0;
								}
								
								listView.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
								playAllSoundFromAsset();
							}
						}, 1500);
						
					}
				}
			});
            
            mp.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
	
	/**
	 * Receives the ServerDataController reply. A null obj leaves lstPhrase and adapter null; the
	 * list still fades in, but stays empty.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message ms) {
			
			UtilFunction.fadeInView(listView, 500);
			WebserviceMess ws = (WebserviceMess) ms.obj;
			if (ws != null) {
				lstPhrase = (ArrayList<GeneralEntry>) ws.getData();
				
				//  check bookmark
				BookMarkDB db = new BookMarkDB(ListPharseActivity.this);
				// The bookmark database processes the fresh entries before the adapter is built on
				// them.
				db.setBookmark(lstPhrase);
				
				adapter = new PhraseAdapter(ListPharseActivity.this, false, lstPhrase, ListPharseActivity.this);
				listView.setAdapter(adapter);
			}
			return false;
		}
	});
	/**
	 * The request carries MESS_ID_GET_LIST_TOPIC and the category id. Running on
	 * THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks rather than queue behind them on
	 * the default serial executor.
	 */
	private void getData(){
		WebserviceMess reqMessage = new WebserviceMess();	
		reqMessage.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
		reqMessage.setData(categoryEntry.getId());
		ServerDataController controller = new ServerDataController(this, handler, reqMessage);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
    
	@Override
	public void finish() {
		
		if (mp != null) {
			mp.release();
		}
		
		super.finish();
		// The custom transition must follow super.finish() to replace the default exit animation.
		overridePendingTransition(R.animator.open_main, R.animator.close_next);
	}
	
	/**
	 * Asks before marking every loaded phrase as a reminder. On OK the database writes run on a
	 * new background thread, and handlerAddAllRemind then refreshes the list on the main thread.
	 */
	private void showMessageAddFav(){
		
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	 
	    LayoutInflater inflater = getLayoutInflater();
	    View dialogView = inflater.inflate(R.layout.alert_dialog_general, null);
	    dialogBuilder.setView(dialogView);
	 
	    TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
	    TextView tvCancel =  (TextView) dialogView.findViewById(R.id.tv_cancel);
	    TextView tvOk=  (TextView) dialogView.findViewById(R.id.tv_ok);
	    tvMessage.setText(com.mivavo.library.R.string.add_all_favorite);
	    
	    final AlertDialog alertDialog = dialogBuilder.create();
	    
	    // A failure to show the dialog is ignored; the OK and Cancel listeners are still set
	    // below.
	    try {
	        alertDialog.show();
	        alertDialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
		}
	    
	    tvOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Before the phrases arrive there is nothing to add.
						if (lstPhrase == null) return;
						BookMarkDB db = new BookMarkDB(getBaseContext());
						for (GeneralEntry entry: lstPhrase) {
							// Each entry is flagged as a reminder before it is written, so the
							// stored bookmark carries the flag.
							entry.setRemind(true);
							db.addBookmarkEntry(entry);
						}
						
						handlerAddAllRemind.sendEmptyMessage(0);
					}
				}).start();
				
				alertDialog.dismiss();
			}
		});
	    
	    tvCancel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Built on the main thread during construction, so the toast and adapter refresh run there
	 * after the background writes.
	 */
	Handler handlerAddAllRemind = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Toast.makeText(getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
			
			BookMarkDB db = new BookMarkDB(getBaseContext());
			db.setBookmark(lstPhrase);
			
			adapter.setData(lstPhrase);
			adapter.notifyDataSetChanged();
			
			return false;
		}
	});


	
	@Override
	public void onResume() {
		super.onResume();
		// Before the first load there is nothing to refresh or to save for the category.
		if (adapter != null && lstPhrase != null) {
			BookMarkDB db = new BookMarkDB(this);
			db.setBookmark(lstPhrase);
			adapter.setData(lstPhrase);
			adapter.notifyDataSetChanged();
			
			categoryEntry.setStar(getStar());
			// The category is saved with the average star value of its phrases, recomputed on
			// every resume.
			db.addCategoryBookmark(categoryEntry, 0);
		}
	}
	
	/**
	 * Integer average of the phrase stars, truncated: stars 3, 4 and 4 give 11 / 3 = 3. A null or
	 * empty list gives 0, avoiding the division by zero.
	 */
	private int getStar(){
		int star = 0;
		if (lstPhrase != null && lstPhrase.size() != 0) {
			for (GeneralEntry entry: lstPhrase) {
				star += entry.getStar();
			}
			star = star / lstPhrase.size();
		}
		
		return star;
	}

	/**
	 * Adapter callback for a phrase's own sound: it moves the highlight, turns play-all off and
	 * plays that clip, and a pending play-all step then finds the flag off and does nothing.
	 */
	@Override
	public void playSoundPhrase(int pos) {
		indexCurrentEntry = pos;        
		adapter.setIndexCurrent(indexCurrentEntry);     
		adapter.notifyDataSetChanged();
		
		isPlayingAllSound = false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		playSoundFromAsset("mp3/" + lstPhrase.get(pos).getMp3() + ".mp3");
		
	}

    
    @Override
    protected void onPause() {
    	// Clearing the flag stops the chain at the end of the current clip, though that clip plays
    	// on after the pause.
    	isPlayingAllSound = false;
    	imgPlayAllSound.setImageResource(R.drawable.ic_play);
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// Also reached without finish(), as when the screen turns.
    	if (mp != null) {
    		mp.release();
    	}
    	super.onDestroy();
    }
	
	}
