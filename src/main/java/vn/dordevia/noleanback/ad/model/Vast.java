/*
 * Data holder for one link plus log URLs for start, each quartile, completion, skip and error.
 */
package vn.dordevia.noleanback.ad.model;

public class Vast {
    public String startLog;
    public String firstQuartileLog;
    public String midPointLog;
    public String thirdQuartileLog;
    public String completeLog;
    public String skipLog;
    public String errorLog;
    public String link;
}
