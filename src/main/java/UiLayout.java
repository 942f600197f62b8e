/*
 * Reads the UI form tables from uiform.bin and the UI sprites from uires.bin into static fields,
 * then serves rectangles from the form records. The constructor runs both loads, and readBounds
 * and setBounds work only once layoutData is filled. The form file holds a names section followed
 * by a layouts section, read in that order from one stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class UiLayout {
    public static short[][][] layoutData;
    public static String[] names;
    public static short[][] shortTables;
    public static short iconAnimation;
    public static Sprite[] sprites = new Sprite[124];
    public static Asset[] assets = new Asset[124];
    public static Sprite defaultSprite;
    public static short[] iconProgress;
    public static int[] bounds = new int[4];

    public UiLayout() {
        loadFile("uiform.bin");
        loadResources();
    }

    public static final void loadFile(String fileName) {
        DataInputStream stream = null;
        try {
            // readNames must run before readLayouts because both read the same stream in sequence.
            readNames(stream = Draw.openStream(fileName));
            readLayouts(stream);
            stream.close();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            // a failed read closes the stream too
            try {
                // If opening the file failed, stream is still null, and the exception from this
                // close is swallowed.
                stream.close();
            } catch (Exception closeEx) {
            }
            return;
        }
    }

    private static void readNames(DataInputStream stream) throws IOException {
        short count;
        // Each name entry is a short count, that many shorts, then a UTF string.
        names = new String[count = stream.readShort()];
        shortTables = new short[count][];
        for (int index = 0; index < count; index++) {
            short subCount = stream.readShort();
            shortTables[index] = new short[subCount];
            for (int sub = 0; sub < subCount; sub++) {
                shortTables[index][sub] = stream.readShort();
            }
            String name = stream.readUTF();
            names[index] = name;
        }
    }

    private static void readLayouts(DataInputStream stream) throws IOException {
        short count;
        // Each group is a short count followed by that many records of 18 shorts.
        layoutData = new short[count = stream.readShort()][][];
        for (int index = 0; index < count; index++) {
            short subCount = stream.readShort();
            layoutData[index] = new short[subCount][];
            for (int sub = 0; sub < subCount; sub++) {
                layoutData[index][sub] = new short[18];
                for (int field = 0; field < 18; field++) {
                    layoutData[index][sub][field] = stream.readShort();
                }
            }
        }
    }

    public static final void loadResources() {
        EffectRegistry.load("uires.bin", new int[]{0}, sprites, assets);
        // sprites[0] becomes the default sprite.
        defaultSprite = sprites[0];
        iconProgress = new short[2];
    }

    public static final short[] readBounds(int row, int col) {
        short[] values = new short[4];
        // Copies fields 9 to 12 of the record; drawHint reads them as x, y, width and height.
        System.arraycopy(layoutData[row][col], 9, values, 0, 4);
        return values;
    }

    /**
     * Writes into the shared bounds array, so each call overwrites the previous rectangle.
     */
    public static final void setBounds(int row, int col) {
        short[] values = readBounds(row, col);
        bounds[0] = values[0];
        bounds[1] = values[1];
        bounds[2] = values[2];
        bounds[3] = values[3];
    }
}
