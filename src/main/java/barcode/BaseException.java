package barcode;

public abstract class BaseException extends Exception {
    // true when running under the Surefire test runner
    protected static final boolean inTestRun = System.getProperty("surefire.test.class.path") != null;
    /**
     * Shared empty trace for subclasses to set, as fillInStackTrace never fills one in.
     */
    protected static final StackTraceElement[] NO_STACK_TRACE = new StackTraceElement[0];

    BaseException() {
        // do nothing
    }

    // stack traces are never filled in
    @Override
    public final synchronized Throwable fillInStackTrace() {
        // Returning null skips capturing the call stack on every construction.
        return null;
    }
}
