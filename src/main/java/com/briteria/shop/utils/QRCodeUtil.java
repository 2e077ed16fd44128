/*
 * Draws CODE_128 barcodes as bitmaps. ZXing encodes the contents into a bit matrix, and toBitmap
 * paints set modules black and the rest white. creatBarcode can also add a white strip below the
 * bars with the contents written as text. Encoding errors are logged and reported as null.
 */
package com.briteria.shop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.evleren.common.log.Logu;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 条形码生成
 */
public class QRCodeUtil {

    /**
     * CODE_128 barcode of the contents, black on white. With displayCode the contents are written
     * centred below the bars. Null for empty contents or contents CODE_128 cannot encode.
     */
    public static Bitmap creatBarcode(Context context, String contents, int width, int height, boolean displayCode) {
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        Bitmap barcode;
        try {
            // The bitmap size follows the matrix dimensions that toBitmap reads back, not the
            // requested arguments directly.
            BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height);
            barcode = toBitmap(matrix);
        } catch (WriterException | IllegalArgumentException e) {
            Logu.e("QRCodeUtil", "encode failed: " + contents, e);
            return null;
        }
        if (!displayCode) {
            return barcode;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 sp converted with the display metrics, so the text follows the user's font-size
        // setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height. Example: ascent
        // -13.2 and descent 3.4 give 16.6, rounded up to 17, with padding 8.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int padding = textHeight / 2;

        // Keeps the barcode's width and adds padding plus one text line of height.
        Bitmap result = Bitmap.createBitmap(barcode.getWidth(), barcode.getHeight() + padding + textHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(barcode, 0, 0, null);
        // Baseline at bar height + padding - ascent puts the top of the text one padding below the
        // bars; Align.CENTER centres it on x.
        canvas.drawText(contents, result.getWidth() / 2f, barcode.getHeight() + padding - fm.ascent, paint);
        // The bars are now copied into the result, so the intermediate bitmap is recycled and only
        // the result is returned.
        barcode.recycle();
        return result;
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Row-major pixel array, one ARGB colour per module; setPixels reads it with stride w.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
