/*
 * Checks the battle rules, either by driving BattleLogic directly or by walking the hero into
 * floor-1 monsters through GameHarness. The monster, meet, attack and defend helpers build a
 * monster card, reset the static battle state and run one BattleLogic.update. They read damage as
 * the drop from a life of 1000. Whole-battle tests play frames until the menu closes. Tests that
 * depend on random draws seed Draw.random first so the draws repeat.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class BattleTest {
    private static Card monster(int ability, int power, int attack, int defence) {
        Card card = new Card();
        // The values the helpers treat as ability, power, attack, defence and a life of 1000 sit
        // at indices 20 to 24. onInit runs before the card is used, and attack then measures
        // damage as 1000 minus stats[18].
        card.params = new short[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 1, (short) ability, (short) power, (short) attack, (short) defence, 1000, 0, 0, 0};
        card.onInit();
        return card;
    }

    /**
     * A battle against monster with the hero holding item (0 for none) and never blocking or
     * striking a critical.
     */
    private static void meet(Card monster, int item) {
        GameHarness.newGame();
        Game.player.stats[13] = 0;
        if (item > 0) {
            Game.player.addItem(Item.byId(item), 1);
        }
        BattleLogic.enemy = monster;
        BattleLogic.reset();
        BattleLogic.enabled = true;
    }

    /**
     * The damage of the hero's attack on monster, with agility as the chance of a critical.
     */
    private static int attack(Card monster, int heroAttack, int agility, int item) {
        meet(monster, item);
        Game.player.stats[7] = heroAttack;
        Game.player.stats[13] = agility;
        // One update plays the hero's strike, so attack 100 against defence 30 takes 70 from the
        // monster's 1000.
        BattleLogic.update();
        return 1000 - monster.stats[18];
    }

    /**
     * The life the hero loses to monster's attack.
     */
    private static int defend(Card monster, int heroDefence, int item) {
        meet(monster, item);
        Game.player.stats[8] = heroDefence;
        // Clearing playerTurn and setting both defend flags makes the single update play the
        // monster's strike instead of the hero's.
        BattleLogic.playerTurn = false;
        BattleLogic.defendPhase = true;
        BattleLogic.defendPending = true;
        BattleLogic.update();
        return 1000 - Game.player.stats[0];
    }

    @Test
    public void walkingIntoTheWeakestMonsterWinsItAndItLeavesTheFloor() {
        GameHarness.newGame();
        Card enemy = GameHarness.fight(3, 8);
        // State 4 is the map, so the battle has closed after the win, and stats[2] and stats[5]
        // both read 30.
        assertEquals(4, Game.state);
        assertTrue(BattleLogic.victory);
        assertEquals(30, Game.player.stats[2]);
        assertEquals(30, Game.player.stats[5]);
        assertFalse(enemy.isActive(Unit.key));
        assertFalse(enemy.hasFlag(Unit.FLAG_ACTIVE));
        // The hero stays on the tile above the monster, and the next down press moves him onto row
        // 8 now that the beaten monster is gone.
        assertEquals(7, GameHarness.row());
        GameHarness.frame(2);
        assertEquals(8, GameHarness.row());
    }

    @Test
    public void walkingIntoATooStrongMonsterEndsTheGameThenShowsTheTitle() {
        GameHarness.newGame();
        GameHarness.fight(6, 12);
        assertTrue(BattleLogic.defeat);
        assertEquals(0, Game.player.stats[0]);
        // State 5 holds through an empty frame, and only the frame with key 2 returns to state 2,
        // the title.
        assertEquals(5, Game.state);
        GameHarness.frame(0);
        assertEquals(5, Game.state);
        GameHarness.frame(2);
        assertEquals(2, Game.state);
    }

    @Test
    public void noAbilityStallsTheBattle() {
        // Every ability from 0 to 16, with power 10 and three seeds each, must finish inside the
        // 5000 frames that fight allows.
        for (int ability = 0; ability <= 16; ability++) {
            for (int seed = 0; seed < 3; seed++) {
                Draw.random = new Random(seed);
                GameHarness.newGame();
                GameHarness.unitAt(3, 8).stats[14] = ability;
                GameHarness.unitAt(3, 8).stats[15] = 10;
                GameHarness.fight(3, 8);
            }
        }
    }

    @Test
    public void plainAndCriticalHits() {
        // Agility 100 makes the critical certain here, raising the loss from 70 to 170.
        assertEquals(70, attack(monster(0, 0, 0, 30), 100, 0, 0));
        assertEquals(170, attack(monster(0, 0, 0, 30), 100, 100, 0));
        // no critical when the plain hit does nothing
        assertEquals(0, attack(monster(0, 0, 0, 30), 20, 100, 0));
        // Attack 40 less defence 10 takes 30. Attack 5 against defence 10 takes nothing rather
        // than a negative amount.
        assertEquals(30, defend(monster(0, 0, 40, 0), 10, 0));
        assertEquals(0, defend(monster(0, 0, 5, 0), 10, 0));
    }

    @Test
    public void abilitiesThatChangeTheHit() {
        // 1 cuts the hero's damage by its power in percent
        assertEquals(56, attack(monster(1, 20, 0, 30), 100, 0, 0));
        // With the 20 percent cut, the plain 70 becomes 56 and the critical becomes 112.
        assertEquals(112, attack(monster(1, 20, 0, 30), 100, 100, 0));
        // 2 ignores the hero's defence
        assertEquals(40, defend(monster(2, 0, 40, 0), 30, 0));
        // 5 counts a tenth of the hero's attack and defence
        assertEquals(5, attack(monster(5, 0, 0, 5), 100, 0, 0));
        // Ability 5 counts attack 100 as 10 against defence 5, leaving 5. It counts defence 80 as
        // 8 against attack 50, leaving 42.
        assertEquals(42, defend(monster(5, 0, 50, 0), 80, 0));
        // 12 is doubled by item 18 and adds its power to every attack
        assertEquals(70, attack(monster(12, 0, 0, 30), 100, 0, 0));
        assertEquals(140, attack(monster(12, 0, 0, 30), 100, 0, 18));
        // Attack 20 minus defence 10 is 10, and power 25 added gives 35.
        assertEquals(35, defend(monster(12, 25, 20, 0), 10, 0));
    }

    @Test
    public void elementalDamageIsHalvedByItsGuardAndCancelledByItem21() {
        // Each pair is an elemental ability from 13 to 16 and the item that halves it.
        int[][] guards = {{13, 14}, {14, 12}, {15, 13}, {16, 11}};
        for (int index = 0; index < guards.length; index++) {
            int ability = guards[index][0];
            assertEquals(100, defend(monster(ability, 100, 0, 0), 0, 0));
            assertEquals(50, defend(monster(ability, 100, 0, 0), 0, guards[index][1]));
            assertEquals(0, defend(monster(ability, 100, 0, 0), 0, 21));
            // The next pair's guard belongs to another element and leaves the full 100; % 4 wraps
            // the last pair round to the first.
            assertEquals(100, defend(monster(ability, 100, 0, 0), 0, guards[(index + 1) % 4][1]));
        }
    }

    @Test
    public void aWinOverKind13RaisesTheStageForEveryKind13Monster() {
        GameHarness.newGame();
        GameHarness.unitAt(4, 10).stats[18] = 1;
        GameHarness.fight(4, 10);
        assertEquals(1, BattleLogic.stage);
        Unit other = GameHarness.unitAt(8, 10);
        // The other monster at (8,10) takes its stats[18], stats[16] and stats[21] from row 1 of
        // stageTable.
        assertEquals(BattleLogic.stageTable[1][0], other.stats[18]);
        assertEquals(BattleLogic.stageTable[1][1], other.stats[16]);
        assertEquals(BattleLogic.stageTable[1][4], other.stats[21]);
        GameHarness.unitAt(3, 8).stats[18] = 1;
        // Beating the monster at (3,8), which is not of that kind, leaves the stage at 1.
        GameHarness.fight(3, 8);
        assertEquals(1, BattleLogic.stage);
        // the last of the 30 stages holds
        BattleLogic.stage = 29;
        GameHarness.unitAt(8, 10).stats[18] = 1;
        GameHarness.fight(8, 10);
        assertEquals(29, BattleLogic.stage);
    }

    @Test
    public void abilityEightsTriggerGivesAnExtraAttackAndHealsNobody() {
        // seed 2 draws 8 first, under the 25 of the trigger
        Draw.random = new Random(2);
        // Even with the trigger drawn, attack 5 against defence 30 costs nothing, so the extra
        // attack never becomes a heal.
        assertEquals(0, defend(monster(8, 0, 5, 0), 30, 0));
        GameHarness.newGame();
        Unit monster = GameHarness.unitAt(3, 8);
        monster.stats[14] = 8;
        // Attack 40 and life 1000 keep the battle going long enough for the trigger to come up.
        monster.stats[16] = 40;
        monster.stats[18] = 1000;
        Game.player.stats[13] = 0;
        Draw.random = new Random(0);
        GameHarness.place(3, 7);
        GameHarness.frame(2);
        boolean extra = false;
        // Frames run until the hero has taken more hits than he landed, which alternating turns
        // alone would not give. They also stop once his life falls to 100, so the loop ends before
        // a defeat.
        while (!extra && Game.player.stats[0] > 100) {
            GameHarness.frame(0);
            // the hero hits for 15 and is hit for 30
            extra = (1000 - Game.player.stats[0]) / 30 > (1000 - monster.stats[18]) / 15;
        }
        assertTrue(extra);
    }
}
