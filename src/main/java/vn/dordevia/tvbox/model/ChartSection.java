package vn.dordevia.tvbox.model;

import java.util.List;

import vn.dordevia.tvbox.base.a_2;
import vn.dordevia.tvbox.network.b_2;

public class ChartSection {
    /**
     * This b_2.c_2 is a different type from the a_2.c_2 used for item types.
     */
    public b_2.c_2 zone;
    public String name;
    public List<ChartSectionItem> items;

    public static class ChartSectionItem {
        public String key;
        public String image;
        public String name;
        public a_2.c_2 type;
    }
}
