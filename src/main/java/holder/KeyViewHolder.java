/*
 * Holds a row's single key label, found once by resource id so a recycled row can be rebound
 * without another lookup.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vn.dordevia.tv.R;

public class KeyViewHolder extends RecyclerView.ViewHolder {
    public TextView key;

    public KeyViewHolder(View itemView) {
        super(itemView);
        key = (TextView) itemView.findViewById(R.id.tv_key);
    }
}
