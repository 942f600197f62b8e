/*
 * Runs a turn-based battle between Game.player and one enemy Card, with all state held in static
 * fields. reset clears the turn flags and loads the ability image; update, reached through tick,
 * applies damage by the enemy's ability number in stats[14]; render draws both sides, the result
 * icons and the win or loss banner. Turns move by a handshake: update applies a hit and raises a
 * flag such as critHit, a draw*Icon method turns that flag into an animation, and advanceTurn
 * raises attackPending or defendEnd once that animation ends. After a win, stage and stageTable
 * may raise the stats of type-13 cards before the screen returns to the game.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Turn-based battle screen. update applies damage, render draws both sides, and advanceTurn (run
 * from drawIcon) advances the turn once an icon animation has finished. All state is static, so
 * only one battle runs at a time, and reset must run before each one.
 */
public final class BattleLogic {
  /**
   * Loaded by reset and sliced into 16 equal rows. drawEnemyStats uses row (ability - 1), and
   * drawPlayerStats uses row 9.
   */
  public static Image battleImage;
  /**
   * Per-ability animation flags with 20 slots: 0..16 for the abilities and 17 as the extra-attack
   * grant of ability 8. reset does not touch it. update sets entries, and advanceTurn and the icon
   * methods clear them.
   */
  public static boolean[] skillFlags;
  /**
   * Must be assigned before reset. update and render return at once when it is null, but
   * advanceTurn, drawUnits and the stat drawers read it directly.
   */
  public static Card enemy;
  /**
   * Set when the player's normal strike lands. drawPlayerIcon then shows skillIcons[0], and
   * advanceTurn clears the flag when the player's animation ends.
   */
  public static boolean enemyHit;
  /**
   * Set by a player critical. drawPlayerIcon prefers it over enemyHit and shows skillIcons[10].
   */
  public static boolean critHit;
  /**
   * Set when the player's evade roll on ad succeeds during the defend phase. drawEnemyIcon shows
   * skillIcons[18] for it, and advanceTurn clears it when the defend animation ends.
   */
  public static boolean blocked;
  /**
   * False after reset. drawPlayerIcon sets it once the intro animation of ability 1, 2, 4 or 5 has
   * played, and update for ability 1 deals no damage on either side until then.
   */
  public static boolean enabled;
  /**
   * Raised by ability 4's tripled enemy hit and by ability 10's strong hits on either side. Both
   * icon methods map it to skillIcons[10].
   */
  public static boolean strongHit;
  /**
   * Only ability 10 sets it, when the enemy avoids the player's strike on a roll of its ability
   * power. No damage is dealt then.
   */
  public static boolean specialHit;
  /**
   * Row index into stageTable, starting at 0. It rises by one after each win over a type-13 enemy,
   * stops at the last row, and is not reset between battles.
   */
  public static int stage;
  /**
   * Rows of life, attack, ability, ability power and experience, copied into type-13 units after a
   * win. It is filled in the static block.
   */
  public static final int[][] stageTable;
  /**
   * Counts update calls after victory or defeat. The screen leaves once it passes 20 or the key is
   * pressed.
   */
  public static int waitTicks;
  public static boolean victory;
  public static boolean defeat;
  /**
   * True during the player's attack phase. update only ever sets it together with clearing
   * defendPhase, and clears it together with setting defendPhase, so the two are never both true.
   */
  public static boolean playerTurn;
  /**
   * Raised by advanceTurn when the player's hit animation ends. The next update consumes it to
   * hand the turn to the enemy.
   */
  public static boolean attackPending;
  /**
   * Armed whenever the player's turn starts. update consumes it to apply exactly one player
   * strike, before it checks attackPending.
   */
  public static boolean enemyTurnPending;
  /**
   * True while the enemy attacks. drawEnemyIcon and the defend branch of advanceTurn only act
   * while it is set.
   */
  public static boolean defendPhase;
  /**
   * Raised by advanceTurn when the enemy's hit animation ends. update consumes it to give the turn
   * back, or to grant an extra attack for abilities 3 and 8.
   */
  public static boolean defendEnd;
  /**
   * Armed when the defend phase starts. update consumes it to apply exactly one enemy strike.
   */
  public static boolean defendPending;
  /**
   * Passed to the enemy sprite's draw in drawEnemyStats. reset sets it back to {0, 0}.
   */
  public static short[] enemyOffsets;
  /**
   * Passed to the player sprite's draw in drawPlayerStats. reset sets it back to {0, 0}.
   */
  public static short[] playerOffsets;
  /**
   * Passed to Unit.draw for the enemy in drawUnits.
   */
  public static int[][] enemyLayout;
  /**
   * Passed to Unit.draw for the player in drawUnits.
   */
  public static int[][] playerLayout;
  /**
   * Animation ids by role: [0] is a normal hit, [10] a critical or strong hit, [18] a block or
   * avoided strike, and other indices are per ability.
   */
  public static int[] skillIcons;
  /**
   * Unit type id to index into EffectRegistry.sprites, read through getSpriteIndex.
   */
  public static int[] spriteIndexMap;
  /**
   * Unit type id to the frame passed to the sprite's draw, read through getSpriteIndexAlt.
   */
  public static int[] spriteIndexMapAlt;

  /**
   * Prepares the statics for a new battle and must run after enemy is assigned. stage and
   * skillFlags keep their values from earlier battles.
   */
  public static final void reset() {
    if(enemy == null) {
      // A missing enemy only prints a console message here, and reset carries on. update and
      // render then stay idle because of their own null checks.
      System.out.println("\u8fdb\u5165\u6218\u573a\u7684\u654c\u4eba\u4e3anull");
    }
    defendPhase = false;
    attackPending = false;
    defendEnd = false;
    defendPending = false;
    enemyOffsets = new short[] {
        0, 0};
    playerOffsets = new short[] {
        0, 0};
    defeat = false;
    victory = false;
    waitTicks = 0;
    // These two start every battle with the player striking first. The first update applies that
    // strike.
    playerTurn = true;
    enemyTurnPending = true;
    // Cleared so that abilities 1, 2, 4 and 5 replay their intro animation in each battle.
    enabled = false;
    enemyHit = false;
    critHit = false;
    blocked = false;
    strongHit = false;
    specialHit = false;
    // Reloaded on every reset, so each battle gets a fresh reference from Draw.loadImage.
    battleImage = Draw.loadImage("able");
  }

  /**
   * Per-frame entry point. The handshake with advanceTurn only moves forward if render is also
   * called every frame.
   */
  public static final void tick() {
    update();
  }

