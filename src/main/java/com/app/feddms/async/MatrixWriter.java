/*
 * Hands each call to a new zxing QRCodeWriter and returns its BitMatrix of the requested width and
 * height; no state is kept between calls.
 */
package com.app.feddms.async;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes the QR codes shown on screen. Only BarcodeFormat.QR_CODE is accepted.
 */
public class MatrixWriter {

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return new QRCodeWriter().encode(contents, format, width, height);
    }
}
