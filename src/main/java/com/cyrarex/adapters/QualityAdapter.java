/*
 * Lists the available video qualities. Each QualityItem is shown as its mId followed by "p", in
 * rows inflated from the layout id the caller passes in. That layout must contain a TextView with
 * id tvContent. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.cyrarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrarex.model.QualityItem;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class QualityAdapter extends BaseAdapter {
    private Context context;
    
    private ArrayList<QualityItem> mListQuality;
    private int layoutId;
    public QualityAdapter(Context context, int layoutid, ArrayList<QualityItem> mListQuality) {
        super();
        this.context = context;
        this.mListQuality = mListQuality;
        this.layoutId = layoutid;
    }

    @Override
    public int getCount() {
        return mListQuality.size();
    }

    @Override
    public QualityItem getItem(int position) {
        return mListQuality.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position, not by id.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        
        // The inflater is looked up from the context on each call.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder mViewHolder;
        // コンバートビューが空かどうかのチェック
        if (v == null) {
            mViewHolder = new ViewHolder();
            // XMLでのレイアウトを呼び出す
            v = mInflater.inflate(layoutId, null);

            // IDを取得
            mViewHolder.mTVContent = (TextView) v.findViewById(R.id.tvContent);
            v.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) v.getTag();
        }
        QualityItem item = mListQuality.get(position);
        // For example, an mId of 720 shows as "720p".
        mViewHolder.mTVContent.setText(item.mId+"p");
        return v;
    }

    /**
     * Keeps the row's text view so that findViewById runs only once per inflated row.
     */
    public static class ViewHolder {
        ImageView mImgvAvatar;
        TextView mTVContent;

    }

}
