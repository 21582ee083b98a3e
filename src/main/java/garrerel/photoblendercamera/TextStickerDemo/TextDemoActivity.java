/*
 * Collects a line of text and draws it as white, shadowed text into a bitmap cut to fit it. The
 * bitmap is left in textBitmap before the screen finishes with RESULT_OK. Blank input shows a
 * toast and keeps the screen open, and no other path sets a result.
 */
package garrerel.photoblendercamera.TextStickerDemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import garrerel.photoblendercamera.R;

/**
 * Takes a line of text and hands it back drawn in textBitmap, which the editor turns into a
 * sticker. Back cancels.
 */
public class TextDemoActivity extends AppCompatActivity {
    /**
     * The typed text, drawn just big enough for it; read by the editor after RESULT_OK.
     */
    public static Bitmap textBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText input = (EditText) findViewById(R.id.text_input);
        findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Only the check trims: leading or trailing spaces in a non-blank entry are still
                // drawn and widen the bitmap.
                if (text.trim().isEmpty()) {
                    Toast.makeText(TextDemoActivity.this, R.string.enter_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                textBitmap = drawText(text);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private Bitmap drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // 40 density-independent pixels, so the bitmap's size scales with screen density.
        paint.setTextSize(40 * getResources().getDisplayMetrics().density);
        // A dark outline keeps the white text readable on light pictures.
        paint.setShadowLayer(2, 0, 0, Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int pad = 2;
        // The width is the measured advance and the height the span from ascent to descent, each
        // rounded up, plus pad on both sides. ascent is negative, so a baseline at pad - ascent
        // puts the top of the tallest glyph at pad. With ascent -37 and descent 10, the bitmap is
        // 51 px tall and the baseline sits at 39.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
                (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * pad, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, pad, pad - metrics.ascent, paint);
        return bitmap;
    }
}
