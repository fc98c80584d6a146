/*
 * Binds GeneralEntry categories to test-result rows that show a title, pinyin, translation, a
 * remote image and a NumberProgressBar filled from the entry's percent, with no click handling.
 * Each row is inflated once, its five child views are cached in a ViewHolder stored as the view's
 * tag, and each bind refills those views for the current position.
 */
package com.mivavo.learningkorean.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CategoryTestAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, kept by reference; setData
     * swaps the reference, and the view redraws after notifyDataSetChanged.
     */
    ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();
    Context mContext;
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image).showImageOnLoading(R.drawable.ic_image).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
    public Resources res;

    public CategoryTestAdapter(Context mContext,
                               ArrayList<GeneralEntry> entries) {
        this.mContext = mContext;
        this.entries = entries;
    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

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

    @Override
    public long getItemId(final int position) {
        // The entry id serves as the row id.
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A null view means a fresh row: item_category_test is inflated and its children are
        // looked up once, while a recycled row reuses the holder from its tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_category_test, null);
            holder = new ViewHolder();
            holder.tvtitle = (TextView) view.findViewById(com.mivavo.library.R.id.title);
            holder.tvPinyin = (TextView) view.findViewById(R.id.tv_pinyin);
            holder.tvTranslate = (TextView) view.findViewById(R.id.tv_translate);
            holder.img = (ImageView) view.findViewById(R.id.img_video);
            holder.numberBar = (NumberProgressBar) view.findViewById(R.id.numberbar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GeneralEntry entry = entries.get(position);
        holder.tvtitle.setText(entry.getTitle());
        holder.tvPinyin.setText(entry.getPinyin());
        holder.tvTranslate.setText(entry.getTranslate());
        // The percent is written on every bind so that a recycled row never keeps the previous
        // entry's progress; for example, 75 sets the bar to 75.
        holder.numberBar.setProgress(entry.getPercent());
        // No image is requested while HomeActivity's static loader is null. Otherwise the URL is
        // the host, a fixed image path and the entry's image name plus ".jpg".
        if (HomeActivity.imageloader != null) {
            HomeActivity.imageloader.displayImage(Def.URL_HOST + "data/app/learnlanguages/image/" + entry.getImage() + ".jpg", holder.img, optionsImage);
        }
        return view;
    }

    /**
     * Holds the row's views so that rebinding avoids repeated findViewById lookups.
     */
    static class ViewHolder {
        TextView tvtitle;
        TextView tvPinyin;
        TextView tvTranslate;
        ImageView img;
        NumberProgressBar numberBar;
    }
}
