/*
 * Tests the four merchants on floor 1. open puts the hero below a merchant's tile and walks him up
 * into it. buy moves the selection down to an option and confirms. A purchase one unit short of
 * the price must be refused with nothing changed. At the exact price, the currency stat empties
 * and the listed gains are added.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest {
    /**
     * Walks into merchant type's tile from below, on a new game.
     */
    private static void open(int type) {
        GameHarness.newGame();
        // Merchant type stands at column 1 + 2 * type. The hero stays on row 2 because walking
        // into a merchant opens the shop instead of moving him.
        GameHarness.place(1 + 2 * type, 2);
        GameHarness.frame(1);
        assertEquals(3, Game.menu);
        assertEquals(type, ShopMenu.merchantType);
        assertEquals(2, GameHarness.row());
    }

    private static void buy(int option) {
        // Resetting first makes option the number of down presses from the first entry.
        ShopMenu.selectedIndex = 0;
        for (int step = 0; step < option; step++) {
            GameHarness.frame(2);
        }
        GameHarness.frame(16384);
    }

    @Test
    public void aMerchantSellsForGoldRefusesWhenShortAndBackLeaves() {
        open(4);
        // Option 2 costs 50 of stats[5], leaving 10 of the 60, and gives item 7.
        Game.player.stats[5] = 60;
        buy(2);
        assertTrue(ShopMenu.purchaseDone);
        assertEquals(10, Game.player.stats[5]);
        assertEquals(1, Game.player.countItem(7));
        // Key 8 dismisses the message without moving the selection.
        GameHarness.frame(8);
        assertFalse(ShopMenu.purchaseDone);
        assertEquals(2, ShopMenu.selectedIndex);
        buy(2);
        assertTrue(ShopMenu.lackFunds);
        assertEquals(10, Game.player.stats[5]);
        assertEquals(1, Game.player.countItem(7));
        // The first back press clears the refusal, and the second leaves the shop for the map.
        GameHarness.frame(8192);
        assertFalse(ShopMenu.lackFunds);
        assertEquals(3, Game.menu);
        GameHarness.frame(8192);
        assertEquals(0, Game.menu);
        assertEquals(4, Game.state);
        GameHarness.frame(4096);
        assertEquals(7, ItemScreen.items[0].id);
    }

    @Test
    public void eachMerchantsCurrencyAndGoods() {
        // merchant, option, currency stat, cost, then pairs of stat and gain, or an item as -id
        int[][] lines = {
            {1, 0, 2, 100, 0, 800},
            {1, 1, 2, 100, 4, 1, 0, 200, 7, 3, 8, 3, 13, 1},
            {2, 0, 2, 50, 7, 5},
            {2, 1, 2, 50, 8, 5},
            {2, 2, 2, 50, 0, 500},
            {3, 0, 5, 30, -4},
            {3, 1, 5, 80, -5},
            {3, 2, 5, 120, -6},
            {4, 0, 5, 25, 7, 2},
            {4, 1, 5, 25, 8, 2},
            {4, 2, 5, 50, -7},
        };
        // For example, line {1, 0, 2, 100, 0, 800} has merchant 1's first option take 100 of
        // stats[2] and add 800 to stats[0].
        for (int index = 0; index < lines.length; index++) {
            int[] line = lines[index];
            open(line[0]);
            // One below the price must be refused and change nothing.
            Game.player.stats[line[2]] = line[3] - 1;
            int[] before = (int[]) Game.player.stats.clone();
            buy(line[1]);
            assertTrue(ShopMenu.lackFunds);
            assertArrayEquals(before, Game.player.stats);
            assertTrue(Game.player.items.isEmpty());
            GameHarness.frame(8);

            Game.player.stats[line[2]] = line[3];
            int[] expected = (int[]) Game.player.stats.clone();
            // At the exact price the currency falls to 0. A negative entry is an item checked as
            // not held before buying, and the first entry, if negative, is checked as held once
            // afterwards.
            expected[line[2]] = 0;
            for (int gain = 4; gain < line.length; gain += 2) {
                if (line[gain] < 0) {
                    assertFalse(Game.player.hasItem(-line[gain]));
                } else {
                    expected[line[gain]] += line[gain + 1];
                }
            }
            buy(line[1]);
            assertTrue("line " + index, ShopMenu.purchaseDone);
            assertArrayEquals("line " + index, expected, Game.player.stats);
            if (line[4] < 0) {
                assertEquals(1, Game.player.countItem(-line[4]));
            }
        }
    }
}
