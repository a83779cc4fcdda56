/*
 * Replaces TextView drawing with its own line-by-line painting over the layout AppCompatTextView
 * computed, without calling super.onDraw. Lines that are not the only line, not the last line and
 * do not end in a newline are spread to the view width by adding an equal gap after each
 * character. Other lines are drawn as laid out: at x 0, or for language codes he, iw and ar
 * right-aligned with a 10 dp inset. The baseline starts at the text size and steps down by the
 * line height, with padding ignored.
 */
package com.telnovio.alarmclocknew.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.MyAppClass;

public class JustifyTextView extends AppCompatTextView {

    private int baselineY;
    private int viewWidth;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void drawJustifiedLine(Canvas canvas, int start, String line, float lineWidth) {
        float x = 0;

        boolean hasIndent = hasIndent(start, line);
        if (hasIndent) {
            // A leading two-space indent is drawn first and then cut from the line so it is not
            // spread.
            canvas.drawText("  ", x, baselineY, getPaint());
            x += Layout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);  // Remove the leading white space
        }

        float extraSpace = viewWidth - lineWidth;
        int wordCount = line.length();
        float spacePerWord = (extraSpace / (float) wordCount) - 1;


        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {
            // For these language codes the characters are drawn from last to first, moving
            // rightwards.
            for (int j = line.length() - 1; j >= 0; j--) {
                String word = String.valueOf(line.charAt(j));
                float wordWidth = Layout.getDesiredWidth(word, getPaint());
                canvas.drawText(word, x, baselineY, getPaint());
                x += wordWidth + spacePerWord;
            }
        } else {
            for (int j = 0; j < line.length(); j++) {
                String word = String.valueOf(line.charAt(j));
                float wordWidth = Layout.getDesiredWidth(word, getPaint());
                canvas.drawText(word, x, baselineY, getPaint());
                x += wordWidth + spacePerWord;
            }
        }
    }


    private boolean hasIndent(int start, String line) {
        // An indent needs more than 3 characters and two leading spaces.
        if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
            return true;
        }
        return false;
    }


    private boolean needsJustify(String object, int lineIndex) {
        Layout layout = getLayout();
        // The last line, a single-line layout, an empty line and a line ending in a newline stay
        // unjustified.
        if (object.length() == 0 || layout.getLineCount() == 1 || lineIndex == layout.getLineCount() - 1 || object.charAt(object.length() - 1) == '\n') {
            return false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        baselineY = 0;
        baselineY += (int) getTextSize();

        Layout layout = getLayout();
        for (int lineIndex = 0; lineIndex < layout.getLineCount(); lineIndex++) {
            int start = layout.getLineStart(lineIndex);
            int end = layout.getLineEnd(lineIndex);
            String line = text.substring(start, end);

            float lineWidth = Layout.getDesiredWidth(text, start, end, getPaint());
            boolean needsJustify = needsJustify(line, lineIndex);
            if (needsJustify) {
                drawJustifiedLine(canvas, start, line, lineWidth);
            } else {
                canvas.drawText(line, (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) ? (int) (viewWidth - lineWidth - AlarmUtils.dpToPx(10, getContext())) : 0, baselineY, getPaint());
            }

            baselineY += getLineHeight();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
