/*
 * Holds one row's title TextView, looked up once when the holder is built so later binding can use
 * titleView directly.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browse.Ids;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(Ids.rowTitle);
    }
}
