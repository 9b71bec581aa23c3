package vn.dordevia.tvbox.model;

import api.ApiConfig;

import position.RankPosition;

import rank.RankType;

import java.util.List;

public class Rank {

    public String name;
    public ApiConfig.Zone zone;
    public List<RankDetail> items;

    /**
     * Same fields as RankSection.RankSectionItem, plus pos, resId and imageTop.
     */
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
