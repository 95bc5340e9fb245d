package game;

import app.codec.SudokuSolver;
import app.engine.GameCanvas;
import app.engine.Log;
import app.engine.TextFile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    MainScreen host;

    TextFile textTable;
    boolean active;

    public static int animCounter;
    public static int bonusTimer;
    int animFrame2 = 0;
    byte menuState, subState;
    int menuCursor, activeRound, activeSeat, animIndex, elapsed, dragY, cardIndex;
    int bonusLevel = 0;
    boolean autoPlay;

    private int pageStart = 0; // first wrapped line of the current page
    private int pageByteOffset = 0; // character offset in levelTitle where the current page starts

    static int linesPerPage = 3;

    // wrapped line lengths of levelTitle; [0] holds the line count
    byte[] levelText = null;
    String levelTitle = null;

    int[] rowValues = {168, 158, 108, 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1};

    int[] groupStarts = {0, 1, 2, 3, 10, 16, 18, 21, 30, 36, 41, 50, 57, 61, 71, 83};

    TextFile resourceBundle;

    public void handleInput2() {
        switch (activeRound) {
            case 0:
                switch (this.host.remapKey(GameCanvas.lastKeyState, false)) {
                    case -7:
                        this.active = false;
                        GameCanvas.playSoundEffect(this.host.selectSound);
                        if (MainScreen.state == 17) {
                            this.host.exitAction = 1;
                        } else {
                            this.menuState = 1;
                        }
                        break;
                    case -6:
                    case -5:
                    case '5':
                        this.activeRound = 1;
                        this.activeSeat = groupStarts[dragY] + 1;
                        this.elapsed = groupStarts[dragY];
                        GameCanvas.playSoundEffect(this.host.selectSound);
                        break;
                    case -4:
                    case '6':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        if (dragY > 6) break;
                        dragY += 8;
                        break;
                    case -3:
                    case '4':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        if (dragY < 8) break;
                        dragY -= 8;

                        break;
                    case -2:
                    case '8':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        dragY = GameCanvas.wrapNext(dragY, 15, true);
                        break;
                    case -1:
                    case '2':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        dragY = GameCanvas.wrapPrev(dragY, 15, true);
                        break;
                }
                return;
            case 1:
                switch (this.host.remapKey(GameCanvas.lastKeyState, false)) {
                    case -7:
                        GameCanvas.playSoundEffect(this.host.selectSound);
                        this.activeRound = 0;
                        break;
                    case -6:
                    case -5:
                    case '5':
                        GameCanvas.playSoundEffect(this.host.selectSound);
                        this.activeRound = 2;
                        break;
                    case -4:
                    case '6':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        dragY = GameCanvas.wrapNext(dragY, 15, true);
                        activeSeat = groupStarts[dragY] + 1;
                        elapsed = groupStarts[dragY];
                        break;
                    case -3:
                    case '4':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        dragY = GameCanvas.wrapPrev(dragY, 15, true);
                        activeSeat = groupStarts[dragY] + 1;
                        elapsed = groupStarts[dragY];
                        break;
                    case -2:
                    case '8':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        this.elapsed++;
                        if (this.elapsed > this.groupStarts[dragY + 1] - 1)
                            this.elapsed = this.groupStarts[dragY + 1] - 1;
                        break;
                    case -1:
                    case '2':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        this.elapsed--;
                        if (this.elapsed < this.groupStarts[dragY])
                            this.elapsed = this.groupStarts[dragY];
                        break;
                }
                return;
            case 2:
                switch (this.host.remapKey(GameCanvas.lastKeyState, false)) {
                    case -7:
                        GameCanvas.playSoundEffect(this.host.selectSound);
                        this.activeRound = 1;
                        this.activeSeat = this.groupStarts[dragY] + 1;
                        break;
                    case -4:
                    case '6':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        if (this.elapsed < this.groupStarts[dragY + 1] - 1) {
                            this.elapsed++;
                        } else this.elapsed = this.groupStarts[dragY];
                        break;
                    case -3:
                    case '4':
                        GameCanvas.playSoundEffect(this.host.moveSound);
                        if (this.elapsed > this.groupStarts[dragY]) {
                            this.elapsed--;
                        } else {
                            this.elapsed = this.groupStarts[dragY + 1] - 1;
                        }
                        break;
                }
        }
    }

    public void render(Graphics g) {
        active = true;
        Image cursor = MainScreen.menuSheet.getImage(9);
        Image bg = MainScreen.menuSheet.getImage(29);
        Image windowBg2 = MainScreen.menuSheet.getImage(17);
        Image img2 = MainScreen.faceplateSheet.getImage(15);
        switch (this.activeRound) {
            case 0:
                MainScreen.drawClippedImage(bg, 83 + (this.host.isLarge ? 41 : 0), 0, 0, 85, 101, 17);

                if (this.host.isLarge)
                    MainScreen.drawClippedImage(windowBg2, 288, 225, 0, 140, 28, 14);
                else
                    MainScreen.drawClippedImage(windowBg2, 4, this.host.isLarge ? 225 : 305, 0, 140, 28, 14);
                drawScrollBar(g, 23, this.host.isLarge ? 194 : 274, 15);
                for (int i = 0; i < 8; i++) {

                    String temp = rowValues[i] + "番";
                    drawOutlinedText(g, "" + temp, 30 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)), 20, 3100285, 533828);
                    if (i + 8 < rowValues.length) {
                        temp = rowValues[i + 8] + "番";
                        drawOutlinedText(g, "" + temp, 140 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)), 20, 3100285, 533828);
                    }
                    if (dragY == i) {
                        g.drawImage(cursor, 20 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)) + 4, 20);
                        temp = rowValues[i] + "番";
                        drawOutlinedText(g, "" + temp, 30 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)), 20, 14807686, 2502912);
                    } else if (dragY == i + 8) {
                        g.drawImage(cursor, 130 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)) + 4, 20);
                        temp = rowValues[i + 8] + "番";
                        drawOutlinedText(g, "" + temp, 140 + (this.host.isLarge ? 41 : 0), (this.host.isLarge ? 26 : 30) + i * (18 + (this.host.isLarge ? 5 : 10)), 20, 14807686, 2502912);
                    }
                }
                break;
            case 1:
                MainScreen.drawClippedImage(bg, 120 + (this.host.isLarge ? 41 : 0), 0, 0, 17, 101, 17);
                drawNumber(img2, rowValues[dragY], 93 + (this.host.isLarge ? 41 : 0), 1, img2.getWidth() / 10, img2.getHeight(), img2.getWidth() / 10);
                if (this.host.isLarge)
                    MainScreen.drawClippedImage(windowBg2, 288, 225, 0, 140, 28, 14);
                else
                    MainScreen.drawClippedImage(windowBg2, 4, this.host.isLarge ? 225 : 305, 0, 140, 28, 14);
                drawScrollBar(g, 20, this.host.isLarge ? 194 : 274, groupStarts[dragY + 1] - groupStarts[dragY]);
                int idx = elapsed < groupStarts[dragY] + 8 ? activeSeat : activeSeat + 8;
                int align = 0;
                for (int j = 0; j < 8 && idx <= groupStarts[dragY + 1]; j++, idx++) {
                    if (idx == elapsed + 1) {
                        g.drawImage(cursor, MainScreen.screenWidth() / 2 - 55, 25 + align + 4, 20);
                        String temp = textTable.getLine((idx - 1) * 4);
                        drawOutlinedText(g, temp, MainScreen.screenWidth() / 2, 25 + align, 17, 14807686, 2502912);
                    } else {
                        String temp = textTable.getLine((idx - 1) * 4);
                        drawOutlinedText(g, temp, MainScreen.screenWidth() / 2, 25 + align, 17, 3100285, 533828);
                    }
                    align += 18 + (this.host.isLarge ? 3 : 10);
                }
                break;
            case 2:
                MainScreen.drawClippedImage(bg, 96 + (this.host.isLarge ? 41 : 0), 0, 0, 102, 101, 17);
                drawScrollBar(g, 20, this.host.isLarge ? 194 : 274, 1);
                g.setColor(11394815);
                g.drawString(textTable.getLine(elapsed * 4), MainScreen.screenWidth() / 2, 24, 17);
                String description = textTable.getLine(elapsed * 4 + 1);
                byte[] lines = TextFile.wrapLines(description, this.host.isLarge ? 250 : 190, 8);
                int j = 0;
                int ty = 32 + 16;
                for (int i = 1; i <= lines[0]; i++) {
                    g.drawSubstring(description, j, lines[i], this.host.isLarge ? 32 : 24, ty, 20);
                    ty += 18;
                    j += lines[i];
                }

                String content = null;
                content = textTable.getLine(elapsed * 4 + 2);
                boolean prepareNewLine = true;
                char ch;

                ty += 10;
                int tx = this.host.isLarge ? 34 : 24;
                loadFrameImages(this.host.isLarge ? (byte) 3 : (byte) 2);
                // '0', '/', '*', '-', '&' and '#' move the pen; other characters draw glyph ch - 64
                for (int i = 0; i < content.length(); i++) {

                    ch = content.charAt(i);
                    switch (ch) {
                        case 48:

                        {

                            tx += this.host.isLarge ? 5 : 16;
                        }
                        break;
                        case 47: {

                            if (!this.host.isLarge) {

                                tx = 24;
                                ty += 33;

                            } else tx += 5;
                        }
                        break;
                        case 42: {

                            ty += 4;
                        }
                        break;
                        case 45:
                            prepareNewLine = !prepareNewLine;
                            break;

                        case 38:
                            tx -= 16;
                            ty -= 4;
                            break;

                        case 35:

                            tx -= 16;
                            ty -= 4;
                            MainScreen.drawClippedImage(SudokuSolver.markImage, tx, ty, 0, this.animFrame2 * 25, 16, 25);

                            tx += 16;
                            ty += 4;
                            break;


                        default:
                            SudokuSolver.drawDigit(ch - 64, tx, ty);

                            tx += 16;
                            break;
                    }

                }
                content = null;
                break;
        }
        if (this.host.isLarge)
            MainScreen.drawClippedImage(windowBg2, 288, 2, 0, 42, 28, 14);
        else
            MainScreen.drawClippedImage(windowBg2, this.host.isLarge ? 288 : 208, this.host.isLarge ? 225 : 305, 0, 42, 28, 14);

        Image frame = MainScreen.menuSheet.getImage(10);

        g.drawImage(frame, 0, 160 + (this.host.isLarge ? -40 : 0), 20);

        frame = MainScreen.menuSheet.getImage(10);
        GameCanvas.drawSpriteAligned(frame, 220 + (this.host.isLarge ? 80 : 0), 160 + (this.host.isLarge ? -40 : 0), 20);

    }


    public void drawPageText(Graphics g, int x, int y) {

        int bytesStart = 0, bytesEnd = 0;


        Log.logWithValue("drawDlgIndex2", pageStart);
        for (int i = 0; i < linesPerPage; i++) {

            if (pageStart + i >= levelText[0]) break;//all draw completed
            if (i == 0) {
                bytesStart = pageByteOffset;        //跳过之前的字节
            } else {
                bytesStart += levelText[pageStart + i];


            }
            int p = 0;
            if (pageStart + i + 1 >= levelText[0]) {//last line
                p = levelTitle.length();
            } else {
                p = bytesStart + levelText[pageStart + i + 1];

            }

            bytesEnd = p;
            if (bytesEnd >= levelTitle.length()) bytesEnd = levelTitle.length();// clamp to the end of the text
            g.setColor(0xffffff);


            g.drawString(levelTitle.substring(bytesStart, bytesEnd), x, y + 16 * i,
                    Graphics.LEFT | Graphics.TOP);


        }



    }


    public boolean advancePage() {

        switch (this.host.remapKey(GameCanvas.lastKeyState, false)) {
            case -6:
            case -5:
            case '5':


                for (int i = 1; i <= linesPerPage; i++) {

                    if (pageStart + i < levelText[0])
                        pageByteOffset += levelText[pageStart + i];//跳越到下一页的字节
                }

                pageStart += linesPerPage;
                if (pageStart >= levelText[0]) {// all lines of this entry shown, load the next one

                    animIndex++;
                    if (animIndex < resourceBundle.lineCount) {
                        levelTitle = resourceBundle.getLine(animIndex).substring(2);
                        cardIndex = Integer.parseInt(resourceBundle.getLine(animIndex).substring(0, 2));
                        pageByteOffset = 0;
                        levelText = TextFile.wrapLines(levelTitle, (this.host.isLarge ? 210 : 173) - (this.host.isLarge ? 32 : 12) * 2, ((this.host.isLarge ? 210 : 173) - (this.host.isLarge ? 32 : 12) * 2) / 18);
                        pageStart = 0;

                    } else return true;
                }
                break;


        }


        return false;
    }

    public void drawNumber(Image img, int num, int x, int y, int w, int h, int spacing) {
        String str = num + "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            num = Integer.parseInt(c + "");
            MainScreen.drawClippedImage(img, x, y, num * w, 0, w, h);
            x += spacing;
        }
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor,
                                        int colorFill, int colorOutline) {
        g.setColor(colorOutline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colorFill);
        g.drawString(text, x, y, anchor);
    }

}
