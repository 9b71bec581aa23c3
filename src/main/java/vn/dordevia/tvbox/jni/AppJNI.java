/*
 * Declares a single native static method that turns an int into a String.
 */
package vn.dordevia.tvbox.jni;

public class AppJNI {

    public static final native String getString(int parcel);

}
