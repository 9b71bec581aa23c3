package barcode;

/**
 * Keys of the hints that may be passed to an {@link Encoder}.
 */
public enum EncodeHintType {

    ERROR_CORRECTION,

    CHARACTER_SET,

    DATA_MATRIX_SHAPE,

    /**
     * Deprecated keys stay listed so existing hint maps still compile.
     */
    @Deprecated
    MIN_SIZE,

    @Deprecated
    MAX_SIZE,

    MARGIN,

    PDF417_COMPACT,

    PDF417_COMPACTION,

    PDF417_DIMENSIONS,

    AZTEC_LAYERS,

    QR_VERSION,

}
