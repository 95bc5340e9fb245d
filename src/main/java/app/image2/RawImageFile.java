/*
 * Reads numbered images from a bundled resource whose header and bytes are shifted by a bias byte.
 * The header gives frame offsets. The first loadedFrames frames are read into memory and decoded
 * on demand, optionally recoloured through MainScreen.colorSwaps, and kept in a
 * least-recently-used cache of cacheSize slots. Other frames are read from the stream in order
 * with readNextImage, after the header or after openFrame repositions it.
 */
package app.image2;

import app.image.PngImages;
import app.engine.Log;
import game.MainScreen;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class RawImageFile {
   private String fileName;
   private int frameCount = 0;
   private int[] offsets;
   private DataInputStream stream;
   private int cursor;
   private int byteBias = 0;
   private short cacheSize = 0;
   private Image[] cache;
   private short[] cacheFrame;
   private short[] cacheAge;
   private byte[] cachePalette;
   public Image currentImage;
   private byte[] data;
   private int loadedFrames = 0;

   public RawImageFile(String fileName, int loadedFrames, int cacheSize) {
      this.fileName = fileName;
      this.loadedFrames = loadedFrames;
      this.cacheSize = (short)cacheSize;
      // readHeader leaves this stream positioned just after what it consumed.
      this.stream = new DataInputStream("".getClass().getResourceAsStream("/" + fileName));
      this.readHeader();
      Log.logPair("Open", "Bin Files " + fileName + " OK");
   }

   private void readHeader() {
      try {
         this.cursor = 0;
         // Stored values are biased: the count adds bias, offset i adds bias * i, and each data
         // byte adds bias.
         this.byteBias = this.stream.readUnsignedByte();
         this.frameCount = this.stream.readUnsignedShort() - this.byteBias;
         this.offsets = new int[this.frameCount];

         for(int i = 0; i < this.frameCount; ++i) {
            // Sizes are offsets[f + 1] - offsets[f], so the last entry only closes the frame
            // before it.
            this.offsets[i] = this.stream.readInt() - this.byteBias * i;
         }

         if (this.loadedFrames > 0) {
            // loadedFrames must be below frameCount; data holds exactly the first loadedFrames
            // frames.
            this.data = new byte[this.offsets[this.loadedFrames]];
            this.stream.readFully(this.data);

            for(int i = 0; i < this.data.length; ++i) {
               this.data[i] = (byte)(this.data[i] - this.byteBias);
            }

            if (this.cacheSize > 0) {
               this.cache = new Image[this.cacheSize];
               this.cacheFrame = new short[this.cacheSize];
               this.cacheAge = new short[this.cacheSize];
               this.cachePalette = new byte[this.cacheSize];
               this.clearCache();
            }

            // Streamed reads continue at the first frame not held in data.
            this.cursor = this.loadedFrames;
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public DataInputStream openFrame(int frame) throws IOException {
      this.close();
      this.stream = new DataInputStream("".getClass().getResourceAsStream("/" + this.fileName));
      // Skips the header (1 bias byte, 2 count bytes, 4 per offset) plus the frame offset; 10
      // frames at offset 200 skip 243 bytes.
      this.stream.skipBytes((this.frameCount << 2) + 3 + this.offsets[frame]);
      this.cursor = frame;
      return this.stream;
   }

   public void close() {
      try {
         this.stream.close();
      } catch (Exception e) {
         ;
      }

      this.stream = null;
   }

   public Image readNextImage() {
      try {
         Log.logWithValue("loadImageFromRawData", this.cursor);
         Image image = null;
         // A size-0 frame gives null but still advances the cursor, keeping cursor and stream in
         // step.
         int size = this.offsets[this.cursor + 1] - this.offsets[this.cursor];
         byte[] bytes;
         if (size > 0) {
            bytes = new byte[size];
            this.stream.readFully(bytes);

            for(int i = 0; i < bytes.length; ++i) {
               bytes[i] = (byte)(bytes[i] - this.byteBias);
            }

            image = Image.createImage(bytes, 0, bytes.length);
            bytes = null;
         }

         ++this.cursor;
         return image;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private short findCacheSlot(int frame, byte palette) {
      short slot;
      for(slot = 0; slot < this.cacheSize; ++slot) {
         if (this.cacheFrame[slot] == frame && this.cachePalette[slot] == palette) {
            return slot;
         }
      }

      // evict the least recently used slot
      short oldestSlot = 0;
      // Ages stay a permutation of 0..cacheSize-1, with 0 the least recent, so exactly one slot
      // matches.
      for(slot = 0; slot < this.cacheSize; ++slot) {
         if (this.cacheAge[slot] == 0) {
            oldestSlot = slot;
            break;
         }
      }

      this.cache[oldestSlot] = this.decodeImage(frame, palette);
      this.cacheFrame[oldestSlot] = (short)frame;
      this.cachePalette[oldestSlot] = palette;
      return oldestSlot;
   }

   public void clearCache() {
      this.currentImage = null;

      for(short i = 0; i < this.cacheSize; ++i) {
         this.cacheFrame[i] = -1;
         // Initial ages make the first misses fill slots 0, 1, 2 in order.
         this.cacheAge[i] = i;
         this.cachePalette[i] = -1;
         this.cache[i] = null;
      }

   }

   public Image getImage(int frame, byte palette) {
      return this.getCachedImage(frame, palette);
   }

   public Image getImage(int frame) {
      return this.getCachedImage(frame, (byte)-1);
   }

   private Image getCachedImage(int frame, byte palette) {
      this.currentImage = null;
      if (this.cacheSize > 0) {
         // the slot just used gets the highest age, the others move down
         short slot = this.findCacheSlot(frame, palette);
         // Example: ages [0,1,2] and a hit on slot 0 make it 3, then each age above 0 drops by one
         // to [2,0,1], so slot 1 is evicted next.
         short oldAge = this.cacheAge[slot];
         this.cacheAge[slot] = this.cacheSize;

         for(short i = 0; i < this.cacheSize; ++i) {
            if (this.cacheAge[i] > oldAge) {
               --this.cacheAge[i];
            }
         }

         this.currentImage = this.cache[slot];
      } else {
         // Without a cache every request decodes afresh.
         this.currentImage = this.decodeImage(frame, palette);
      }

      return this.currentImage;
   }

   private Image decodeImage(int frame, byte palette) {
      Image image = null;

      try {
         // Bytes come from data, so only preloaded frames decode.
         int offset = this.offsets[frame];
         int size = this.offsets[frame + 1] - this.offsets[frame];
         if (size != 0) {
            // A negative palette decodes as stored. 100 requests gray; any other value indexes
            // MainScreen.colorSwaps, where swapMode 0 swaps one colour and other modes swap colour
            // arrays.
            if (palette < 0) {
               image = Image.createImage(this.data, offset, size);
            } else {
               byte[] bytes = new byte[size];
               System.arraycopy(this.data, offset, bytes, 0, size);
               if (palette == 100) {
                  image = PngImages.loadGrayImage(bytes);
               } else if (MainScreen.colorSwaps[palette].swapMode == 0) {
                  image = PngImages.loadRecoloredImage(bytes, MainScreen.colorSwaps[palette].fromColor, MainScreen.colorSwaps[palette].toColor);
               } else {
                  image = PngImages.loadPalettedImage(bytes, MainScreen.colorSwaps[palette].fromColors, MainScreen.colorSwaps[palette].toColors);
               }

               bytes = null;
            }
         }
      } catch (Exception e) {
         // Failures are logged and give null instead of propagating.
         Log.logPair("ERR " + this.fileName, "createRawTemp @ " + frame);
      }

      return image;
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so any Throwable passes through unchecked. The RuntimeException
      // return type lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
