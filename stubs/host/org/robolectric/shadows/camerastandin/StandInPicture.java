// Stand-in for the phone's camera for the test host: what the sensor sees, as image planes.
package org.robolectric.shadows.camerastandin;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * The scene in front of the camera: the picture named by the system property
 * {@value #PROPERTY}, or a generated chart (grey bars over a checkerboard) when it is not set.
 * Images of any size and format are made from it.
 */
public final class StandInPicture {
    public static final String PROPERTY = "camera.standin.picture";

    /** One image plane: its bytes, row stride and pixel stride. */
    static final class Plane {
        final byte[] bytes;
        final int offset;
        final int length;
        final int rowStride;
        final int pixelStride;

        Plane(byte[] bytes, int offset, int length, int rowStride, int pixelStride) {
            this.bytes = bytes;
            this.offset = offset;
            this.length = length;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        ByteBuffer buffer() {
            return ByteBuffer.wrap(bytes, offset, length).slice();
        }
    }

    private static final Map<String, Plane[]> cache = new HashMap<>();
    /** The planes of the last blurred frame, and their format, size and blur radius. */
    private static Plane[] lastBlurred;
    private static String lastBlurKey;
    private static String loadedPath;
    private static BufferedImage scene;

    private StandInPicture() {}

    /**
     * The picture seen with an exposure gain (1 at the 10 ms a frame has by default) through a
     * lens that blurs it (see blurred): the values of a RAW_SENSOR frame are scaled, up to the
     * 10-bit white level.
     */
    static Plane[] planes(int format, int width, int height, double gain, double blur) {
        Plane[] planes = blurred(format, width, height, blur);
        if (format == ImageFormat.RAW_SENSOR && gain != 1) {
            byte[] b = planes[0].bytes;
            for (int i = planes[0].offset; i + 1 < planes[0].offset + planes[0].length; i += 2) {
                int v = (int) Math.min(1023, Math.round(((b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8) * gain));
                b[i] = (byte) v;
                b[i + 1] = (byte) (v >> 8);
            }
        }
        return planes;
    }

    /** The planes of one image; each call gives fresh bytes. */
    static Plane[] planes(int format, int width, int height) {
        return blurred(format, width, height, 0);
    }

    /**
     * The planes of one image taken through a lens that blurs the picture by a box of the given
     * radius (in pixels of a picture 1000 pixels wide).
     */
    private static synchronized Plane[] blurred(int format, int width, int height, double blur) {
        String path = System.getProperty(PROPERTY, "");
        if (scene == null || !path.equals(loadedPath)) {
            scene = load(path);
            loadedPath = path;
            cache.clear();
            lastBlurKey = null;
        }
        int radius = (int) Math.round(blur * width / 1000);
        String key = format + ":" + width + "x" + height;
        Plane[] planes = cache.get(key);
        if (radius > 0 && (key + ":" + radius).equals(lastBlurKey)) {
            planes = lastBlurred; // the same blur as the frame before (a lens or a shake held still)
        } else if (radius > 0) {
            int[] rgb = rgb(width, height);
            boxBlur(rgb, width, height, 1, width, radius);
            boxBlur(rgb, height, width, width, 1, radius);
            planes = lastBlurred = make(format, width, height, rgb);
            lastBlurKey = key + ":" + radius;
        } else if (planes == null) {
            planes = make(format, width, height, rgb(width, height));
            cache.put(key, planes);
        }
        Plane[] copy = new Plane[planes.length];
        for (int i = 0; i < planes.length; i++) {
            Plane p = planes[i];
            copy[i] = new Plane(p.bytes.clone(), p.offset, p.length, p.rowStride, p.pixelStride);
        }
        return copy;
    }

    /**
     * The spread of the scene's luma (brightest minus darkest, sampled on a 64x48 grid): a chart
     * of black and white squares spreads wide, a blank or dark scene hardly at all.
     */
    static synchronized int lumaSpread() {
        planes(ImageFormat.Y8, 64, 48);
        int[] rgb = rgb(64, 48);
        int min = 255;
        int max = 0;
        for (int value : rgb) {
            min = Math.min(min, luma(value));
            max = Math.max(max, luma(value));
        }
        return max - min;
    }

    /** The mean 8-bit luma of the picture (sampled at 64 x 48). */
    static int meanLuma() {
        Plane y = planes(ImageFormat.Y8, 64, 48)[0];
        long sum = 0;
        for (int i = 0; i < y.length; i++) {
            sum += y.bytes[y.offset + i] & 255;
        }
        return (int) (sum / y.length);
    }

    /**
     * YUV or RAW_SENSOR planes with the picture moved right by dx and down by dy pixels (a RAW
     * frame by whole Bayer cells; each plane's bytes moved along as one run, so what leaves a
     * row's end enters the next row); other formats as they are.
     */
    static Plane[] shifted(Plane[] planes, int format, int dx, int dy) {
        if (format == ImageFormat.RAW_SENSOR) {
            // Whole Bayer cells, so the colour order stays.
            dx &= ~1;
            dy &= ~1;
        } else if (format != ImageFormat.YUV_420_888) {
            return planes;
        }
        if (dx == 0 && dy == 0) {
            return planes;
        }
        for (int i = 0; i < planes.length; i++) {
            Plane p = planes[i];
            int by = i == 0 ? dy : dy / 2;
            int bx = i == 0 ? dx : dx / 2;
            int move = by * p.rowStride + bx * p.pixelStride;
            byte[] from = p.bytes.clone();
            int length = p.bytes.length - Math.abs(move);
            if (length > 0) {
                System.arraycopy(from, Math.max(0, -move), p.bytes, Math.max(0, move), length);
            }
        }
        return planes;
    }

    /**
     * A RAW_SENSOR frame with the picture turned clockwise (on screen) by this angle in degrees
     * about the frame's centre, by whole Bayer cells (the nearest cell; the edge cells fill what
     * comes in from outside); other formats as they are.
     */
    static Plane[] rotated(Plane[] planes, int format, double degrees) {
        if (format != ImageFormat.RAW_SENSOR || degrees == 0) {
            return planes;
        }
        Plane p = planes[0];
        int cw = p.rowStride / 4;
        int ch = p.length / p.rowStride / 2;
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        byte[] from = p.bytes.clone();
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                double dx = x + 0.5 - cw / 2.0;
                double dy = y + 0.5 - ch / 2.0;
                int sx = Math.max(0, Math.min(cw - 1, (int) Math.floor(cw / 2.0 + dx * cos + dy * sin)));
                int sy = Math.max(0, Math.min(ch - 1, (int) Math.floor(ch / 2.0 - dx * sin + dy * cos)));
                for (int row = 0; row < 2; row++) {
                    System.arraycopy(from, p.offset + (2 * sy + row) * p.rowStride + 4 * sx,
                            p.bytes, p.offset + (2 * y + row) * p.rowStride + 4 * x, 4);
                }
            }
        }
        return planes;
    }

    private static BufferedImage load(String path) {
        if (path.isEmpty()) {
            return chart(640, 480);
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                throw new IllegalStateException("not a picture: " + path);
            }
            return image;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + PROPERTY + "=" + path, e);
        }
    }

    /** Eight grey bars over an 8x6 checkerboard. */
    private static BufferedImage chart(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int grey = y < h / 2 ? x * 8 / w * 255 / 7 : ((x * 8 / w + y * 6 / h) % 2) * 255;
                image.setRGB(x, y, grey * 0x010101);
            }
        }
        return image;
    }

    /** The scene scaled (nearest pixel) to width x height, as RGB ints. */
    private static int[] rgb(int width, int height) {
        int[] out = new int[width * height];
        int sw = scene.getWidth();
        int sh = scene.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = scene.getRGB(x * sw / width, y * sh / height) & 0xFFFFFF;
            }
        }
        return out;
    }

    /** Box blur of lines of n pixels, step apart, lines lineStep apart, each channel on its own. */
    private static void boxBlur(int[] px, int n, int lines, int step, int lineStep, int radius) {
        int[] line = new int[n];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < n; i++) {
                line[i] = px[base + i * step];
            }
            for (int shift = 0; shift <= 16; shift += 8) {
                int sum = 0;
                int count = 0;
                for (int i = 0; i < Math.min(radius, n); i++) {
                    sum += line[i] >> shift & 255;
                    count++;
                }
                for (int i = 0; i < n; i++) {
                    if (i + radius < n) {
                        sum += line[i + radius] >> shift & 255;
                        count++;
                    }
                    if (i - radius - 1 >= 0) {
                        sum -= line[i - radius - 1] >> shift & 255;
                        count--;
                    }
                    int at = base + i * step;
                    px[at] = px[at] & ~(255 << shift) | (sum / count) << shift;
                }
            }
        }
    }

    private static int luma(int rgb) {
        return (77 * (rgb >> 16 & 255) + 150 * (rgb >> 8 & 255) + 29 * (rgb & 255)) >> 8;
    }

    private static Plane[] make(int format, int w, int h, int[] rgb) {
        int n = w * h;
        switch (format) {
            case ImageFormat.YUV_420_888: {
                // Y plane, then U and V interleaved (as on most phones): pixel stride 2.
                byte[] y = new byte[n];
                int cw = (w + 1) / 2;
                int ch = (h + 1) / 2;
                byte[] uv = new byte[cw * 2 * ch];
                for (int i = 0; i < n; i++) {
                    y[i] = (byte) luma(rgb[i]);
                }
                for (int j = 0; j < ch; j++) {
                    for (int i = 0; i < cw; i++) {
                        int p = rgb[(2 * j) * w + 2 * i];
                        int r = p >> 16 & 255;
                        int g = p >> 8 & 255;
                        int b = p & 255;
                        uv[j * cw * 2 + 2 * i] = (byte) clamp(((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                        uv[j * cw * 2 + 2 * i + 1] = (byte) clamp(((128 * r - 107 * g - 21 * b) >> 8) + 128);
                    }
                }
                return new Plane[] {
                    new Plane(y, 0, n, w, 1),
                    new Plane(uv, 0, uv.length - 1, cw * 2, 2),
                    new Plane(uv, 1, uv.length - 1, cw * 2, 2),
                };
            }
            case ImageFormat.JPEG: {
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, w, h, rgb, 0, w);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "jpg", out);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                byte[] jpeg = out.toByteArray();
                return new Plane[] {new Plane(jpeg, 0, jpeg.length, 0, 0)};
            }
            case ImageFormat.Y8: {
                byte[] y = new byte[n];
                for (int i = 0; i < n; i++) {
                    y[i] = (byte) luma(rgb[i]);
                }
                return new Plane[] {new Plane(y, 0, n, w, 1)};
            }
            case ImageFormat.RAW_SENSOR:
            case ImageFormat.Y16:
            case ImageFormat.DEPTH16: {
                // 16-bit little-endian: 10-bit RGGB Bayer, 16-bit grey, or depth in mm.
                byte[] out = new byte[n * 2];
                for (int i = 0; i < n; i++) {
                    int v = format == ImageFormat.RAW_SENSOR ? bayer(rgb[i], i % w, i / w) * 4
                            : format == ImageFormat.Y16 ? luma(rgb[i]) * 257
                            : 300 + luma(rgb[i]) * 8;
                    out[2 * i] = (byte) v;
                    out[2 * i + 1] = (byte) (v >> 8);
                }
                return new Plane[] {new Plane(out, 0, out.length, w * 2, 2)};
            }
            case ImageFormat.RAW10: {
                // Four pixels in five bytes: high 8 bits each, then the low 2 bits of all four.
                int stride = w * 10 / 8;
                byte[] out = new byte[stride * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x + 3 < w; x += 4) {
                        int at = y * stride + x * 10 / 8;
                        int low = 0;
                        for (int k = 0; k < 4; k++) {
                            int v = bayer(rgb[y * w + x + k], x + k, y) * 4;
                            out[at + k] = (byte) (v >> 2);
                            low |= (v & 3) << (2 * k);
                        }
                        out[at + 4] = (byte) low;
                    }
                }
                return new Plane[] {new Plane(out, 0, out.length, stride, 0)};
            }
            case PixelFormat.RGBA_8888: {
                byte[] out = new byte[n * 4];
                for (int i = 0; i < n; i++) {
                    out[4 * i] = (byte) (rgb[i] >> 16);
                    out[4 * i + 1] = (byte) (rgb[i] >> 8);
                    out[4 * i + 2] = (byte) rgb[i];
                    out[4 * i + 3] = (byte) 255;
                }
                return new Plane[] {new Plane(out, 0, out.length, w * 4, 4)};
            }
            default:
                // PRIVATE and other opaque formats have no planes to read.
                return new Plane[0];
        }
    }

    /** The 8-bit colour an RGGB sensor sees at (x, y). */
    private static int bayer(int rgb, int x, int y) {
        int shift = (y & 1) == 0 ? ((x & 1) == 0 ? 16 : 8) : ((x & 1) == 0 ? 8 : 0);
        return rgb >> shift & 255;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
