package event;

import app.type.RankType;

/** Content needs VIP: check the account and show the VIP dialog (type: what asked for it). */
public class RequireVipEvent {

    public final RankType type;

    public RequireVipEvent() {
        this(null);
    }

    public RequireVipEvent(RankType type) {
        this.type = type;
    }
}
