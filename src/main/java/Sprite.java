import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of one image, one row per animation and one column per frame. A progress is {frame,
 * tick}, where frame counts over the whole image (row * columns + column), so a progress left by
 * another animation never reads as this one being done.
 */
public final class Sprite {
    private static Asset[] assets; // the table frames are cut from
    public int asset;              // this sprite's image in that table
    public int frameWidth;
    public int frameHeight;
    public short[] frameCounts;    // frames of each animation
    public short[] frameTicks;     // draws that each frame of the animation is shown
    private int columns;

    public Sprite(int asset, int frameWidth, int frameHeight, short[] frameCounts, short[] frameTicks) {
        this.asset = asset;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCounts = frameCounts;
        this.frameTicks = frameTicks;
        for (int anim = 0; anim < frameCounts.length; anim++) {
            columns = Math.max(columns, frameCounts[anim]);
        }
    }

    public static final Asset[] saveAssets() {
        return assets;
    }

    public static final void setAssets(Asset[] table) {
        assets = table;
    }

    /**
     * True once the last frame of anim has been shown its full time.
     */
    public final boolean isAnimationDone(int anim, short[] progress) {
        return progress[0] == anim * columns + frameCounts[anim] - 1 && progress[1] >= frameTicks[anim];
    }

    /**
     * Draws the current frame of anim centred on x, y and advances progress. A progress of another
     * animation, or of this one once done, starts the animation over.
     */
    public final void draw(Graphics g, int anim, short[] progress, int x, int y, boolean mirrored) {
        int first = anim * columns;
        if (progress[0] < first || progress[0] >= first + frameCounts[anim] || isAnimationDone(anim, progress)) {
            progress[0] = (short) first;
            progress[1] = 0;
        }
        Image image = assets[asset].image;
        // Transform 2 mirrors the frame.
        g.drawRegion(image, (progress[0] - first) * frameWidth, anim * frameHeight, frameWidth, frameHeight,
                mirrored ? 2 : 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
        if (++progress[1] >= frameTicks[anim] && progress[0] < first + frameCounts[anim] - 1) {
            progress[0]++;
            progress[1] = 0;
        }
    }
}
