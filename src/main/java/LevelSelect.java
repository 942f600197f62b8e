/*
 * A layer picker drawn as a bar at the bottom of the screen. handleInput moves currentLayer left
 * or right with wrap-around, and on confirm it sends the player to a start tile of that layer
 * through Game.moveTo. loadImages must run before paint, because reset drops the OK and back
 * images and only the arrow is reloaded lazily.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelect {
   public static int levelCount = 25;
   /**
    * Tile coordinates per layer, one row for each of the 25 layers. primaryCoords serves layers
    * below Game.level, and secondaryCoords serves the current layer and those above it.
    * handleInput indexes both by currentLayer, so levelCount must not exceed their length.
    */
   public static int[][] primaryCoords = new int[][] { { 6, 5 }, { 11, 4 },
         { 6, 4 }, { 11, 5 }, { 5, 11 }, { 4, 10 }, { 6, 6 }, { 4, 7 },
         { 11, 4 }, { 6, 14 }, { 8, 8 }, { 11, 10 }, { 6, 6 }, { 9, 12 },
         { 5, 14 }, { 7, 11 }, { 2, 4 }, { 11, 5 }, { 1, 14 }, { 9, 6 },
         { 6, 14 }, { 7, 14 }, { 6, 5 }, { 6, 5 }, { 6, 14 } };
   public static int[][] secondaryCoords = new int[][] { { 6, 5 }, { 3, 10 },
         { 11, 13 }, { 1, 8 }, { 10, 5 }, { 7, 4 }, { 2, 4 }, { 1, 4 },
         { 1, 14 }, { 6, 14 }, { 3, 6 }, { 1, 6 }, { 6, 14 }, { 1, 8 },
         { 11, 14 }, { 1, 4 }, { 11, 10 }, { 2, 4 }, { 6, 14 }, { 7, 11 },
         { 11, 4 }, { 11, 14 }, { 6, 14 }, { 6, 14 }, { 6, 14 } };
   public static Image arrowImage;
   public static int currentLayer;
   public static Image okImage;
   public static Image backImage;

   public static final void loadImages() {
      currentLayer = Game.level;
      Draw.loadImage("img_layer");
      okImage = Draw.loadImage("img_ok");
      backImage = Draw.loadImage("img_back");
   }

   public static final void handleInput() {
      if (Input.isKeyPressed(4)) {
         // Left from the first layer wraps to the last, and right from the last wraps to the
         // first.
         if (currentLayer > 0) {
            --currentLayer;
         } else {
            currentLayer = levelCount - 1;
         }

         Input.clearKeys();
      } else if (Input.isKeyPressed(8)) {
         if (currentLayer < levelCount - 1) {
            currentLayer++;
         } else {
            currentLayer = 0;
         }

         Input.clearKeys();
      } else if (Input.isKeyPressed(8192)) {
         Game.setState(Game.SCREEN_GAME);
         Input.clearKeys();
      } else if (Input.isKeyPressed(4096) || Input.isKeyPressed(16384)) {
         int mapX;
         int mapY;
         if (currentLayer < Game.level) {
            mapX = primaryCoords[currentLayer][0];
            mapY = primaryCoords[currentLayer][1];
         } else {
            mapX = secondaryCoords[currentLayer][0];
            mapY = secondaryCoords[currentLayer][1];
         }

         // A -1 on either axis means there is no target; the keys are then not cleared and the
         // picker stays open.
         if (mapX != -1 && mapY != -1) {
            // The tile becomes the pixel at its centre: tile 6 with 16-pixel tiles gives 6*16+8 =
            // 104.
            short screenX = (short) (mapX * TileMap.tileWidth() + (TileMap
                  .tileWidth() >> 1));
            short screenY = (short) (mapY * TileMap.tileHeight() + (TileMap
                  .tileHeight() >> 1));
            Game.moveTo(currentLayer, screenX, screenY, 3, true);
            Input.clearKeys();
         }
      }
   }

   public static final void paint(Graphics g) {
      drawLayerSelector(g);
   }

   public static final void reset() {
      currentLayer = 0;
      okImage = null;
      backImage = null;
      arrowImage = null;
   }

   public static final void drawLayerSelector(Graphics g) {
      Image img;
      if ((img = arrowImage) == null) {
         arrowImage = Draw.loadImage("arow");
         img = arrowImage;
      }

      g.setColor(12632256);
      g.fillRect(0, Screen.height - 20, Screen.width, 40);
      g.setColor(0);
      g.drawRect(0, Screen.height - 20, Screen.width - 1, 40);
      // The one arrow image is drawn twice with different transforms, centred 30 pixels to each
      // side of the middle.
      g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 4,
            Screen.centerX + 30, Screen.height, 3);
      g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 5,
            Screen.centerX - 30, Screen.height, 3);
      // currentLayer + 1 is summed before the text is joined, so layer 0 shows as 1.
      Draw.drawText(g, currentLayer + 1 + "层", Screen.centerX,
            Screen.height - 7, 17, 0, 16777215);
      // Anchors 36 and 40 pin the images to the bottom-left and bottom-right corners.
      g.drawImage(okImage, 0, Screen.bottom, 36);
      g.drawImage(backImage, Screen.width, Screen.bottom, 40);
   }
}
