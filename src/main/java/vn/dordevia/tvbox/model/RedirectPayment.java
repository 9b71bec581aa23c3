/*
 * Holds four payment strings: Android payment, info, type and plan type.
 */
package vn.dordevia.tvbox.model;

public class RedirectPayment {
    public String payment_android;
    public String payment_info;
    public String type;
    public String plan_type;
}
