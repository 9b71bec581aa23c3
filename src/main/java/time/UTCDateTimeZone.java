/*
 * A fixed zone with the ID "UTC" whose offsets are all zero, so converting between UTC and local
 * millis returns the input unchanged. For example, 1000 maps to 1000 in both directions. INSTANCE
 * is a shared instance, but the public constructor can also create others.
 */
package time;

final class UTCDateTimeZone extends DateTimeZone {

    /** 싱글톤 인스턴스입니다. */
    static final DateTimeZone INSTANCE = new UTCDateTimeZone();

    public UTCDateTimeZone() {
        super("UTC");
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends on the class alone, so any two instances are equal. hashCode uses the
        // shared ID and so gives the same value for all of them.
        return (obj instanceof UTCDateTimeZone);
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }

    @Override
    public String getNameKey(long instant) {
        return "UTC";
    }

    @Override
    public int getOffset(long instant) {
        return 0;
    }

    @Override
    public int getStandardOffset(long instant) {
        return 0;
    }

    @Override
    public int getOffsetFromLocal(long instantLocal) {
        return 0;
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public long convertUTCToLocal(long instantUTC) {
        return instantUTC;
    }

    @Override
    public long convertLocalToUTC(long instantLocal) {
        return instantLocal;
    }
}
