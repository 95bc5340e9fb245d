package app.image;

import javax.microedition.lcdui.Image;

public class PngImages {

    // =================================================================
    // PUBLIC API - Image Transformation Methods
    // =================================================================

    /**
     * Convert PNG image to grayscale by averaging RGB values in palette.
     *
     * @param pngData Raw PNG file bytes
     * @return Grayscale Image, or null on error
     */
    public static Image loadGrayImage(byte[] pngData) {
        Image result = null;
        int[] paletteInfo = { 0, 0, 0 }; // [paletteStart, paletteEnd, colorCount]

        // Step 1: Locate PLTE palette chunk
        findPaletteChunk(pngData, paletteInfo);

        // Step 2: Convert palette entries to grayscale
        grayscalePalette(pngData, paletteInfo);

        // Step 3: Recalculate and write CRC32 checksum
        writeCrc(pngData, paletteInfo);

        // Step 4: Create image from modified PNG data
        try {
            result = Image.createImage(pngData, 0, pngData.length);
        } catch (Exception e) {
            System.out.println("getGrayImage  &&  " + e.toString());
        }

        return result;
    }

    /**
     * Remap PNG palette colors from one set to another.
     *
     * @param pngData Raw PNG file bytes
     * @param oldColors Array of RGB colors to replace (0x00RRGGBB format)
     * @param newColors Array of RGB colors to replace with (same length as oldColors)
     * @return Recolored Image, or null on error
     */
    public static Image loadPalettedImage(byte[] pngData, int[] oldColors, int[] newColors) {
        Image result = null;
        int[] paletteInfo = { 0, 0, 0 }; // [paletteStart, paletteEnd, colorCount]

        // Step 1: Locate PLTE palette chunk
        findPaletteChunk(pngData, paletteInfo);

        // Step 2: Replace each old color with corresponding new color
        for (int i = 0; i < oldColors.length; i++) {
            replaceColor(pngData, paletteInfo, oldColors[i], newColors[i]);
        }

        // Step 3: Recalculate and write CRC32 checksum
        writeCrc(pngData, paletteInfo);

        // Step 4: Create image from modified PNG data
        try {
            result = Image.createImage(pngData, 0, pngData.length);
        } catch (Exception e) {
            System.out.println("getPalettedImage  &&  " + e.toString());
        }

        return result;
    }

    /**
     * Recolor PNG by replacing a single target color.
     *
     * @param pngData Raw PNG file bytes
     * @param targetColor Color to find and replace (0x00RRGGBB format)
     * @param replacementColor Color to replace with
     * @return Recolored Image, or null on error
     */
    public static Image loadRecoloredImage(byte[] pngData, int targetColor, int replacementColor) {
        Image result = null;
        int[] paletteInfo = { 0, 0, 0 }; // [paletteStart, paletteEnd, colorCount]

        // Step 1: Locate PLTE palette chunk
        findPaletteChunk(pngData, paletteInfo);

        // Step 2: Find and replace target color
        replaceColor(pngData, paletteInfo, targetColor, replacementColor);

        // Step 3: Recalculate and write CRC32 checksum
        writeCrc(pngData, paletteInfo);

        // Step 4: Create image from modified PNG data
        try {
            result = Image.createImage(pngData, 0, pngData.length);
        } catch (Exception e) {
            System.out.println("getPalettedImage  &&  " + e.toString());
        }

        return result;
    }

    // =================================================================
    // INTERNAL IMPLEMENTATION - PNG Manipulation Helpers
    // =================================================================

    /**
     * Locate PLTE (palette) chunk in PNG file.
     * Extracts start position, end position, and color count.
     *
     * @param pngData Raw PNG file bytes
     * @param paletteInfo Output array: [paletteStart, paletteEnd, colorCount]
     */
    private static void findPaletteChunk(byte[] pngData, int[] paletteInfo) {
        int pos = 8; // Skip 8-byte PNG signature

        // Scan PNG chunks until finding PLTE
        while (pngData[pos + 4] != 80 || // 'P'
               pngData[pos + 5] != 76 || // 'L'
               pngData[pos + 6] != 84 || // 'T'
               pngData[pos + 7] != 69) {  // 'E'

            // Skip to next chunk: [4 bytes length][4 bytes type][data][4 bytes CRC]
            pos += readInt(pngData, pos) + 12;
        }

        // Found PLTE chunk
        int paletteDataSize = readInt(pngData, pos);
        paletteInfo[2] = paletteDataSize / 3; // Each color entry = 3 bytes (RGB)
        paletteInfo[0] = pos + 8;              // Start of palette data (after length+type)
        paletteInfo[1] = pos + 8 + paletteDataSize; // End of palette data
    }

