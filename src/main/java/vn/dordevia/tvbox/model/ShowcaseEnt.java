/*
 * Holds one showcase entry: type, view id, title, image, item id and tracking URL.
 */
package vn.dordevia.tvbox.model;

import app.type.RankType;

public class ShowcaseEnt {
    public RankType type;
    public long showcaseIdView;
    public String title;
    public String image;
    public String itemId;
    public String urlTracking;

}
