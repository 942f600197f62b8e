/*
 * Runs the shop screen for four merchant kinds, selected by merchantType: each kind offers stat
 * boosts or items priced in either stats[2] or stats[5] of Game.player. update reads keys, moving
 * the highlight, buying, or dismissing a result popup, while paint draws the menu and then the
 * popup or buy prompt from the same static fields. reset has to run before painting because it
 * clears the selection and flags and loads the back-arrow image that drawMenu draws; release drops
 * that image. While a popup flag is set, update does nothing but wait for a key to clear it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu {
    /**
     * Only values 1 to 4 have menu text and purchases; any other value still gets maxOption 2 from
     * update, but draws just the background and back arrow and buys nothing on fire.
     */
    public static int merchantType;                     // 1=道德商人, 2=星座商人, 3=奸商大叔, 4=诱惑商人
    /**
     * Kept in 0..maxOption by the navigation in update, and also read by drawMenu to place the
     * highlight box.
     */
    public static int selectedIndex;                    // Currently highlighted menu option
    /**
     * Set by a failed purchase; while it is true, update ignores everything except a key press
     * that clears it, and drawOverlay shows the grey bar instead of the buy prompt.
     */
    public static boolean lackFunds;                    // "Requirements not met" popup shown
    public static boolean purchaseDone;                 // Purchase success popup shown
    public static Image backImage;                      // Back arrow image

    public static String lackFundsText = "所需条件不足";    // Requirements not met
    public static String purchaseDoneText = "购买成功";     // Purchase successful

    // Per-merchant coordinate table (x,y)
    public static int[][][] menuCoords = {
        {{70,154},{70,167},{196,181}},
        {{70,154},{70,166},{70,181},{197,181}},
        {{64,153},{64,167},{64,182},{199,182}},
        {{71,153},{71,167},{71,181},{200,180}}
    };

    // Reset shop state when entering
    public static final void reset() {
        selectedIndex = 0;
        lackFunds = false;
        purchaseDone = false;
        // Loaded on every reset; drawMenu draws this image after every merchant branch, so reset
        // must run before the first paint, and release sets it back to null.
        backImage = Draw.loadImage("img_back");
    }

    // Main update dispatcher
    public static final void update() {
        // Handle lack-of-funds popup: a key press dismisses it
        if (lackFunds) {
            // Any key dismisses the popup, and the early return means that key is not also taken
            // as navigation or a purchase in the same frame.
            if (Input.isAnyKeyPressed()) {
                lackFunds = false;
            }
            return;
        }

        // Handle purchase-done popup: a key press dismisses it
        if (purchaseDone) {
            if (Input.isAnyKeyPressed()) {
                purchaseDone = false;
            }
            return;
        }

        // Leave the shop
        if (Input.isKeyPressed(8192)) {
            // The current state is passed back to Game.setState and input is cleared, but update
            // does not return here, so the navigation checks below still run in this call.
            Game.setState(Game.state);
            Input.clearKeys();
        }

        // Menu navigation and selection
        int maxOption;
        // Merchant 1 has two priced options, so the highlight cycles 0 to 1; every other type
        // cycles 0 to 2.
        if (merchantType == 1) {
            maxOption = 1; // 道德商人: options 0-1
        } else {
            maxOption = 2; // 星座/奸商/诱惑: options 0-2
        }

        // Up wraps: with maxOption 2, index 0 becomes 2 and index 2 becomes 1.
        if (Input.isKeyPressed(1)) {
            // Up key: wrap around
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = maxOption;
            }
            Input.clearKeys();
        } else if (Input.isKeyPressed(2)) {
            // Down key: wrap around
            if (selectedIndex < maxOption) {
                selectedIndex++;
            } else {
                selectedIndex = 0;
            }
            Input.clearKeys();
        } else if (Input.isKeyPressed(4) || Input.isKeyPressed(8)) {
            // Left/Right keys: jump to last option or first
            if (selectedIndex == maxOption) {
                selectedIndex = 0;
            } else {
                selectedIndex = maxOption;
            }
            Input.clearKeys();
        } else if (Input.isKeyPressed(16384)) {
            // Fire key: attempt purchase
            if (merchantType == 1) {
                // Merchant 1 charges 100 from stats[2], and the check is >= before subtracting, so
                // a value of 250 buys option 0 to become 150, while 99 only sets lackFunds and
                // changes nothing.
                int experience = Game.player.stats[2];
                if (selectedIndex == 0) {
                    if (experience >= 100) {
                        Game.player.stats[0] += 800;
                        Game.player.stats[2] -= 100;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 1) {
                    if (experience >= 100) {
                        // The second option raises five stats at once for the same 100 cost,
                        // matching the level-up label drawn by drawMenu.
                        Game.player.stats[4] += 1;
                        Game.player.stats[0] += 200;
                        Game.player.stats[7] += 3;
                        Game.player.stats[8] += 3;
                        Game.player.stats[13] += 1;
                        Game.player.stats[2] -= 100;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 2) {
                    // Exit shop
                    Unit.shopActive = false;
                    // Leaving through a menu option marks the shop inactive and switches to the
                    // game screen, returning before the clearKeys call below.
                    Game.setState(Game.SCREEN_GAME);
                    return;
                }
            } else if (merchantType == 2) {
                // Merchant 2 prices all three options at 50 from stats[2]: options 0 and 1 add 5
                // to stats[7] and stats[8], and option 2 adds 500 to stats[0].
                int experience = Game.player.stats[2];
                if (selectedIndex == 0) {
                    if (experience >= 50) {
                        Game.player.stats[7] += 5;
                        Game.player.stats[2] -= 50;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 1) {
                    if (experience >= 50) {
                        Game.player.stats[8] += 5;
                        Game.player.stats[2] -= 50;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 2) {
                    if (experience >= 50) {
                        Game.player.stats[0] += 500;
                        Game.player.stats[2] -= 50;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 3) {
                    // Exit shop
                    Unit.shopActive = false;
                    Game.setState(Game.SCREEN_GAME);
                    return;
                }
            } else if (merchantType == 3) {
                // Merchant 3 spends stats[5] on tiered prices 30, 80 and 120, and each purchase
                // adds one Item.byId of id 4, 5 or 6; with 100 coins, option 1 leaves 20 while
                // option 2 sets lackFunds.
                int coins = Game.player.stats[5];
                if (selectedIndex == 0) {
                    if (coins >= 30) {
                        Item item = Item.byId(4);
                        Game.player.addItem(item, 1);
                        Game.player.stats[5] -= 30;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 1) {
                    if (coins >= 80) {
                        Item item = Item.byId(5);
                        Game.player.addItem(item, 1);
                        Game.player.stats[5] -= 80;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 2) {
                    if (coins >= 120) {
                        Item item = Item.byId(6);
                        Game.player.addItem(item, 1);
                        Game.player.stats[5] -= 120;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 3) {
                    // Exit shop
                    Unit.shopActive = false;
                    Game.setState(Game.SCREEN_GAME);
                    return;
                }
            } else if (merchantType == 4) {
                // Merchant 4 also spends stats[5]: 25 for +2 to stats[7] or stats[8], or 50 for
                // one Item.byId(7).
                int coins = Game.player.stats[5];
                if (selectedIndex == 0) {
                    if (coins >= 25) {
                        Game.player.stats[7] += 2;
                        Game.player.stats[5] -= 25;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 1) {
                    if (coins >= 25) {
                        Game.player.stats[8] += 2;
                        Game.player.stats[5] -= 25;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 2) {
                    if (coins >= 50) {
                        Item item = Item.byId(7);
                        Game.player.addItem(item, 1);
                        Game.player.stats[5] -= 50;
                        purchaseDone = true;
                    } else {
                        lackFunds = true;
                    }
                } else if (selectedIndex == 3) {
                    // Exit shop
                    Unit.shopActive = false;
                    Game.setState(Game.SCREEN_GAME);
                    return;
                }
            }
            // Runs after any fire press that did not exit, whether it bought something, set
            // lackFunds, or matched no option.
            Input.clearKeys();
        }
    }

    // Main paint dispatcher
    public static final void paint(Graphics g) {
        // The overlay is drawn second so a popup bar covers the menu rows under it.
        drawMenu(g);
        drawOverlay(g);
    }

    // Release shop-specific resources
    public static final void release() {
        // After this, backImage is null until the next reset reloads it.
        backImage = null;
    }

    // Draw the shop menu based on merchant type
    public static final void drawMenu(Graphics g) {
        // Every merchant shares one layout: the title at a quarter of centerY and option rows at
        // centerY - 30, centerY and centerY + 30, which is where selectedIndex * 30 in the
        // highlight box lines up.
        Draw.fillBackground(g, 0);

        if (merchantType == 4) {
            // 诱惑商人 menu
            Draw.drawText(g, "诱惑商人", Screen.centerX, Screen.centerY >> 2, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "攻击力+2(25金币)", Screen.centerX, Screen.centerY - 30, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "防御力+2(25金币)", Screen.centerX, Screen.centerY, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "蓝色妖姬+1(50金币)", Screen.centerX, Screen.centerY + 30, 17, 6961408, 0xFFFFFF);
            g.setColor(0xFFFFFF);
            // Highlight box example: with centerY 160, index 0 gives y = 122 and index 2 gives y =
            // 182, each 30 high, so each box covers the row drawn 8 pixels below its top.
            g.drawRect(2, Screen.centerY - 38 + selectedIndex * 30, Screen.width - 5, 30);
        } else if (merchantType == 3) {
            // 奸商大叔 menu
            Draw.drawText(g, "奸商大叔", Screen.centerX, Screen.centerY >> 2, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "蓝色符文钥匙(30金币)", Screen.centerX, Screen.centerY - 30, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "紫色符文钥匙(80金币)", Screen.centerX, Screen.centerY, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "金色符文钥匙(120金币)", Screen.centerX, Screen.centerY + 30, 17, 6961408, 0xFFFFFF);
            g.setColor(0xFFFFFF);
            g.drawRect(2, Screen.centerY - 38 + selectedIndex * 30, Screen.width - 5, 30);
        } else if (merchantType == 2) {
            // 星座商人 menu
            Draw.drawText(g, "星座商人", Screen.centerX, Screen.centerY >> 2, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "攻击力+5(50经验)", Screen.centerX, Screen.centerY - 30, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "防御力+5(50经验)", Screen.centerX, Screen.centerY, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "生命值+500(50经验)", Screen.centerX, Screen.centerY + 30, 17, 6961408, 0xFFFFFF);
            g.setColor(0xFFFFFF);
            g.drawRect(2, Screen.centerY - 38 + selectedIndex * 30, Screen.width - 58, 30);
        } else if (merchantType == 1) {
            // 道德商人 menu
            Draw.drawText(g, "道德商人", Screen.centerX, Screen.centerY >> 2, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "生命值+800(100经验)", Screen.centerX, Screen.centerY - 30, 17, 6961408, 0xFFFFFF);
            Draw.drawText(g, "等级+1(100经验)", Screen.centerX, Screen.centerY, 17, 6961408, 0xFFFFFF);
            g.setColor(0xFFFFFF);
            g.drawRect(2, Screen.centerY - 38 + selectedIndex * 30, Screen.width - 5, 30);
        }

        // Draw back arrow at bottom-right
        g.drawImage(backImage, Screen.width, Screen.height, 40);
    }

    // Draw overlay popups (lack funds / purchase done)
    public static final void drawOverlay(Graphics g) {
        // lackFunds is checked first and each popup returns early, so only one popup shows, and
        // the buy prompt appears only when neither flag is set.
        if (lackFunds) {
            // Gray background bar in center of screen
            g.setColor(0xC0C0C0);
            // The bar spans a quarter of centerY above and below the centre: with centerY 160 it
            // fills y 120 to 200 across the full width, with the text at y 160.
            g.fillRect(0, Screen.centerY - (Screen.centerY >> 2), Screen.width, Screen.centerY >> 1);
            // Blue text
            Draw.drawText(g, lackFundsText, Screen.centerX, Screen.centerY, 17, 255, 0xFFFFFF);
            return;
        }

        if (purchaseDone) {
            // Gray background bar in center of screen
            g.setColor(0xC0C0C0);
            g.fillRect(0, Screen.centerY - (Screen.centerY >> 2), Screen.width, Screen.centerY >> 1);
            // Blue text
            Draw.drawText(g, purchaseDoneText, Screen.centerX, Screen.centerY, 17, 255, 0xFFFFFF);
            return;
        }

        // Show "按5键购买" prompt for all shop menus
        Draw.drawText(g, "按5键购买", Screen.centerX, Screen.height - 25, 17, 255, 0xFFFFFF);
    }
}
