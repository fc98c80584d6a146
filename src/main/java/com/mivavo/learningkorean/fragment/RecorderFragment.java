/*
 * Records, replays and compares the user's voice for one phrase. A tap on the record control
 * starts or stops a MediaRecorder; while it runs, tick updates the timer each second and autoStop
 * ends it after Def.NUM_TIME_RECODER ms, both on the same handler and both cancelled by
 * stopRecord. The recording goes to a .3gp file named after the phrase's sound, which playRecord
 * plays with one reused MediaPlayer; the original sound is played by the hosting RecorderActivity.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.RecorderActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilStorage;

import java.io.File;

/**
 * One phrase of the recorder screen: record the user's voice (it stops by itself after
 * Def.NUM_TIME_RECODER ms), play the recording back, play the original sound.
 */
public class RecorderFragment extends Fragment
{
	private GeneralEntry	phraseEntry;
	private TextView		tvTime;
	private ImageView		imgRecord;
	private MediaRecorder	recorder;
	private MediaPlayer		mp;
	/**
	 * Set on each start attempt and kept after stopping, so a later playback finds the last file.
	 */
	private File			fileRecord;
	private int				seconds;
	/**
	 * Uptime at start; tick and autoStop are scheduled against it with postAtTime, which uses the
	 * same clock.
	 */
	private long			startTime;
	private final Handler	handler	= new Handler();

	DisplayImageOptions		optionsImage	= new DisplayImageOptions.Builder()
													.showImageOnFail(R.drawable.ic_image)
													.showImageOnLoading(R.drawable.ic_image)
													.cacheInMemory(true)
													.considerExifParams(true).build();

	private final Runnable	tick	= new Runnable()
	{
		@Override
		public void run()
		{
			// Counting first: after the third tick seconds is 3 and the next is posted at
			// startTime + 4000, however late this run came.
			seconds++;
			tvTime.setText(Util.toMinuteString(seconds));
			// Timed from the start, so late ticks do not add up.
			handler.postAtTime(this, startTime + (seconds + 1) * 1000L);
		}
	};

	private final Runnable	autoStop	= new Runnable()
	{
		@Override
		public void run()
		{
			stopRecord();
		}
	};

	public static RecorderFragment newInstance(GeneralEntry phraseEntry)
	{
		RecorderFragment fragment = new RecorderFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read in onCreate so the entry is ready before onCreateView uses it.
		phraseEntry = (GeneralEntry) getArguments().getSerializable("EXTRA_PHRASE_ENTRY");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragment = inflater.inflate(R.layout.fragment_recorder, container, false);
		((TextView) fragment.findViewById(R.id.tv_phrase)).setText(phraseEntry.getKorean());
		((TextView) fragment.findViewById(R.id.tv_pinyin)).setText(phraseEntry.getPinyin());
		((TextView) fragment.findViewById(R.id.tv_translate)).setText(phraseEntry.getTranslate());
		// Without the shared loader the picture is simply not shown.
		if (HomeActivity.imageloader != null)
		{
			HomeActivity.imageloader.displayImage("assets://image/" + phraseEntry.getImage(), (ImageView) fragment.findViewById(R.id.img_word1), optionsImage);
		}
		tvTime = (TextView) fragment.findViewById(R.id.tv_time);
		imgRecord = (ImageView) fragment.findViewById(R.id.img_record);
		imgRecord.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A live recorder means recording is on, so the same control toggles.
				if (recorder != null)
					stopRecord();
				else
					startRecord();
			}
		});
		fragment.findViewById(R.id.img_play_record).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playRecord();
			}
		});
		// The cast requires this fragment to be hosted by RecorderActivity.
		fragment.findViewById(R.id.img_play_original).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((RecorderActivity) getActivity()).playSoundFromAsset("mp3/" + phraseEntry.getMp3() + ".mp3");
			}
		});
		return fragment;
	}

	private void startRecord()
	{
		File folder = UtilStorage.getStorageDirByMinFreeSpace(getActivity(),
				Def.SDCARD_FOLDER + File.separator + Def.SDCARD_RECORD_FOLDER_NAME, 1024 * 1024, true);
		// Without a folder meeting the 1024 * 1024 minimum free space, the tap does nothing.
		if (folder == null)
			return;
		// Named after the phrase's sound, so a new recording replaces the phrase's previous one.
		fileRecord = new File(folder, phraseEntry.getMp3() + ".3gp");
		recorder = new MediaRecorder();
		try
		{
			// MediaRecorder needs this order: source, format, encoder, file, prepare, start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(fileRecord.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		}
		catch (Exception e)
		{
			// No microphone or no file: nothing is recorded.
			recorder.release();
			// Left null so the next tap tries to start again rather than stop.
			recorder = null;
			return;
		}
		seconds = 0;
		startTime = SystemClock.uptimeMillis();
		tvTime.setText(Util.toMinuteString(0));
		imgRecord.setImageResource(R.drawable.ic_pause);
		// The timer and the limit start only once recording really began.
		handler.postAtTime(tick, startTime + 1000);
		handler.postAtTime(autoStop, startTime + Def.NUM_TIME_RECODER);
	}

	private void stopRecord()
	{
		// Callbacks go first so neither runs again on a released recorder; callers make sure
		// recorder is not null.
		handler.removeCallbacks(tick);
		handler.removeCallbacks(autoStop);
		try
		{
			recorder.stop();
		}
		catch (RuntimeException e)
		{
			// stop throws when nothing was captured yet, e.g. a second tap right after the first.
		}
		recorder.release();
		recorder = null;
		imgRecord.setImageResource(R.drawable.ic_mic);
	}

	private void playRecord()
	{
		// Stopping first finishes the file before it is read.
		if (recorder != null)
			stopRecord();
		if (fileRecord == null)
			return;
		if (mp != null)
			mp.reset();
		else
			mp = new MediaPlayer();
		// Any failure, such as no file yet, leaves playback silent.
		try
		{
			mp.setDataSource(fileRecord.getAbsolutePath());
			mp.prepare();
			mp.start();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onDestroyView()
	{
		// Leaving the phrase ends its recording and its playback.
		if (recorder != null)
			stopRecord();
		if (mp != null)
		{
			// Releasing frees the player's resources; it is made again on the next play.
			mp.release();
			mp = null;
		}
		super.onDestroyView();
	}
}
