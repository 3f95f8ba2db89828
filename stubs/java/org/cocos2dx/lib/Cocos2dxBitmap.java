/*
 * Stand-in for the Cocos2d-x engine's text helper (outside code, not served here): the three calls
 * that the platform utilities make to measure a label's text. Nothing is drawn.
 */
package org.cocos2dx.lib;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxBitmap {

    /** This stand-in's splitString keeps empty lines, so the text needs no change before it. */
    public static String refactorString(String text) {
        return text;
    }

    /** A paint of that typeface and size; the alignment only places text when drawing, which is not done here. */
    public static Paint newPaint(String fontName, int fontSize, int alignment) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        return paint;
    }

    /**
     * The text's lines: split at newlines and, when maxWidth is above 0, wrapped at the last space
     * that fits, or else at the last character that fits. Every caller passes 0 as maxHeight: no limit.
     */
    public static String[] splitString(String text, int maxWidth, int maxHeight, Paint paint) {
        List<String> lines = new ArrayList<String>();
        for (String line : text.split("\n")) {
            if (maxWidth <= 0) {
                lines.add(line);
                continue;
            }
            int start = 0;
            do {
                int end = start + 1;
                while (end < line.length() && paint.measureText(line, start, end + 1) <= maxWidth) {
                    end++;
                }
                int next = end;
                int space = line.lastIndexOf(' ', end);
                if (end < line.length() && space > start) {
                    end = space;
                    next = space + 1;
                }
                lines.add(line.substring(start, Math.min(end, line.length())));
                start = next;
            } while (start < line.length());
        }
        return lines.toArray(new String[lines.size()]);
    }
}
