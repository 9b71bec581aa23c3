package barcode;

/**
 * Thrown when contents can not be encoded as a barcode.
 */
public final class WriterException extends Exception {

    public WriterException() {
        super();
    }

    public WriterException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause of the encoding error.
     */
    public WriterException(Throwable cause) {
        super(cause);
    }

}
