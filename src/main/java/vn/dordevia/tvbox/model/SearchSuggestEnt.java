/*
 * Holds one suggestion's display name, key and rank type.
 */
package vn.dordevia.tvbox.model;

import app.type.RankType;

public class SearchSuggestEnt {
    public String name;
    public String key;
    public RankType type;
}
