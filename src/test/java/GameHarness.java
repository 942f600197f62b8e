import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Boots MicroEmulator's MIDP runtime headless once, and drives the game's own update and paint
 * one frame at a time with Input bits.
 */
public final class GameHarness {
    public static Game game;
    public static Graphics screen;

    /**
     * A fresh game on the title screen.
     */
    public static Game start() {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory"});
            game = new Game();
            screen = Image.createImage(Screen.width, Screen.bottom).getGraphics();
        }
        Game.setState((byte) 2);
        SaveStore.deleteAllRecords();
        return game;
    }

    /**
     * A new game on floor 1, loaded.
     */
    public static Game newGame() {
        start();
        frame(16384);
        frame(0);
        return game;
    }

    public static void frame(int keys) {
        Input.keys = keys;
        game.update();
        game.paint(screen);
        Input.clearKeys();
    }

    public static void frames(int count) {
        for (int index = 0; index < count; index++) {
            frame(0);
        }
    }

    /**
     * Puts the hero on a tile of the loaded floor.
     */
    public static void place(int column, int row) {
        Game.player.x = column * 16 + 8;
        Game.player.y = row * 16 + 8;
    }

    public static int column() {
        return Game.player.x / 16;
    }

    public static int row() {
        return Game.player.y / 16;
    }

    /**
     * Steps from the tile below a pickup onto it and lets the units update once.
     */
    public static Unit stepOnto(int column, int row) {
        place(column, row + 1);
        frame(1);
        assertEquals(row, row());
        frame(0);
        return unitAt(column, row);
    }

    /**
     * Walks from the tile above a monster into it and plays frames until the battle closes.
     */
    public static Card fight(int column, int row) {
        place(column, row - 1);
        frame(2);
        Card enemy = BattleLogic.enemy;
        assertSame(unitAt(column, row), enemy);
        assertEquals(row - 1, row());
        for (int count = 0; count < 5000 && Game.menu != 0; count++) {
            frame(0);
        }
        assertEquals("the battle against ability " + enemy.stats[14] + " ended", 0, Game.menu);
        return enemy;
    }

    /**
     * The unit standing on a tile of the loaded floor.
     */
    public static Unit unitAt(int column, int row) {
        for (int index = 0; index < Game.unitCount; index++) {
            if (Game.units[index].params[1] == column && Game.units[index].params[2] == row) {
                return Game.units[index];
            }
        }
        return null;
    }
}
