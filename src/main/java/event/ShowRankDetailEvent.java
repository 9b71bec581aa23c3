/*
 * A message pairing one chart's detail with its rank selection, both stored in final fields
 * without null checks.
 */
package event;

import app.api.RankTypes;
import vn.dordevia.tvbox.model.Rank;

/** Open a chart's items. */
public class ShowRankDetailEvent {

    public final Rank.RankDetail rank;
    public final RankTypes.RankSelection zone;

    public ShowRankDetailEvent(Rank.RankDetail rank, RankTypes.RankSelection zone) {
        this.rank = rank;
        this.zone = zone;
    }
}
