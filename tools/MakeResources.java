/*
 * Generator of the game's placeholder resources (not part of the game). It writes into the
 * class-path root: the image packs (each entry a blank PNG padded to exactly its length), the
 * three bitmap fonts, the single images, silent MIDI files and the string table. Art is blank;
 * only the font glyphs are drawn, once, from a standard Java font. The output is committed; run
 * it again only to change it, from the repository root (Java 11 or later):
 *
 *   java -Djava.awt.headless=true tools/MakeResources.java src/main/resources
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;

public class MakeResources {
    static final int CLEAR = -1, ARROWS = -2, WHITE_FONT = -3, BLACK_FONT = -4;

    /* Pack entries in file order: {offset, length, width, height, colour or font}. The offsets
     * and lengths are the ids the code uses (offset << 32 | length); the sizes suit its layouts. */
    static final int[][] RES = { // MainMenu tab icons, drawn at +4,+4 inside 32 px slots
        {0, 260, 24, 24, 0x9A9A9A}, {260, 267, 24, 24, 0x9A9A9A}, {527, 319, 24, 24, 0x9A9A9A},
        {846, 268, 24, 24, 0x9A9A9A}, {1114, 281, 24, 24, 0x9A9A9A}, {1395, 251, 24, 24, 0x9A9A9A},
        {1646, 270, 24, 24, 0x9A9A9A}, {1916, 248, 24, 24, 0x9A9A9A}, {2164, 224, 24, 24, 0x9A9A9A},
        {2388, 229, 24, 24, 0x9A9A9A}, {2617, 233, 24, 24, 0x9A9A9A}, {2850, 274, 24, 24, 0x9A9A9A}};
    static final int[][] RES1 = { // AimScreen lake maps, centred in a 78x56 panel; spots up to 48,44
        {0, 849, 60, 50, 0x2E5E8E}, {849, 622, 60, 50, 0x2E5E8E}};
    static final int[][] RES2 = { // SpotView sprites: front (bottom at spriteY), back half height
        {0, 199, 20, 16, 0x3A5A2A}, {199, 117, 20, 8, 0x2A4A5A}, {316, 993, 48, 32, 0x3A5A2A},
        {1309, 352, 48, 16, 0x2A4A5A}, {1661, 277, 24, 16, 0x3A5A2A}, {1938, 239, 24, 8, 0x2A4A5A},
        {2177, 423, 32, 24, 0x3A5A2A}, {2600, 189, 16, 16, 0x3A5A2A}, {2789, 201, 16, 16, 0x3A5A2A},
        {2990, 188, 16, 8, 0x2A4A5A}, {3178, 177, 16, 8, 0x2A4A5A}, {3355, 172, 12, 12, 0x3A5A2A},
        {3527, 163, 12, 6, 0x2A4A5A}, {3690, 148, 12, 12, 0x3A5A2A}, {3838, 134, 12, 6, 0x2A4A5A},
        {3972, 373, 32, 24, 0x3A5A2A}, {4345, 200, 32, 12, 0x2A4A5A}, {4545, 1451, 48, 40, 0x3A5A2A},
        {5996, 500, 48, 20, 0x2A4A5A}, {6496, 219, 20, 16, 0x3A5A2A}, {6715, 193, 20, 8, 0x2A4A5A}};
    static final int[][] RES3 = { // SpotView: six cast frames, then sixteen hand frames
        {0, 131, 24, 24, 0x8B5A2B}, {131, 126, 24, 24, 0x8B5A2B}, {257, 132, 24, 24, 0x8B5A2B},
        {389, 136, 24, 24, 0x8B5A2B}, {525, 131, 24, 24, 0x8B5A2B}, {656, 133, 24, 24, 0x8B5A2B},
        {789, 129, 16, 16, 0xE0B090}, {918, 157, 16, 16, 0xE0B090}, {1075, 178, 16, 16, 0xE0B090},
        {1253, 194, 16, 16, 0xE0B090}, {1447, 201, 16, 16, 0xE0B090}, {1648, 170, 16, 16, 0xE0B090},
        {1818, 165, 16, 16, 0xE0B090}, {1983, 164, 16, 16, 0xE0B090}, {2147, 132, 16, 16, 0xE0B090},
        {2279, 164, 16, 16, 0xE0B090}, {2443, 181, 16, 16, 0xE0B090}, {2624, 196, 16, 16, 0xE0B090},
        {2820, 200, 16, 16, 0xE0B090}, {3020, 175, 16, 16, 0xE0B090}, {3195, 165, 16, 16, 0xE0B090},
        {3360, 165, 16, 16, 0xE0B090}};
    static final int[][] RES4 = {
        {0, 1049, 120, 40, 0x3050A0},   // boot logo
        {1049, 177, 24, 4, 0x4070C0},   // boot wave
        {1226, 648, 0, 0, ARROWS},      // fonts, in Fishing.loadAssets order
        {1874, 394, 0, 0, WHITE_FONT},
        {2268, 394, 0, 0, BLACK_FONT},
        {2662, 1991, 150, 40, 0x1A3A7A}, // title image
        {4653, 123, 10, 10, 0x000000},  // borderImage: black box corners (5x5 clips)
        {4776, 117, 10, 10, CLEAR},     // cornerImage: highlighted frame corner
        {4893, 226, 171, 20, 0x000000}, // pointerImage: dialog header, screen width less 5
        {5119, 172, 12, 10, 0x600000},  // badgeImage: right end of the 10 px HudBar
        {5291, 186, 100, 16, 0x1A3A7A}}; // subtitle image
    static final int[][] RES5 = {
        {0, 181, 16, 16, 0x506070}, {181, 188, 16, 16, 0x506070}, {369, 199, 16, 16, 0x506070},
        {568, 200, 16, 16, 0x506070}, {768, 186, 16, 16, 0x506070}, {954, 178, 16, 16, 0x506070},
        {1132, 228, 16, 16, 0x506070}, {1360, 260, 16, 16, 0x506070}, {1620, 259, 16, 16, 0x506070},
        {1879, 228, 16, 16, 0x506070}, {2107, 262, 16, 16, 0x506070}, {2369, 246, 16, 16, 0x506070},
        {2615, 233, 16, 16, 0x506070}, {2848, 256, 16, 16, 0x506070}, {3104, 231, 16, 16, 0x506070},
        {3335, 249, 16, 16, 0x506070}, {3584, 246, 16, 16, 0x506070}, {3830, 218, 16, 16, 0x506070},
        {4048, 1241, 80, 64, 0x2A2A2A}, // CastingScreen background, bottom right
        {5289, 526, 24, 16, 0x606060}, {5815, 562, 24, 16, 0x606060}, // its two arrow frames
        {6377, 119, 16, 16, 0x404040},  // CastingWidget reel, centred on the 24 px bar
        {6496, 273, 12, 12, 0xC0C0C0}}; // CastingScreen icon
    static final int[][] RES_DISPLAY = {
        {0, 117, 10, 10, 0xFFFFFF},     // white box corner (StatusBar "fishIcon")
        {117, 203, 16, 16, 0xE0C040}, {320, 218, 16, 16, 0xA0A0A0}, {538, 199, 16, 16, 0x6080A0},
        {737, 197, 24, 24, 0x202840},   // clock bar, square; FishingController.barImage
        {934, 206, 40, 32, 0x202840},   // sliding panel holding up to 12 slot icons
        {1140, 157, 8, 8, 0xE0E0E0}};   // slot icon; FishingController.frameImage
    static final Object[][] SINGLES = {
        {"unselected_left_end.png", 10, 11, 0x860000}, {"unselected_right_end.png", 5, 11, 0x860000},
        {"selected_right_end.png", 8, 11, 0xFFFFFF}, {"menu_banner.png", 40, 38, 0x1A3A7A},
        {"watertexture.png", 32, 160, CLEAR}, {"fish_shadow01.png", 16, 6, 0x203850},
        {"fish_shadow02.png", 12, 5, 0x203850}, {"skyline.png", 64, 14, 0x7088A8},
        {"pop3.png", 10, 9, 0x000000}, {"pop4.png", 171, 30, 0x101010}, {"pop5.png", 10, 9, 0xFFFFFF},
        {"more.png", 20, 10, 0xFFFFFF}, {"lake_bottom.png", 176, 40, 0x6A5A3A}};
    /** The largest string id the code uses is 280. */
    static final int STRINGS = 281;

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        writePack(dir, "res", RES);
        writePack(dir, "res1", RES1);
        writePack(dir, "res2", RES2);
        writePack(dir, "res3", RES3);
        writePack(dir, "res4", RES4);
        writePack(dir, "res5", RES5);
        writePack(dir, "res_display", RES_DISPLAY);
        for (Object[] s : SINGLES) {
            write(dir, (String) s[0], image((Integer) s[1], (Integer) s[2], (Integer) s[3], 0));
        }
        // Format 0, one track, 96 ticks a beat: a tempo event, then half a second of silence.
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 11,
            0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 96, (byte) 0xFF, 0x2F, 0};
        for (String name : new String[] {"cast.mid", "menu.mid", "toggle.mid", "winner.mid"}) {
            write(dir, name, midi);
        }
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < STRINGS; i++) {
            table.append('#').append(i).append('\n');
        }
        write(dir, "strings", table.toString().getBytes("UTF-8"));
    }

    static void writePack(File dir, String name, int[][] entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] e : entries) {
            if (out.size() != e[0]) {
                throw new IllegalStateException(name + ": entry at " + e[0] + " follows " + out.size());
            }
            byte[] png = e[4] <= ARROWS ? font(e[4], e[1]) : image(e[2], e[3], e[4], e[1]);
            if (png.length != e[1] || ImageIO.read(new ByteArrayInputStream(png)) == null) {
                throw new IllegalStateException(name + ": entry at " + e[0] + " is bad");
            }
            out.write(png);
        }
        write(dir, name, out.toByteArray());
    }

    /**
     * A blank image of one colour (or transparent), padded to length bytes unless length is 0.
     * Every image has a palette: MicroEmulator decodes through AWT, which keeps the transparency of
     * the first greyscale PNG it meets for all later ones of that depth.
     */
    static byte[] image(int w, int h, int colour, int length) {
        byte[] raw = new byte[h * (1 + (w + 7) / 8)];
        byte[] plte = {(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour};
        return png(w, h, 1, plte, colour == CLEAR ? new byte[] {0} : null, raw, null, length);
    }

    /**
     * A font entry: one row of glyph cells plus the "fnTm" metrics chunk that BitmapFont reads
     * (first char, count, cells per row, cell width, cell height, advance, line height). The two
     * text fonts hold ASCII 32..95, 5x7 glyphs in 8 px wide cells (bytes compress better), white
     * or black on transparent; the arrows font holds the letters F..P the casting screens draw,
     * white with a black edge in 15x15 cells.
     */
    static byte[] font(int kind, int length) {
        boolean arrows = kind == ARROWS;
        int first = arrows ? 'F' : 32, count = arrows ? 11 : 64, cw = arrows ? 15 : 8, ch = arrows ? 15 : 7;
        int[][] pix = new int[ch][cw * count];
        for (int i = 0; i < count; i++) {
            if (!arrows) {   // palette entry 1 is the glyph colour
                boolean[][] g = glyph((char) (first + i), Font.PLAIN, 5, ch, 0.4);
                for (int y = 0; y < ch; y++) {
                    for (int x = 0; x < 5; x++) {
                        pix[y][i * cw + x] = g[y][x] ? 1 : 0;
                    }
                }
                continue;
            }
            boolean[][] g = glyph((char) (first + i), Font.BOLD, 11, 11, 0.4);
            for (int y = 0; y < 11; y++) {   // at 2,2 in the cell, 0 clear, 1 black edge, 2 white
                for (int x = 0; x < 11; x++) {
                    for (int dy = 1; g[y][x] && dy <= 3; dy++) {
                        for (int dx = 1; dx <= 3; dx++) {
                            int px = i * cw + x + dx, py = y + dy;
                            pix[py][px] = Math.max(pix[py][px], 1);
                        }
                    }
                }
            }
            for (int y = 0; y < 11; y++) {
                for (int x = 0; x < 11; x++) {
                    if (g[y][x]) {
                        pix[y + 2][i * cw + x + 2] = 2;
                    }
                }
            }
        }
        byte[] metrics = {(byte) first, (byte) count, (byte) count, (byte) cw, (byte) ch, (byte) (arrows ? 15 : 6),
            (byte) (arrows ? 15 : 8)};
        int glyph = kind == BLACK_FONT ? 0 : 255;
        byte[] plte = arrows ? new byte[] {0, 0, 0, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255}
                : new byte[] {0, 0, 0, (byte) glyph, (byte) glyph, (byte) glyph};
        return png(cw * count, ch, arrows ? 2 : 1, plte, new byte[] {0}, pack(pix, arrows ? 2 : 1), metrics, length);
    }

    /**
     * Draws c from the standard SansSerif font, scaled so that capital letters are caps rows tall,
     * into a w x caps cell: the outline is filled at 16x16 samples a pixel and a pixel is set where
     * more than threshold of it is covered. Wide glyphs are narrowed; descenders are lifted.
     */
    static boolean[][] glyph(char c, int style, int w, int caps, double threshold) {
        int s = 16;
        FontRenderContext frc = new FontRenderContext(null, true, true);
        Font font = new Font(Font.SANS_SERIF, style, 100);
        double capHeight = font.createGlyphVector(frc, "H").getVisualBounds().getHeight();
        font = font.deriveFont((float) (100.0 * caps * s / capHeight));
        Shape shape = font.createGlyphVector(frc, String.valueOf(c)).getOutline();
        if (c == '#') {   // its strokes lean in the DejaVu fonts; upright it reads better at 5 px
            shape = AffineTransform.getShearInstance(0.2, 0).createTransformedShape(shape);
        }
        Rectangle2D b = shape.getBounds2D();
        double base = caps * s, sy = 1, dy = b.getMaxY() > 0 ? -b.getMaxY() : 0;
        if (b.getMinY() + dy < -base) {
            sy = base / b.getHeight();
            dy = -b.getMaxY() * sy;
        }
        AffineTransform at = new AffineTransform();
        at.translate(w * s / 2.0, base + dy);
        at.scale(b.getWidth() > w * s ? w * s / b.getWidth() : 1, sy);
        at.translate(-b.getCenterX(), 0);
        BufferedImage img = new BufferedImage(w * s, caps * s, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fill(at.createTransformedShape(shape));
        boolean[][] cell = new boolean[caps][w];
        for (int y = 0; y < caps; y++) {
            for (int x = 0; x < w; x++) {
                long sum = 0;
                for (int yy = 0; yy < s; yy++) {
                    for (int xx = 0; xx < s; xx++) {
                        sum += img.getRaster().getSample(x * s + xx, y * s + yy, 0);
                    }
                }
                cell[y][x] = sum > 255 * s * s * threshold;
            }
        }
        return cell;
    }

    /** Scanlines with filter byte 0, pixels of depth bits packed from the high bit. */
    static byte[] pack(int[][] pix, int depth) {
        int w = pix[0].length, row = 1 + (w * depth + 7) / 8;
        byte[] raw = new byte[pix.length * row];
        for (int y = 0; y < pix.length; y++) {
            for (int x = 0; x < w; x++) {
                int bit = x * depth;
                raw[y * row + 1 + bit / 8] |= pix[y][x] << (8 - depth - bit % 8);
            }
        }
        return raw;
    }

    /**
     * Encodes a palette PNG, trying filters none and up with each deflate strategy and level and
     * taking the smallest that fits. With length > 0 a private "paDd" chunk before IDAT (or, in a
     * font, the tail of its metrics chunk) makes it exactly length bytes; a chunk takes at least
     * 12, so a size leaving 1..11 is passed over.
     */
    static byte[] png(int w, int h, int depth, byte[] plte, byte[] trns, byte[] raw, byte[] metrics, int length) {
        int row = raw.length / h;
        byte[] up = raw.clone();
        for (int i = raw.length - 1; i >= row; i--) {
            up[i] = (byte) (i % row == 0 ? 2 : raw[i] - raw[i - row]);
        }
        for (int i = 0; i < row; i++) {
            up[i] = (byte) (i == 0 ? 2 : raw[i]);
        }
        java.util.List<byte[]> idats = new java.util.ArrayList<>();
        for (byte[] data : new byte[][] {raw, up}) {
            for (int strategy = 0; strategy <= 2; strategy++) {
                for (int level = 0; level <= 9; level++) {
                    Deflater deflater = new Deflater(level);
                    deflater.setStrategy(strategy);
                    deflater.setInput(data);
                    deflater.finish();
                    ByteArrayOutputStream z = new ByteArrayOutputStream();
                    byte[] buf = new byte[512];
                    while (!deflater.finished()) {
                        z.write(buf, 0, deflater.deflate(buf));
                    }
                    idats.add(z.toByteArray());
                }
            }
        }
        idats.sort(java.util.Comparator.comparingInt(b -> b.length));
        for (byte[] idat : idats) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
            chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h,
                (byte) depth, 3, 0, 0, 0});
            chunk(out, "PLTE", plte);
            if (trns != null) {
                chunk(out, "tRNS", trns);
            }
            int pad = length - (out.size() + idat.length + 24 + (metrics != null ? 12 + metrics.length : 0));
            if (length > 0 && (pad < 0 || metrics == null && pad != 0 && pad < 12)) {
                continue;
            }
            if (metrics != null) {   // a font pads its metrics chunk, whose reader takes the head
                chunk(out, "fnTm", java.util.Arrays.copyOf(metrics, metrics.length + Math.max(pad, 0)));
            } else if (length > 0 && pad != 0) {
                chunk(out, "paDd", new byte[pad - 12]);
            }
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }
        throw new IllegalStateException("no PNG of " + length + " bytes for " + w + "x" + h);
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        try {
            DataOutputStream d = new DataOutputStream(out);
            CRC32 crc = new CRC32();
            crc.update(type.getBytes("US-ASCII"));
            crc.update(data);
            d.writeInt(data.length);
            d.writeBytes(type);
            d.write(data);
            d.writeInt((int) crc.getValue());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(File dir, String name, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
    }
}
