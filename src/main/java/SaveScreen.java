/*
 * Lists five save slots with each stored role's stats[4] value and score, and saves into or loads
 * from the highlighted slot depending on Game.state. enter reads stored roles and score records
 * through SaveStore and loads images on first use; update handles keys; paint draws slots,
 * buttons, the hint and any result message; reset clears per-visit state. A save spends item 7 and
 * stamps the slot with one more than the highest score, so the largest score marks the latest
 * save. Slots are 0-based here but 1-based in SaveStore calls.
 */
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveScreen {
    public static int[] scores = new int[5];
    /**
     * Highest score seen; it is raised by updateMaxScore and incremented by each save.
     */
    public static int saveCounter;
    private static Image slotImage;
    public static boolean saved;
    public static boolean saveFailed;
    /**
     * One stored role per slot, null where SaveStore has no role record.
     */
    public static Player[] roles;
    public static Image okImage;
    public static Image backImage;
    public static int selectedSlot;
    /**
     * Fixed at 5 by the static block, matching the lengths of scores and roles.
     */
    private static int slotCount;
    public static Image digitsImage;

    static {
        for (int index = 0; index < scores.length; index++) {
            scores[index] = 0;
        }
        slotImage = null;
        slotCount = 5;
    }

    /**
     * Writes only the selected slot's score, as a single int; the caller owns the stream.
     */
    public static final void writeScore(DataOutputStream stream) throws Exception {
        stream.writeInt(scores[selectedSlot]);
    }

    /**
     * Raises saveCounter to the highest of all scores.
     */
    public static final void updateMaxScore() {
        // Never lowers saveCounter, so enter zeroes it first. With scores {3, 7, 0, 0, 0},
        // saveCounter ends at 7.
        for (int index = 0; index < scores.length; index++) {
            if (scores[index] > saveCounter) {
                saveCounter = scores[index];
            }
        }
    }

    public static final void enter() {
        roles = new Player[5];
        for (int index = 0; index < roles.length; index++) {
            roles[index] = null;
        }
        // roles must be allocated before this, since loadRoles writes into it.
        loadRoles();
        selectedSlot = 0;
        saveCounter = 0;
        // Score records are read only when some role is stored; otherwise scores keep their
        // current values.
        if (SaveStore.hasSavedRole()) {
            for (int index = 0; index < scores.length; index++) {
                SaveStore.load("MT_RMS_RMS", index + 1);
            }
        }
        updateMaxScore();
        // Images and the message flags are set only when okImage is null, which means on first
        // entry or after reset.
        if (okImage == null) {
            okImage = Draw.loadImage("img_ok");
            backImage = Draw.loadImage("img_back");
            digitsImage = Draw.loadImage("shizi");
            Draw.loadImage("able");
            saved = false;
            saveFailed = false;
            slotImage = Draw.loadImage("cd");
        }
    }

    public static final void update() {
        if (Game.state == Game.SCREEN_GAME) {
            // A shown message blocks all other keys until any key dismisses it.
            if (saved) {
                if (Input.isAnyKeyPressed()) {
                    saved = false;
                    Input.clearKeys();
                }
                return;
            }
            if (saveFailed) {
                if (Input.isAnyKeyPressed()) {
                    saveFailed = false;
                    Input.clearKeys();
                }
                return;
            }
            // Key 16 or 8192 returns to the game without saving.
            if (Input.isKeyPressed(16) || Input.isKeyPressed(8192)) {
                Game.setState(Game.SCREEN_GAME);
                return;
            }
            if ((Input.isKeyPressed(16384) || Input.isKeyPressed(4096)) && !saved) {
                // A save needs at least one of item 7 and spends one. With saveCounter 7, the
                // slot's score becomes 8, and all four records are written under slot number
                // selectedSlot + 1.
                if (Game.player.hasItem(7) && Game.player.countItem(7) > 0) {
                    Game.player.removeItem(7);
                    saveCounter++;
                    scores[selectedSlot] = saveCounter;
                    SaveStore.save("MT_RMS_ROLE", selectedSlot + 1);
                    SaveStore.save("MT_RMS_GAME", selectedSlot + 1);
                    SaveStore.save("MT_RMS_RMS", selectedSlot + 1);
                    SaveStore.save("MT_RMS_CONFIG", selectedSlot + 1);
                    // Reloads roles and scores so the slot list shows the new save, keeping the
                    // slot selected. saved is set afterwards, so the message follows the refresh.
                    int slot = selectedSlot;
                    enter();
                    selectedSlot = slot;
                    saved = true;
                } else {
                    saveFailed = true;
                }
            }
        }
        // In state 2 the screen loads instead of saving.
        if (Game.state == 2) {
            if (Input.isKeyPressed(8192)) {
                Game.setState((byte) 2);
                return;
            }
            // The first role load also tests whether the slot holds a save; only on success are
            // all four records loaded.
            if ((Input.isKeyPressed(16384) || Input.isKeyPressed(4096)) && SaveStore.load("MT_RMS_ROLE", selectedSlot + 1)) {
                SaveStore.load("MT_RMS_ROLE", selectedSlot + 1);
                SaveStore.load("MT_RMS_GAME", selectedSlot + 1);
                SaveStore.load("MT_RMS_RMS", selectedSlot + 1);
                SaveStore.load("MT_RMS_CONFIG", selectedSlot + 1);
                Game.setState(Game.SCREEN_GAME);
                // savedPlayer is cleared after being taken, so later loads cannot hand back the
                // same object.
                Game.player = SaveStore.savedPlayer;
                SaveStore.savedPlayer = null;
            }
        }
        // Slot navigation runs in both states and wraps between 0 and slotCount - 1.
        if (Input.isKeyPressed(1)) {
            if (selectedSlot > 0) {
                selectedSlot--;
                return;
            }
            selectedSlot = slotCount - 1;
            return;
        }
        if (Input.isKeyPressed(2)) {
            if (selectedSlot < slotCount - 1) {
                selectedSlot++;
                return;
            }
            selectedSlot = 0;
        }
    }

    public static final void paint(Graphics graphics) {
        Draw.fillBackground(graphics, 0);
        drawSlots(graphics);
        drawButtons(graphics);
        drawHint(graphics);
        if (saved) {
            graphics.setColor(12632256);
            // Both messages share the same 40-pixel box, which starts 10 pixels above centerY.
            graphics.fillRect(10, Screen.centerY - 10, Screen.width - 20, 40);
            graphics.setColor(65535);
            graphics.drawRect(10, Screen.centerY - 10, Screen.width - 20, 40);
            Draw.drawText(graphics, "保存成功", Screen.centerX, Screen.centerY, 17, 255, 16777215);
        }
        if (saveFailed) {
            graphics.setColor(12632256);
            graphics.fillRect(10, Screen.centerY - 10, Screen.width - 20, 40);
            graphics.setColor(65535);
            graphics.drawRect(10, Screen.centerY - 10, Screen.width - 20, 40);
            Draw.drawText(graphics, "无蓝色妖姬", Screen.centerX, Screen.centerY, 17, 255, 16777215);
        }
    }

    public static final void reset() {
        roles = null;
        okImage = null;
        backImage = null;
        selectedSlot = 0;
        saveCounter = 0;
        digitsImage = null;
        saved = false;
        saveFailed = false;
    }

    public static final void loadRoles() {
        if (SaveStore.hasSavedRole()) {
            for (int index = 1; index <= 5; index++) {
                if (SaveStore.load("MT_RMS_ROLE", index)) {
                    roles[index - 1] = SaveStore.savedPlayer;
                    SaveStore.savedPlayer = null;
                }
            }
        }
    }

    public static final void drawButtons(Graphics graphics) {
        // The ok image is anchored bottom-left (36), the back image bottom-right (40).
        graphics.drawImage(okImage, 0, Screen.height, 36);
        graphics.drawImage(backImage, Screen.width, Screen.height, 40);
    }

    public static final void drawSlots(Graphics graphics) {
        graphics.setColor(32768);
        // A green frame surrounds all five slots.
        graphics.drawRect(Screen.centerX - (slotImage.getWidth() >> 1) - 2, 6, slotImage.getWidth() + 2, slotImage.getHeight() * 5 + 17);
        for (int index = 0; index < slotCount; index++) {
            // Slot i is centred at y = 20 + i * (h + 4); with h = 30 the centres are 20, 54, 88,
            // 122 and 156.
            graphics.drawImage(slotImage, Screen.centerX, 20 + index * slotImage.getHeight() + index * 4, 3);
            graphics.setColor(16711680);
            // The red selection frame's top is 6 + selectedSlot * (h + 4), using the same pitch as
            // the slots.
            graphics.drawRect(Screen.centerX - (slotImage.getWidth() >> 1) - 1, 6 + selectedSlot * slotImage.getHeight() + selectedSlot * 4, slotImage.getWidth(), slotImage.getHeight());
        }
        for (int index = 0; index < roles.length; index++) {
            if (roles[index] != null) {
                int level = roles[index].stats[4];
                // Each filled slot shows two numbers, at 13 and 26 pixels into its pitch: the
                // role's stats[4] value and the slot's score.
                Draw.drawText(graphics, digitsImage, level + "", Screen.centerX, 13 + index * slotImage.getHeight() + index * 4, 6, 18, 1);
                Draw.drawText(graphics, digitsImage, scores[index] + "", Screen.centerX, 26 + index * slotImage.getHeight() + index * 4, 6, 18, 1);
            }
        }
    }

    public static final void drawHint(Graphics graphics) {
        String hint = "";
        // Layout record (1, 53) supplies the rectangle the hint is placed in.
        UiLayout.setBounds(1, 53);
        int textX = UiLayout.bounds[0] + UiLayout.bounds[2] / 2 + 4;
        int textY = UiLayout.bounds[1] + UiLayout.bounds[3] - 8;
        // In any other state the hint stays empty.
        if (Game.state == Game.SCREEN_GAME) {
            hint = "按“5”键存档。";
        } else if (Game.state == 2) {
            hint = "按“5”键读取存档。";
        }
        Draw.drawText(graphics, hint, textX, textY, 33, 16777215, 0);
    }
}
