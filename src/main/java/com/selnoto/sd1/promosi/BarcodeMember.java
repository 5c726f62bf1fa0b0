/*
 * Turns the member code from the launching intent into a Code 128 barcode image. onCreate reads
 * and shows the code, then encodeAsBitmap asks ZXing for a bit matrix and paints it pixel by pixel
 * into a bitmap. An empty or missing code leaves the image unset.
 */
package com.selnoto.sd1.promosi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows the member code passed as extra "kodemember" as a Code 128 barcode, with the code as text
 * below it.
 */
public class BarcodeMember extends AppCompatActivity {

    /**
     * Requested size in pixels; ZXing may return a matrix of another size, so encodeAsBitmap reads
     * the real width and height back from it.
     */
    private static final int BARCODE_WIDTH = 600;
    private static final int BARCODE_HEIGHT = 200;

    ImageView img_barcode;
    TextView txt_kodemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_member);

        img_barcode = (ImageView) findViewById(R.id.img_barcode_member);
        txt_kodemember = (TextView) findViewById(R.id.txt_barcode_kodemember);

        String kodemember = getIntent().getStringExtra("kodemember");
        // A missing extra becomes empty text, so the label shows nothing and no barcode is drawn.
        if (kodemember == null) {
            kodemember = "";
        }
        txt_kodemember.setText(kodemember);

        if (kodemember.length() > 0) {
            try {
                img_barcode.setImageBitmap(encodeAsBitmap(kodemember, BARCODE_WIDTH, BARCODE_HEIGHT));
            } catch (WriterException | IllegalArgumentException e) {
                Log.e("BarcodeMember", "Cannot encode the member code: " + e.getMessage());
            }
        }
    }

    /**
     * Draws contents as a black-on-white Code 128 barcode.
     */
    public static Bitmap encodeAsBitmap(String contents, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Rows are laid out one after another, the order setPixels expects with stride w. In a
            // 600-wide matrix, row 2 starts at index 1200.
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
