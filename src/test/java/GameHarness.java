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
