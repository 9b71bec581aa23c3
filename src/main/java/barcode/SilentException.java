package barcode;

public final class SilentException extends BaseException {
    private static final SilentException INSTANCE = new SilentException();

    static {
        // Empty trace set once for the shared instance, since fillInStackTrace records none.
        INSTANCE.setStackTrace(NO_STACK_TRACE);
    }

    private SilentException() {
        // do nothing
    }

    // a fresh instance under tests, the shared one otherwise
    public static SilentException getInstance() {
        return BaseException.inTestRun ? new SilentException() : INSTANCE;
    }
}
