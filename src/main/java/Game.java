/*
 * Runs the game: a thread loop copies input gathered by the canvas callbacks into Input, calls
 * update and then paints, pausing 50 ms between frames. update routes each frame to the open menu,
 * otherwise to the title, game-over or map screen; on the map, play builds the current floor's
 * units from the floors table when the floor has changed, updates the active ones, and turns key
 * presses into a menu or a one-tile move. moveTo switches floors, first serialising the old
 * floor's unit flags and stats into SaveStore.blobs so loadLevel can restore them when that floor
 * is entered again. The menu, state, units and player are public statics, and setState is the way
 * a menu is closed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas and its loop. state is the screen under any open menu: 2 the title, 4 the floor
 * map, 5 game over. A menu (items, save, shop, manual, floor picker or battle) opens over it and
 * is closed by setState.
 */
public final class Game extends Canvas implements Runnable {
    public static final byte SCREEN_GAME = 4;
    /**
     * Values of menu; one menu is open at a time, and MENU_NONE lets update and paint fall through
     * to state.
     */
    private static final int MENU_NONE = 0;
    private static final int MENU_ITEMS = 1;
    private static final int MENU_SAVE = 2;
    private static final int MENU_SHOP = 3;
    private static final int MENU_MANUAL = 4;
    private static final int MENU_FLOORS = 5;
    private static final int MENU_BATTLE = 6;
    private static final int MAP_X = 16; // the map's top left corner on the screen
    private static final int MAP_Y = 32;

    public static byte state;
    public static int menu;
    public static Player player;
    /**
     * units is indexed by a unit's row in the floor table, unitOrder gives the order update and
     * paint visit them, and unitCount is the length of both for the loaded floor.
     */
    public static Unit[] units = new Unit[0];
    public static int[] unitOrder = new int[0]; // draw order, indexes into units
    public static int unitCount;
    public static int[] unitFlags = new int[3]; // per unit class; bit 16 hides it from lists
    public static int level;
    /**
     * -1 matches no floor, so the first play after newGame always calls loadLevel.
     */
    public static int previousLevel = -1;
    public static int difficulty;
    public static short[] superVariates = new short[0];
    public static short[] superFlags = new short[0];
    public static short[] extraA = new short[0];
    public static short[] extraB = new short[0];
    public static Vector pathNodes = new Vector();
    public static boolean soundOn = true;
    public static Image digitsImage;   // "shizi", 18 glyphs
    public static Image overflowImage;
    public static SkillMenu skillMenu;
    /**
     * Input gathered on the event thread between frames, guarded by the canvas lock that
     * keyPressed, pointerPressed and run share; -1 means no press, the value Input also uses.
     */
    private int pendingKeys;
    private int pendingX = -1;
    private int pendingY = -1;

