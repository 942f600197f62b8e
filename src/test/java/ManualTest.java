/*
 * Tests the monster manual opened with item 8 and the floor select opened with key 2048, pressing
 * keys through GameHarness and checking what SkillMenu paints. Recorder is a Graphics that
 * forwards each call it overrides to the harness screen. On the way it notes the strings drawn,
 * whether Game.overflowImage appeared, the rectangle's top and the digits drawn at the manual's
 * damage position. manualOf writes a monster's stats from index 14 on, opens the manual and steps
 * the selection to that monster. It then paints once into a fresh Recorder.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ManualTest {
    /**
     * Paints through the harness's screen and keeps the strings, whether the overflow image was
     * drawn, the last number drawn at the damage's place and the top of the last frame.
     */
    static class Recorder extends Graphics {
        List<String> strings = new ArrayList<String>();
        boolean overflow;
        StringBuffer damage = new StringBuffer();
        /**
         * This is read when a Recorder is built, so the harness must already have started.
         */
        Graphics screen = GameHarness.screen;

        public void setColor(int colour) { screen.setColor(colour); }
        public void fillRect(int x, int y, int w, int h) { screen.fillRect(x, y, w, h); }
        int rectY;
        public void drawRect(int x, int y, int w, int h) {
            rectY = y;
            screen.drawRect(x, y, w, h);
        }
        public Font getFont() { return screen.getFont(); }
        public void drawString(String text, int x, int y, int anchor) {
            strings.add(text);
            screen.drawString(text, x, y, anchor);
        }
        public void drawImage(Image image, int x, int y, int anchor) {
            if (image == Game.overflowImage) {
                overflow = true;
            }
            screen.drawImage(image, x, y, anchor);
        }
        public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            // Only digits on the damage row, at or right of its first column, are kept. sx / w is
            // the digit's place in the digits strip, so a digit cut from offset 3w appends 3.
            if (image == Game.digitsImage && y == (Screen.centerY >> 1) + 13 && x >= Screen.centerX + 30) {
                // A digit at the first column starts a new number, so repeated paints leave only
                // the last number drawn.
                if (x == Screen.centerX + 30) {
                    damage.setLength(0);
                }
                damage.append(sx / w);
            }
            screen.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
        }
    }

    private static Recorder paintManual() {
        // One frame runs before SkillMenu paints into the recorder.
        GameHarness.frame(0);
        Recorder recorder = new Recorder();
        SkillMenu.paint(recorder);
        return recorder;
    }

    /**
     * A new game holding the detector, the manual open, showing the monster on a tile of floor 1
     * with the stats given (ability, power, attack, defence, life).
     */
    private static Recorder manualOf(int column, int row, int[] stats, int item) {
        GameHarness.newGame();
        Game.player.addItem(Item.byId(8), 1);
        if (item > 0) {
            Game.player.addItem(Item.byId(item), 1);
        }
        // The values land in order as ability, power, attack, defence and life. A shorter array,
        // as in theTextFollowsTheAbility, leaves the remaining stats untouched.
        System.arraycopy(stats, 0, GameHarness.unitAt(column, row).stats, 14, stats.length);
        GameHarness.frame(1024);
        assertEquals(4, Game.menu);
        // Key 2 advances the selection until the monster on the requested tile is the one shown.
        while (SkillMenu.cards[SkillMenu.selected] != GameHarness.unitAt(column, row)) {
            GameHarness.frame(2);
        }
        return paintManual();
    }

    @Test
    public void theManualListsEachKindOnTheFloorAndBackReturnsToTheMap() {
        GameHarness.newGame();
        // Without item 8, the manual key leaves the game on the map.
        GameHarness.frame(1024);
        assertEquals(0, Game.menu);
        Game.player.addItem(Item.byId(8), 1);
        GameHarness.frame(1024);
        assertEquals(4, Game.menu);
        assertEquals(5, SkillMenu.count);
        // These are the five kinds on floor 1, compared by stats[12], in the order the manual
        // lists them.
        int[] kinds = {0, 5, 11, 13, 24};
        for (int index = 0; index < kinds.length; index++) {
            assertEquals(kinds[index], SkillMenu.cards[index].stats[12]);
        }
        assertEquals(0, SkillMenu.selected);
        // Selection wraps both ways: key 1 from the first entry goes to the last, and key 2 from
        // the last returns to the first.
        GameHarness.frame(1);
        assertEquals(4, SkillMenu.selected);
        GameHarness.frame(2);
        assertEquals(0, SkillMenu.selected);
        // A pointer press at (20,130) selects entry 2. update runs directly, so no key bits are
        // set for that frame.
        Input.pointerX = 20;
        Input.pointerY = 130;
        GameHarness.game.update();
        Input.clearKeys();
        assertEquals(2, SkillMenu.selected);
        Recorder recorder = paintManual();
        assertTrue(recorder.strings.contains(SkillMenu.descriptions[1]));
        // The back key 8192 closes the manual and drops Game.skillMenu.
        GameHarness.frame(8192);
        assertEquals(0, Game.menu);
        assertNull(Game.skillMenu);
        // Two manual presses open the manual and close it again, ending on the map.
        GameHarness.frame(1024);
        GameHarness.frame(1024);
        assertEquals(0, Game.menu);
    }

    @Test
    public void theDamageShownFollowsTheAbilityGroups() {
        assertEquals("10", manualOf(3, 8, new int[] {0, 0, 15, 5, 45}, 0).damage.toString());
        assertEquals("135", manualOf(3, 8, new int[] {1, 20, 25, 8, 60}, 0).damage.toString());
        assertEquals("696", manualOf(3, 8, new int[] {5, 0, 30, 0, 50}, 0).damage.toString());
        // The same ability-13 monster shows 80, then 60 with guard item 14 and 40 with item 21.
        assertEquals("80", manualOf(4, 10, new int[] {13, 10, 20, 10, 50}, 0).damage.toString());
        assertEquals("60", manualOf(4, 10, new int[] {13, 10, 20, 10, 50}, 14).damage.toString());
        assertEquals("40", manualOf(4, 10, new int[] {13, 10, 20, 10, 50}, 21).damage.toString());
    }

    @Test
    public void aNetOfZeroShowsTheOverflowImage() {
        // Defence 5 leaves the hero a hit, so a number is drawn. Defence 20 leaves no net hit and
        // the overflow image is drawn instead. Ability 5 reaches that with defence 2, since it
        // counts only a tenth of the hero's attack.
        assertFalse(manualOf(3, 8, new int[] {0, 0, 15, 5, 45}, 0).overflow);
        assertTrue(manualOf(3, 8, new int[] {0, 0, 15, 20, 45}, 0).overflow);
        assertTrue(manualOf(3, 8, new int[] {5, 0, 15, 2, 45}, 0).overflow);
    }

    @Test
    public void theTextFollowsTheAbility() {
        // Abilities 1 to 16 each show descriptions[ability - 1].
        for (int ability = 1; ability <= 16; ability++) {
            Recorder recorder = manualOf(9, 8, new int[] {ability, 0}, 0);
            assertTrue(recorder.strings.contains(SkillMenu.descriptions[ability - 1]));
        }
    }

    @Test
    public void theWingFliesToAFloorAndBackAndTheFloorStaysAsHeLeftIt() {
        GameHarness.newGame();
        // Key 2048 does nothing before the pickup at (5,3) is taken.
        GameHarness.frame(2048);
        assertEquals(0, Game.menu);
        GameHarness.stepOnto(5, 3);
        GameHarness.frame(16384);
        GameHarness.frame(2048);
        assertEquals(5, Game.menu);
        assertEquals(0, LevelSelect.currentLayer);
        // From floor 0, key 4 wraps to 24. Three presses of key 8 then go through 0 and 1 to 2,
        // which makes 25 floors.
        GameHarness.frame(4);
        assertEquals(24, LevelSelect.currentLayer);
        GameHarness.frame(8);
        GameHarness.frame(8);
        GameHarness.frame(8);
        GameHarness.frame(16384);
        assertEquals(0, Game.menu);
        // Confirming moves to level 2. The next frame loads it with every unit of floors[2] and
        // puts the hero on secondaryCoords[2].
        assertEquals(2, Game.level);
        GameHarness.frame(0);
        assertEquals(Game.floors[2].length, Game.unitCount);
        assertEquals(LevelSelect.secondaryCoords[2][0], GameHarness.column());
        assertEquals(LevelSelect.secondaryCoords[2][1], GameHarness.row());

        Game.player.addItem(Item.byId(8), 1);
        GameHarness.frame(1024);
        // Floor 2 has no kinds for the manual to list.
        assertEquals(0, SkillMenu.count);
        GameHarness.frame(1024);

        GameHarness.frame(2048);
        // The selector opens on the current floor, 2. Two presses of key 4 reach 0, and key 4096
        // confirms.
        assertEquals(2, LevelSelect.currentLayer);
        GameHarness.frame(4);
        GameHarness.frame(4);
        GameHarness.frame(4096);
        assertEquals(0, Game.level);
        GameHarness.frame(0);
        assertEquals(LevelSelect.primaryCoords[0][0], GameHarness.column());
        assertEquals(LevelSelect.primaryCoords[0][1], GameHarness.row());
        // Floor 0 comes back as it was left: the pickup taken at (5,3) stays inactive, and the one
        // at (4,3) is still there.
        assertFalse(GameHarness.unitAt(5, 3).hasFlag(Unit.FLAG_ACTIVE));
        assertTrue(GameHarness.unitAt(4, 3).hasFlag(Unit.FLAG_ACTIVE));

        // Back after moving the selector leaves without changing the level.
        GameHarness.frame(2048);
        GameHarness.frame(8);
        GameHarness.frame(8192);
        assertEquals(0, Game.menu);
        assertEquals(0, Game.level);
    }
}
