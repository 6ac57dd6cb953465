// Writes the scene maps toho.map (lake 0) and castaic.map (lake 1).
// Run from the repository root: java tools/MakeMaps.java src/main/resources
//
// A map is in ByteReader's chunk form: an 8-byte header, then per spot one chunk (4-byte size,
// 4-byte tag = spot index, the data, a 4-byte CRC-32 of tag and data), then an IEND chunk. The data
// are the big-endian ints SpotView.loadMap reads: the header (slot categories, 4 bits per slot,
// category 1 = cover near the shore), the slot count (8), the slots (y << 16 | x, inside the
// 192-px world) and the sprite triples (flags with the sprite number in the low byte and 0x1000000
// for mirrored, x, y). Only sprite numbers whose front image exists in res2 for that lake are used
// (the back image, drawn behind the water, may be missing).
// SpotView.startCast picks boat frame sx / 16 + 1 (0..5 exist) from the slot's screen x sx, or
// from sx - 88 right of the centre of the 176-px screen; the view rests at scroll 0 or 32. So no
// slot sits where a resting view puts it at screen x 80..88 or 168 and over: the x bases below.
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;

public class MakeMaps {
    /** Sprite numbers n whose front image 2n is in res2 (SpotView.spriteTableA / B). */
    static final int[][] SPRITES = {{1, 2, 6, 7, 8, 11, 12, 13}, {0, 1, 2, 5, 6, 9}};
    static final String[] FILES = {"toho.map", "castaic.map"};
    static final int[] SLOT_X = {10, 32, 54, 72, 96, 124, 148, 172};

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "src/main/resources";
        for (int lake = 0; lake < 2; lake++) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write(new byte[] {'F', 'M', 'A', 'P', 0, 0, 0, 1});
            for (int spot = 0; spot < 6; spot++) {
                chunk(file, spot, spotData(lake, spot));
            }
            chunk(file, 0x49454E44, new int[0]);
            try (FileOutputStream out = new FileOutputStream(dir + "/" + FILES[lake])) {
                file.writeTo(out);
            }
        }
    }

    static int[] spotData(int lake, int spot) {
        Random r = new Random(lake * 6 + spot + 1);
        int[] data = new int[2 + 8 + 9];
        int categories = 0;
        data[1] = 8;
        for (int i = 0; i < 8; i++) {
            int x = SLOT_X[i] + r.nextInt(6);
            int y = 64 + r.nextInt(80);
            if (y < 88) {
                categories |= 1 << (i << 2);
            }
            data[2 + i] = y << 16 | x;
        }
        data[0] = categories;
        int[] sprites = SPRITES[lake];
        for (int k = 0; k < 3; k++) {
            int flags = sprites[r.nextInt(sprites.length)] | (r.nextBoolean() ? 0x1000000 : 0);
            data[10 + k * 3] = flags;
            data[11 + k * 3] = 8 + k * 64 + r.nextInt(40);
            data[12 + k * 3] = 40 + r.nextInt(6);
        }
        return data;
    }

    static void chunk(ByteArrayOutputStream file, int tag, int[] data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(tag);
        for (int v : data) {
            out.writeInt(v);
        }
        byte[] bytes = body.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(bytes);
        DataOutputStream f = new DataOutputStream(file);
        f.writeInt(data.length * 4);
        f.write(bytes);
        f.writeInt((int) crc.getValue());
    }
}
