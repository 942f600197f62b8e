/*
 * Builds and draws a menu of up to five distinct Card kinds that are active in Game, with keys and
 * touch rows choosing one. setup fills the static cards array from Game.units and sets count.
 * update moves selected. paint draws the frame and arrows, then calls drawStats, drawDescription
 * and drawCard, which all read cards[selected]. release drops the references. All state is static,
 * so setup must run before update or paint: init, called by the constructor, only empties cards
 * and loads nothing, and release sets cards to null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillMenu {

    /**
     * Slots fill from the front, and each holds the first active Card found of its stats[12] kind.
     */
    public static Card[] cards;
    /**
     * The five touch rectangles share their first, third and fourth values and step the second by
     * 52, one per menu row; update tests them from slot0Rect downwards.
     */
    public static final short[] slot0Rect = {6, 18, 227, 50};
    public static final short[] slot1Rect = {6, 70, 227, 50};
    public static final short[] slot2Rect = {6, 122, 227, 50};
    public static final short[] slot3Rect = {6, 174, 227, 50};
    public static final short[] slot4Rect = {6, 226, 227, 50};

    public static Image backImage;
    public static Image frameImage;
    public static Image arrowImage;
    /**
     * One pair per slot, passed to Sprite.draw by drawCard; init and setup allocate it zero-filled
     * and nothing here writes it.
     */
    public static short[][] offsets;
    /**
     * Both tables have 41 entries, are indexed by a card's stats[12] kind, and hold -1 at index
     * 28; spriteTable gives the EffectRegistry.sprites index and iconTable the frame passed to
     * Sprite.draw.
     */
    public static int[] spriteTable; public static int[] iconTable;
    /**
     * Index into cards of the shown card. With count 0, key 1 sets it to count - 1, which is -1,
     * while key 2 sets it to 0.
     */
    public static int selected;
    /**
     * Number of leading non-null slots; it limits key wrapping and which touch rows can select.
     */
    public static int count;
    /**
     * Horizontal text position; drawDescription lowers it by one on each call while the text is
     * too wide, and it also moves the heading.
     */
    public static int scrollOffset;
    public static Image iconSheet;
    /**
     * Sixteen texts; ability id n in stats[14] uses entry n - 1.
     */
    public static String[] descriptions;

    static {
        spriteTable = new int[]{8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 11, 12, 12, 12, 13, 13, 13,
                0, -1, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
        iconTable = new int[]{0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 0, 1, 2, 0, 1, 2, 0, -1, 0, 10, 1,
                4, 5, 6, 2, 3, 7, 9, 11, 8};
        descriptions = new String[]{"\u6297\u6027\uff1a\u767e\u5206\u6bd4\u51cf\u514d\u6240\u53d7\u5230\u7684\u4f24\u5bb3",
                "\u6d1e\u5bdf\uff1a\u89c2\u5bdf\u5f31\u70b9\uff0c\u65e0\u89c6\u5bf9\u65b9\u9632\u5fa1",
                "\u8fde\u51fb\uff1a\u4e00\u5b9a\u51e0\u7387\u53d1\u52a8\u8fde\u7eed\u653b\u51fb",
                "\u6597\u5fd7\uff1a\u63d0\u9ad850%\u7684\u653b\u51fb\u529b\uff0c\u63d0\u534750%\u66b4\u51fb\u51e0\u7387",
                "\u5265\u593a\uff1a\u5265\u593a\u5bf9\u65b9\u7684\u7279\u6b8a\u80fd\u529b\uff0c\u5e76\u964d\u4f4e\u5176\u4e00\u5b9a\u7684\u653b\u51fb\u529b\u548c\u9632\u5fa1\u529b",
                "\u795e\u4f51\uff1a\u88ab\u653b\u51fb\u65f6\uff0c\u6709\u4e00\u5b9a\u51e0\u7387\u62b5\u6297\u4e00\u5207\u4f24\u5bb3",
                "\u7cbe\u51c6\uff1a25%\u51e0\u7387\u51fb\u4e2d\u5bf9\u65b9\u8981\u5bb3\uff0c\u9020\u62104\u500d\u65e0\u89c6\u9632\u5fa1\u7684\u4f24\u5bb3",
                "\u9ebb\u75f9\uff1a\u6bd2\u7d20\u653b\u51fb\uff0c\u4e00\u5b9a\u51e0\u7387\u4f7f\u5bf9\u65b9\u5904\u4e8e\u9ebb\u75f9\u72b6\u6001\uff0c\u65e0\u6cd5\u884c\u52a8",
                "\u9632\u5fa1\uff1a\u4e00\u5b9a\u51e0\u7387\u9632\u5fa1\u6210\u529f\uff0c\u628a\u4f24\u5bb3\u964d\u4f4e\u4e3a1(\u65e0\u6cd5\u9632\u5fa1\u66b4\u51fb)",
                "\u654f\u6377\uff1a\u4e00\u5b9a\u51e0\u7387\u53d1\u52a8\u53cc\u500d\u66b4\u51fb\uff0c\u4e00\u5b9a\u51e0\u7387\u95ea\u907f\u666e\u901a\u653b\u51fb",
                "\u590d\u6d3b\uff1a\u6b7b\u4ea1\u540e\u7ecf\u8fc7\u4e00\u6bb5\u65f6\u95f4\u590d\u6d3b(\u91cd\u65b0\u56de\u5230\u5f53\u524d\u5173\u5361)",
                "\u6697\u9ed1\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u6697\u9ed1\u80fd\u529b\u503c\u4f24\u5bb3",
                "\u571f\u7cfb\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u571f\u7cfb\u80fd\u529b\u503c\u4f24\u5bb3",
                "\u98ce\u7cfb\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u98ce\u7cfb\u80fd\u529b\u503c\u4f24\u5bb3",
                "\u706b\u7cfb\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u706b\u7cfb\u80fd\u529b\u503c\u4f24\u5bb3",
                "\u6c34\u7cfb\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u6c34\u7cfb\u80fd\u529b\u503c\u4f24\u5bb3"};
    }

    /**
     * Resets the shared static state only; setup does the loading and filling.
     */
    public SkillMenu()
    {
        init();
    }

    /**
     * Because every field is static, creating a SkillMenu throws away whatever setup built,
     * including count and the icon sheet.
     */
    public final void init()
    {
        cards = new Card[5];
        byte b;
        for (b = 0; b < 5; ++b) {
            cards[b] = null;
        }

        offsets = new short[5][2];

        selected = 0;
        count = 0;

        iconSheet = null;
    }

    /**
     * Walks the first Game.unitCount entries of Game.unitOrder and keeps units that are non-null,
     * carry Unit.FLAG_ACTIVE, and whose Game.unitFlags entry at params[0] lacks bit 0x10.
     */
    public static final void setup()
    {
        cards = new Card[5];
        byte b;
        for (b = 0; b < 5; ++b) {
            cards[b] = null;
        }

        offsets = new short[5][2];

        short s = 0;
        Unit u = null;
        for (b = 0; b < Game.unitCount; ++b)
            if (((u = Game.units[Game.unitOrder[b]]) != null) && (u.hasFlag(Unit.FLAG_ACTIVE)) && ((Game.unitFlags[u.params[0]] & 0x10) != 16))
            {
                // Only Card units count, and kind 29 is skipped.
                if ((u instanceof Card)) {
                    Card c = (Card)u;
                    if (c.stats[12] == 29) {
                        continue;
                    }
                    // one entry per card kind
                    for (short s2 = 0; s2 < cards.length; ++s2) {
                        // The scan stops at the first slot that is empty or holds the same kind
                        // and fills only an empty slot. A repeated kind therefore keeps the
                        // earlier card, and a sixth distinct kind finds no slot and is dropped.
                        // For example, kinds 3, 5, 3 fill slots 0 and 1 only.
                        if ((cards[s2] == null) || (c.stats[12] == cards[s2].stats[12])) {
                            if (cards[s2] == null) {
                                cards[s2] = c;
                            }
                            break;
                        }
                    }
                }
            }
        // This counts the leading filled slots, so all five slots can be selected.
        while ((s < cards.length) && (cards[s] != null)) {
            // Since slots fill from the front, this equals the number of distinct kinds kept, at
            // most 5.
            ++s;
        }

        count = s;

        selected = 0;
        Draw.loadImage("description");
        // Loaded on each setup; drawStats cuts it into 16 rows.
        iconSheet = Draw.loadImage("able");
    }

    /**
     * Keys are read first, then touch. Key 8192 or 1024 leaves to Game.SCREEN_GAME without moving
     * the selection, and the touch checks still run in the same call. Key 1 steps up and key 2
     * steps down, each wrapping at the ends: with count 3, key 1 from 0 gives 2 and key 2 from 2
     * gives 0.
     */
    public static final void update()
    {
        if (!Input.isKeyPressed(8192) && !Input.isKeyPressed(1024)) {
            if (Input.isKeyPressed(1)) {
                if (count >= 4) {
                    if (selected > 0)
                        --selected;
                    else {
                        selected = (count - 1);
                    }
                } else if (selected > 0)
                    --selected;
                else {
                    selected = (count - 1);
                }

                Input.clearKeys();
            } else if (Input.isKeyPressed(2)) {
                if (count >= 4) {
                    if (selected < count - 1)
                        ++selected;
                    else {
                        selected = 0;
                    }
                } else if (selected < count - 1)
                    ++selected;
                else {
                    selected = 0;
                }

                Input.clearKeys();
            }
        } else {
            Game.setState(Game.SCREEN_GAME);
            Input.clearKeys();
        }

        // The first rectangle hit decides and returns, and a row at or beyond count is ignored.
        // Keys are cleared only when rows 0 to 3 change the selection, while a touch on row 4
        // clears them whether or not it selects.
        if (Draw.isTouched(slot0Rect)) {
            if ((selected != 0) && (count >= 1)) {
                selected = 0;
                Input.clearKeys(); } return;
        }
        if (Draw.isTouched(slot1Rect)) {
            if ((selected != 1) && (count >= 2)) {
                selected = 1;
                Input.clearKeys(); } return;
        }
        if (Draw.isTouched(slot2Rect)) {
            if ((selected != 2) && (count >= 3)) {
                selected = 2;
                Input.clearKeys(); } return;
        }
        if (Draw.isTouched(slot3Rect)) {
            if ((selected != 3) && (count >= 4)) {
                selected = 3;
                Input.clearKeys(); } return;
        }
        if (Draw.isTouched(slot4Rect)) {
            if ((selected != 4) && (count >= 5)) {
                selected = 4;
            }

            Input.clearKeys();
        }
    }

    /**
     * Images load lazily on the first paint and stay cached. release nulls the back and frame
     * images but keeps arrowImage.
     */
    public static final void paint(Graphics g)
    {
        Draw.fillBackground(g, 0);

        if (backImage == null) {
            backImage = Draw.loadImage("img_back");
        }

        if (frameImage == null) {
            frameImage = Draw.loadImage("ckq");
        }

        if (arrowImage == null) {
            arrowImage = Draw.loadImage("arow");
        }

        // Anchor 3 is HCENTER|VCENTER, so the frame is centred horizontally at a quarter of the
        // screen height.
        g.drawImage(frameImage, Screen.centerX, Screen.centerY >> 1, 3);

        // Each of the three draw calls renders the selected card, so with n cards the same output
        // is drawn n times, and drawDescription scrolls n pixels per paint.
        for (byte b = 0; b < cards.length; ++b) {
            if (cards[b] != null) {
                drawStats(g);

                drawDescription(g);

                drawCard(g);
            }
        }

        // A down arrow at screen centre appears while cards lie below the selection.
        if ((selected < count - 1) && (count > 1)) {
            g.drawImage(arrowImage, Screen.centerX, Screen.centerY, 3);
        }

        if ((selected > 0) && (count > 1)) {
            // Transform 1 is TRANS_MIRROR_ROT180, a vertical flip, so the same arrow image points
            // up near the top, at centerY / 8 - 2.
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 1, Screen.centerX, (Screen.centerY >> 3) - 2, 3);
        }

        // Anchor 40 is BOTTOM|RIGHT, which pins the back image to the bottom-right corner.
        g.drawImage(backImage, Screen.width, Screen.height, 40);
    }

    /**
     * After this, cards is null, so setup must run again before update or paint. selected, offsets
     * and arrowImage are left as they are.
     */
    public static final void release()
    {
        backImage = null;
        frameImage = null;
        byte b;
        for (b = 0; b < 5; ++b) {
            cards[b] = null;
        }

        cards = null;

        count = 0;

        iconSheet = null;

        Game.skillMenu = null;
    }

    /**
     * Draws the selected card's sprite left of centre, 8 pixels below a quarter of the screen
     * height. A kind outside 0..40, or kind 28, finds no sprite and draws nothing.
     */
    public static final void drawCard(Graphics g)
    {
        if (cards[selected] != null) {
            Sprite s = null;
            int id = cards[selected].stats[12];
            int index;
            if ((index = getSpriteIndex(id)) >= 0) {
                s = EffectRegistry.sprites[index];
            }

            int x = Screen.centerX - 40;
            int y = Screen.centerY >> 1;

            if (s != null)
                s.draw(g, getIconIndex(id), offsets[selected], x, y + 8, false);
        }
    }

    /**
     * The bound 40 is the last index of the 41-entry tables; anything outside gives -1, which
     * drawCard treats as no sprite.
     */
    public static final int getSpriteIndex(int index)
    {
        if ((index < 0) || (index > 40)) {
            return -1;
        }

        return spriteTable[index];
    }

    /**
     * Same range rule as getSpriteIndex. Kind 28 gives -1 here too, but drawCard never reaches
     * this for it, because its sprite index is already -1.
     */
    public static final int getIconIndex(int index)
    {
        if ((index < 0) || (index > 40)) {
            return -1;
        }

        return iconTable[index];
    }

    // Shows the selected card's stage, skill and the damage the player would take before defeating it.
    public static final void drawStats(Graphics g)
    {
        // This local count shadows the field count within this method.
        int count = 0;
        int dmg = 0;
        int enemyHp = 0;
        int cur_stage = 0;
        int enemyDefense = 0;
        int enemyAttack = 0;
        int amgic_id = 0;
        int cur_magic = 0;

        // Every card is computed, but only the one at selected is drawn.
        for (byte b = 0; b < cards.length; ++b)
            if (cards[b] != null)
            {
                // The stat slots used are 18 for hp, 14 for the ability id, 15 for its value, 13
                // for stage, 17 for defence and 16 for attack.
                enemyHp = cards[b].stats[18];
                amgic_id = cards[b].stats[14];
                cur_magic = cards[b].stats[15];

                count = 0;
                cur_stage = cards[b].stats[13];
                enemyDefense = cards[b].stats[17];
                enemyAttack = cards[b].stats[16];

                int playerAttack = Game.player.stats[7];
                int playerDefense = Game.player.stats[8];
                int calc_crits;
                try {
                // A non-zero ability changes the hit count, the per-hit damage, or both. Their
                // product becomes dmg either way.
                if (amgic_id != 0)
                {
                    // Item 18 doubles the net per hit and skips the exact-division adjustment: hp
                    // 100 against net 25 gives 100 / 50 = 2.
                    if (amgic_id == 12) {
                        if (Game.player.hasItem(18))
                            count = enemyHp / (2 * (playerAttack - enemyDefense));
                        else if (enemyHp % (playerAttack - enemyDefense) != 0)
                            count = enemyHp / (playerAttack - enemyDefense);
                        else
                            count = enemyHp / (playerAttack - enemyDefense) - 1;
                    }
                    else if (amgic_id == 1) {
                        // Ability 1 doubles the hit count: hp 100 with net 30 gives 3 * 2 = 6, and
                        // hp 90 gives 3 * 2 - 1 = 5.
                        if (enemyHp % (playerAttack - enemyDefense) != 0)
                            count = enemyHp / (playerAttack - enemyDefense) * 2;
                        else
                            count = enemyHp / (playerAttack - enemyDefense) * 2 - 1;
                    }
                    else if (amgic_id == 5) {
                        // Only a tenth of the player's stats[7] counts here: 200 against defence
                        // 10 gives a net of 10.
                        if (enemyHp % (playerAttack / 10 - enemyDefense) != 0)
                            count = enemyHp / (playerAttack / 10 - enemyDefense);
                        else
                            count = enemyHp / (playerAttack / 10 - enemyDefense) - 1;
                    }
                    else if (amgic_id == 9) {
                        // % and * bind left to right, so this tests the remainder times 100 /
                        // stats[13]. That factor is integer division, so it is 0 when stats[13] is
                        // above 100, and stats[13] of 0 is caught below.
                        if (enemyHp % (playerAttack * 2 - enemyDefense) * (100 / Game.player.stats[13]) != 0)
                            count = enemyHp / (playerAttack * 2 - enemyDefense) * (100 / Game.player.stats[13]);
                        else
                            count = enemyHp / (playerAttack * 2 - enemyDefense) * (100 / Game.player.stats[13]) - 1;
                    }
                    else if (amgic_id == 6) {
                        // Ability 6 doubles hp before dividing: hp 50 with net 30 gives 100 / 30 =
                        // 3.
                        if (enemyHp * 2 % (playerAttack - enemyDefense) != 0)
                            count = enemyHp * 2 / (playerAttack - enemyDefense);
                        else {
                            count = enemyHp * 2 / (playerAttack - enemyDefense) - 1;
                        }
                    }
                    else if (enemyHp % (playerAttack - enemyDefense) != 0)
                        count = enemyHp / (playerAttack - enemyDefense);
                    else {
                        count = enemyHp / (playerAttack - enemyDefense) - 1;
                    }

                    if (amgic_id == 4)
                    {
                        // This averages a 1.5x strike and a (3x - defence) / 2 strike. Attack
                        // 20 and defence 10 give (20 + 25) / 2 = 22, and it is 0 when the
                        // second strike is not positive.
                        int calc_best = enemyAttack + enemyAttack / 2 - playerDefense;
                        if ((calc_crits = (enemyAttack * 3 - playerDefense) / 2) <= 0) {
                            calc_crits = 0;
                        } else {
                            if (calc_best <= 0) {
                                calc_best = 0;
                            }

                            calc_crits = (calc_best + calc_crits) / 2;
                        }
                    } else if (amgic_id == 10) {
                        // Ability 10 pairs a double strike with a single strike. If both are
                        // negative, both become 0; otherwise only the single strike is clamped.
                        int calc_best = enemyAttack * 2 - playerDefense;
                        calc_crits = enemyAttack - playerDefense;
                        if ((calc_best < 0) && (enemyAttack - playerDefense < 0)) {
                            calc_best = 0;
                            calc_crits = 0;
                        } else if (calc_crits < 0) {
                            calc_crits = 0;
                        }

                        // The shift binds looser than +, so this halves the sum. Attack 20 and
                        // defence 10 give (30 + 10) >> 1 = 20.
                        calc_crits = calc_best + calc_crits >> 1;
                    } else if (amgic_id == 7)
                    {
                        if ((calc_crits = enemyAttack - playerDefense) <= 0) {
                            calc_crits = 0;
                        }
                        // This is the full attack plus three quarters of the net hit. Attack 20
                        // and defence 10 give (80 + 30) / 4 = 27.
                        calc_crits = (enemyAttack * 4 + calc_crits * 3) / 4;
                    } else if (amgic_id == 5)
                    {
                        // Only a tenth of the defence counts against skill 5.
                        if ((calc_crits = enemyAttack - playerDefense / 10) <= 0) {
                            calc_crits = 0;
                        }
                    } else if (amgic_id == 3)
                    {
                        if ((calc_crits = enemyAttack - playerDefense) < 0) {
                            calc_crits = 0;
                        }
                        // The net hit scales by 1.35, truncated: a net of 20 gives 27.
                        calc_crits = calc_crits * 135 / 100;
                    } else if (amgic_id == 8)
                    {
                        if ((calc_crits = enemyAttack - playerDefense) < 0) {
                            calc_crits = 0;
                        }
                        // The net hit scales by 1.3, truncated: a net of 20 gives 26.
                        calc_crits = calc_crits * 13 / 10;
                    } else if (amgic_id == 12) {
                        // The ability value is added with no clamp, so this per-hit damage can be
                        // negative.
                        calc_crits = enemyAttack + cur_magic - playerDefense;
                    }
                    else if (amgic_id == 13) {
                        // Abilities 13 to 16 add the ability value to the clamped net. Item 21
                        // adds nothing, and items 14, 12, 13 and 11 respectively halve the
                        // addition: net 10 with value 9 and the halving item gives 14.
                        if ((calc_crits = enemyAttack - playerDefense) <= 0) {
                            calc_crits = 0;
                        }
                        if (Game.player.hasItem(21)) {
                        }
                        else if (Game.player.hasItem(14))
                            calc_crits += cur_magic / 2;
                        else
                            calc_crits += cur_magic;
                    }
                    else if (amgic_id == 14) {
                        if ((calc_crits = enemyAttack - playerDefense) <= 0) {
                            calc_crits = 0;
                        }
                        if (Game.player.hasItem(21)) {
                        }
                        else if (Game.player.hasItem(12))
                            calc_crits += cur_magic / 2;
                        else
                            calc_crits += cur_magic;
                    }
                    else if (amgic_id == 15) {
                        if ((calc_crits = enemyAttack - playerDefense) <= 0) {
                            calc_crits = 0;
                        }
                        if (Game.player.hasItem(21)) {
                        }
                        else if (Game.player.hasItem(13))
                            calc_crits += cur_magic / 2;
                        else
                            calc_crits += cur_magic;
                    }
                    else if (amgic_id == 16) {
                        if ((calc_crits = enemyAttack - playerDefense) <= 0) {
                            calc_crits = 0;
                        }
                        if (Game.player.hasItem(21)) {
                        }
                        else if (Game.player.hasItem(11))
                            calc_crits += cur_magic / 2;
                        else
                            calc_crits += cur_magic;
                    }
                    else {
                        // Any other non-zero ability uses the plain net, clamped at 0.
                        if ((calc_crits = enemyAttack - playerDefense) <= 0) {
                            calc_crits = 0;
                        }
                    }
                    dmg = count * calc_crits;
                }
                else
                {
                    calc_crits = enemyAttack - playerDefense;
                    // count is how many hits the enemy lands before it dies: enemyHp divided by
                    // the player's stats[7] minus enemy defense, one less when the division is
                    // exact. For example, hp 100 against a net of 30 gives 3, and hp 90 gives 2. A
                    // zero difference is caught below.
                    if (enemyHp % (playerAttack - enemyDefense) == 0)
                        count = enemyHp / (playerAttack - enemyDefense) - 1;
                    else {
                        count = enemyHp / (playerAttack - enemyDefense);
                    }

                    if (calc_crits <= 0) {
                        calc_crits = 0;
                    }
                    dmg = count * calc_crits;
                }
                } catch (ArithmeticException e) {
                    // A zero divisor shows the overflow image, as a negative net does.
                    dmg = 100000;
                }
                int x;
                int y;
                // Text starts 10 pixels left of centre, 2 above a quarter of the screen height.
                if (selected == b)
                {
                    x = Screen.centerX - 10;
                    y = (Screen.centerY >> 1) - 2;

                    // Game.digitsImage is read as a strip of 18 glyphs, as glyphWidth below shows.
                    if (cards[b].stats[12] == 13) {
                        // Card kind 13 shows the current battle stage plus one instead of its own
                        // stats[13].
                        Draw.drawText(g, Game.digitsImage, (new StringBuffer()).append(BattleLogic.stage + 1).append("").toString(), x, y, 0, 18, 1);
                    }
                    else {
                        Draw.drawText(g, Game.digitsImage, (new StringBuffer()).append(cur_stage).append("").toString(), x, y, 0, 18, 1);
                    }

                    int iconWidth = iconSheet.getWidth();
                    // Sixteen equal rows, one per ability, matching the sixteen descriptions.
                    int iconHeight = iconSheet.getHeight() / 16;

                    int glyphWidth = Game.digitsImage.getWidth() / 18;

                    if (amgic_id >= 1)
                    {
                        // Anchor 20 is TOP|LEFT; ability n draws row n - 1.
                        g.drawRegion(iconSheet, 0, (amgic_id - 1) * iconHeight, iconWidth, iconHeight, 0, x + 20, y - 4, 20);

                        // The x position adds half the digit width: a 3-digit value with 8-pixel
                        // glyphs lands at x + 45 + 12.
                        Draw.drawText(g, Game.digitsImage, (new StringBuffer()).append(cur_magic).append("").toString(), x + 45 + (Draw.digitCount(cur_magic) * glyphWidth >> 1), y - 2, 20, 18, 1);
                    }

                    // A net of the player's stats[7] against enemy defense that is not positive
                    // shows the overflow image in place of the damage.
                    if (Game.player.stats[7] - enemyDefense <= 0)
                        g.drawImage(Game.overflowImage, x, y, 0);
                    else {
                        // Anything above 99999 shows the overflow image, and that includes the
                        // 100000 set on a zero divisor.
                        if (dmg > 99999) {
                            g.drawImage(Game.overflowImage, x + 40, y + 15, 0);
                        }
                        else if (dmg > 999)
                            Draw.drawText(g, Game.digitsImage, (new StringBuffer()).append(dmg).append("").toString(), x + 40, y + 15, 0, 18, 1);
                        else {
                            Draw.drawText(g, Game.digitsImage, (new StringBuffer()).append(dmg).append("").toString(), x + 40, y + 15, 0, 18, 1);
                        }

                    }

                }

            }
    }

    /**
     * Fills a band near the bottom, then draws a heading and the selected card's ability text. An
     * ability of 0 or less shows only the heading, and scrollOffset is then left unchanged.
     */
    public static final void drawDescription(Graphics g)
    {
        g.setColor(12632256);

        // With height 320 and centerY 160, the band starts at 320 - 120 = 200 and is 80 pixels
        // tall.
        g.fillRect(0, Screen.height - (Screen.centerY / 2 + Screen.centerY / 4), Screen.width, Screen.centerY / 2);

        int ability = cards[selected].stats[14];

        // The heading shares scrollOffset, so it moves with the scrolling text.
        Draw.drawText(g, "\u7279\u6b8a\u80fd\u529b\u63cf\u8ff0\uff1a", scrollOffset + 5, Screen.centerY + 7, 20, 6961408, 16777215);

        if (ability > 0) {
            // scroll text that is wider than the screen
            // Ability n has text n - 1, as its icon row.
            if (descriptions[ability - 1].length() * Screen.charWidth > Screen.width) {
                --scrollOffset;
                // Width is taken as character count times Screen.charWidth. With 20 characters at
                // 12 pixels, once the offset passes -240 it jumps to 240, and the text comes back
                // in from the right.
                if (scrollOffset < -descriptions[ability - 1].length() * Screen.charWidth) {
                    scrollOffset = descriptions[ability - 1].length() * Screen.charWidth;
                }
            }
            else
                scrollOffset = 0;
            // Text sits at one and a half times centerY, inside the band, with anchor 20
            // (TOP|LEFT).
            Draw.drawText(g, descriptions[ability - 1], scrollOffset, Screen.centerY + (Screen.centerY >> 1), 20, 6961408, 16777215);
        }
    }
}
