/**
 * The floor map: 13 columns by 16 rows of 16-pixel tiles.
 */
public final class TileMap {
    public static final int columns = 13;
    public static final int rows = 16;

    public static final int tileWidth() {
        return 16;
    }

    public static final int tileHeight() {
        return 16;
    }
}
