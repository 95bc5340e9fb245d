package app.image;

import app.engine.GameCanvas;

import game.MainScreen;

import javax.microedition.lcdui.Image;

/**
 * Draws through GameCanvas.graphics, so call these only during a paint.
 */
public class SpriteDrawer {

    // =================================================================
    // PUBLIC API - 2 Drawing Methods
    // =================================================================

    /**
     * Draw a region of an image with optional rotation and mirroring transformations.
     * Handles all 8 Sprite transformation modes for correct positioning.
     *
     * @param image Source image to draw
     * @param x Top-left screen x coordinate for clipping region
     * @param y Top-left screen y coordinate for clipping region
     * @param offsetX X offset of the drawn region within the image
     * @param offsetY Y offset of the drawn region within the image
     * @param clipWidth Width of clipping region (swapped for 90°/270° rotations)
     * @param clipHeight Height of clipping region (swapped for 90°/270° rotations)
     * @param transform Sprite transformation mode (0-7, from Sprite class)
     */
    public static void drawRotatedImage(Image image, int x, int y, int offsetX, int offsetY,
                                         int clipWidth, int clipHeight, int transform) {
        // Adjust draw position based on region offset and transformation
        int drawX = x - offsetX;
        // The image is shifted so that its region at (offsetX, offsetY) starts at (x, y).
        int drawY = y - offsetY;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        boolean rotated90or270 = false;

        // Compensate position for all 8 transformation modes
        switch (transform) {
            case 0: // Sprite.TRANS_NONE
                // No adjustment needed
                break;

            case 1: // Sprite.TRANS_MIRROR_ROT180
                // Flip vertically
                drawY = y + clipHeight + offsetY - imageHeight;
                break;

            // A mirrored image moves the region to the far side. For a 100-wide image with region
            // offsetX 10 and width 20, the region sits at columns 70-89, so drawX is x - 70.
            case 2: // Sprite.TRANS_MIRROR
                // Flip horizontally
                drawX = x + clipWidth + offsetX - imageWidth;
                break;

            case 3: // Sprite.TRANS_ROT180
                // Flip horizontally and vertically
                drawX = x + clipWidth + offsetX - imageWidth;
                drawY = y + clipHeight + offsetY - imageHeight;
                break;

            // After a 90 or 270 degree turn the region's width and height trade places on screen,
            // so the offsets swap axes.
            case 4: // Sprite.TRANS_MIRROR_ROT270
                drawX = x - offsetY;
                drawY = y - offsetX;
                rotated90or270 = true;
                break;

            case 5: // Sprite.TRANS_ROT90
                drawX = x + clipHeight + offsetY - imageHeight;
                drawY = y - offsetX;
                rotated90or270 = true;
                break;

            case 6: // Sprite.TRANS_ROT270
                drawX = x - offsetY;
                drawY = y + offsetX + clipWidth - imageWidth;
                rotated90or270 = true;
                break;

            case 7: // Sprite.TRANS_MIRROR_ROT90
                drawX = x + clipHeight + offsetY - imageHeight;
                drawY = y + clipWidth + offsetX - imageWidth;
                rotated90or270 = true;
                break;
        }

        // Set clipping region (swap dimensions for 90°/270° rotations)
        if (!rotated90or270) {
            // Afterwards the clip is reset to MainScreen's screen size, not to GameCanvas's fixed
            // 240x320.
            GameCanvas.graphics.setClip(x, y, clipWidth, clipHeight);
        } else {
            GameCanvas.graphics.setClip(x, y, clipHeight, clipWidth);
        }

        // Draw image with transformation
        GameCanvas.drawSprite(image, drawX, drawY, transform);

        // Restore clipping to full screen
        GameCanvas.graphics.setClip(0, 0, MainScreen.screenWidth(), MainScreen.screenHeight());
    }

    /**
     * Draw an image with optional Sprite transformation.
     * Uses simple drawImage for no transformation (mode 0), or Sprite for transformed modes.
     *
     * @param image Image to draw
     * @param x Screen x coordinate
     * @param y Screen y coordinate
     * @param transformMode Sprite transformation mode (0-7, 0 = no transformation)
     */
    public static void drawImageWithMode(Image image, int x, int y, int transformMode) {
        // Transform 0 skips the Sprite; both paths anchor at the top-left corner.
        if (transformMode == 0) {
            // Fast path: simple drawImage with TOP|LEFT anchor
            GameCanvas.graphics.drawImage(image, x, y, 20);
        } else {
            // Transformed path: use Sprite class
            GameCanvas.drawSprite(image, x, y, transformMode);
        }
    }

}
