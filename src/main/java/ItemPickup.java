/*
 * A map pickup that, once the player touches it, applies one of 31 effects chosen by the item type
 * in stats[12], then shows a notice until a key is pressed. update runs the parent's update and
 * tests for contact each frame. A hit either adds to a player stat or gives one inventory item,
 * and sets applied. While applied is set, update only waits for key 16384, then clears the flag
 * and sends the unit to Unit.STATE_DONE. drawItemNotice, called statically, finds applied pickups
 * among the game's units and draws their message from itemNames, scrolling it when it is too wide.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemPickup extends Prop {
   /**
    * Horizontal shift of the notice text. It is static, so every pickup shares it; onInit zeroes
    * it and drawItemNotice moves it.
    */
   private static int     scrollOffset = 0;
   /**
    * One message per item type, indexed 0 to 30 by stats[12]; drawItemNotice checks that range
    * before indexing.
    */
   public static String[] itemNames    = { "获得生命之水，生命+100", "获得神秘之水，生命+500",
         "获得神圣护符，防御+2", "获得神圣光辉，攻击+2", "获得蓝色符文钥匙+1",
         "获得紫色符文钥匙+1", "获得金色符文钥匙+1", "获得蓝色妖姬+1", "获得能力探测器+1",
         "获得星座之翼+1", "获得万能药死+1", "获得水星徽章+1", "获得风之守护+1",
         "获得火焰纹章+1", "获得大地守护+1", "获得海鸣剑+1", "获得裁决之刃+1",
         "获得星座之剑+1", "获得正义之剑+1", "获得勇敢之心+1", "获得战神铠甲+1",
         "获得自然的守护+1", "获得星座轮回+1", "获得伐木斧+1", "获得神秘之水，生命+1000",
         "获得神秘之水，敏捷+2", "获得神秘之水，敏捷+3", "获得神秘之水，敏捷+5",
         "获得神秘之水，攻击+10", "获得神秘之水，防御+10", "获得神秘之水，攻击+5"   };

   public ItemPickup() {
      this.applied = false;
   }

   /**
    * stats is rebuilt with 13 slots before the parent init so that slot 12 exists. The item type
    * is copied from params[18] after the parent returns, and -1 there means the pickup does
    * nothing.
    */
   public final void onInit() {
      scrollOffset = 0;
      this.stats = new int[13];
      super.onInit();
      this.stats[12] = this.params[18];
   }

   public final void onEvent(short stateId) {
      // Every state except 7 gets a delay of 50 before the parent handles the event.
      if (stateId != 7) {
         this.setDelay((short) 50);
      }

      super.onEvent(stateId);
   }

   public final boolean update() {
      // Once applied, the parent update no longer runs, so the pickup stays in place with its
      // notice until the key releases it.
      if (this.applied) {
         if (Input.isKeyPressed(16384)) {
            this.applied = false;
            this.resetState();
            this.setState(Unit.STATE_DONE);
         }

         return false;
      } else {
         super.update();
         this.applyItemEffect();
         return false;
      }
   }

   private void applyItemEffect() {
      Player player = Game.player;
      if (player == null) {
         return;
      } else {
         // Contact needs both the box overlap and collidesWith, which asks that each box contain
         // the other's centre, so a glancing touch does not count.
         if (Draw.overlaps(player.getBounds(), this.getBounds())
               && this.collidesWith(this, player)) {
            int itemType = this.stats[12];
            // Any type other than -1 sets applied, even one outside 0 to 30 that no case handles.
            // Such a pickup shows no notice, because drawItemNotice skips it.
            if (this.stats[12] != -1) {
               switch (itemType) {
                  case 0:
                     player.stats[0] += 100;
                     break;
                  case 1:
                     player.stats[0] += 500;
                     break;
                  case 2:
                     player.stats[8] += 2;
                     break;
                  case 3:
                     player.stats[7] += 2;
                     break;
                  // Types 4 to 23 each give one inventory item whose id is the type itself, looked
                  // up through Item.byId. These cases differ only in their variable names.
                  case 4:
                  case 5:
                  case 6:
                     Item keyItem = Item.byId(this.stats[12]);
                     player.addItem(keyItem, 1);
                     break;
                  case 7:
                  case 8:
                  case 23:
                     Item demonItem = Item.byId(this.stats[12]);
                     player.addItem(demonItem, 1);
                     break;
                  case 9:
                     Item wingItem = Item.byId(this.stats[12]);
                     player.addItem(wingItem, 1);
                     break;
                  case 10:
                     Item herbItem = Item.byId(this.stats[12]);
                     player.addItem(herbItem, 1);
                     break;
                  case 11:
                     Item medalItem = Item.byId(this.stats[12]);
                     player.addItem(medalItem, 1);
                     break;
                  case 12:
                     Item windItem = Item.byId(this.stats[12]);
                     player.addItem(windItem, 1);
                     break;
                  case 13:
                     Item flameItem = Item.byId(this.stats[12]);
                     player.addItem(flameItem, 1);
                     break;
                  case 14:
                     Item earthItem = Item.byId(this.stats[12]);
                     player.addItem(earthItem, 1);
                     break;
                  case 15:
                     Item swordItem = Item.byId(this.stats[12]);
                     player.addItem(swordItem, 1);
                     break;
                  case 16:
                     Item bladeItem = Item.byId(this.stats[12]);
                     player.addItem(bladeItem, 1);
                     break;
                  case 17:
                     Item swordItem2 = Item.byId(this.stats[12]);
                     player.addItem(swordItem2, 1);
                     break;
                  case 18:
                     Item swordItem3 = Item.byId(this.stats[12]);
                     player.addItem(swordItem3, 1);
                     break;
                  case 19:
                     Item heartItem = Item.byId(this.stats[12]);
                     player.addItem(heartItem, 1);
                     break;
                  case 20:
                     Item armorItem = Item.byId(this.stats[12]);
                     player.addItem(armorItem, 1);
                     break;
                  case 21:
                     Item shieldItem = Item.byId(this.stats[12]);
                     player.addItem(shieldItem, 1);
                     break;
                  case 22:
                     Item ringItem = Item.byId(this.stats[12]);
                     player.addItem(ringItem, 1);
                     break;
                  case 24:
                     player.stats[0] += 1000;
                     break;
                  case 25:
                     player.stats[13] += 2;
                     break;
                  case 26:
                     player.stats[13] += 3;
                     break;
                  case 27:
                     player.stats[13] += 5;
                     break;
                  case 28:
                     player.stats[7] += 10;
                     break;
                  case 29:
                     player.stats[8] += 10;
                     break;
                  case 30:
                     player.stats[7] += 5;
               }

               this.applied = true;
            }
         }
      }
   }

   public final Sprite paint(Graphics g, int screenX, int screenY) {
      return super.paint(g, screenX, screenY);
   }

   /**
    * Walks the units in Game.unitOrder and draws a panel for each active, applied pickup whose
    * Game.unitFlags entry lacks bit 16 and whose type has a message. When several pickups qualify,
    * their panels are drawn over one another and share scrollOffset.
    */
   public static final void drawItemNotice(Graphics g) {
      for (byte i = 0; i < Game.unitCount; i++) {
         Unit unit;
         if ((unit = Game.units[Game.unitOrder[i]]) != null
               && unit.hasFlag(Unit.FLAG_ACTIVE)
               && (Game.unitFlags[unit.params[0]] & 16) != 16
               && unit instanceof ItemPickup && unit.applied
               && unit.stats[12] >= 0 && unit.stats[12] <= 30) {
            // The panel's top sits a quarter of the screen above the bottom, plus 5. On a
            // 320-pixel screen its top is 245 and its height 160, so it runs past the lower edge.
            g.setColor(10408029);
            g.fillRect(0, Screen.height - (Screen.height >> 2) + 5,
                  Screen.width, Screen.height >> 1);
            // Text width is estimated as characters times charWidth plus 6. With width 240 and
            // charWidth 12, a 20-character message gives 246, which is over 230, so the text
            // scrolls left one pixel per call. Once it has moved more than 230 pixels left, the
            // offset jumps to +230 and the text comes back in from the right.
            if (itemNames[unit.stats[12]].length() * Screen.charWidth + 6 > Screen.width - 10) {
               --scrollOffset;
               if (-scrollOffset > Screen.width - 10) {
                  scrollOffset = Screen.width - 10;
               }
            } else {
               scrollOffset = 0;
            }

            Draw.drawText(g, itemNames[unit.stats[12]],
                  Screen.centerX + scrollOffset, Screen.height, 17, 255,
                  16777215);
            g.setColor(0);
            g.drawRect(0, Screen.height - (Screen.height >> 2) + 5,
                  Screen.width - 1, Screen.height >> 1);
         }
      }
   }

   /**
    * Returns true only when the centre of each box lies strictly inside the other, using indexes 0
    * and 2 as horizontal edges and 1 and 3 as vertical ones. For boxes (0,0,10,10) and
    * (4,4,20,20), the first centre (5,5) is inside the second, but the second centre (12,12) is
    * outside the first, so the result is false.
    */
   public final boolean collidesWith(Unit unit, Unit other) {
      short[] bounds = unit.getBounds();
      short[] bounds2 = other.getBounds();
      int centerX1 = (bounds[0] + bounds[2]) / 2;
      int centerY1 = (bounds[1] + bounds[3]) / 2;
      boolean inside = false;
      if (centerX1 > bounds2[0] && centerX1 < bounds2[2]
            && centerY1 > bounds2[1] && centerY1 < bounds2[3]) {
         inside = true;
      }

      int centerX2 = (bounds2[0] + bounds2[2]) / 2;
      int centerY2 = (bounds2[1] + bounds2[3]) / 2;
      boolean inside2 = false;
      if (centerX2 > bounds[0] && centerX2 < bounds[2]
            && centerY2 > bounds[1] && centerY2 < bounds[3]) {
         inside2 = true;
      }

      if (inside && inside2) {
         return true;
      } else {
         return false;
      }
   }
}
