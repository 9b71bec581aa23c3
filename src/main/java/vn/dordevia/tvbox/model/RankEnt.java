/*
 * Holds a keyed, named and typed rank list of RankItemEnt entries.
 */
package vn.dordevia.tvbox.model;

import app.type.RankType;

import java.util.List;

public class RankEnt {

    public String key;
    public String name;
    public RankType type;
    public List<RankItemEnt> items;

}
