package app.image2;

public class SpriteFrame {
   public int[] xs;
   public int[] ys;
   public int left;
   public int top;
   public int state;

   public SpriteFrame(int[] xs, int[] ys) {
      this.state = -1;
      this.state = 1;
      this.xs = xs;
      this.ys = ys;
   }
}
