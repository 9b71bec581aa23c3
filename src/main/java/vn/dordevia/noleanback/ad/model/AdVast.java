/*
 * Data holder grouping five log URLs (start, middle, complete, skip, error) with a type and an
 * AdData item.
 */
package vn.dordevia.noleanback.ad.model;

public class AdVast {
    public String urlLog;
    public String urlLogComplete;
    public String urlLogMiddle;
    public String urlLogSkip;
    public String urlLogError;
    public String type;
    public AdData advData;
}
