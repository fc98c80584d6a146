/*
 * Binds a list of GeneralEntry categories to rows that show a title, pinyin, translation, a remote
 * image and a five-star rating, and wires each row to other screens. getView inflates a row once,
 * caches its child views in a ViewHolder kept as the row's tag, and refills them on every bind.
 * Tapping the row plays the entry's bundled mp3 through one shared MediaPlayer in mp, then opens
 * the phrase list with the whole entry. The three circle buttons open the practice, listening and
 * recorder screens with only the category id.
 */
package com.mivavo.learningkorean.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.ListPharseActivity;
import com.mivavo.learningkorean.ListeningTestActivity;
import com.mivavo.learningkorean.PracticePhraseActivity;
import com.mivavo.learningkorean.RecorderActivity;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, kept by reference, so
     * outside changes to it appear on the next redraw.
     */
    ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
    Context mContext;
    /**
     * Image options shared by every row: the placeholder drawable is shown while loading and on
     * failure, results are cached in memory and on disk, and bitmaps are drawn with 20-pixel
     * rounded corners.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image).showImageOnLoading(R.drawable.ic_image).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
    public Resources res;

    public CategoryAdapter(Context mContext,
                             ArrayList<GeneralEntry> entries) {
        this.mContext = mContext;
        this.entries = entries;
    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    /**
     * Only swaps the list reference; a bound ListView redraws from it after notifyDataSetChanged.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    /**
     * The entry's own id is the row id, the same value later sent as CATEGORY_ID.
     */
    @Override
    public long getItemId(final int position) {
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A null view has never been built, so the layout is inflated and each child is looked up
        // once; recycled views bring their holder back through the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_category, null);
            holder = new ViewHolder();
            holder.lnCategory = (LinearLayout) view.findViewById(R.id.item_general);
            holder.tvtitle = (TextView) view.findViewById(com.mivavo.library.R.id.title);
            holder.tvPinyin = (TextView) view.findViewById(R.id.tv_pinyin);
            holder.tvTranslate = (TextView) view.findViewById(R.id.tv_translate);
            holder.img = (ImageView) view.findViewById(R.id.img_video);
            holder.cbSpeaking = (CircleButton) view.findViewById(R.id.cb_speaking);
            holder.cbListening = (CircleButton) view.findViewById(R.id.cb_listening);
            holder.cbRecorder = (CircleButton) view.findViewById(R.id.cb_recorder);
            holder.imgStar1 = (ImageView) view.findViewById(R.id.img_star1);
            holder.imgStar2 = (ImageView) view.findViewById(R.id.img_star2);
            holder.imgStar3 = (ImageView) view.findViewById(R.id.img_star3);
            holder.imgStar4 = (ImageView) view.findViewById(R.id.img_star4);
            holder.imgStar5 = (ImageView) view.findViewById(R.id.img_star5);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GeneralEntry entry = entries.get(position);
        holder.tvtitle.setText(entry.getTitle());
        holder.tvPinyin.setText(entry.getPinyin());
        holder.tvTranslate.setText(entry.getTranslate());
        // The loader is a static field on HomeActivity and may still be null, in which case no
        // image is requested. For an image name "food" the URL is URL_HOST +
        // "data/app/learnlanguages/image/food.jpg".
        if (HomeActivity.imageloader != null) {
            HomeActivity.imageloader.displayImage(Def.URL_HOST + "data/app/learnlanguages/image/" + entry.getImage() + ".jpg", holder.img, optionsImage);
        }
        // Every branch sets all five stars, because a recycled row still shows the previous
        // entry's stars. A rating of 3 lights stars 1 to 3 and turns 4 and 5 off. A rating of 0, a
        // negative value or anything above 5 falls to default, so all stars are off.
        switch (entry.getStar()) {
            default:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 1:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 2:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 3:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 4:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 5:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                break;
        }
        // Listeners are set again on every bind and replace those of the row's previous position.
        // Each one reads entries.get(position) at click time, so it uses whatever list the adapter
        // holds at that moment.
        holder.lnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound starts before navigation, and its boolean result is ignored, so the
                // screen opens even when playback fails. An mp3 name "greet" loads
                // assets/mp3/greet.mp3.
                playSoundFromAsset("mp3/" + entries.get(position).getMp3() + ".mp3");
                Intent intent = new Intent(mContext, ListPharseActivity.class);
                // The whole entry is put in the extras, while the buttons below send only its id.
                intent.putExtra("EXTRA_CATEFORY_ENTRY", entries.get(position));
                mContext.startActivity(intent);
            }
        });
        holder.cbSpeaking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PracticePhraseActivity.class);
                intent.putExtra("CATEGORY_ID", entries.get(position).getId());
                mContext.startActivity(intent);
            }
        });
        holder.cbListening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ListeningTestActivity.class);
                intent.putExtra("CATEGORY_ID", entries.get(position).getId());
                mContext.startActivity(intent);
            }
        });
        holder.cbRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecorderActivity.class);
                intent.putExtra("CATEGORY_ID", entries.get(position).getId());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * One player is shared by all rows. It is created lazily on the first tap and then reused, so
     * a new clip replaces the one that is playing.
     */
    MediaPlayer mp;

    /**
     * Returns true only when start() is reached. A missing asset or any player error is caught and
     * gives false, with no other signal.
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {
        boolean success = false;
        // reset stops any current clip and returns the player to idle, so that a new data source
        // can be set.
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            // The offset and length pick the clip's bytes out of the packaged asset file. The
            // descriptor can be closed once setDataSource returns, because the player keeps its
            // own reference.
            AssetFileDescriptor descriptor = mContext.getAssets().openFd(uriFileMp3);
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            descriptor.close();
            // prepare is synchronous, so start() can follow at once, but the click thread waits
            // while the clip loads.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Holds the row's child views so that rebinding skips repeated findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout lnCategory;
        TextView tvtitle;
        TextView tvPinyin;
        TextView tvTranslate;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;
        ImageView img;
        CircleButton cbSpeaking;
        CircleButton cbListening;
        CircleButton cbRecorder;
    }
}
