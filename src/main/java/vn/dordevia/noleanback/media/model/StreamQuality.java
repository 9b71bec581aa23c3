/*
 * One stream option: type and display label, download and stream URLs, a VIP-only flag and a sort
 * order.
 */
package vn.dordevia.noleanback.media.model;

public class StreamQuality {
    public String type;
    public String typeUI;
    public String download;
    public String stream;
    public boolean onlyVIP;
    public int order;
}
