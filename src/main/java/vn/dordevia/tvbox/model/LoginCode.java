/*
 * Holds a login code with a QR link and a plain link.
 */
package vn.dordevia.tvbox.model;

public class LoginCode {
    public String code;
    public String linkQR;
    public String link;
}
