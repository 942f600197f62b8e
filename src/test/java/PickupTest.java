/*
 * Tests pickups on floor 1. Stepping onto one applies its effect once, and key 16384 clears it
 * from the floor. The left soft key lists the held items. A pickup only triggers when the hero and
 * it overlap closely enough.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {
    @Test
    public void steppingOnAWaterAndAnItemAppliesThemOnceAndKey5ClearsEach() {
        GameHarness.newGame();
        Unit water = GameHarness.stepOnto(7, 3);
        // The water at (7,3) raises life from 1000 to 1100. applied keeps it from adding again
        // while the hero stands on it.
        assertEquals(1100, Game.player.stats[0]);
        assertTrue(water.applied);
        GameHarness.frames(10);
        assertEquals(1100, Game.player.stats[0]);
        // Key 16384 removes the water, and life then stays at 1100.
        GameHarness.frame(16384);
        assertFalse(water.hasFlag(Unit.FLAG_ACTIVE));
        GameHarness.frames(3);
        assertEquals(1100, Game.player.stats[0]);

        Unit flower = GameHarness.stepOnto(3, 3);
        assertEquals(1, Game.player.countItem(7));
        GameHarness.frame(16384);
        assertFalse(flower.hasFlag(Unit.FLAG_ACTIVE));
        assertEquals(1, Game.player.countItem(7));
    }

    @Test
    public void theLeftSoftKeyListsTheHeldItemsAndBackReturnsToTheMap() {
        GameHarness.newGame();
        Game.player.addItem(Item.byId(7), 2);
        Game.player.addItem(Item.byId(9), 1);
        Game.player.addItem(Item.byId(23), 1);
        Game.player.addItem(Item.byId(4), 1);
        GameHarness.frame(4096);
        // Only three entries appear for the four item ids added.
        assertEquals(3, ItemScreen.count);
        assertEquals(0, ItemScreen.selected);
        // Four down presses over three entries wrap round to entry 1. Each first wrapped line must
        // be the start of the description indexed by id - 7.
        for (int step = 0; step < 4; step++) {
            String shown = ItemScreen.descriptions[ItemScreen.items[ItemScreen.selected].id - 7];
            assertEquals(shown.substring(0, ItemScreen.wrappedLines[0].length()), ItemScreen.wrappedLines[0]);
            GameHarness.frame(2);
        }
        assertEquals(1, ItemScreen.selected);
        // Key 1 twice goes from 1 to 0, then wraps to 2.
        GameHarness.frame(1);
        GameHarness.frame(1);
        assertEquals(2, ItemScreen.selected);
        GameHarness.frame(8192);
        assertEquals(0, Game.menu);
        assertNull(ItemScreen.items);

        // removeItem takes one unit, so item 7, held twice, stays held until the second removal
        // below.
        Game.player.removeItem(9);
        Game.player.removeItem(7);
        GameHarness.frame(4096);
        assertEquals(2, ItemScreen.count);
        // the frame stands on the second row, beside the second item
        GameHarness.frame(2);
        ManualTest.Recorder recorder = new ManualTest.Recorder();
        ItemScreen.paint(recorder);
        // The frame's top is the list top, (centerY >> 1) - 20, plus the height of one row of the
        // wpl image.
        assertEquals((Screen.centerY >> 1) - 20 + Draw.loadImage("wpl").getHeight(), recorder.rectY);
        Game.player.removeItem(7);
        assertFalse(Game.player.hasItem(7));
    }

    @Test
    public void everyItemEffectAddsItsItemAndEffectMinusOneNothing() {
        GameHarness.newGame();
        Unit pickup = GameHarness.unitAt(4, 3);
        for (int effect = 4; effect <= 23; effect++) {
            // Clearing applied and changing the effect lets the same pickup be taken again for
            // each effect from 4 to 23.
            pickup.applied = false;
            pickup.stats[12] = effect;
            GameHarness.stepOnto(4, 3);
            assertEquals("effect " + effect, 1, Game.player.countItem(effect));
        }
        pickup.applied = false;
        // Effect -1, with the hero still on the tile, is never applied and changes no stat.
        pickup.stats[12] = -1;
        int[] before = (int[]) Game.player.stats.clone();
        GameHarness.frames(3);
        assertFalse(pickup.applied);
        assertArrayEquals(before, Game.player.stats);
    }

    @Test
    public void aPickupIsMetOnlyWithBothCentresInsideTheOtherBox() {
        GameHarness.newGame();
        ItemPickup pickup = (ItemPickup) GameHarness.unitAt(7, 3);
        GameHarness.place(7, 3);
        assertTrue(pickup.collidesWith(pickup, Game.player));
        // Moving 8 pixels, half a tile, takes the hero's centre out of the pickup's box.
        Game.player.x += 8;
        assertFalse(pickup.collidesWith(pickup, Game.player));
        GameHarness.place(7, 4);
        GameHarness.frames(2);
        assertFalse(pickup.applied);
        assertEquals(1000, Game.player.stats[0]);
    }
}
