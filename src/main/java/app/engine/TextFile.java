/*
 * Loads a block of UTF-8 text split into lines and wraps strings to a pixel width. The constructor
 * reads a line count, one length byte per line, then a byte count and the text bytes. Lines are
 * cut from the decoded string by character offsets. wrapLines returns line lengths, not strings.
 */
package app.engine;

import java.io.DataInputStream;
import java.io.IOException;

public class TextFile {
   public int lineCount;
   private String[] lines;

   public TextFile(DataInputStream stream) throws IOException {
      this.lineCount = stream.readUnsignedShort();
      Log.logWithValue("lines", this.lineCount);
      // line start offsets, stored in the file as per-line length deltas
      int[] offsets = new int[this.lineCount + 1];

      for(int i = 1; i <= this.lineCount; ++i) {
         // A line is at most 255 characters, counted after decoding because substring indexes
         // characters.
         offsets[i] = offsets[i - 1] + stream.readUnsignedByte();
      }

      int byteCount = stream.readInt();
      byte[] bytes = new byte[byteCount];
      stream.readFully(bytes, 0, byteCount);
      String text = new String(bytes, 0, byteCount, "UTF-8");
      bytes = null;
      this.lines = new String[this.lineCount];

      for(int i = 0; i < this.lineCount; ++i) {
         this.lines[i] = text.substring(offsets[i], offsets[i + 1]);
      }

      text = null;
      offsets = null;
      Log.logPair("Load", "Text File End, Lines = " + this.lineCount);
      System.gc();
   }

   public String getLine(int index) {
      // An index out of range gives an empty string instead of throwing.
      return index >= 0 && index < this.lineCount ? this.lines[index] : "";
   }

   private static String breakChars = ".,;。，；？！?!、)]}>）'`”";

   public static byte[] wrapLines(String text, int maxWidth, int minChars) {
      int length = text.length();
      int count = minChars;
      int start = 0;
      int lineIndex = 0;
      // Every line but the last has at least minChars characters, so at most length / minChars + 1
      // lines plus slot 0; minChars must be positive. Example: length 10, minChars 4 gives 4
      // entries.
      byte[] result = new byte[length / minChars + 2];

      while(true) {
         if (length > start + count) {
            // Measures one character past count; once that no longer fits, the line ends at count
            // characters.
            if (GameCanvas.font.substringWidth(text, start, count + 1) > maxWidth) {
               // keep trailing punctuation on the current line
               if (start + count < length && breakChars.indexOf(text.charAt(start + count)) >= 0) {
                  ++count;
               }

               ++lineIndex;
               result[lineIndex] = (byte)count;
               start += count;
               count = minChars;
            } else {
               ++count;
            }
         } else {
            if (length - start != 0) {
               ++lineIndex;
               result[lineIndex] = (byte)(length - start);
            }

            // result[0] holds the line count and result[1..count] the lengths.
            result[0] = (byte)lineIndex;
            return result;
         }
      }
   }
}
