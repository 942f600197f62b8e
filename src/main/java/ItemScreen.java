/*
 * Shows the player's items with ids 7 to 23 as a three-row scrolling list with quantities, plus a
 * wrapped description of the highlighted item. init copies matching inventory entries into items
 * and counts them. update moves selected with wraparound and sets dirty. paint then wraps the
 * description again only when it is dirty or not yet wrapped, and draws the rows, the selection
 * frame, the scroll arrows and the back button. release drops the arrays and images, but barImage
 * stays cached across visits.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemScreen {
    private static Image barImage = null; // row frame image ("wpl"), loaded on first paint
    public static Item[] items; // items with ids 7..23 taken from the player's inventory
    public static Image cursorImage;      // "x" sign drawn before each quantity
    public static Image itemNameImage;    // strip of 17 item name rows
    public static int selected; // index of the highlighted entry in items
    public static int count;    // number of filled entries in items

    public static String[] wrappedLines; // wrapped description lines of the selected item
    public static boolean dirty; // set when the description must be wrapped again
    /**
     * Indexed by item id minus 7, so the 17 entries cover ids 7 to 23, and id 7 reads entry 0.
     */
    public static String[] descriptions = {"游戏中按0键使用，记录游戏进度", "游戏中按*键使用，查看敌人能力",
   "游戏中按#键使用，可送到去过的地方", "神秘卷轴，刻有解开封印之石的咒语", "降低一半水属性伤害", "降低一半风属性伤害，不受旋风影响",
   "降低一半火属性伤害，不受火焰伤害", "降低一半土属性伤害，防御提高20", "剑鸣如海啸，攻击+20", "神殿的圣物，攻击+30",
   "传说中可以合成正义之剑", "攻击+100，并对暗黑敌人造成双倍伤害", "只有勇士才可以拥有，提升10点敏捷", "传说中可以合成“自然的守护”，防御+50",
   "免疫水、风、火、土属性伤害，防御+100", "只有双子座守护神才懂得使用", "可以砍倒新生的树木"};
    public static Image backImage; // back button image ("img_back")

    public static final void init() {
        // Sixteen slots, filled from the front by fillSlots; a matching item that finds every slot
        // taken is not listed.
        items = new Item[16];
        for (int index = 0; index < items.length; index++) {
            items[index] = null;
        }
        fillSlots();
        cursorImage = Draw.loadImage("x");
        itemNameImage = Draw.loadImage("img_item_name");
        selected = 0;
        int index;
        // Counts the leading non-null slots, which equals the number filled because fillSlots
        // never leaves gaps.
        for (index = 0; index <= items.length - 1 && items[index] != null; index++) {
        }
        count = index;
        wrappedLines = null;
        dirty = false;
        backImage = Draw.loadImage("img_back");
    }

    public static final void update() {
        // Key 8192 leaves for the game screen even when the list is empty.
        if (Input.isKeyPressed(8192)) {
            Game.setState(Game.SCREEN_GAME);
            Input.clearKeys();
        }
        // With no items the navigation keys are ignored, so selected stays 0.
        if (count <= 0) {
            return;
        }
        // Key 1 moves up and wraps from the first entry to the last: with count 4 and selected 0,
        // selected becomes 3.
        if (Input.isKeyPressed(1)) {
            if (selected > 0) {
                selected--;
            } else {
                selected = count - 1;
            }
            dirty = true;
            Input.clearKeys();
            return;
        }
        if (Input.isKeyPressed(2)) {
            if (selected < count - 1) {
                selected++;
            } else {
                selected = 0;
            }
            dirty = true;
            Input.clearKeys();
        }
    }

    public static final void paint(Graphics graphics) {
        Draw.fillBackground(graphics, 16777215);
        if (barImage == null) {
            barImage = Draw.loadImage("wpl");
        }
        for (int row = 0; row < 3; row++) {
            // Draws three frame rows, each centred (anchor 3) at centerX, with row r centred at
            // centerY/2 + r * frame height - 9.
            graphics.drawImage(barImage, Screen.centerX, (Screen.centerY >> 1) + row * barImage.getHeight() - 9, 3);
        }
        graphics.setColor(12632256);
        // The description panel is three quarters of centerY tall, so centerY 160 gives a
        // 120-pixel panel.
        graphics.fillRect(0, Screen.height - (Screen.centerY / 2 + Screen.centerY / 4), Screen.width, Screen.centerY / 2 + Screen.centerY / 4);
        if (count > 0) {
            if (wrappedLines == null || dirty) {
                dirty = false;
                // Wraps to width - 20, which leaves 10-pixel margins matching the text x of 10
                // below.
                wrappedLines = Draw.wrapText(getDescription(items[selected].id - 7), Screen.charWidth, Screen.width - 20);
            }
            Draw.drawText(graphics, wrappedLines, 10, Screen.height - (Screen.centerY / 2 + Screen.centerY / 4) + 25, 6961408, 16777215, 36);
        }
        // Each name row is one seventeenth of the strip; a 340-pixel strip gives 20-pixel rows.
        int rowHeight = itemNameImage.getHeight() / 17;
        int firstVisible = 0;
        // Picks the first of three visible entries. With count 5: selected 2 gives 1, selected 3
        // gives 2, selected 4 gives 2, and selected 0 or 1 keeps 0.
        if (selected < 3 && count <= 3) {
            firstVisible = 0;
        } else if (selected > count - 3) {
            firstVisible = count - 3;
        } else if (selected >= 2) {
            firstVisible = selected - 1;
        }
        for (int slot = 0; slot < 3; slot++) {
            if (items[firstVisible + slot] != null) {
                int quantity;
                if ((quantity = items[firstVisible + slot].quantity) <= 0) {
                    return;
                }
                int iconX = Screen.centerX - 14;
                int rowY = (Screen.centerY >> 1) - 12;
                // Row index is id - 7, the same mapping that getDescription uses.
                int icon = iconIndex(items[firstVisible + slot].id);
                // Copies one name row, anchored top-centre (17); the three list rows are spaced 21
                // pixels apart.
                graphics.drawRegion(itemNameImage, 0, icon * rowHeight, itemNameImage.getWidth(), rowHeight, 0, iconX, rowY + 21 * slot, 17);
                graphics.drawImage(cursorImage, iconX + 40, rowY + 2 + 21 * slot, 0);
                // The quantity is drawn with the digit image, 50 pixels right of the name's anchor
                // x.
                Draw.drawText(graphics, Game.digitsImage, quantity + "", iconX + 50, rowY + 2 + 21 * slot, 0, 18, 1);
            }
        }
        graphics.setColor(16711680);
        int cursorRow = 0;
        // The first entry frames the top row, the last entry its own row (the bottom one when three
        // are shown), and any other entry the middle row.
        if (selected > 0 && selected < count - 1) {
            cursorRow = 1;
        } else if (selected == 0) {
            cursorRow = 0;
        } else if (selected == count - 1) {
            cursorRow = selected - firstVisible;
        }
        // Frames the chosen row; its top sits at centerY/2 - 20 + cursorRow * frame height.
        graphics.drawRect(Screen.centerX - (barImage.getWidth() >> 1), (Screen.centerY >> 1) - 20 + cursorRow * barImage.getHeight(), barImage.getWidth(), barImage.getHeight());
        graphics.setColor(16711680);
        // The up arrow shows once the selection is at index 2 or lower and more than three entries
        // exist.
        if (selected >= 2 && count > 3) {
            Draw.drawText(graphics, "︽", Screen.centerX, (Screen.centerY >> 1) - 40, 17, 6961408, 16777215);
        }
        // The down arrow shows while entries lie below the window.
        if (firstVisible + 3 < count) {
            Draw.drawText(graphics, "︾", Screen.centerX, (Screen.centerY >> 1) + 45, 17, 6961408, 16777215);
        }
        drawBackButton(graphics);
    }

    public static final void release() {
        items = null;
        cursorImage = null;
        itemNameImage = null;
        wrappedLines = null;
        backImage = null;
    }

    public static final void fillSlots() {
        Enumeration enumeration = Game.player.items.keys();
        while (enumeration.hasMoreElements()) {
            Item tempItem;
            if ((tempItem = (Item) Game.player.items.get(enumeration.nextElement())).id >= 7 && tempItem.id <= 23) {
                for (int index = 0; index < items.length && (items[index] == null || items[index].id != tempItem.id); index++) {
                    if (items[index] == null) {
                        items[index] = tempItem;
                        break;
                    }
                }
            }
        }
    }

    public static final int iconIndex(int id) {
        return id - 7;
    }

    public static final String getDescription(int index) {
        // An index outside 0 to 16 throws ArrayIndexOutOfBoundsException.
        return descriptions[index];
    }

    public static final void drawBackButton(Graphics graphics) {
        // Anchor 40 (right and bottom) pins the image to the bottom-right corner.
        graphics.drawImage(backImage, Screen.width, Screen.height, 40);
    }
}
