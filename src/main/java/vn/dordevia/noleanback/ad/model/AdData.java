/*
 * Plain data holder with four public strings: type, item key, url and image.
 */
package vn.dordevia.noleanback.ad.model;

public class AdData {
    public String type;
    public String itemKey;
    public String url;
    public String image;
}
