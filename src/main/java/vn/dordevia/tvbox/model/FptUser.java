/*
 * Holds an expiry date string and an int vip flag; only a value of 1 counts as VIP.
 */
package vn.dordevia.tvbox.model;

public class FptUser {
    public String expired_date;
    public int vip;

    public boolean isVip() {
        return vip == 1;
    }
}