    /**
     * Read a big-endian 32-bit integer.
     *
     * @param data Raw bytes
     * @param pos Position of the first byte
     * @return The integer value
     */
    private static int readInt(byte[] data, int pos) {
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
    }

    /**
     * Convert palette color entries to grayscale by averaging R, G, B.
     * Technique: (R + G + B) / 3 = grayscale value
     *
     * @param pngData PNG bytes to modify
     * @param paletteInfo [paletteStart, paletteEnd, colorCount] from findPaletteChunk()
     */
    private static void grayscalePalette(byte[] pngData, int[] paletteInfo) {
        int red, green, blue, gray;

        for (int i = 0, pos = paletteInfo[0]; i < paletteInfo[2]; i++, pos += 3) {
            // Read RGB bytes (convert signed byte to unsigned int via & 0xFF)
            red = pngData[pos] & 0xFF;
            green = pngData[pos + 1] & 0xFF;
            blue = pngData[pos + 2] & 0xFF;

            // Calculate average for grayscale
            gray = (red + green + blue) / 3 & 0xFF;

            // Write same grayscale value to all 3 channels
            pngData[pos] = (byte)gray;
            pngData[pos + 1] = (byte)gray;
            pngData[pos + 2] = (byte)gray;
        }
    }

    /**
     * Replace a specific color in PNG palette.
     * Only the first matching entry is replaced.
     *
     * @param pngData PNG bytes to modify
     * @param paletteInfo [paletteStart, paletteEnd, colorCount] from findPaletteChunk()
     * @param oldColor Color to find (0x00RRGGBB format)
     * @param newColor Color to replace with (0x00RRGGBB format)
     */
    private static void replaceColor(byte[] pngData, int[] paletteInfo, int oldColor, int newColor) {
        // Extract RGB components from 0x00RRGGBB format
        byte oldRed = (byte)(oldColor >> 16 & 0xFF);
        byte oldGreen = (byte)(oldColor >> 8 & 0xFF);
        byte oldBlue = (byte)(oldColor & 0xFF);

        // Scan palette for target color
        int i = 0;
        for (int pos = paletteInfo[0]; i < paletteInfo[2]; i++, pos += 3) {
            if (oldRed == pngData[pos] && oldGreen == pngData[pos + 1] && oldBlue == pngData[pos + 2]) {
                // Found match: replace with new color
                pngData[pos] = (byte)(newColor >> 16 & 0xFF);
                pngData[pos + 1] = (byte)(newColor >> 8 & 0xFF);
                pngData[pos + 2] = (byte)(newColor & 0xFF);
                break;
            }
        }
    }

    /**
     * Recalculate CRC32 checksum for PLTE chunk and write it back.
     * CRC covers the 4-byte chunk type + chunk data.
     *
     * @param pngData PNG bytes to modify
     * @param paletteInfo [paletteStart, paletteEnd, colorCount] from findPaletteChunk()
     */
    private static void writeCrc(byte[] pngData, int[] paletteInfo) {
        // CRC covers: 4-byte chunk type + palette data (3 bytes per color)
        int crcLength = paletteInfo[2] * 3 + 4;
        int crcStart = paletteInfo[0] - 4; // Start includes the chunk type
        int crc = crc32(pngData, crcStart, crcLength);

        // Write CRC at end of PLTE chunk (4 bytes, big-endian)
        pngData[paletteInfo[1]] = (byte)(crc >> 24 & 0xFF);
        pngData[paletteInfo[1] + 1] = (byte)(crc >> 16 & 0xFF);
        pngData[paletteInfo[1] + 2] = (byte)(crc >> 8 & 0xFF);
        pngData[paletteInfo[1] + 3] = (byte)(crc & 0xFF);
    }

    /**
     * Calculate CRC32 checksum using standard algorithm.
     *
     * @param data Raw data bytes
     * @param start Starting position in data
     * @param length Number of bytes to process
     * @return CRC32 checksum (32-bit)
     */
    private static int crc32(byte[] data, int start, int length) {
        int crc = -1; // 0xFFFFFFFF
        int[] crcTable = new int[256];

        // Build CRC lookup table
        for (int i = 0; i < 256; i++) {
            int entry = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((entry & 1) == 1) {
                    entry = 0xEDB88320 ^ entry >>> 1; // CRC-32 polynomial
                } else {
                    entry >>>= 1;
                }
            }
            crcTable[i] = entry;
        }

        // Calculate CRC for data range
        for (int pos = start; pos < length + start; pos++) {
            crc = crcTable[(crc ^ data[pos]) & 0xFF] ^ crc >>> 8;
        }

        return ~crc; // Bitwise NOT (0xFFFFFFFF - crc)
    }
}
