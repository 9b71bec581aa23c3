package vn.dordevia.tvbox.model;

import java.util.List;

import app.api.RankTypes;
import app.type.RankType;

public class ChartSection {
    /**
     * The chart's zone, a different type from the RankType used for item types.
     */
    public RankTypes.RankSelection zone;
    public String name;
    public List<ChartSectionItem> items;

    public static class ChartSectionItem {
        public String key;
        public String image;
        public String name;
        public RankType type;
    }
}
