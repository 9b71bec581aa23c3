/*
 * A Joda DateTimeZone whose offset never changes: every offset query returns standardOffset
 * whatever the instant, isFixed is true, and both transition methods return the given instant,
 * which means there are no transitions. dstOffset is used only by equals and hashCode, and
 * getNameKey always returns displayName.
 */
package timezone;

import org.joda.time.DateTimeZone;

public final class FixedOffsetZone extends DateTimeZone {
  private final String displayName;
  private final int standardOffset;
  private final int dstOffset;

  public FixedOffsetZone(String zoneID, String displayName, int standardOffset, int dstOffset) {
    super(zoneID);
    this.displayName = displayName;
    this.standardOffset = standardOffset;
    this.dstOffset = dstOffset;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj instanceof FixedOffsetZone) {
      FixedOffsetZone other = (FixedOffsetZone)obj;
      // Two zones are equal only when the ID, the standard offset and the daylight offset all
      // match; displayName is ignored, which keeps this consistent with hashCode.
      return !this.getID().equals(other.getID()) || this.dstOffset != other.dstOffset || this.standardOffset != other.standardOffset ? false : true;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.getID().hashCode() + this.dstOffset * 37 + this.standardOffset * 31;
  }

  @Override
  public String getNameKey(long instant) {
    return this.displayName;
  }

  @Override
  public int getOffset(long instant) {
    return this.standardOffset;
  }

  @Override
  public int getStandardOffset(long instant) {
    return this.standardOffset;
  }

  @Override
  public int getOffsetFromLocal(long instantLocal) {
    // Local and UTC instants differ by the same fixed amount, so no gap or overlap handling is
    // needed.
    return this.standardOffset;
  }

  @Override
  public boolean isFixed() {
    return true;
  }

  @Override
  public long nextTransition(long instant) {
    return instant;
  }

  @Override
  public long previousTransition(long instant) {
    return instant;
  }
}
