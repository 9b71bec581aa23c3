/*
 * Declares no methods. Implementers only promise to be ordered against other Timed values.
 */
package time;

public interface Timed extends Comparable<Timed> {

}