  /**
   * One battle step. The player's attack uses the enemyTurnPending/attackPending pair and the
   * enemy's attack uses defendPending/defendEnd. Each Pending flag applies damage exactly once.
   * attackPending and defendEnd are only set by advanceTurn after the hit animation ends, and that
   * hands the turn over. All damage uses int arithmetic, so divisions truncate.
   */
  public static final void update() {
    if(enemy == null) {
      return;
    }
    // enemy stats: 14 ability, 15 ability power, 16 attack, 17 defense, 18 life, 19 gold, 21 experience
    int ac = enemy.stats[16];
    // Selects the switch case below. An ability outside 0..16 falls to the default case, which
    // changes no flags, so only the death checks run.
    int skill = enemy.stats[14];
    int cc = enemy.stats[15];
    int ec = enemy.stats[21];
    int ec2 = enemy.stats[17];
    int gc = enemy.stats[19];
    // player stats: 0 life, 7 attack, 8 defense, 13 critical/evade chance
    Player player = Game.player;
    // One value drives both the player's critical roll and the player's evade roll in most
    // abilities.
    int ad = player.stats[13];
    int bc = player.stats[7];
    int bc2 = player.stats[8];
    // the enemy's special ability decides how both sides deal damage
    switch(skill) {
      case 0:
        // In every ability the player block strikes once, then idles each tick until attackPending
        // arrives. The defend block comes after it, so the enemy's strike lands in the same update
        // that hands the turn over.
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int dmg = bc - ec2;
            if(dmg < 0) {
              dmg = 0;
            }
            // The critical needs positive normal damage. Then 2 * bc - ec2 equals dmg + bc, so
            // with attack 50 and defence 30 a normal hit does 20 and a critical does 70.
            if(Draw.rollChance(ad) && dmg != 0) {
              int cd = 2 * bc - ec2;
              enemy.stats[18] -= cd;
              enemy.hit(cd, null);
              critHit = true;
            } else {
              enemy.stats[18] -= dmg;
              enemy.hit(dmg, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // A successful evade deals no damage. Otherwise, with enemy attack 40 and player
            // defence 25, the player loses 15.
            if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int atkdmg = ac - bc2;
              if(atkdmg < 0) {
                atkdmg = 0;
              }
              player.stats[0] -= atkdmg;
              player.hit(atkdmg, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 1:
        // Both blocks of this ability also need enabled, so no damage is dealt until
        // drawPlayerIcon has seen the intro animation finish.
        if(playerTurn && !victory && !defeat && enabled) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int dmg = bc - ec2;
            if(dmg < 0) {
              dmg = 0;
            }
            if(Draw.rollChance(ad) && dmg != 0) {
              // The ability power cc cuts damage by that percentage. With dmg 20 and cc 25, a
              // critical does 40 - 1000 / 100 = 30 and a normal hit does 20 - 500 / 100 = 15.
              int cd = 2 * dmg - 2 * dmg * cc / 100;
              enemy.stats[18] -= cd;
              enemy.hit(cd, null);
              critHit = true;
            } else {
              int cd = dmg - dmg * cc / 100;
              enemy.stats[18] -= cd;
              enemy.hit(cd, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat && enabled) {
          if(defendPending) {
            defendPending = false;
            if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int ay = ac - bc2;
              if(ay < 0) {
                ay = 0;
              }
              player.stats[0] -= ay;
              player.hit(ay, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 2:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int cb = bc - ec2;
            if(cb < 0) {
              cb = 0;
            }
            // Unlike ability 0, the critical is rolled even when normal damage is zero, so its own
            // clamp keeps it from going negative.
            if(Draw.rollChance(ad)) {
              int cd = 2 * bc - ec2;
              if(cd < 0) {
                cd = 0;
              }
              enemy.stats[18] -= cd;
              enemy.hit(cd, null);
              critHit = true;
            } else {
              enemy.stats[18] -= cb;
              enemy.hit(cb, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              // this ability ignores the player's defense
              int ay = ac - 0;
              if(ay < 0) {
                ay = 0;
              }
              player.stats[0] -= ay;
              player.hit(ay, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 3:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int cb = bc - ec2;
            if(cb < 0) {
              cb = 0;
            }
            if(Draw.rollChance(ad)) {
              int cd = 2 * bc - ec2;
              if(cd < 0) {
                cd = 0;
              }
              enemy.stats[18] -= cd;
              enemy.hit(cd, null);
              critHit = true;
            } else {
              enemy.stats[18] -= cb;
              enemy.hit(cb, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int ay = ac - bc2;
              if(ay < 0) {
                ay = 0;
              }
              player.stats[0] -= ay;
              player.hit(ay, null);
            }
          }
          // The extra attack waits for its animation like any other, and the next update runs the
          // death checks that the return skips.
          if(defendEnd) {
            // the enemy may attack again at once
            if(Draw.rollChance(35)) {
              // Re-arming defendPending makes the next update run a fresh enemy strike. The 35
              // percent roll repeats at the end of each strike, so the chain can go on.
              // skillFlags[3] makes drawEnemyIcon play the ability animation.
              defendEnd = false;
              playerTurn = false;
              defendPhase = true;
              defendPending = true;
              skillFlags[3] = true;
              return;
            }
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
            defendEnd = false;
          }
        }
        break;
      case 4:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int cb = bc - ec2;
            if(cb < 0) {
              cb = 0;
            }
            if(Draw.rollChance(ad)) {
              int cd = 2 * bc - ec2;
              if(cd < 0) {
                cd = 0;
              }
              enemy.stats[18] -= cd;
              enemy.hit(cd, null);
              critHit = true;
            } else {
              enemy.stats[18] -= cb;
              enemy.hit(cb, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // The enemy hits with 1.5 times its attack against defence, the same value
            // drawEnemyStats shows for this ability. Attack 40 and defence 30 give 60 - 30 = 30.
            int ay = ac + ac / 2 - bc2;
            // Both clamps leave ay at 0 or above whatever the attack and defence values.
            if(ay > 0) {
            } else {
              ay = 0;
            }
            if(ay < 0) {
              ay = 0;
            }
            // The tripled hit is rolled before evade, so it can't be blocked. Attack 40 and
            // defence 30 give 120 - 30 = 90. Evade is only rolled when this roll fails.
            if(Draw.rollChance(50)) {
              int dec = 3 * ac - bc2;
              if(dec < 0) {
                dec = 0;
              }
              player.stats[0] -= dec;
              strongHit = true;
              player.hit(dec, null);
            } else if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              player.stats[0] -= ay;
              player.hit(ay, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
            // Diagnostic console output when the turn returns to the player.
            System.out.println("@@@@@@@@");
          }
        }
        break;
      case 5:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            // The player only hits with a tenth of their attack and has no critical roll. Attack
            // 250 against defence 20 gives 25 - 20 = 5.
            int op = bc * 10 / 100 - ec2;
            if(op > 0) {
            } else {
              op = 0;
            }
            enemy.stats[18] -= op;
            enemy.hit(op, null);
            enemyHit = true;
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // The enemy faces only a tenth of the player's defence, with no evade roll. Attack 40
            // against defence 150 gives 40 - 15 = 25.
            int cb = ac - bc2 * 10 / 100;
            if(cb > 0) {
            } else {
              cb = 0;
            }
            player.stats[0] -= cb;
            player.hit(cb, null);
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 6:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            // Diagnostic console output each time the player strikes.
            System.out.println("**\u795e\u4f51****");
            int op = bc - ec2;
            if(op > 0) {
            } else {
              op = 0;
            }
            // On this roll the strike does nothing and leaves enemyHit and critHit false.
            // drawPlayerIcon then shows skillIcons[6] because of skillFlags[6].
            if(Draw.rollChance(50)) {
              skillFlags[6] = true;
            } else if(Draw.rollChance(ad)) {
              int od = 2 * bc - ec2;
              if(od < 0) {
                od = 0;
              }
              enemy.stats[18] -= od;
              enemy.hit(od, null);
              critHit = true;
            } else {
              enemy.stats[18] -= op;
              enemy.hit(op, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int ap = ac - bc2;
              if(ap > 0) {
              } else {
                ap = 0;
              }
              player.stats[0] -= ap;
              player.hit(ap, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 7:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int dp = bc - ec2;
            if(dp > 0) {
            } else {
              dp = 0;
            }
            if(Draw.rollChance(ad)) {
              int ap = 2 * bc - ec2;
              if(ap < 0) {
                ap = 0;
              }
              enemy.stats[18] -= ap;
              enemy.hit(ap, null);
              critHit = true;
            } else {
              enemy.stats[18] -= dp;
              enemy.hit(dp, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // The quadrupled hit ignores defence, is not clamped, and is rolled before evade.
            // Attack 40 takes 160 life.
            if(Draw.rollChance(25)) {
              int op = 4 * (ac - 0);
              player.stats[0] -= op;
              player.hit(op, null);
              skillFlags[7] = true;
            } else if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int nd = ac - bc2;
              if(nd > 0) {
              } else {
                nd = 0;
              }
              player.stats[0] -= nd;
              player.hit(nd, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 8:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int op = bc - ec2;
            if(op > 0) {
            } else {
              op = 0;
            }
            if(Draw.rollChance(ad)) {
              int od = 2 * bc - ec2;
              if(od < 0) {
                od = 0;
              }
              enemy.stats[18] -= od;
              enemy.hit(od, null);
              critHit = true;
            } else {
              enemy.stats[18] -= op;
              enemy.hit(op, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // Triggered ability: skillFlags[8] and [17] are raised together. Flag 8 shows the
            // ability icon and advanceTurn clears it; flag 17 grants the extra attack below.
            if(Draw.rollChance(25)) {
              // The triggered hit deals the same ac - bc2 as a normal hit, but it skips the evade
              // roll.
              int op = ac - bc2;
              if(op < 0) {
                op = 0;
              }
              player.stats[0] -= op;
              player.hit(op, null);
              skillFlags[8] = true;
              skillFlags[17] = true;
            } else if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int ap = ac - bc2;
              if(ap > 0) {
              } else {
                ap = 0;
              }
              player.stats[0] -= ap;
              player.hit(ap, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            // a triggered ability gives the enemy one more attack
            if(skillFlags[17]) {
              skillFlags[17] = false;
              // playerTurn is already false, so the enemy simply strikes again on the next update.
              // Flag 17 is cleared first, but that extra strike rolls the 25 percent again and can
              // grant another. break still lets the death checks run.
              defendPhase = true;
              defendPending = true;
              break;
            }
            skillFlags[17] = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 9:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int op = bc - ec2;
            if(op > 0) {
            } else {
              op = 0;
            }
            // Most strikes do exactly 1 damage. The critical is rolled on the enemy's ability
            // power cc, not on the player's ad.
            if(Draw.rollChance(80)) {
              enemy.stats[18]--;
              enemy.hit(1, null);
              skillFlags[9] = true;
            } else if(Draw.rollChance(cc)) {
              int od = 2 * bc - ec2;
              if(od < 0) {
                od = 0;
              }
              enemy.stats[18] -= od;
              enemy.hit(od, null);
              critHit = true;
            } else {
              enemy.stats[18] -= op;
              enemy.hit(op, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
            // Diagnostic console output at the handover to the defend phase. The one at the
            // handback below works the same way.
            System.out.println("*****\u9632\u5fa1*****");
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int ap = ac - bc2;
              if(ap > 0) {
              } else {
                ap = 0;
              }
              player.stats[0] -= ap;
              player.hit(ap, null);
            }
          }
          if(defendEnd) {
            // The ability flag is dropped here as well as in advanceTurn, so it can't carry into
            // the player's next turn.
            skillFlags[9] = false;
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
            System.out.println("XXXXX\u9632\u5fa1xxxxxx");
          }
        }
        break;
      case 10:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int dmg = bc - ec2;
            if(dmg < 0) {
              dmg = 0;
            }
            // This ability marks the player's critical with strongHit rather than critHit, and
            // drawPlayerIcon reads strongHit for it.
            if(Draw.rollChance(ad) && dmg != 0) {
              int cd = 2 * bc - ec2;
              enemy.stats[18] -= cd;
              enemy.hit(cd, null);
              strongHit = true;
            } else if(Draw.rollChance(cc)) {
              specialHit = true;
            } else {
              enemy.stats[18] -=
                  dmg;
              enemy.hit(dmg, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // The chance passed here is the ability number, 10. A strong hit with attack 40
            // against defence 30 does 80 - 30 = 50.
            if(Draw.rollChance(skill)) {
              int dv = 2 * ac - bc2;
              if(dv < 0) {
                dv = 0;
              }
              player.stats[0] -= dv;
              player.hit(dv, null);
              strongHit = true;
            } else if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int nv = ac - bc2;
              if(nv < 0) {
                nv = 0;
              }
              player.stats[0] -= nv;
              player.hit(nv, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 11:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int cv2 = bc - ec2;
            if(cv2 < 0) {
              cv2 = 0;
            }
            // The critical value is doubled again. Attack 50 and defence 30 give 2 * (100 - 30) =
            // 140.
            if(Draw.rollChance(ad) && cv2 != 0) {
              int ct = 2 * bc - ec2;
              enemy.stats[18] -= 2 * ct;
              enemy.hit(2 * ct, null);
              critHit = true;
            } else {
              enemy.stats[18] -=
                  cv2;
              enemy.hit(cv2, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            if(Draw.rollChance(ad)) {
              blocked = true;
            } else {
              int sv = ac - bc2;
              if(sv < 0) {
                sv = 0;
              }
              player.stats[0] -= sv;
              player.hit(sv, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 12:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int ab = bc - ec2;
            // Holding item 18 doubles both the normal hit and the critical. Attack 50 and defence
            // 30 give 40 normal and 140 critical.
            if(player.hasItem(18)) {
              ab = 2 * (bc - ec2);
            }
            if(ab < 0) {
              ab = 0;
            }
            // The critical here depends on 2 * bc - ec2 being positive instead of on normal
            // damage, so it can land when the normal hit is 0.
            if(Draw.rollChance(ad) && 2 * bc - ec2 > 0) {
              int cb3;
              if(player.hasItem(18)) {
                cb3 = 2 * (2 * bc - ec2);
              } else {
                cb3 = 2 * bc - ec2;
              }
              enemy.stats[18] -= cb3;
              enemy.hit(cb3, null);
              critHit = true;
            } else {
              enemy.stats[18] -=
                  ab;
              enemy.hit(ab, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            int bd = ac - bc2;
            if(bd < 0) {
              bd = 0;
            }
            // extra damage from the enemy's ability power
            int bdCrit = enemy.stats[15];
            player.stats[0] -= bd;
            player.hit(bd, null);
            player.stats[0] -= bdCrit;
            player.hit(bdCrit, null);
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 13:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int ug = bc - ec2;
            if(ug < 0) {
              ug = 0;
            }
            if(Draw.rollChance(ad) && ug != 0) {
              int dh = 2 * bc - ec2;
              enemy.stats[18] -= dh;
              enemy.hit(dh, null);
              critHit = true;
            } else {
              enemy.stats[18] -=
                  ug;
              enemy.hit(ug, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // elemental damage, halved or cancelled by the player's buffs
            int ui = cc;
            // The halving divides as integers, so power 15 becomes 7. Item 21 is checked after it
            // and always wins, setting the damage to 0.
            if(player.hasItem(14)) {
              ui /= 2;
            }
            if(player.hasItem(21)) {
              ui = 0;
            }
            // The elemental part lands even on an evade. With attack 40, defence 30 and power 50,
            // the player loses 50 when they evade and 60 when they don't.
            if(Draw.rollChance(ad)) {
              blocked = true;
              player.stats[0] -= ui;
              player.hit(ui, null);
            } else {
              int ep = ac - bc2;
              if(ep < 0) {
                ep = 0;
              }
              player.stats[0] -= ep;
              player.hit(ep, null);
              player.stats[0] -= ui;
              player.hit(ui, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 14:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int fg = bc - ec2;
            if(fg < 0) {
              fg = 0;
            }
            if(Draw.rollChance(ad) && fg != 0) {
              int er = 2 * bc - ec2;
              enemy.stats[18] -= er;
              enemy.hit(er, null);
              critHit = true;
            } else {
              enemy.stats[18] -=
                  fg;
              enemy.hit(fg, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // Same scheme as ability 13, with item 12 halving the elemental damage.
            int au = cc;
            if(player.hasItem(12)) {
              au /= 2;
            }
            if(player.hasItem(21)) {
              au = 0;
            }
            if(Draw.rollChance(ad)) {
              blocked = true;
              player.stats[0] -=
                  au;
              player.hit(au, null);
            } else {
              int ig = ac - bc2;
              if(ig < 0) {
                ig = 0;
              }
              player.stats[0] -=
                  ig;
              player.hit(ig, null);
              player.stats[0] -=
                  au;
              player.hit(au, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 15:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int gj = bc - ec2;
            if(gj < 0) {
              gj = 0;
            }
            if(Draw.rollChance(ad) && gj != 0) {
              int ug3 = 2 * bc - ec2;
              enemy.stats[18] -= ug3;
              enemy.hit(ug3, null);
              critHit = true;
            } else {
              enemy.stats[18] -=
                  gj;
              enemy.hit(gj, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // Same scheme, with item 13 halving. stageTable gives type-13 enemies this ability
            // until its last rows.
            int dek = cc;
            if(player.hasItem(13)) {
              dek /= 2;
            }
            if(player.hasItem(21)) {
              dek = 0;
            }
            if(Draw.rollChance(ad)) {
              blocked = true;
              player.stats[0] -=
                  dek;
              player.hit(dek, null);
            } else {
              int cbv = ac - bc2;
              if(cbv < 0) {
                cbv = 0;
              }
              player.stats[0] -=
                  cbv;
              player.hit(cbv, null);
              player.stats[0] -=
                  dek;
              player.hit(dek, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      case 16:
        if(playerTurn && !victory && !defeat) {
          if(enemyTurnPending) {
            enemyTurnPending = false;
            int shk = bc - ec2;
            if(shk < 0) {
              shk = 0;
            }
            if(Draw.rollChance(ad) && shk != 0) {
              int ew = 2 * bc - ec2;
              enemy.stats[18] -= ew;
              enemy.hit(ew, null);
              critHit = true;
            } else {
              enemy.stats[18] -=
                  shk;
              enemy.hit(shk, null);
              enemyHit = true;
            }
          }
          if(attackPending) {
            attackPending = false;
            playerTurn = false;
            defendPhase = true;
            defendPending = true;
          }
        }
        if(defendPhase && !victory && !defeat) {
          if(defendPending) {
            defendPending = false;
            // Same scheme, with item 11 halving.
            int gwd = cc;
            if(player.hasItem(11)) {
              gwd /= 2;
            }
            if(player.hasItem(21)) {
              gwd = 0;
            }
            if(Draw.rollChance(ad)) {
              blocked = true;
              player.stats[0] -=
                  gwd;
              player.hit(gwd, null);
            } else {
              int szw = ac - bc2;
              if(szw < 0) {
                szw = 0;
              }
              player.stats[0] -=
                  szw;
              player.hit(szw, null);
              player.stats[0] -=
                  gwd;
              player.hit(gwd, null);
            }
          }
          if(defendEnd) {
            defendEnd = false;
            defendPhase = false;
            playerTurn = true;
            enemyTurnPending = true;
          }
        }
        break;
      default:
        break;
    }
    // enemy death
    if(enemy.stats[18] <= 0 && !victory) {
      enemy.stats[18] = 0;
      victory = true;
      // gc and ec were read from stats[19] and stats[21] at the top of update. Experience goes
      // into the player's stats[2].
      Game.player.addGold(gc);
      Game.player.stats[2] += ec;
      enemy.setKey(Unit.key);
    }
    // player death
    if(player.stats[0] <= 0 && !defeat) {
      player.stats[0] = 0;
      player.die();
      defeat = true;
    }
    // If both sides fall in the same update, both flags are set and this victory branch takes
    // over.
    if(victory) {
      waitTicks++;
      // The screen leaves on the 21st update after victory, or earlier when key 16384 is down.
      if(waitTicks > 20 || Input.isKeyPressed(16384)) {
        // Each win over a type 13 enemy advances stage. stageTable has 30 rows, so stage stays
        // within 0..29 and the last row holds from then on.
        if(enemy.stats[12] == 13) {
          if(stage < stageTable.length - 1) {
            stage++;
          }
          // The key is set again after stage moves, before isActive is checked below.
          enemy.setKey(Unit.key);
        }
        if(enemy != null) {
          if(!enemy.isActive(Unit.key)) {
            // give every enemy of this kind the next stage's stats
            for(byte index = 0; index < Game.unitCount; index++) {
              Unit unit;
              if((unit = Game.units[Game.unitOrder[index]]) instanceof Card &&
                 unit.stats[12] == 13) {
                // The casts to short keep every table value, since the largest is 9999.
                unit.stats[18] = (short) stageTable[stage][0];
                unit.stats[16] = (short) stageTable[stage][1];
                unit.stats[14] = (short) stageTable[stage][2];
                unit.stats[15] = (short) stageTable[stage][3];
                unit.stats[21] = (short) stageTable[stage][4];
              }
            }
            enemy.die();
          }
          // The state change and return end the battle. A later call with victory still set would
          // repeat this exit, because nothing here clears victory.
          Game.setState(Game.SCREEN_GAME);
          return;
        }
      }
    } else if(defeat) {
      waitTicks++;
      if(waitTicks > 20 || Input.isKeyPressed(16384)) {
        // Keys are cleared after the switch to state 5, so the press that ended the wait does not
        // carry into the next state.
        Game.setState((byte) 5);
        Input.clearKeys();
      }
    }
  }

  /**
   * Runs after every drawIcon call and only acts once the animation at UiLayout.iconAnimation has
   * finished. In the player's turn it sets attackPending and clears the hit flags, so the next
   * attack's icon starts blank. In the defend phase it sets defendEnd and clears blocked and the
   * ability's flags. update acts on these on its next call.
   */
  public static final void advanceTurn() {
    int j = enemy.stats[14];
    if(UiLayout.defaultSprite.isAnimationDone(UiLayout.iconAnimation, UiLayout.iconProgress)) {
      if(playerTurn) {
        // Cases differ only in which flags they clear: 10..16 also drop specialHit and strongHit.
        // An ability outside 0..16 hits default, so attackPending never rises and the turn stalls.
        switch(j) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 5:
          case 6:
          case 7:
          case 8:
          case 9:
            attackPending = true;
            enemyHit = false;
            critHit = false;
            break;
          // Ability 4 keeps strongHit here. Only its defend branch below clears it, after the
          // enemy's tripled hit has been shown.
          case 4:
            attackPending = true;
            enemyHit = false;
            critHit = false;
            break;
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
            attackPending = true;
            enemyHit = false;
            critHit = false;
            specialHit = false;
            strongHit = false;
            break;
          default:
            break;
        }
      }
      // Both branches are checked in the same call, but update never leaves playerTurn and
      // defendPhase true together, so at most one acts.
      if(defendPhase) {
        switch(j) {
          case 0:
          case 1:
          case 2:
          case 5:
          case 6:
            defendEnd = true;
            blocked = false;
            skillFlags[j] = false;
            break;
          case 3:
            defendEnd = true;
            blocked = false;
            skillFlags[j] = false;
            break;
          case 4:
            defendEnd = true;
            blocked = false;
            strongHit = false;
            break;
          case 7:
            defendEnd = true;
            blocked = false;
            skillFlags[7] = false;
            skillFlags[j] = false;
            break;
          case 8:
            // Flag 17 is left for update, which reads it when defendEnd arrives to grant the extra
            // attack.
            defendEnd = true;
            blocked = false;
            skillFlags[8] = false;
            break;
          case 9:
            defendEnd = true;
            blocked = false;
            skillFlags[9] = false;
            break;
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
            defendEnd = true;
            blocked = false;
            specialHit = false;
            strongHit = false;
            break;
          default:
            break;
        }
        // Clears the ability's own flag whatever branch ran, so for abilities 0..16 the animation
        // flag never outlives the defend phase.
        skillFlags[j] = false;
      }
    }
  }

  /**
   * Background comes first, then stats, icons and units, with the result banner on top. The icon
   * calls also drive advanceTurn, so turns only advance while the battle is being rendered.
   */
  public static final void render(Graphics g) {
    if(enemy == null) {
      return;
    }
    // Order matters: each later call paints over the earlier ones, and the two icon calls are
    // where advanceTurn gets run.
    drawBackground(g);
    drawEnemyStats(g);
    drawPlayerStats(g);
    drawPlayerIcon(g);
    drawEnemyIcon(g);
    drawUnits(g);
    if(victory) {
      // Fills the lower part of the screen as a banner, then draws the result text with the
      // experience and gold taken from the enemy's stats.
      g.setColor(10408029);
      g.fillRect(0, Screen.height - (Screen.height >> 2),
                 Screen.width, Screen.height >> 1);
      Draw.drawText(g, "\u6218\u6597\u80dc\u5229\uff01", Screen.centerX,
                    Screen.height - 20, 17, 255, 16777215);
      int experience = enemy.stats[21];
      int gold = enemy.stats[19];
      Draw.drawText(g, new StringBuffer().append("\u7ecf\u9a8c+").append(experience).append(",")
                    .append("\u91d1\u94b1+").append(gold).toString(), Screen.centerX,
                    Screen.height, 17, 255, 16777215);
      // Returning here means the defeat banner is never drawn over a win.
      return;
    }
    if(defeat) {
      g.setColor(10408029);
      g.fillRect(0, Screen.height - (Screen.height >> 2),
                 Screen.width, Screen.height >> 1);
      Draw.drawText(g, "\u6218\u6597\u5931\u8d25", Screen.centerX,
                    Screen.height, 17, 255, 16777215);
    }
  }

  public static final void drawBackground(Graphics g) {
    // Grey panel over the lower half, with a black border and a vertical divider at centerX
    // splitting enemy from player.
    g.setColor(0xc0c0c0);
    g.fillRect(0, Screen.height >> 1, Screen.width,
               Screen.height);
    g.setColor(0);
    g.drawRect(0, Screen.height >> 1, Screen.width - 1,
               Screen.height);
    g.drawLine(Screen.centerX, Screen.height >> 1,
               Screen.centerX,
               Screen.height + (Screen.height >> 1));
  }

  public static final void drawEnemyStats(Graphics g) {
    int jk = enemy.stats[14];
    int kd = enemy.stats[16];
    if(jk == 4) {
      // Attack 41 shows as 123 / 2 = 61.
      kd = kd * 3 / 2;
    }
    Draw.drawText(g, "\u653b\u51fb", Screen.centerX >> 2,
                  (Screen.height >> 1) + 60, 17, 255, 16777215);
    Draw.drawText(g, Game.digitsImage, new StringBuffer().append(kd)
                  .append("").toString(), Screen.centerX >> 1,
                  (Screen.height >> 1) + 64, 0, 18, 1);
    // Reuses kd for life and clamps the shown value to 0 without changing the stat.
    if((kd = enemy.stats[18]) < 0) {
      kd = 0;
    }
    Draw.drawText(g, "\u751f\u547d", Screen.centerX >> 2,
                  (Screen.height >> 1) + 40, 17, 255, 0xffffff);
    Draw.drawText(g, Game.digitsImage, new StringBuffer().append(kd)
                  .append("").toString(), Screen.centerX >> 1,
                  (Screen.height >> 1) + 44, 0, 18, 1);
    kd = enemy.stats[17];
    Draw.drawText(g, "\u9632\u5fa1", Screen.centerX >> 2,
                  (Screen.height >> 1) + 80, 17, 255, 0xffffff);
    Draw.drawText(g, Game.digitsImage, new StringBuffer().append(kd)
                  .append("").toString(), Screen.centerX >> 1,
                  (Screen.height >> 1) + 84, 0, 18, 1);
    int gd = enemy.stats[14];
    int sj = (Screen.centerX >> 1) + 20;
    int fj = (Screen.height >> 1) + 108;
    int fgh = battleImage.getWidth();
    // the ability image holds 16 icons stacked vertically
    int ikj = battleImage.getHeight() / 16;
    Draw.drawText(g, "\u7279\u6b8a\u80fd\u529b", (Screen.centerX >> 2) + 8,
                  (Screen.height >> 1) + 100, 17, 255, 0xffffff);
    // Ability 0 has no icon. Ability n uses row n - 1, so ability 16 uses the last of the 16 rows.
    if(gd >= 1) {
      g.drawRegion(battleImage, 0, (gd - 1) * ikj, fgh, ikj, 0, sj, fj, 3);
    }
    UiLayout.setBounds(5, 2);
    Sprite hg = null;
    // The sprite comes from the enemy's type id in stats[12]. An id with no sprite leaves hg null
    // and skips the drawing.
    int fl = getSpriteIndex(enemy.stats[12]);
    if(fl >= 0) {
      hg = EffectRegistry.sprites[fl];
    }
    int ikl = Screen.centerX >> 1;
    int iok = (Screen.height >> 1) + 30;
    if(hg != null) {
      hg.draw(g, getSpriteIndexAlt(enemy.stats[12]),
              enemyOffsets, ikl, iok, false);
    }
  }

  public static final void drawPlayerStats(Graphics g) {
    int ig = enemy.stats[14];
    Unit pe = Game.player;
    int pl = pe.stats[0];
    int ad = pe.stats[7];
    int fd = pe.stats[8];
    // the enemy's ability lowers the shown player stats
    if(ig == 5) {
      // Integer division, so attack 250 shows as 25, which matches what ability 5 actually deals.
      ad = pe.stats[7] * 10 / 100;
      fd = pe.stats[8] * 10 / 100;
    } else if(ig == 2) {
      fd = 0;
    }
    int kjd;
    int ekp = battleImage.getWidth();
    int pek = battleImage.getHeight() / 16;
    Draw.drawText(g, "\u7279\u6b8a\u80fd\u529b",
                  Screen.centerX + (Screen.centerX >> 1) +
                  (Screen.centerX >> 2) - 8, (Screen.height >> 1) + 100, 17,
                  255, 16777215);
    int odef = (Screen.height >> 1) + 108;
    // Row 9 of the ability strip is drawn on the player's side for every ability except 5.
    if(ig != 5) {
      g.drawRegion(battleImage, 0, 9 * pek, ekp, pek, 0,
                   Screen.centerX + (Screen.centerX >> 1) - 23, odef, 3);
    }
    // Numbers are shifted 6 pixels left per digit so their ends line up near a fixed x. A 3-digit
    // attack starts 18 pixels left of the column.
    kjd = Draw.digitCount(ad);
    Draw.drawText(g, "\u653b\u51fb",
                  Screen.centerX + (Screen.centerX >> 1) +
                  (Screen.centerX >> 2), (Screen.height >> 1) + 60, 17,
                  255, 0xffffff);
    Draw.drawText(g, Game.digitsImage, new StringBuffer().append(ad)
                  .append("").toString(),
                  Screen.centerX + (Screen.centerX >> 1) - kjd * 6,
                  (Screen.height >> 1) + 64, 20, 18, 1);
    if(pl < 0) {
      pl = 0;
    }
    kjd = Draw.digitCount(pl);
    Draw.drawText(g, "\u751f\u547d",
                  Screen.centerX + (Screen.centerX >> 1) +
                  (Screen.centerX >> 2), (Screen.height >> 1) + 40, 17,
                  255, 0xffffff);
    Draw.drawText(g, Game.digitsImage, new StringBuffer().append(pl)
                  .append("").toString(),
                  Screen.centerX + (Screen.centerX >> 1) - kjd * 6 + 4,
                  (Screen.height >> 1) + 44, 17, 18, 1);
    kjd = Draw.digitCount(fd);
    Draw.drawText(g, "\u9632\u5fa1",
                  Screen.centerX + (Screen.centerX >> 1) +
                  (Screen.centerX >> 2), (Screen.height >> 1) + 80, 17,
                  255, 0xffffff);
    Draw.drawText(g, Game.digitsImage, new StringBuffer().append(fd)
                  .append("").toString(),
                  Screen.centerX + (Screen.centerX >> 1) - kjd * 6,
                  (Screen.height >> 1) + 84, 20, 18, 1);

    Sprite sja = null;
    // The player uses the fixed type id 27, which spriteIndexMap sends to sprites[0]. The frame
    // passed is the literal 1, not getSpriteIndexAlt(27).
    int fl = getSpriteIndex(27);
    if(fl >= 0) {
      sja = EffectRegistry.sprites[fl];
    }
    if(sja != null) {
      sja.draw(g, 1, playerOffsets,
               Screen.centerX + (Screen.centerX >> 1),
               Screen.height - (Screen.height >> 1) + 30, false);
    }
  }

  /**
   * Picks the icon for the result of the player's attack. w stays -1 when there is nothing to
   * show. drawIcon then draws nothing and does not call advanceTurn, so the turn waits until one
   * of the hit flags is set.
   */
  public static final void drawPlayerIcon(Graphics g) {
    int dk = enemy.stats[14];
    int w = -1;
    if(playerTurn && !victory && !defeat) {
      switch(dk) {
        case 1:
        case 2:
        case 4:
        case 5:
          // the ability animation plays once before the attack result
          if(!enabled) {
            w = skillIcons[dk];
            if(UiLayout.defaultSprite.isAnimationDone(w, UiLayout.iconProgress)) {
              enabled = true;
            }
          }
          if(critHit && enabled) {
            w = skillIcons[10];
          } else if(enemyHit && enabled) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          return;
        case 6:
          if(critHit) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          } else if(skillFlags[6]) {
            w = skillIcons[6];
          }
          drawIcon(g, (short) w, true);
          return;
        case 0:
          if(critHit) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          return;
        case 7:
          if(skillFlags[dk]) {
            w = skillIcons[dk];
            if(UiLayout.defaultSprite.isAnimationDone(w, UiLayout.iconProgress)) {
              skillFlags[dk] = false;
            }
          } else {
            // For ability 7 w is never -1, so an icon plays even before the strike and advanceTurn
            // may raise attackPending early. update still applies the strike first, because it
            // checks enemyTurnPending before attackPending.
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          return;
        case 3:
        case 8:
          // A raised ability flag also shows the critical animation skillIcons[10] on the player's
          // side.
          if(critHit || skillFlags[dk]) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          return;
        case 9:
          // The ability icon plays until advanceTurn hands the turn over. Checking it for done
          // here read the progress the last animation left, dropped the flag and left nothing to
          // draw, so the turn never ended.
          if(skillFlags[dk]) {
            w = skillIcons[dk];
          } else if(enemyHit) {
            w = skillIcons[0];
          } else if(critHit) {
            w = skillIcons[10];
          }
          drawIcon(g, (short) w, true);
          return;
        case 11:
          if(critHit) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          // break has the same effect as return here, because nothing follows the switch.
          break;
        case 10:
          // A strong critical shows skillIcons[10], an avoided strike shows skillIcons[18], and
          // with neither flag set nothing is drawn and the turn waits.
          if(!strongHit && !skillFlags[dk]) {
            if(enemyHit) {
              w = skillIcons[0];
            } else if(specialHit) {
              w = skillIcons[18];
            }
          } else {
            w = skillIcons[10];
          }
          drawIcon(g, (short) w, true);
          return;
        case 12:
          if(critHit) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          break;
        case 13:
          if(critHit) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          break;
        case 14:
          if(critHit) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          break;
        case 15:
          if(critHit) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          break;
        case 16:
          if(critHit) {
            w = skillIcons[10];
          } else if(enemyHit) {
            w = skillIcons[0];
          }
          drawIcon(g, (short) w, true);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Picks the icon for the result of the enemy's attack. A missing case draws nothing and leaves
   * advanceTurn uncalled.
   */
  public static final void drawEnemyIcon(Graphics g) {
    int dl = enemy.stats[14];
    int fu;
    if(defendPhase && !victory && !defeat) {
      switch(dl) {
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
          // These abilities show a block or a normal hit. Their elemental damage has no icon of
          // its own.
          if(blocked) {
            fu = skillIcons[18];
          } else {
            fu = skillIcons[0];
          }
          drawIcon(g, (short) fu, false);
          break;
        case 0:
        case 1:
        case 2:
          if(blocked) {
            fu = skillIcons[18];
          } else {
            fu = skillIcons[0];
          }
          drawIcon(g, (short) fu, false);
          return;
        case 3:
        case 8:
          // The ability animation plays while the flag is set and drops it once done. Later frames
          // then show skillIcons[0] until advanceTurn ends the phase.
          if(skillFlags[dl]) {
            fu = skillIcons[dl];
            if(UiLayout.defaultSprite.isAnimationDone(fu, UiLayout.iconProgress)) {
              skillFlags[dl] = false;
            }
          } else {
            fu = skillIcons[0];
          }
          // Diagnostic console output of the chosen animation id on every frame.
          System.out.println(new StringBuffer().append("&&").append(fu).toString());
          drawIcon(g, (short) fu, false);
          return;
        case 4:
          if(strongHit) {
            fu = skillIcons[10];
          } else {
            fu = skillIcons[0];
          }
          drawIcon(g, (short) fu, false);
          return;
        case 5:
          if(blocked) {
            fu = skillIcons[18];
          } else {
            fu = skillIcons[0];
          }
          drawIcon(g, (short) fu, false);
          return;
        case 6:
          if(blocked) {
            fu = skillIcons[18];
          } else {
            fu = skillIcons[0];
          }
          drawIcon(g, (short) fu, false);
          return;
        case 7:
          if(blocked) {
            fu = skillIcons[18];
          } else {
            fu = skillIcons[0];
          }
          drawIcon(g, (short) fu, false);
          return;
        case 12:
          // Ability 12 has no evade in update, so the same animation is always shown.
          fu = skillIcons[12];
          drawIcon(g, (short) fu, false);
          return;
        case 9:
          if(blocked) {
            fu = skillIcons[18];
          } else if(skillFlags[9]) {
            fu = skillIcons[9];
          } else {
            fu = skillIcons[0];
          }
          drawIcon(g, (short) fu, false);
          return;
        case 10:
          if(strongHit) {
            fu = skillIcons[10];
          } else if(blocked) {
            fu = skillIcons[18];
          } else {
            fu = skillIcons[0];
          }
          drawIcon(g, (short) fu, false);
          return;
        default:
          break;
      }
    }
  }

  /**
   * Draws animation left of the centre line when onLeft is true, else right of it. iconAnimation
   * is set first because advanceTurn then checks this same animation for completion.
   */
  public static final void drawIcon(Graphics g, short animation, boolean onLeft) {
    // -1 is the no-icon sentinel from the callers. The short cast keeps it as -1.
    if(animation == -1) {
      return;
    }
    UiLayout.iconAnimation = animation;
    int x;
    if(onLeft) {
      // With centerX 120, left icons sit at x = 60 and right icons at x = 180, the same x values
      // drawUnits uses for the two units.
      x = Screen.centerX - (Screen.centerX >> 1) + 0;
    } else {
      x = Screen.centerX + (Screen.centerX >> 1);
    }
    int y = Screen.height - (Screen.height >> 1) + 20;
    // The UI asset set is swapped in only for this draw and then restored, so later sprite drawing
    // uses its own assets again.
    Asset[] savedAssets = Sprite.saveAssets();
    Sprite.setAssets(UiLayout.assets);
    UiLayout.defaultSprite.draw(g, UiLayout.iconAnimation, UiLayout.iconProgress, x,
                                  y, false);
    Sprite.setAssets(savedAssets);
    // Called only when an icon was actually drawn, which is why frames with no icon never advance
    // the turn.
    advanceTurn();
  }

  public static final void drawUnits(Graphics g) {
    Unit unit = enemy;
    // The enemy stands at centerX / 2 and the player at 1.5 * centerX, both 20 pixels below
    // mid-height.
    unit.draw(g, Screen.centerX >> 1,
           Screen.height - (Screen.height >> 1) + 20, enemyLayout);
    unit = Game.player;
    unit.draw(g, Screen.centerX + (Screen.centerX >> 1),
           Screen.height - (Screen.height >> 1) + 20, playerLayout);
  }

  /**
   *
   * @param ec - the unit type id
   * @return sprite index or -1 if the id is out of range
   */
  public static final int getSpriteIndex(int ec) {
    // spriteIndexMap maps type IDs 0..40 to indices into the 'sprites' array
    // -1 means no sprite is shown
    if(ec < 0 || ec > 40) {
      return -1;
    }
    // For example, type 13 maps to sprites[10] and type 28 maps to -1.
    return spriteIndexMap[ec];
  }

  /**
   *
   * @param ec - the unit type id
   * @return frame index or -1
   */
  public static final int getSpriteIndexAlt(int ec) {
    // spriteIndexMapAlt maps type IDs to frame indices within a sprite
    if(ec < 0 || ec > 40) {
      return -1;
    }
    // Type 13 maps to frame 2. The caller passes the result to draw without checking for -1.
    return spriteIndexMapAlt[ec];
  }

  static {
    // 20 slots cover ability flags 0..16 and the extra-attack flag at 17.
    skillFlags = new boolean[20];
    for(int index = 0; index < 20; index++) {
      skillFlags[index] = false;
    }
    // per stage: life, attack, ability, ability power, experience
    stageTable = new int[][] {
        {
            800, 200, 15, 100, 1}
        , {
            800, 300, 15, 100, 30}
        , {
            800, 400, 15, 100, 40}
        , {
            800, 500, 15, 100, 50}
        , {
            800, 600, 15, 100, 60}
        , {
            1000, 700, 15, 100, 70}
        , {
            1000, 800, 15, 100, 80}
        , {
            1000, 900, 15, 100, 90}
        , {
            1000, 1000, 15, 100, 100}
        , {
            1000, 1100, 15, 100, 110}
        , {
            1200, 1200, 15, 100, 120}
        , {
            1200, 1300, 15, 100, 130}
        , {
            1200, 1400, 15, 100, 140}
        , {
            1200, 1500, 15, 100, 150}
        , {
            1200, 1600, 15, 100, 160}
        , {
            1500, 1700, 15, 100, 170}
        , {
            1500, 1800, 15, 100, 180}
        , {
            1500, 1900, 15, 100, 190}
        , {
            1500, 2000, 15, 100, 200}
        , {
            1500, 2100, 15, 100, 210}
        , {
            1800, 2200, 15, 100, 220}
        , {
            1800, 2300, 15, 100, 230}
        , {
            1800, 2400, 15, 100, 240}
        , {
            1800, 2500, 15, 100, 250}
        , {
            1800, 2600, 15, 100, 260}
        , {
            2000, 2800, 15, 100, 270}
        , {
            3000, 3000, 10, 30, 280}
        , {
            5000, 5000, 10, 50, 290}
        , {
            8000, 8000, 10, 80, 300}
        , {
            9999, 9999, 10, 99, 500}
    };
    // Seven x,y pairs stepping 6 in y. The enemy's x offset is -2 and the player's mirror below
    // uses +2.
    enemyLayout = new int[][] {
        {
            -2, 0}
        , {
            -2, 6}
        , {
            -2, 12}
        , {
            -2, 18}
        , {
            -2, 24}
        , {
            -2, 30}
        , {
            -2, 36}
    };
    playerLayout = new int[][] {
        {
            2, 0}
        , {
            2, 6}
        , {
            2, 12}
        , {
            2, 18}
        , {
            2, 24}
        , {
            2, 30}
        , {
            2, 36}
    };
    // 19 entries, so index 18 is the highest used: skillIcons[18] is 13, the block or avoided
    // animation.
    skillIcons = new int[] {
        4, 5, 0, 10, 9, 6, 14, 2, 7, 15, 3, 4, 12, 4, 4, 4, 4, 8, 13};
    // 41 entries for type ids 0..40, matching the range check in getSpriteIndex.
    spriteIndexMap = new int[] {
        8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11,
        11, 11, 11, 12, 12, 12, 13, 13, 13, 0, -1, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7
    };
    // Also 41 entries, indexed the same way as spriteIndexMap.
    spriteIndexMapAlt = new int[] {
        0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0,
        1, 2, 3, 0, 1, 2, 0, 1, 2, 0, -1, 0, 10, 1, 4, 5, 6,
        2, 3, 7, 9, 11, 8
    };
    String[] abilityNames = {
        "\u6297\u6027", "\u6d1e\u5bdf", "\u8fde\u51fb", "\u6597\u5fd7", "\u5265\u593a", "\u795e\u4f51",
        "\u7cbe\u51c6", "\u9ebb\u75f9", "\u9632\u5fa1", "\u654f\u6377", "\u590d\u6d3b", "\u6697\u9ed1",
        "\u571f\u7cfb", "\u98ce\u7cfb", "\u706b\u7cfb", "\u6c34\u7cfb"
    };
  }
}
