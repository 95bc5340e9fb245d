/*
 * Checks that the game's packed resources open and decode with its own readers. readAll runs
 * inside the phone through Phone.call and walks each pack: frame counts by reflection, every image
 * frame, the text frames and their speaker prefixes, the fan names, the raw fan table, sounds and
 * logos. The second test builds a text file by hand and reads it through Phone.fewBytesARead, so
 * TextFile must assemble lines from short reads.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.engine.SoundPlayer;
import app.engine.TextFile;
import app.image2.RawImageFile;

/** Every resource the code opens, read inside the phone through the game's own readers. */
public class ResourcesTest {
    // the packs as MainScreen opens them: name, frames (its loadedFrames); txt holds texts, faceplate 0 the fan table
    static final String[] PACKS = {"map", "shop", "mj", "build", "player", "faceplate", "txt", "cheat", "menu", "load"};
    /**
     * Matches PACKS index for index; readAll expects each pack's private frameCount to be this
     * number plus one.
     */
    static final int[] FRAMES = {13, 2, 20, 8, 12, 27, 22, 8, 30, 8};
    // txt frames: the fewest lines the code reads; -1: at least one, and all dialog lines, each "NN" (speaker 0..2) and its text
    static final int[] LINES = {1, 1, 7, 6, -1, -1, -1, -1, -1, 332, 1, 1, -1, -1, 1, 1, 1, 1, 1, -1, -1, -1};
    /**
     * Each id goes to a SoundPlayer whose prepareSound must return true; failures are reported as
     * "a" plus the id.
     */
    static final int[] SOUNDS = {101, 99, 105, 1, 2, 3, 5, 7, 8, 9, 10, 103, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 28};
    static final String[] PNGS = {"gameLogo", "soundAsk", "bg", "logo0", "logo1", "logo2", "logo3", "logo4", "logo5", "logo51", "logo52", "hotG", "last"};

    @Test
    public void everyResourceTheCodeOpensIsThereAndReads() throws Throwable {
        Phone.launch(true);
        // readAll uses the game's classes, so it is invoked inside the phone rather than called
        // directly.
        Phone.call("game.ResourcesTest", "readAll");
    }

    /** A text file of 200 lines of 200 characters (40000 in all), delivered a few bytes a read. */
    @Test
    public void aLongTextReadsWholeFromAStreamThatGivesFewBytesARead() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        StringBuilder text = new StringBuilder();
        // Layout: a short line count, one length byte per line, then an int byte count and the
        // UTF-8 text.
        out.writeShort(200);
        for (int i = 0; i < 200; i++) {
            out.writeByte(200);
            for (int c = 0; c < 200; c++) {
                // Line i repeats the character i code points past '一', so every line differs and a
                // misplaced line fails; each character takes three UTF-8 bytes, 120000 in all.
                text.append((char) ('一' + i));
            }
        }
        byte[] utf8 = text.toString().getBytes("UTF-8");
        out.writeInt(utf8.length);
        out.write(utf8);
        TextFile lines = new TextFile(Phone.fewBytesARead(new ByteArrayInputStream(file.toByteArray())));
        assertEquals(200, lines.lineCount);
        for (int i = 0; i < 200; i++) {
            assertEquals("line " + i, text.substring(i * 200, i * 200 + 200), lines.getLine(i));
        }
    }

    static void readAll() throws Exception {
        Field count = RawImageFile.class.getDeclaredField("frameCount");
        // frameCount is private, so it is opened for reflection.
        count.setAccessible(true);
        for (int p = 0; p < PACKS.length; p++) {
            boolean texts = PACKS[p].equals("txt");
            RawImageFile pack = new RawImageFile(PACKS[p], FRAMES[p], texts ? 0 : FRAMES[p]);
            assertEquals(PACKS[p], FRAMES[p] + 1, count.get(pack));
            // Faceplate frame 0 is the fan table, not an image, so its images start at frame 1.
            for (int f = PACKS[p].equals("faceplate") ? 1 : 0; !texts && f < FRAMES[p]; f++) {
                assertNotNull(PACKS[p] + " " + f, pack.getImage(f));
            }
        }
        RawImageFile load = new RawImageFile("load", 8, 5);
        for (int palette = 0; palette < 4; palette++) {
            assertNotNull("load 0 palette " + palette, load.getImage(0, (byte) palette));
            assertNotNull("load 1 palette " + palette, load.getImage(1, (byte) palette));
        }
        assertTrue("curtain height", new RawImageFile("cheat", 8, 8).getImage(7).getHeight() >= 2);

        RawImageFile txt = new RawImageFile("txt", 22, 0);
        for (int f = 0; f < LINES.length; f++) {
            TextFile text = new TextFile(txt.openFrame(f));
            assertTrue("txt " + f, text.lineCount >= Math.abs(LINES[f]));
            // For -1 entries every line must start with two digits; parseInt throws on anything
            // else and fails the test.
            for (int i = 0; LINES[f] < 0 && i < text.lineCount; i++) {
                int speaker = Integer.parseInt(text.getLine(i).substring(0, 2));
                assertTrue("txt " + f + " line " + i, speaker >= 0 && speaker <= 2);
            }
        }
        TextFile fans = new TextFile(txt.openFrame(9));
        assertEquals(332, fans.lineCount);
        assertEquals("天和", fans.getLine(0));
        assertEquals("自摸", fans.getLine(4 * 82));
        boolean pattern = false;
        for (int e = 2; e <= 35; e++) {
            pattern |= !fans.getLine(4 * e + 3).equals("0");
        }
        assertTrue("a deal pattern among entries 2..35", pattern);

        DataInputStream in = new RawImageFile("faceplate", 27, 27).openFrame(0);
        byte[] table = new byte[6480];
        // The table is 80 rows of 81 bytes, so 79*81 is the last row's first byte.
        assertEquals(6480, in.read(table));
        // 0x89 is the first byte of a PNG signature, so the next frame starts right after the
        // table.
        assertEquals("frame 1 follows the table", 0x89, in.read());
        assertEquals(88, table[0]);
        assertEquals(1, table[79 * 81]);

        for (int i = 0; i < SOUNDS.length; i++) {
            assertTrue("a" + SOUNDS[i], new SoundPlayer(SOUNDS[i]).prepareSound());
        }
        for (int i = 0; i < PNGS.length; i++) {
            assertNotNull(PNGS[i], Image.createImage("/logo/" + PNGS[i] + ".png"));
        }
    }
}
