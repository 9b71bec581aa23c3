/*
 * Plain public-field holder for one chart entry, with no logic, defaults or validation.
 */
package vn.dordevia.tvbox.model;

public class ChartItemEnt {
    public String key;
    public String image;
    public String refTitle;
    public String artistNames;
    public long artistId;
    public ChartStatus status;
    public int delta;
    public int view;
    public String urlTracking;
    public int listened;
    public int time;

    /**
     * Status values an entry can carry; nothing in this class ties them to delta.
     */
    public enum ChartStatus {
        NONE,
        UP,
        DOWN,
        NEW
    }
}
