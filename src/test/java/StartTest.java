/*
 * Tests starting from the title and moving the hero with the key bits, including that he cannot
 * step off the map's edge.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleStartsANewGameOnFloorOneAndTheArrowsMoveTheHero() {
        GameHarness.start();
        GameHarness.frame(0);
        assertEquals(2, Game.state);
        GameHarness.frame(16384);
        assertEquals(4, Game.state);
        GameHarness.frame(0);
        assertEquals(0, Game.level);
        assertEquals(Game.floors[0].length, Game.unitCount);
        // Floor 0 puts the hero at (6,5). Key 8 moves him right and key 1 moves him up.
        assertEquals(6, GameHarness.column());
        assertEquals(5, GameHarness.row());
        GameHarness.frame(8);
        assertEquals(7, GameHarness.column());
        GameHarness.frame(1);
        assertEquals(4, GameHarness.row());
    }

    @Test
    public void theHeroStaysInsideTheMap() {
        GameHarness.newGame();
        GameHarness.place(0, 15);
        // At column 0, row 15, keys 4 and 2 push against the edges and leave him where he is.
        GameHarness.frame(4);
        GameHarness.frame(2);
        assertEquals(0, GameHarness.column());
        assertEquals(15, GameHarness.row());
    }
}
