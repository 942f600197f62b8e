import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Anything that stands on a floor, and the hero. params is the unit's row of the floor table:
 * [0] its class, [1] its column, [2] its row, [18..] its own figures.
 */
public class Unit {
    public static final int FLAG_ACTIVE = 1; // on the floor: drawn, updated, met and listed
    public static final int key = 2;         // the mark a won battle sets
    public static final short STATE_DONE = 7;
    public static boolean shopActive;

    public short[] params;
    public int[] stats = new int[0];
    public boolean applied;
    public int x;      // pixel centre on the map
    public int y;
    public int flags;
    public short state;
    public short delay;
    public int sprite; // index into EffectRegistry.sprites, -1 for none
    public int anim;
    public short[] progress = new short[2];
    private int damage;
    private Image damageDigits;
    private int damageStep = -1;

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final void setKey(int flag) {
        flags |= flag;
    }

    public final boolean isActive(int flag) {
        return (flags & flag) == 0;
    }

    public final void die() {
        flags &= ~FLAG_ACTIVE;
    }

    /**
     * Shows amount as a damage number, cut from digits, or from Game.digitsImage when null.
     */
    public final void hit(int amount, Image digits) {
        damage = amount;
        damageDigits = digits != null ? digits : Game.digitsImage;
        damageStep = 0;
    }

    /**
     * Draws the damage number at the next of path's offsets from x, y; gone after the last.
     */
    public final void draw(Graphics g, int x, int y, int[][] path) {
        if (damageStep < 0 || damageStep >= path.length) {
            damageStep = -1;
            return;
        }
        Draw.drawText(g, damageDigits, String.valueOf(damage), x + path[damageStep][0],
                y - path[damageStep][1], Graphics.BOTTOM | Graphics.HCENTER, 18, 1);
        damageStep++;
    }

    /**
     * {left, top, right, bottom} of the tile the unit stands on.
     */
    public final short[] getBounds() {
        int left = x / TileMap.tileWidth() * TileMap.tileWidth();
        int top = y / TileMap.tileHeight() * TileMap.tileHeight();
        return new short[] {(short) left, (short) top, (short) (left + TileMap.tileWidth()),
                (short) (top + TileMap.tileHeight())};
    }

    public void onInit() {
        x = params[1] * TileMap.tileWidth() + (TileMap.tileWidth() >> 1);
        y = params[2] * TileMap.tileHeight() + (TileMap.tileHeight() >> 1);
        flags = FLAG_ACTIVE;
        sprite = params[0];
    }

    public void onEvent(short stateId) {
        if (stateId == STATE_DONE) {
            die();
        }
    }

    public final void setState(short stateId) {
        state = stateId;
        onEvent(stateId);
    }

    public final void resetState() {
        state = 0;
        delay = 0;
    }

    public final void setDelay(short ticks) {
        delay = ticks;
    }

    public boolean update() {
        if (delay > 0) {
            delay--;
        }
        return false;
    }

    public Sprite paint(Graphics g, int screenX, int screenY) {
        Sprite s = sprite >= 0 ? EffectRegistry.sprites[sprite] : null;
        if (s != null) {
            s.draw(g, anim, progress, screenX, screenY, false);
        }
        return s;
    }
}
