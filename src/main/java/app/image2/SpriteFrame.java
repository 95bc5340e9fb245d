/*
 * Holds a colour swap given as parallel from and to arrays, with swapMode set to 1.
 */
package app.image2;

public class SpriteFrame {
   public int[] fromColors;
   public int[] toColors;
   public int fromColor;
   public int toColor;
   public int swapMode;

   public SpriteFrame(int[] fromColors, int[] toColors) {
      this.swapMode = 1;
      this.fromColors = fromColors;
      this.toColors = toColors;
   }
}
