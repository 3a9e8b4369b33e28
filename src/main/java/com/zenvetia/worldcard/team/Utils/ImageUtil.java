/*
 * Image and Base64 helpers: one makes a QR code with ZXing and returns it as Base64 PNG text, and
 * the others convert between Base64 text and bytes.
 */
package com.zenvetia.worldcard.team.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ImageUtil {

    private static final int QR_CODE_SIZE = 256;

    private ImageUtil() {
    }

    /** A QR code of the text as a PNG image, Base64-encoded. */
    public static String GetQRCodeBase64(String text) throws WriterException, IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // The UTF-8 hint lets non-ASCII text be encoded; WriterException is thrown for text too
        // long for a QR code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module instead of ZXing's wider default leaves more of the 256-pixel
        // square for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(matrix, "PNG", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** Decodes Base64 text (line breaks allowed); null or empty text gives null. */
    public static byte[] convertBase64ToByteArray(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        // The MIME decoder also skips characters outside the Base64 alphabet instead of rejecting
        // them.
        return Base64.getMimeDecoder().decode(base64);
    }

    /** Base64 text of the bytes; null gives null. */
    public static String convertByteArrayToBase64(byte[] data) {
        if (data == null) {
            return null;
        }
        // The basic encoder adds no line breaks; an empty array gives "", whereas decoding ""
        // gives null.
        return Base64.getEncoder().encodeToString(data);
    }
}
