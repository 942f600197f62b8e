/**
 * The keys pressed in this frame, one bit each, and the last pointer press. The game loop sets
 * them before its update and clears them after its paint.
 */
public final class Input {
    // 1 up, 2 down, 4 left, 8 right, 16 key 0, 1024 *, 2048 #, 4096 left soft key,
    // 8192 right soft key (back), 16384 FIRE or key 5
    public static int keys;
    public static int pointerX = -1;
    public static int pointerY = -1;

    public static final boolean isKeyPressed(int mask) {
        return (keys & mask) != 0;
    }

    public static final boolean isAnyKeyPressed() {
        return keys != 0;
    }

    public static final void clearKeys() {
        keys = 0;
        pointerX = -1;
        pointerY = -1;
    }
}
