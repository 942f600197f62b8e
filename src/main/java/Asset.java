import javax.microedition.lcdui.Image;

/**
 * One loaded image that sprites cut their frames from.
 */
public final class Asset {
    public Image image;

    public Asset(Image image) {
        this.image = image;
    }
}
