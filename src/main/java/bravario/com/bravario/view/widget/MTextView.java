/*
 * Replaces TextView rendering with its own TextPaint. It draws the text one character at a time
 * and wraps at a newline or whenever the next character would pass the padded width. getPaint and
 * getTextSize return this paint and setTextSize writes to it, so the drawing size comes only from
 * that path.
 */
package bravario.com.bravario.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.DensityUtils;

public class MTextView extends AppCompatTextView {
    private TextPaint paint = new TextPaint();
    /**
     * These initializers run after the superclass constructor, so they copy the text, size, color
     * and padding set from XML; the paddings are not read again later.
     */
    private String text = getText().toString();
    private float textSize = super.getTextSize();
    private int textColor = getTextColors().getDefaultColor();
    private float paddingLeft = getPaddingLeft();
    private float paddingRight = getPaddingRight();
    private float availableWidth;

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
    }

    @Override
    public TextPaint getPaint() {
        return paint;
    }

    @Override
    public float getTextSize() {
        return paint.getTextSize();
    }

    // Draws the text character by character, wrapping when the available width is used up
    @Override
    protected void onDraw(Canvas canvas) {
        textSize = paint.getTextSize();
        availableWidth = getMeasuredWidth() - paddingLeft - paddingRight;
        int lineNum = 0;
        text = getText().toString();
        if (text == null)
            return;
        float dis;
        float tempX = 0;
        char[] txt = text.toCharArray();
        for (int i = 0; i < txt.length; i++) {
            dis = paint.measureText(txt, i, 1);
            if (txt[i] == '\n') {
                lineNum++;
                tempX = 0;
            } else {
                // Wraps before drawing: with 100px available, tempX 95 and a 10px glyph, 5 < 10,
                // so the glyph starts the next line at x 0.
                if (availableWidth - tempX < dis) {
                    lineNum++;
                    tempX = 0;
                }
                // The baseline of zero-based line n sits at textSize*(n+1), so each line takes
                // exactly textSize of height.
                canvas.drawText(txt, i, 1, paddingLeft + tempX, textSize * (lineNum + 1), paint);
                tempX += dis;
            }
        }
        // For example, three lines at textSize 40 give a height of 120.
        setHeight((lineNum + 1) * (int) textSize);
    }

    @Override
    public void setTextSize(int unit, float size) {
        float textsize = DensityUtils.toPixelSize(getContext(), size);
        paint.setTextSize(textsize);
    }
}
