/*
 * Wraps a row showing one keyword and keeps its text view, found once by resource id, for
 * rebinding when the row is reused.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vn.dordevia.tv.R;

public class KeywordViewHolder extends RecyclerView.ViewHolder {
    public TextView keyword;

    public KeywordViewHolder(View itemView) {
        super(itemView);
        keyword = (TextView) itemView.findViewById(R.id.tv_keyword);
    }
}
