/*
 * Tests the save screen. Saving needs item 7 and spends it, each save gets a number above those
 * already stored, and loading from the title restores the hero, his items, the sound setting and
 * which units were gone. take clears a pickup and beat sets a monster's life to 1 before fighting
 * it. save opens the screen with key 16, steps down to the slot and confirms.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest {
    private static void take(int column, int row) {
        GameHarness.stepOnto(column, row);
        GameHarness.frame(16384);
        assertFalse(GameHarness.unitAt(column, row).hasFlag(Unit.FLAG_ACTIVE));
    }

    private static void beat(int column, int row) {
        GameHarness.unitAt(column, row).stats[18] = 1;
        GameHarness.fight(column, row);
    }

    /**
     * Opens the save screen from the map and saves into slot.
     */
    private static void save(int slot) {
        GameHarness.frame(16);
        assertEquals(2, Game.menu);
        for (int step = 0; step < slot; step++) {
            GameHarness.frame(2);
        }
        GameHarness.frame(16384);
    }

    @Test
    public void aSaveLoadedFromTheTitleBringsBackTheHeroHisItemsAndTheFloors() {
        GameHarness.newGame();
        take(7, 3);
        take(3, 3);
        take(5, 3);
        beat(3, 8);
        GameHarness.place(2, 6);
        Game.soundOn = false;
        save(1);
        Game.soundOn = true;
        assertTrue(SaveScreen.saved);
        // Saving spent item 7.
        assertFalse(Game.player.hasItem(7));
        // Key 2 dismisses the saved message, and key 16 closes the screen.
        GameHarness.frame(2);
        assertFalse(SaveScreen.saved);
        GameHarness.frame(16);
        assertEquals(0, Game.menu);

        // These changes come after the save, so the load below must undo them. Attack rises to 22
        // and more units go.
        take(8, 3);
        beat(5, 8);
        assertEquals(22, Game.player.stats[7]);
        Game.player.stats[13] = 0;
        // The battle at (6,12) ends the game, and confirming then returns to the title, state 2.
        beat(6, 12);
        GameHarness.frame(16384);
        assertEquals(2, Game.state);

        GameHarness.frame(16);
        assertEquals(2, Game.menu);
        // Slot 0 is empty and slot 1 holds the role. Confirming on the empty slot keeps the title.
        assertNull(SaveScreen.roles[0]);
        assertEquals(1, SaveScreen.roles[1].stats[4]);
        GameHarness.frame(16384);
        assertEquals(2, Game.state);
        GameHarness.frame(2);
        GameHarness.frame(16384);
        assertEquals(4, Game.state);
        assertEquals(0, Game.menu);
        GameHarness.frame(0);
        // The loaded hero has the saved life 1100 and attack 20, not the later 22.
        assertEquals(1100, Game.player.stats[0]);
        assertEquals(20, Game.player.stats[7]);
        assertEquals(30, Game.player.stats[2]);
        assertEquals(2, GameHarness.column());
        assertEquals(6, GameHarness.row());
        assertTrue(Game.player.hasItem(9));
        assertFalse(Game.player.hasItem(7));
        assertFalse(Game.soundOn);
        // Units cleared before the save stay gone. Those at (5,8) and (8,3), cleared after it, are
        // back.
        assertFalse(GameHarness.unitAt(3, 8).hasFlag(Unit.FLAG_ACTIVE));
        assertFalse(GameHarness.unitAt(7, 3).hasFlag(Unit.FLAG_ACTIVE));
        assertTrue(GameHarness.unitAt(5, 8).hasFlag(Unit.FLAG_ACTIVE));
        assertTrue(GameHarness.unitAt(8, 3).hasFlag(Unit.FLAG_ACTIVE));
    }

    @Test
    public void withoutTheFlowerNothingIsWritten() {
        GameHarness.newGame();
        save(0);
        // With no item 7, the save fails and nothing is stored. The first back press clears the
        // message and the second closes the screen.
        assertTrue(SaveScreen.saveFailed);
        assertFalse(SaveStore.hasSavedRole());
        GameHarness.frame(8192);
        assertFalse(SaveScreen.saveFailed);
        GameHarness.frame(8192);
        assertEquals(0, Game.menu);
    }

    @Test
    public void eachNewSaveIsNumberedAboveAllOthersUntilTheStoresAreCleared() {
        GameHarness.newGame();
        Game.player.addItem(Item.byId(7), 3);
        save(0);
        GameHarness.frame(2);
        GameHarness.frame(8192);
        save(3);
        GameHarness.frame(2);
        GameHarness.frame(8192);
        save(0);
        // Slot 0 got 1 and slot 3 got 2. Slot 0 was then overwritten with 3, the highest number so
        // far.
        assertArrayEquals(new int[] {3, 0, 0, 2, 0}, SaveScreen.scores);
        GameHarness.frame(2);
        GameHarness.frame(8192);
        GameHarness.frame(16);
        // After reopening, the counter equals the highest score, 3.
        assertEquals(3, SaveScreen.saveCounter);

        SaveStore.deleteAllRecords();
        assertArrayEquals(new int[5], SaveScreen.scores);
        assertFalse(SaveStore.hasSavedRole());
        // a missing store stops no other deletion
        SaveStore.save("MT_RMS_ROLE", 1);
        assertTrue(SaveStore.hasSavedRole());
        SaveStore.deleteAllRecords();
        assertFalse(SaveStore.hasSavedRole());
    }
}