    /**
     * One row of shorts per unit: [0] class (0 monster, 1 pickup, 2 merchant), [1] column,
     * [2] row, [18] a pickup's effect or a merchant's merchantType, and for a monster [18..27]
     * kind, stage, ability, ability power, attack, defence, life, gold, -, experience.
     */
    public static final short[][][] floors = {
        {
            {2, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
            {2, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
            {2, 7, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3},
            {2, 9, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4},
            {1, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7},
            {1, 4, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8},
            {1, 5, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9},
            {1, 7, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 8, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3},
            {1, 9, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
            {1, 10, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25},
            {0, 3, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 15, 5, 45, 30, 0, 30},
            {0, 5, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 15, 5, 45, 30, 0, 30},
            {0, 7, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, 1, 20, 25, 8, 60, 40, 0, 40},
            {0, 9, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 2, 2, 0, 18, 6, 56, 35, 0, 35},
            {0, 4, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 13, 1, 15, 10, 20, 10, 50, 50, 0, 50},
            {0, 8, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 13, 1, 15, 10, 20, 10, 50, 50, 0, 50},
            {0, 6, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 24, 9, 0, 0, 999, 999, 9999, 0, 0, 0}
        },
        {
            {0, 6, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 17, 3, 9, 20, 40, 20, 200, 60, 0, 60},
            {1, 3, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4}
        },
        {
            {0, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 29, 4, 12, 30, 60, 30, 300, 80, 0, 80},
            {1, 6, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}
        },
        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}
    };

    public Game() {
        setFullScreenMode(true);
        new UiLayout();
        // The asset table is as long as EffectRegistry.sprites so a sprite id indexes both; only
        // the listed ids of units.bin are built, and the table is handed to Sprite so draw can
        // find each image by id.
        Asset[] assets = new Asset[EffectRegistry.sprites.length];
        EffectRegistry.load("units.bin", new int[] {0, 1, 2, 7, 8, 9, 10, 11, 12, 13}, EffectRegistry.sprites, assets);
        Sprite.setAssets(assets);
        digitsImage = Draw.loadImage("shizi");
        overflowImage = Draw.loadImage("overflow");
        state = 2;
    }

    /**
     * About 20 frames a second: the keys pressed since the last frame, update, paint, and the
     * frame's keys are cleared.
     */
    public void run() {
        while (true) {
            // Swapping under the lock keeps a press from landing between the copy and the reset;
            // presses since the last frame reach update together as one mask.
            synchronized (this) {
                Input.keys = pendingKeys;
                Input.pointerX = pendingX;
                Input.pointerY = pendingY;
                pendingKeys = 0;
                pendingX = -1;
                pendingY = -1;
            }
            update();
            repaint();
            // serviceRepaints blocks until the paint is done, so the keys are cleared only after
            // both update and paint have seen them.
            serviceRepaints();
            Input.clearKeys();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                // An interrupt ends the loop and with it the thread.
                return;
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        // Digit, star and pound codes are tested before getGameAction, so they never go through
        // the game-action mapping; key 5 and FIRE both set 16384, and an unmapped key adds
        // nothing.
        int bit = 0;
        if (keyCode == KEY_NUM0) {
            bit = 16;
        } else if (keyCode == KEY_NUM5) {
            bit = 16384;
        } else if (keyCode == KEY_STAR) {
            bit = 1024;
        } else if (keyCode == KEY_POUND) {
            bit = 2048;
        } else if (keyCode == -6) {
            bit = 4096;
        } else if (keyCode == -7) {
            bit = 8192;
        } else {
            int action = getGameAction(keyCode);
            if (action == UP) {
                bit = 1;
            } else if (action == DOWN) {
                bit = 2;
            } else if (action == LEFT) {
                bit = 4;
            } else if (action == RIGHT) {
                bit = 8;
            } else if (action == FIRE) {
                bit = 16384;
            }
        }
        // Presses in one frame accumulate: 5 then up before the next frame gives 16384|1.
        pendingKeys |= bit;
    }

    /**
     * MicroEmulator misses the release of a shifted key (* and #), so it reports every later press
     * of it as a repeat.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected synchronized void pointerPressed(int x, int y) {
        // Only the last press before a frame is kept; an earlier one in the same frame is
        // overwritten.
        pendingX = x;
        pendingY = y;
    }

    public void update() {
        // An open menu takes the whole frame, so the screen beneath neither updates nor reads keys
        // until setState closes the menu.
        switch (menu) {
            case MENU_ITEMS:
                ItemScreen.update();
                return;
            case MENU_SAVE:
                SaveScreen.update();
                return;
            case MENU_SHOP:
                ShopMenu.update();
                return;
            case MENU_MANUAL:
                SkillMenu.update();
                return;
            case MENU_FLOORS:
                LevelSelect.handleInput();
                return;
            case MENU_BATTLE:
                BattleLogic.tick();
                return;
        }
        if (state == 2) {
            // On the title, 5 or FIRE starts a new game and 0 opens the save menu over the title.
            if (Input.isKeyPressed(16384)) {
                newGame();
            } else if (Input.isKeyPressed(16)) {
                SaveScreen.enter();
                menu = MENU_SAVE;
            }
        } else if (state == 5) {
            if (Input.isAnyKeyPressed()) {
                setState((byte) 2);
            }
        } else if (state == SCREEN_GAME) {
            play();
        }
    }

    private static void newGame() {
        player = new Player();
        // Tile to pixel centre: column 3 gives 3*16 + 8 = 56, the formula Unit.onInit uses, so
        // move's x / tileWidth finds the column again.
        player.x = LevelSelect.secondaryCoords[0][0] * TileMap.tileWidth() + (TileMap.tileWidth() >> 1);
        player.y = LevelSelect.secondaryCoords[0][1] * TileMap.tileHeight() + (TileMap.tileHeight() >> 1);
        level = 0;
        // Resetting previousLevel forces a fresh load of floor 0, and clearing the blobs drops
        // floors kept from an earlier game.
        previousLevel = -1;
        BattleLogic.stage = 0;
        SaveStore.blobs.clear();
        setState(SCREEN_GAME);
    }

    private static void play() {
        // Floors load lazily on the first map frame after level changes.
        if (level != previousLevel) {
            loadLevel();
        }
        // Only active units update; inactive ones stay in the arrays so indexes keep matching the
        // table rows and the saved blobs.
        for (int index = 0; index < unitCount; index++) {
            Unit unit = units[unitOrder[index]];
            if (unit.hasFlag(Unit.FLAG_ACTIVE)) {
                unit.update();
            }
        }
        // The else-if chain allows one action per frame in this order; the manual needs item 8
        // held and the floor picker item 9, and movement comes last, so 0 pressed with a direction
        // opens the save menu without moving.
        if (Input.isKeyPressed(16)) {
            SaveScreen.enter();
            menu = MENU_SAVE;
        } else if (Input.isKeyPressed(4096)) {
            ItemScreen.init();
            menu = MENU_ITEMS;
        } else if (Input.isKeyPressed(1024) && player.hasItem(8)) {
            skillMenu = new SkillMenu();
            SkillMenu.setup();
            menu = MENU_MANUAL;
        } else if (Input.isKeyPressed(2048) && player.hasItem(9)) {
            LevelSelect.loadImages();
            menu = MENU_FLOORS;
        } else if (Input.isKeyPressed(1 | 2 | 4 | 8)) {
            move();
        }
    }

    /**
     * One tile inside the map. A monster there starts its battle and a merchant opens its shop,
     * and the hero stays put; a pickup is stepped onto.
     */
    private static void move() {
        int dx = 0;
        int dy = 0;
        // One direction per frame: up wins over down, down over left, and anything else is right,
        // which holds because play calls move only when one of bits 1..8 is set.
        if (Input.isKeyPressed(1)) {
            dy = -1;
            // The facing changes even when the step is refused below.
            player.anim = 0;
        } else if (Input.isKeyPressed(2)) {
            dy = 1;
            player.anim = 1;
        } else if (Input.isKeyPressed(4)) {
            dx = -1;
            player.anim = 2;
        } else {
            dx = 1;
            player.anim = 3;
        }
        // Target tile: a hero at x 56, y 40 pressing right gets column 56/16 + 1 = 4 and row 40/16
        // = 2.
        int column = player.x / TileMap.tileWidth() + dx;
        int row = player.y / TileMap.tileHeight() + dy;
        // Steps off the 13x16 grid are dropped.
        if (column < 0 || column >= TileMap.columns || row < 0 || row >= TileMap.rows) {
            return;
        }
        // Units are scanned in table order and only active ones block; a Card is tested before
        // class 2, and a class 1 pickup matches neither, so the loop goes on and the hero steps
        // onto it.
        for (int index = 0; index < unitCount; index++) {
            Unit unit = units[index];
            if (unit.hasFlag(Unit.FLAG_ACTIVE) && unit.params[1] == column && unit.params[2] == row) {
                if (unit instanceof Card) {
                    // The enemy is set and the battle reset before the menu opens, so the first
                    // tick sees this fight.
                    BattleLogic.enemy = (Card) unit;
                    BattleLogic.reset();
                    menu = MENU_BATTLE;
                    return;
                }
                if (unit.params[0] == 2) {
                    ShopMenu.merchantType = unit.params[18];
                    ShopMenu.reset();
                    menu = MENU_SHOP;
                    return;
                }
            }
        }
        // Moves a whole tile, keeping x and y on tile centres.
        player.x += dx * TileMap.tileWidth();
        player.y += dy * TileMap.tileHeight();
    }

    /**
     * Builds the units of floor level from the table, each taking its saved flags and stats from
     * SaveStore.blobs where the floor has been kept.
     */
    private static void loadLevel() {
        // floors has 25 entries and floors 3 to 24 are empty, which gives a floor with no units.
        short[][] rows = floors[level];
        unitCount = rows.length;
        units = new Unit[unitCount];
        unitOrder = new int[unitCount];
        // The blob is keyed by the floor number as a string, the key prepareLevel writes.
        byte[] blob = (byte[]) SaveStore.blobs.get(String.valueOf(level));
        DataInputStream saved = blob != null ? new DataInputStream(new ByteArrayInputStream(blob)) : null;
        try {
            for (int index = 0; index < unitCount; index++) {
                // Class 0 builds a Card, 1 an ItemPickup, and any other value a Prop.
                Unit unit = rows[index][0] == 0 ? new Card() : rows[index][0] == 1 ? new ItemPickup() : new Prop();
                // params is the table row itself, not a copy, so a write to it would change the
                // floors table for later loads.
                unit.params = rows[index];
                // onInit runs first so the saved flags and stats overwrite the fresh ones; a
                // monster removed earlier keeps FLAG_ACTIVE cleared instead of coming back.
                unit.onInit();
                if (saved != null) {
                    unit.flags = saved.readInt();
                    // Read in the order prepareLevel writes: for each unit its flags, its stat
                    // count, then the stats, which needs the same row order.
                    int statCount = saved.readInt();
                    for (int stat = 0; stat < statCount; stat++) {
                        unit.stats[stat] = saved.readInt();
                    }
                }
                units[index] = unit;
                unitOrder[index] = index;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Marks the floor loaded, so play stops reloading and paint draws the units.
        previousLevel = level;
    }

    /**
     * Keeps the flags and stats of the units on floor level in SaveStore.blobs.
     */
    public static void prepareLevel(int level) {
        // Serialises whatever units are loaded but stores them under the level argument, so it
        // must run while units still belong to that floor, as moveTo does before changing level; a
        // Card with 22 stats takes 4 + 4 + 22*4 = 96 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);
        try {
            for (int index = 0; index < unitCount; index++) {
                stream.writeInt(units[index].flags);
                stream.writeInt(units[index].stats.length);
                for (int stat = 0; stat < units[index].stats.length; stat++) {
                    stream.writeInt(units[index].stats[stat]);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Replaces any earlier blob for the floor.
        SaveStore.blobs.put(String.valueOf(level), bytes.toByteArray());
    }

    public static void moveTo(int newLevel, int x, int y, int dir, boolean toMap) {
        // Only a real floor change saves; staying on the same floor leaves units as they are, and
        // a new floor's units are built at the next play.
        if (newLevel != level) {
            prepareLevel(level);
        }
        level = newLevel;
        player.x = x;
        player.y = y;
        player.anim = dir;
        // With toMap false the open menu stays open and state is unchanged.
        if (toMap) {
            setState(SCREEN_GAME);
        }
    }

    /**
     * Closes the open menu and shows state s.
     */
    public static void setState(byte s) {
        // Releases the open menu's resources; MENU_BATTLE has no case, so closing a battle only
        // resets menu.
        switch (menu) {
            case MENU_ITEMS:
                ItemScreen.release();
                break;
            case MENU_SAVE:
                SaveScreen.reset();
                break;
            case MENU_SHOP:
                ShopMenu.release();
                break;
            case MENU_MANUAL:
                SkillMenu.release();
                break;
            case MENU_FLOORS:
                LevelSelect.reset();
                break;
        }
        menu = MENU_NONE;
        state = s;
    }

    public void paint(Graphics g) {
        // The screen for state is drawn first and any open menu over it.
        Draw.fillBackground(g, 0);
        if (state == 2) {
            // Anchor 17 is HCENTER|TOP, so each line is centred on centerX.
            Draw.drawText(g, "按5键开始新游戏", Screen.centerX, Screen.centerY - 30, 17, 16777215, 0);
            Draw.drawText(g, "按0键读取存档", Screen.centerX, Screen.centerY, 17, 16777215, 0);
        } else if (state == SCREEN_GAME) {
            Draw.drawText(g, level + 1 + "层", Screen.centerX, 8, 17, 16777215, 0);
            g.setColor(4210752);
            // The map area is 13*16 = 208 by 16*16 = 256 pixels from (16, 32), so it ends at x 224
            // and y 288.
            g.fillRect(MAP_X, MAP_Y, TileMap.columns * TileMap.tileWidth(), TileMap.rows * TileMap.tileHeight());
            // Between a floor change and the next play, units still belong to the old floor, so
            // they are not drawn until loadLevel has run.
            if (level == previousLevel) {
                for (int index = 0; index < unitCount; index++) {
                    Unit unit = units[unitOrder[index]];
                    if (unit.hasFlag(Unit.FLAG_ACTIVE)) {
                        // Unit positions are pixel centres in map space; adding MAP_X and MAP_Y
                        // gives the screen point Sprite.draw centres the frame on.
                        unit.paint(g, MAP_X + unit.x, MAP_Y + unit.y);
                    }
                }
            }
            // The hero is drawn after the units so he stays on top of them.
            player.paint(g, MAP_X + player.x, MAP_Y + player.y);
            ItemPickup.drawItemNotice(g);
        } else if (state == 5) {
            Draw.drawText(g, "游戏结束", Screen.centerX, Screen.centerY, 17, 16711680, 0);
        }
        switch (menu) {
            case MENU_ITEMS:
                ItemScreen.paint(g);
                break;
            case MENU_SAVE:
                SaveScreen.paint(g);
                break;
            case MENU_SHOP:
                ShopMenu.paint(g);
                break;
            case MENU_MANUAL:
                SkillMenu.paint(g);
                break;
            case MENU_FLOORS:
                LevelSelect.paint(g);
                break;
            case MENU_BATTLE:
                BattleLogic.render(g);
                break;
        }
    }
}
