/*
 * Binds phrase entries to list rows and narrows them by typed text. Two lists are kept:
 * allEntries, the full list given by the constructor or setData, and entries, the rows shown after
 * filtering, which getCount, getItem and getView read. Each row's place in the full list, found
 * with indexOf, is what the playing and reminder highlights compare against and what the play
 * control reports, so those indexes stay the same while a filter is on. The Filter matches on a
 * worker thread and swaps entries on the UI thread; setData reapplies the last filter text at
 * once.
 */
package com.mivavo.learningkorean.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.interfaceobject.OnClickPhrase;

import java.util.ArrayList;

/**
 * Phrase rows: text, romaji, translation, stars, a favourite toggle and a play control. The
 * filter narrows the shown rows; indexes given to and by this adapter (setIndexCurrent,
 * setPosReminder, playSoundPhrase) count in the full list it was given.
 */
public class PhraseAdapter extends BaseAdapter implements Filterable {
    /**
     * The whole list; match scans this one, never the filtered one.
     */
    ArrayList<GeneralEntry> allEntries;
    /**
     * Shown rows; the very same list object as allEntries until a filter or setData replaces it.
     */
    ArrayList<GeneralEntry> entries;
    Context mContext;
    OnClickPhrase onClickPhrase;
    /**
     * -1 means no row is marked as playing.
     */
    int indexCurrent = -1;
    /**
     * Same -1 convention; a row that is both playing and reminded shows the playing colour.
     */
    int posReminder = -1;
    // The text last filtered by, lower-cased; setData keeps applying it.
    String text = "";

    /**
     * Both fields start as the caller's list itself, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    public PhraseAdapter(Context mContext, boolean isSearch, ArrayList<GeneralEntry> entries, OnClickPhrase onClickPhrase) {
        this.mContext = mContext;
        this.allEntries = entries;
        this.entries = entries;
        this.onClickPhrase = onClickPhrase;
    }

    /**
     * The rows shown, after filtering; a ListView position indexes this list.
     */
    public ArrayList<GeneralEntry> getEntries() {
        return entries;
    }

    /**
     * Replaces the full list and shows its rows that match the text last filtered by.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.allEntries = entries;
        // Reusing the stored text keeps a search in force across a reload; this runs on the
        // calling thread and does not call notifyDataSetChanged, so the caller must.
        this.entries = match(text);
    }

    /**
     * Marks the row being played, by its index in the full list.
     */
    public void setIndexCurrent(int indexCurrent) {
        this.indexCurrent = indexCurrent;
    }

    /**
     * Marks the row a reminder opened, by its index in the full list.
     */
    public void setPosReminder(int posReminder) {
        this.posReminder = posReminder;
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
    public long getItemId(int position) {
        // The id is the entry's own id, not its position.
        return entries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as tag, so inflating and the findViewById
        // lookups happen only for new rows.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_phrase, parent, false);
            holder = new ViewHolder();
            holder.tvPhrase = (TextView) view.findViewById(R.id.tv_phrase);
            holder.tvPinyin = (TextView) view.findViewById(R.id.tv_pinyin);
            holder.tvTranslate = (TextView) view.findViewById(R.id.tv_translate);
            holder.imgStars = new ImageView[]{(ImageView) view.findViewById(R.id.img_star1), (ImageView) view.findViewById(R.id.img_star2),
                    (ImageView) view.findViewById(R.id.img_star3), (ImageView) view.findViewById(R.id.img_star4), (ImageView) view.findViewById(R.id.img_star5)};
            holder.imgFav = (ImageView) view.findViewById(R.id.img_fav);
            holder.imgPlay = (ImageView) view.findViewById(R.id.img_play);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final GeneralEntry entry = entries.get(position);
        // GeneralEntry does not override equals, so indexOf finds this very object in the full
        // list; with a filter showing full-list rows 5 and 9, the second shown row gets index 9.
        final int index = allEntries.indexOf(entry);
        holder.tvPhrase.setText(entry.getKorean());
        holder.tvPinyin.setText(entry.getPinyin());
        holder.tvTranslate.setText(entry.getTranslate());
        // Star 3 lights stars 1 to 3.
        for (int i = 0; i < holder.imgStars.length; i++) {
            holder.imgStars[i].setImageResource(i < entry.getStar() ? com.mivavo.library.R.drawable.ic_star_on : com.mivavo.library.R.drawable.ic_star_off);
        }
        holder.imgFav.setImageResource(entry.isRemind() ? R.drawable.ic_favorate_on : R.drawable.ic_favorate_off);
        // Playing wins over reminder when both indexes name this row.
        if (index == indexCurrent) {
            view.setBackgroundResource(R.color.phrase_row_playing);
        } else if (index == posReminder) {
            view.setBackgroundResource(R.color.phrase_row_reminder);
        } else {
            // A recycled view may still carry another row's highlight, so the plain case must
            // reset it.
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        // Same toggle as ListeningPhraseFragment.addFav.
        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is rebuilt on each bind so it acts on this row's entry, not one a
                // recycled view showed before; the entry object itself is changed, so every holder
                // of it sees the new remind state.
                BookMarkDB bookMarkDB = new BookMarkDB(mContext);
                if (entry.isRemind()) {
                    entry.setRemind(false);
                    bookMarkDB.removeRemindEntry(entry);
                    Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
                } else {
                    entry.setRemind(true);
                    bookMarkDB.addBookmarkEntry(entry);
                    Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
                }
                // Rebinds the rows so the heart icon follows the new state.
                notifyDataSetChanged();
            }
        });
        // Without a callback the control is hidden, so users cannot tap it.
        holder.imgPlay.setVisibility(onClickPhrase != null ? View.VISIBLE : View.GONE);
        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the full-list index, not the shown position.
                onClickPhrase.playSoundPhrase(index);
            }
        });
        return view;
    }

    /**
     * Keeps the rows whose text, romaji or translation holds the typed text, ignoring case; an
     * empty text keeps every row.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread; only the new list in results leaves it, and
            // entries is not touched here.
            ArrayList<GeneralEntry> result = match(constraint.toString().toLowerCase());
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Stored here, on the UI thread, so setData repeats the search that is on screen.
            text = constraint.toString().toLowerCase();
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();
        }
    };

    private ArrayList<GeneralEntry> match(String text) {
        // A new list each call, so a published result never shares its object with allEntries.
        ArrayList<GeneralEntry> result = new ArrayList<GeneralEntry>();
        for (GeneralEntry entry : allEntries) {
            if (text.length() == 0 || contains(entry.getKorean(), text) || contains(entry.getPinyin(), text) || contains(entry.getTranslate(), text)) {
                result.add(entry);
            }
        }
        return result;
    }

    private static boolean contains(String s, String text) {
        // A null field never matches; text must already be lower-cased, as both callers pass it.
        return s != null && s.toLowerCase().contains(text);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    static class ViewHolder {
        TextView tvPhrase;
        TextView tvPinyin;
        TextView tvTranslate;
        /**
         * Five stars, lit up to the entry's star count.
         */
        ImageView[] imgStars;
        ImageView imgFav;
        ImageView imgPlay;
    }
}
