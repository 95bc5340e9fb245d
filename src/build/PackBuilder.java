/*
 * Reads the manifest packs.txt from the input directory and writes generated resource files under
 * the output directory. Each line that is not blank or a # comment starts with a kind word. A pack
 * line bundles numbered frames from a subdirectory into one offset-indexed file, taking each frame
 * from NN.txt, then NN.fans, or else a blank PNG. Png, midi and wav lines write one placeholder
 * file per name that follows. Every output is assembled in memory through big-endian
 * DataOutputStream before being written.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

// Builds the game's resources from src/main/packs (see packs.txt there).
// Run: java src/build/PackBuilder.java <in> <out>
public class PackBuilder {

    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]), out = Paths.get(args[1]);
        for (String line : Files.readAllLines(in.resolve("packs.txt"), StandardCharsets.UTF_8)) {
            // A blank line splits to a single empty word, which the isEmpty test below skips.
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            if (w[0].equals("pack")) {
                // w[1] names both the input subdirectory and the output file; the whole word array
                // is passed so pack can read "f=WxH" size words from index 3 on.
                writeFile(out.resolve(w[1]), pack(in.resolve(w[1]), Integer.parseInt(w[2]), w));
                continue;
            }
            for (int i = 1; i < w.length; i++) {
                // "a.png=16x8" gives a 16x8 image, and a bare "a.png" gives 1x1; midi and wav
                // ignore any size.
                String[] item = w[i].split("=");
                if (w[0].equals("png")) writeFile(out.resolve(item[0]), png(item.length > 1 ? item[1] : "1x1"));
                else if (w[0].equals("midi")) writeFile(out.resolve(item[0]), midi());
                else if (w[0].equals("wav")) writeFile(out.resolve(item[0]), wav());
                else throw new IOException("unknown kind: " + line);
            }
        }
    }

    static void writeFile(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    // RawImageFile layout: u8 bias (0), u16 frames+1, (frames+1) s32 offsets, then the frames
    static byte[] pack(Path dir, int frames, String[] w) throws IOException {
        byte[][] frame = new byte[frames][];
        for (int f = 0; f < frames; f++) {
            String size = "1x1";
            for (int i = 3; i < w.length; i++)
                if (w[i].startsWith(f + "=")) size = w[i].substring(w[i].indexOf('=') + 1);
            Path txt = dir.resolve(String.format("%02d.txt", f)), fans = dir.resolve(String.format("%02d.fans", f));
            // A text file takes precedence over a fan table, which takes precedence over a blank
            // PNG.
            frame[f] = Files.exists(txt) ? textFile(Files.readAllLines(txt, StandardCharsets.UTF_8))
                    : Files.exists(fans) ? fanTable(Files.readAllLines(fans, StandardCharsets.UTF_8)) : png(size);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(0);
        // There is one more offset than frames, so frame f spans offsets f to f+1; frames of 10
        // and 4 bytes give offsets 0, 10, 14.
        data.writeShort(frames + 1);
        int offset = 0;
        data.writeInt(offset);
        for (byte[] f : frame) data.writeInt(offset += f.length);
        for (byte[] f : frame) data.write(f);
        return bytes.toByteArray();
    }

    // TextFile layout: u16 lines, u8 length of each line in chars, s32 UTF-8 byte count, the UTF-8 text
    static byte[] textFile(List<String> lines) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(lines.size());
        for (String line : lines) {
            if (line.length() > 255) throw new IOException("line longer than 255 chars: " + line);
            // Lengths count UTF-16 chars, not UTF-8 bytes, so they sum to the byte count below
            // only for ASCII text; one byte per length is why longer lines are rejected.
            data.writeByte(line.length());
        }
        // Lines are joined without separators, so a reader can split them only by the stored
        // lengths.
        byte[] text = String.join("", lines).getBytes(StandardCharsets.UTF_8);
        data.writeInt(text.length);
        data.write(text);
        return bytes.toByteArray();
    }

    // "<fan r> <points> <name> [: <fans r excludes>]": row r-1 (81 bytes) starts with the points,
    // and byte r of the row of each fan that r excludes is -1
    static byte[] fanTable(List<String> lines) {
        // There are 80 rows of 81 bytes, so fan numbers must be 1 to 80 or the indexing throws.
        byte[] table = new byte[80 * 81];
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split(":");
            String[] w = parts[0].trim().split("\\s+");
            int r = Integer.parseInt(w[0]);
            // The cast keeps the low 8 bits, so 200 points would be stored as -56.
            table[(r - 1) * 81] = (byte) Integer.parseInt(w[1]);
            if (parts.length > 1 && !parts[1].trim().isEmpty())
                for (String c : parts[1].trim().split("\\s+"))
                    table[(Integer.parseInt(c) - 1) * 81 + r] = -1;
        }
        return table;
    }

    // blank indexed PNG: colour type 3, one transparent palette entry
    static byte[] png(String size) throws IOException {
        int w = Integer.parseInt(size.split("x")[0]), h = Integer.parseInt(size.split("x")[1]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(w);
        ihdr.writeInt(h);
        // These bytes set bit depth 8 and colour type 3, with compression, filter and interlace
        // all 0.
        ihdr.write(new byte[] { 8, 3, 0, 0, 0 });
        chunk(data, "IHDR", header.toByteArray());
        // One black palette entry; the single tRNS alpha byte of 0 makes index 0 fully
        // transparent.
        chunk(data, "PLTE", new byte[3]);
        chunk(data, "tRNS", new byte[1]);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            // Each row is one filter byte plus w index bytes, all zero; a 16x8 image deflates 136
            // bytes.
            z.write(new byte[(w + 1) * h]);
        }
        // Closing the deflater in the try block finishes the stream before its bytes are read.
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static void chunk(DataOutputStream data, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        // The CRC covers the type and the body, not the length.
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        data.writeInt(body.length);
        data.writeBytes(type);
        data.write(body);
        data.writeInt((int) crc.getValue());
    }

    // format 0, one track: 96 ticks of silence, then end of track
    static byte[] midi() {
        // The header has length 6, format 0, one track and 0x60 (96) ticks per quarter note; the
        // track is a 0x60 delta followed by the FF 2F 00 end-of-track event.
        return new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60,
                'M', 'T', 'r', 'k', 0, 0, 0, 4, 0x60, (byte) 0xFF, 0x2F, 0 };
    }

    // RIFF PCM, 16-bit signed mono, 8000 Hz, 800 zero samples
    static byte[] wav() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeBytes("RIFF");
        // WAV is little-endian, so every field is byte-reversed; 36 counts "WAVE", the 24-byte fmt
        // chunk and the 8-byte data header.
        data.writeInt(Integer.reverseBytes(36 + 1600));
        data.writeBytes("WAVEfmt ");
        data.writeInt(Integer.reverseBytes(16));
        data.writeShort(Short.reverseBytes((short) 1));
        data.writeShort(Short.reverseBytes((short) 1));
        data.writeInt(Integer.reverseBytes(8000));
        // The byte rate is 8000 samples × 2 bytes, so 1600 bytes hold 800 samples, a tenth of a
        // second.
        data.writeInt(Integer.reverseBytes(16000));
        data.writeShort(Short.reverseBytes((short) 2));
        data.writeShort(Short.reverseBytes((short) 16));
        data.writeBytes("data");
        data.writeInt(Integer.reverseBytes(1600));
        data.write(new byte[1600]);
        return bytes.toByteArray();
    }
}
