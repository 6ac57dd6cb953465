/*
 * Holds a byte array, either read through GameDisplay.readResource or given directly, and walks it
 * as a chain of chunks: a length int at the chunk start, a type int 4 bytes later, the payload
 * from 8 bytes in, and the next chunk 12 + length bytes on. openEntry uses findEntry and
 * searchEntry to locate a chunk and returns a stream over its payload. The static loaders read
 * many resources from one packed file in a single forward pass. Each id keeps a byte offset in its
 * high 32 bits and a length in its low 32 bits, so the ids are sorted before reading and the
 * results are mapped back to the caller's order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads tagged chunks from a byte buffer and loads resources packed into a single file.
 */
public final class ByteReader {
    private byte[] data;

    public ByteReader(String file) {
        this.data = GameDisplay.readResource(file);
    }

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public final Image toImage() {
        return Image.createImage(this.data, 0, this.data.length);
    }

    /**
     * Returns null when no chunk has the tag. Otherwise the stream covers exactly the length
     * stored at the chunk start, beginning after the 8-byte length and type header.
     */
    public final DataInputStream openEntry(int tag) {
        int pos;
        if ((pos = this.findEntry(tag)) == -1) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(this.data, pos + 8, GameDisplay.readInt(this.data, pos)));
    }

    /**
     * The first chunk is taken to start at offset 8, so the first 8 bytes of the buffer are never
     * read as a chunk.
     */
    public final int findEntry(int tag) {
        return this.searchEntry(tag, 8);
    }

    /**
     * Returns the chunk's start offset, not its payload offset. The tag is compared before the end
     * test, so asking for the end type itself returns that chunk. The loop stops only on a match
     * or on the end-type chunk.
     */
    public final int searchEntry(int tag, int pos) {
        int t;
        do {
            int size = GameDisplay.readInt(this.data, pos);
            if ((t = GameDisplay.readInt(this.data, pos + 4)) == tag) {
                return pos;
            }
            // For example, a chunk at 8 with length 13 puts the next chunk at 8 + 12 + 13 = 33.
            pos += 12 + size;
        // 1229278788 is the "IEND" chunk type, which ends the search
        } while (t != 1229278788);
        return -1;
    }

    /**
     * The copy keeps resIds in caller order while sorted is ordered ascending. Because the offset
     * sits in the high bits, ascending order is file order. The nested loop then finds each caller
     * id's sorted position, so duplicate ids receive the same image.
     */
    public static final Image[] loadImages(long[] resIds, String filename) {
        int length = resIds.length;
        long[] sorted = new long[length];
        for (int i = 0; i < length; i++) {
            sorted[i] = resIds[i];
        }
        ByteReader.quickSort(sorted, 0, length - 1);
        Object[] loaded = loadResources(sorted, filename, true);
        Image[] images = new Image[loaded.length];
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < length; j++) {
                if (resIds[i] != sorted[j]) continue;
                images[i] = (Image)loaded[j];
                break;
            }
        }
        return images;
    }

    /**
     * A single id needs no sorting. Returns null when loadResources fails with an IOException.
     */
    public static final Image loadImage(long resId, String filename) {
        Object[] img;
        if ((img = loadResources(new long[]{resId}, filename, true)) != null) {
            return (Image)img[0];
        }
        return null;
    }

    /**
     * Uses the same sort-and-remap steps as loadImages, but each element is a byte array rather
     * than an Image.
     */
    public static final Object[] loadBytes(long[] resIds, String filename) {
        int length = resIds.length;
        long[] sorted = new long[length];
        for (int i = 0; i < length; i++) {
            sorted[i] = resIds[i];
        }
        ByteReader.quickSort(sorted, 0, length - 1);
        Object[] loaded = loadResources(sorted, filename, false);
        Object[] data = new Object[loaded.length];
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < length; j++) {
                if (resIds[i] != sorted[j]) continue;
                data[i] = loaded[j];
                break;
            }
        }
        return data;
    }

    /**
     * resIds must be in ascending offset order, because the stream only moves forward and offset
     * tracks the current stream position. An IOException at any point discards every result and
     * returns null. The stream is closed either way.
     */
    private static Object[] loadResources(long[] resIds, String filename, boolean asImage) {
        if (resIds != null) {
            Object[] obj;
            InputStream pis = null;
            int i = 0;
            int offset = 0;
            try {
                pis = GameDisplay.midlet.getClass().getResourceAsStream("/" + filename);
                obj = new Object[resIds.length];
                while (i < resIds.length) {
                    int e;
                    // For example, the id (5L << 32) | 100 gives off 5 and length 100.
                    int off = (int)(resIds[i] >> 32);
                    int length = (int)resIds[i];
                    if (offset != off) {
                        int skipped = 0;
                        // skip may move fewer bytes than asked, so the rest is consumed one read()
                        // at a time. For example, needing 50 and skipping only 30 leaves 20
                        // single-byte reads.
                        if ((skipped = (int)pis.skip(off - offset)) < (e = off - offset)) {
                            e -= skipped;
                            do {
                                pis.read();
                            } while (--e > 0);
                        }
                        offset = off;
                    }
                    byte[] data = new byte[length];
                    // readFully waits for all length bytes and throws at end of stream, which the
                    // catch turns into a null result.
                    new DataInputStream(pis).readFully(data);
                    offset += length;
                    if (asImage) {
                        // An entry of length zero yields a null image rather than calling
                        // createImage on empty data.
                        if (data.length > 0) {
                            obj[i] = Image.createImage(data, 0, data.length);
                        } else {
                            obj[i] = null;
                        }
                    } else {
                        byte[] b = new byte[length];
                        for (int j = 0; j < length; ++j) {
                            b[j] = data[j];
                        }
                        obj[i] = b;
                    }
                    ++i;
                }
            } catch (IOException e) {
                obj = null;
            } finally {
                try {
                    if (pis != null) {
                        pis.close();
                    }
                } catch (IOException p) {}
            }
            return obj;
        }
        return null;
    }

    /**
     * In-place quicksort on [low, high] that uses entry[low] as the pivot and fills the gap from
     * alternate ends. The pivot lands where low ends, and each side is recursed only if non-empty.
     */
    private static void quickSort(long[] entry, int low, int high) {
        int startOffset = low;
        int endOffset = high;
        long s = entry[low];
        while (low < high) {
            while (entry[high] >= s && low < high) {
                --high;
            }
            if (low != high) {
                entry[low] = entry[high];
                ++low;
            }
            while (entry[low] <= s && low < high) {
                ++low;
            }
            if (low == high) continue;
            entry[high] = entry[low];
            --high;
        }
        entry[low] = s;
        if (startOffset < low) {
            ByteReader.quickSort(entry, startOffset, low - 1);
        }
        if (endOffset > low) {
            ByteReader.quickSort(entry, low + 1, endOffset);
        }
    }
}
