/**
 * A monster. stats[12..21] come from its row's [18..27]: 12 kind, 13 stage, 14 ability,
 * 15 ability power, 16 attack, 17 defence, 18 life, 19 gold, 21 experience.
 */
public class Card extends Unit {
    public void onInit() {
        stats = new int[22];
        super.onInit();
        for (int index = 0; index < 10; index++) {
            stats[12 + index] = params[18 + index];
        }
        sprite = BattleLogic.getSpriteIndex(stats[12]);
        anim = BattleLogic.getSpriteIndexAlt(stats[12]);
    }
}
