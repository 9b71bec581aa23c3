/*
 * Holds a code string and its QR link string, with no behavior.
 */
package vn.dordevia.tvbox.model;

public class ActiveCode {

    public String code;
    public String linkQR;

}
