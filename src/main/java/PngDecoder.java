/*
 * Decodes an 8-bit, palette-indexed, non-interlaced PNG byte array into a platform Image with
 * alpha. decode walks the signature, header and chunks through readInt, readByte and skip, which
 * all advance one static read position. It builds an ARGB palette, requires a transparency chunk
 * with at least one alpha below 255, and keeps the compressed pixel bytes. decodePixels then
 * inflates those bytes and maps each index through the palette. All state lives in static fields,
 * so decode runs reset before and after, and one decode must finish before another starts.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public final class PngDecoder {
    /**
     * pngData and readPos are the input and cursor that every read helper shares.
     */
    private static byte[] pngData = null;
    private static int readPos = 0;
    private static int imageWidth;
    private static int imageHeight;
    /**
     * Packed ARGB ints, one per palette index.
     */
    private static int[] palette;
    private static byte[] idatData;

    private static void reset() {
        palette = null;
        idatData = null;
        pngData = null;
        readPos = 0;
    }

    private static int readInt() {
        // Big-endian: the bytes 00 00 01 00 give 256. Input that ends too early throws
        // ArrayIndexOutOfBoundsException, which decode does not catch.
        int value = (pngData[readPos] & 0xff) << 24 | (pngData[readPos + 1] & 0xff) << 16 | (pngData[readPos + 2] & 0xff) << 8 | pngData[readPos + 3] & 0xff;
        readPos += 4;
        return value;
    }

    private static byte readByte() {
        // Returns a signed byte, so callers mask with 0xff when they need 0..255.
        return pngData[readPos++];
    }

    private static void skip(int count) {
        readPos += count;
    }

    private static int[] decodePixels() {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(idatData);
            ZlibInputStream inflater = new ZlibInputStream(stream);
            // Each row holds one filter byte plus one index byte per pixel, so a 4x2 image needs
            // 10 bytes.
            byte[] scanlines = new byte[(imageWidth + 1) * imageHeight];
            // Keeps reading until the buffer is full, because one read may return fewer bytes. Data
            // that ends early (-1) gives no image.
            for (int i = 0, n; i < scanlines.length; i += n)
                if ((n = inflater.read(scanlines, i, scanlines.length - i)) < 0)
                    return null;
            inflater.close();
            int[] pixels = new int[imageWidth * imageHeight];
            int src = 0;
            int dst = 0;
            for (int row = 0; row < imageHeight; row++) {
                // skip the filter byte at the start of each row
                src++;
                for (int col = 0; col < imageWidth; col++) {
                    // The mask turns the signed byte into an index from 0 to 255.
                    pixels[dst] = palette[scanlines[src] & 0xff];
                    src++;
                    dst++;
                }
            }
            return pixels;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Image decode(byte[] data) {
        Image image = null;
        reset();
        pngData = data;
        // The first eight bytes are read as two ints and compared with the signature values.
        int first = readInt();
        int second = readInt();
        boolean valid;
        parse:
        {
            if (first == -1991225785 && second == 218765834) {
                // Discards the header chunk's length; the int after it is the chunk type.
                readInt();
                int chunkType;
                if ((chunkType = readInt()) != 1229472850) {
                    System.out.println("ERROR: PngReader::IHDR not found!!!");
                    valid = false;
                } else {
                    imageWidth = readInt();
                    imageHeight = readInt();
                    // Each readByte in this chain reads the next header field, so the order of the
                    // checks must follow the file layout, and the first mismatch stops the rest.
                    if (readByte() != 8) {
                        System.out.println("ERROR: PngReader::BitDepth != 8");
                        valid = false;
                    } else if (readByte() != 3) {
                        System.out.println("ERROR: PngReader::ColourType != 3");
                        valid = false;
                    } else if (readByte() != 0) {
                        System.out.println("ERROR: PngReader::CompressionMethod != 0");
                        valid = false;
                    } else if (readByte() != 0) {
                        System.out.println("ERROR: PngReader::FilterMethod != 0");
                        valid = false;
                    } else if (readByte() != 0) {
                        System.out.println("ERROR: PngReader::InterlaceMethod != 0");
                        valid = false;
                    } else {
                        // Skips the 4 bytes that follow the header fields, before the chunk loop
                        // starts.
                        skip(4);
                        // Each pass reads a length, then a type, and the loop ends after handling
                        // a chunk whose type matches this value.
                        while (chunkType != 1229278788) {
                            int length = readInt();
                            if ((chunkType = readInt()) == 1347179589) {
                                int count;
                                // Three bytes per entry, so a length of 48 gives 16 entries.
                                palette = new int[count = length / 3];
                                for (int k = 0; k < count; k++) {
                                    // Each entry starts with a full alpha byte, and the RGB bytes
                                    // are ORed in below it.
                                    palette[k] = -16777216;
                                    palette[k] |= (readByte() & 0xff) << 16;
                                    palette[k] |= (readByte() & 0xff) << 8;
                                    palette[k] |= readByte() & 0xff;
                                }
                            } else if (chunkType == 1951551059) {
                                boolean opaque = true;
                                for (int k = 0; k < length; k++) {
                                    // Clears the alpha byte so this chunk's byte replaces it;
                                    // entries past length keep full alpha.
                                    palette[k] &= 0xffffff;
                                    byte alpha;
                                    palette[k] |= ((alpha = readByte()) & 0xff) << 24;
                                    // Any alpha below 255, 0 included, makes the image
                                    // transparent; one whose alpha bytes are all 255 counts as
                                    // opaque and is rejected.
                                    if ((alpha & 0xff) < 255) { opaque = false; }
                                }
                                if (opaque) {
                                    valid = false;
                                    break parse;
                                }
                            } else {
                                if (chunkType == 1229209940) {
                                    idatData = new byte[length];
                                    // Copies the compressed body, and skip below moves the cursor
                                    // past it.
                                    System.arraycopy(pngData, readPos, idatData, 0, length);
                                }
                                skip(length);
                            }
                            // Skips the 4 bytes that follow every chunk body.
                            readPos += 4;
                        }
                        // Reached only when the loop ends on the stop chunk.
                        valid = true;
                    }
                }
            } else {
                System.out.println("ERROR: PngReader::SIGNATURE is wrong!!!");
                valid = false;
            }
        }
        // Rejected input leaves image null.
        if (valid) {
            int pixels[];
            // Pixel data that fails to decode gives null, so the caller can try the platform decoder.
            if ((pixels = decodePixels()) != null)
                image = Image.createRGBImage(pixels, imageWidth, imageHeight, true);
        }
        // Drops the buffers so the input and palette are not held between calls; width and height
        // keep their last values.
        reset();
        return image;
    }
}
