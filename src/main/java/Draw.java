/*
 * Shared static helpers: one Random for chance rolls, loading images and binary resources from the
 * jar root, outlined and digit-strip text drawing, fixed-width text wrapping, hit tests for
 * pointer presses and boxes, and length-prefixed array streams. writeShorts/readShorts and
 * writeBytes/readBytes are pairs: each writer puts an int count before the elements, and the
 * matching reader must be called at the same point of the same stream. isTouched reads Input's
 * pointer fields, so it only sees a press during the frame the game loop copied it in.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, resource and stream helpers shared by the screens.
 */
public final class Draw {
    public static Random random = new Random(); // every random branch of the game draws from this

    /**
     * nextInt(100) gives 0..99, so rollChance(25) is true for 25 of the 100 values; 0 or less is
     * never true and 100 or more always is.
     */
    public static final boolean rollChance(int percent) {
        return random.nextInt(100) < percent;
    }

    public static final Image loadImage(String name) {
        try {
            // Names resolve from the jar root with ".png" added, so loadImage("overflow") opens
            // "/overflow.png".
            return Image.createImage("/" + name + ".png");
        } catch (IOException ex) {
            // A missing or unreadable image is reported and yields null, which callers then hold
            // as their image.
            ex.printStackTrace();
            return null;
        }
    }

    public static final DataInputStream openStream(String name) {
        // Unlike loadImage the name is used as given, extension included: "units.bin" opens
        // "/units.bin".
        return new DataInputStream(Draw.class.getResourceAsStream("/" + name));
    }

    /**
     * The text in textColor over a one-pixel outline in borderColor.
     */
    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int textColor, int borderColor) {
        // The four copies shifted one pixel left, right, up and down form the outline; the text
        // colour goes last so it sits on top.
        g.setColor(borderColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Outlined lines, one under another from y.
     */
    public static final void drawText(Graphics g, String[] lines, int x, int y, int textColor, int borderColor, int anchor) {
        for (int index = 0; index < lines.length; index++) {
            // Lines are spaced by the current font's height, so three lines start at y, y+h and
            // y+2h.
            drawText(g, lines[index], x, y + index * g.getFont().getHeight(), anchor, textColor, borderColor);
        }
    }

    /**
     * Digits cut from a strip of glyphCount equal glyphs, '0'..'9' being glyphs 0..9, gap pixels
     * apart. Other characters leave their place empty.
     */
    public static final void drawText(Graphics g, Image digits, String text, int x, int y, int anchor, int glyphCount, int gap) {
        // The strip is split evenly: a 180-pixel strip with glyphCount 18 gives 10-pixel glyphs,
        // of which only the first ten are used here.
        int glyphWidth = digits.getWidth() / glyphCount;
        int glyphHeight = digits.getHeight();
        // A gap is counted between glyphs but not after the last: "123" with 10-pixel glyphs and
        // gap 1 is 3*11-1 = 32 pixels.
        int textWidth = text.length() * (glyphWidth + gap) - gap;
        // The anchor is turned into a top-left corner by hand because each glyph is drawn at
        // TOP|LEFT; HCENTER wins over RIGHT and VCENTER over BOTTOM, while TOP or LEFT leave x and
        // y as they are.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= textWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= textWidth;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= glyphHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= glyphHeight;
        }
        for (int index = 0; index < text.length(); index++) {
            // Non-digits such as a minus sign still take a slot in the width and spacing, so the
            // digits after them keep their places.
            int glyph = text.charAt(index) - '0';
            if (glyph >= 0 && glyph <= 9) {
                g.drawRegion(digits, glyph * glyphWidth, 0, glyphWidth, glyphHeight, 0,
                        x + index * (glyphWidth + gap), y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Cuts text into lines of as many characters as fit in maxWidth.
     */
    public static final String[] wrapText(String text, int charWidth, int maxWidth) {
        // Rounded down: charWidth 12 and maxWidth 200 give 16 characters per line.
        int perLine = maxWidth / charWidth;
        // Ceiling division: 40 characters at 16 per line give 3 lines of 16, 16 and 8; empty text
        // gives an empty array, and a maxWidth below charWidth makes perLine zero so this division
        // throws ArithmeticException.
        String[] lines = new String[(text.length() + perLine - 1) / perLine];
        for (int index = 0; index < lines.length; index++) {
            // Cuts by character count only, with no measuring and no regard for word boundaries.
            lines[index] = text.substring(index * perLine, Math.min((index + 1) * perLine, text.length()));
        }
        return lines;
    }

    public static final void fillBackground(Graphics g, int colour) {
        g.setColor(colour);
        // Fills down to Screen.bottom, the full screen height, not Screen.height.
        g.fillRect(0, 0, Screen.width, Screen.bottom);
    }

    /**
     * Whether this frame's pointer press lies in rect {x, y, width, height}.
     */
    public static final boolean isTouched(short[] rect) {
        // Right and bottom edges are exclusive; with no press this frame pointerX is -1, which
        // fails for any rect at x 0 or beyond.
        return Input.pointerX >= rect[0] && Input.pointerX < rect[0] + rect[2]
                && Input.pointerY >= rect[1] && Input.pointerY < rect[1] + rect[3];
    }

    /**
     * Whether two {left, top, right, bottom} boxes share any area; touching edges do not count.
     */
    public static final boolean overlaps(short[] a, short[] b) {
        // Comparisons are strict: {0,0,16,16} and {16,0,32,16} share only an edge and do not
        // overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static final int digitCount(int number) {
        // A minus sign is counted too: -12 gives 3.
        return String.valueOf(number).length();
    }

    public static final void writeShorts(short[] values, DataOutputStream stream) throws IOException {
        // The count lets readShorts size its array before reading; n values take 4 + 2*n bytes.
        stream.writeInt(values.length);
        for (int index = 0; index < values.length; index++) {
            stream.writeShort(values[index]);
        }
    }

    public static final short[] readShorts(DataInputStream stream) throws IOException {
        // A stream that ends early makes readShort throw EOFException.
        short[] values = new short[stream.readInt()];
        for (int index = 0; index < values.length; index++) {
            values[index] = stream.readShort();
        }
        return values;
    }

    public static final void writeBytes(byte[] values, DataOutputStream stream) throws IOException {
        stream.writeInt(values.length);
        stream.write(values);
    }

    public static final byte[] readBytes(DataInputStream stream) throws IOException {
        byte[] values = new byte[stream.readInt()];
        // readFully blocks until the whole array is filled or throws at the stream's end, so a
        // short array is never returned.
        stream.readFully(values);
        return values;
    }
}
