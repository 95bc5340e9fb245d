/*
 * Runs the screen's loading work, then the static finish step, then drops the screen reference.
 */
package app.engine;

import game.MainScreen;

public class ShutdownTask implements Runnable {
   private MainScreen game;

   public ShutdownTask(MainScreen screen) {
      this.game = screen;
   }

   public final void run() {
      this.game.runLoading();
      MainScreen.finishLoading();
      // Cleared so the task no longer holds the screen once it has run.
      this.game = null;
   }
}
