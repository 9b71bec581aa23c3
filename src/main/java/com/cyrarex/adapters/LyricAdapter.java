/*
 * Shows lyric rows one per line. Unless the adapter is built as static, the row at the index set
 * by setIndex is drawn in a fixed highlight colour at size 20, and every other row is drawn in
 * white at 18. Rows are recycled through a ViewHolder tag.
 */
package com.cyrarex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.lyric.LrcRow;

import java.util.List;

import vn.dordevia.tv.R;

public class LyricAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first row is highlighted until setIndex is called.
     */
    private int index = 0;
    Context context;
    /**
     * When true, getView sets only the text, so colour and size stay as the layout defines them.
     */
    private boolean isStatic = false;
    List<LrcRow> mlistLyricrows;
    DisplayMetrics mMetrics;
    LayoutInflater inflater;

    public LyricAdapter(Context context, LayoutInflater inflater,
                        List<LrcRow> lrcRows, boolean isStatic) {
        this.context = context;
        this.mlistLyricrows = lrcRows;
        this.inflater = inflater;
        this.isStatic = isStatic;
        this.mMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return this.mlistLyricrows.size();
    }

    @Override
    public LrcRow getItem(int position) {
        return mlistLyricrows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the index without a range check, so an index outside the list highlights no row. The
     * highlight moves once the list is redrawn.
     */
    public void setIndex(int position) {
        index = position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.now_lyric_media_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvLyric = (TextViewCustomFont) convertView.findViewById(R.id.tvLyric);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LrcRow current = getItem(position);

        // A null row leaves a recycled view showing its previous text.
        if (current != null) {
            viewHolder.tvLyric.setText(current.content);
            if (!isStatic) {
                // Both branches set colour and size so a recycled row loses an earlier highlight.
                // setTextSize with a float takes scaled pixels.
                if (index == position) {
                    viewHolder.tvLyric.setTextColor(Color.parseColor("#d5af07"));
                    viewHolder.tvLyric.setTextSize(20F);

                } else {
                    viewHolder.tvLyric.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.tvLyric.setTextSize(18F);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the lyric text view found at inflation.
     */
    class ViewHolder {
        TextViewCustomFont tvLyric;
    }
}
