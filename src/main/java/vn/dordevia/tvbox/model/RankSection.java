/*
 * Describes a named section for one zone, listing items that each carry a key, a name, a rank type
 * and an image string.
 */
package vn.dordevia.tvbox.model;

import app.api.RankTypes;

import app.type.RankType;

import java.util.List;

public class RankSection {
    public String name;
    public RankTypes.RankSelection zone;
    public List<RankSectionItem> items;

    public static class RankSectionItem {
        public String key;
        public String name;
        public RankType type;
        public String image;
    }
}
