package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Turns contents into a barcode of the given format and size. Hints use EncodeHintType keys, and
 * failures are reported as WriterException.
 */
public interface Encoder {

    /**
     * Encodes the contents as a barcode of the given format and size.
     *
     * @param contents The contents to encode to the barcode
     * @param format The barcode format to generate
     * @param width The requested width
     * @param height The requested height
     * @param hints Additional parameters to supply to the encoder
     * @return the encoded barcode
     */
    BitMatrix encode(String contents,
                  BarcodeFormat format,
                  int width,
                  int height,
                  Map<EncodeHintType,?> hints) throws WriterException;
}
