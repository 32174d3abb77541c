/*
 * Part of the stand-in for the social network's server (see Backend): draws the small pictures it
 * serves itself (map previews and video thumbnails) and writes them as PNG files.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Draws RGB pictures into a pixel buffer and encodes them as PNG. fill and set clip to the
 * picture's bounds. map takes the block colour and spacing from the place name's hashCode and adds
 * a red marker. encode writes each row behind a filter byte 0, deflates the rows and wraps them in
 * IHDR (8-bit truecolour), IDAT and IEND chunks, each closed by a CRC32 over its type and data.
 */
final class Png {

    private final int width;
    private final int height;
    private final int[] pixels;

    Png(int width, int height, int background) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        fill(0, 0, width, height, background);
    }

    void fill(int x, int y, int w, int h, int rgb) {
        for (int j = Math.max(0, y); j < Math.min(height, y + h); j++) {
            for (int i = Math.max(0, x); i < Math.min(width, x + w); i++) {
                pixels[j * width + i] = rgb;
            }
        }
    }

    void set(int x, int y, int rgb) {
        if (x >= 0 && y >= 0 && x < width && y < height) {
            pixels[y * width + x] = rgb;
        }
    }

    /**
     * A map preview: blocks in a colour taken from the place name, streets between them and a
     * marker in the middle, so each name gets its own picture.
     */
    static byte[] map(String place) {
        int hash = place.hashCode();
        int ground = 0xC0C0C0 | (hash & 0x3F3F3F);
        Png png = new Png(240, 160, 0xF2EFE9);
        int step = 24 + ((hash >>> 8) & 15);
        for (int y = 6; y < png.height; y += step) {
            for (int x = 6; x < png.width; x += step) {
                png.fill(x, y, step - 8, step - 8, ground);
            }
        }
        int cx = png.width / 2;
        int cy = png.height / 2;
        for (int dy = -10; dy <= 10; dy++) {
            for (int dx = -10; dx <= 10; dx++) {
                if (dx * dx + dy * dy <= 100) {
                    png.set(cx + dx, cy - 12 + dy, 0xE53935);
                }
            }
        }
        for (int dy = 0; dy < 14; dy++) {
            png.fill(cx - (14 - dy) / 2, cy - 2 + dy, 14 - dy, 1, 0xE53935);
        }
        png.fill(cx - 3, cy - 15, 6, 6, 0xFFFFFF);
        return png.encode();
    }

    /**
     * A video thumbnail: a dark frame with a light play sign.
     */
    static byte[] videoThumbnail() {
        Png png = new Png(160, 90, 0x263238);
        for (int dx = 0; dx < 30; dx++) {
            int half = (30 - dx) / 2;
            png.fill(66 + dx, 45 - half, 1, half * 2, 0xECEFF1);
        }
        return png.encode();
    }

    byte[] encode() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    int rgb = pixels[y * width + x];
                    raw.write(rgb >> 16 & 0xFF);
                    raw.write(rgb >> 8 & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
                raw.writeTo(deflater);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", compressed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value & 0xFF);
    }
}
