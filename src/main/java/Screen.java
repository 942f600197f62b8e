/**
 * Fixed figures of the 240x320 phone screen.
 */
public final class Screen {
    public static final int width = 240;
    public static final int bottom = 320;
    public static final int height = 300;   // text lines and bars are drawn on this line, above bottom
    public static final int centerX = 120;
    public static final int centerY = 160;
    public static final int charWidth = 12; // one CJK character of the default font
}
