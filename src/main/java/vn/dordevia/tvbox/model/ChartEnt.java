/*
 * Plain public-field holder for one chart: its RankType and its ChartItemEnt entries.
 */
package vn.dordevia.tvbox.model;

import java.util.List;

import app.type.RankType;

public class ChartEnt {
    public String key;
    public String name;
    public RankType type;
    public List<ChartItemEnt> items;
}
