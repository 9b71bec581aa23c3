/*
 * Describes a named rank group for one selected zone, with its list of entries. Each RankDetail
 * carries a key, display strings, a rank type, a position and an int resource id.
 */
package vn.dordevia.tvbox.model;

import app.api.RankTypes;

import app.rank.RankPosition;

import app.type.RankType;

import java.util.List;

public class Rank {

    public String name;
    public RankTypes.RankSelection zone;
    public List<RankDetail> items;

    public static class RankDetail {
        public String key;
        public String name;
        public RankType type;
        public String image;
        public RankPosition pos;

        public int resId;

        public String imageTop;
    }

}
