import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sprite files. A file holds a short count, then for each sprite: its id (short), its image's
 * name (UTF), frame width and height (shorts), the animation count (short), and for each animation
 * its frame count and the draws each frame is shown (shorts).
 */
public final class EffectRegistry {
    // the units' sprites: 0 the hero, 1 pickups, 2 merchants, 7..13 the monsters
    public static Sprite[] sprites = new Sprite[14];

    /**
     * Builds the sprites of file whose ids are listed, each into sprites[id], its image into
     * assets[id].
     */
    public static final void load(String file, int[] ids, Sprite[] sprites, Asset[] assets) {
        try {
            DataInputStream stream = Draw.openStream(file);
            short count = stream.readShort();
            for (int index = 0; index < count; index++) {
                short id = stream.readShort();
                String image = stream.readUTF();
                short frameWidth = stream.readShort();
                short frameHeight = stream.readShort();
                short[] frameCounts = new short[stream.readShort()];
                short[] frameTicks = new short[frameCounts.length];
                for (int anim = 0; anim < frameCounts.length; anim++) {
                    frameCounts[anim] = stream.readShort();
                    frameTicks[anim] = stream.readShort();
                }
                for (int listed = 0; listed < ids.length; listed++) {
                    if (ids[listed] == id) {
                        assets[id] = new Asset(Draw.loadImage(image));
                        sprites[id] = new Sprite(id, frameWidth, frameHeight, frameCounts, frameTicks);
                    }
                }
            }
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
