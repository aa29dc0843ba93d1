package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable (whose decoder is native): shows the GIF's first frame, and
 * knows its length, the sum of its frames' delays.
 */
public class GifDrawable extends BitmapDrawable implements Animatable {
    private final int duration;
    private boolean running;

    public GifDrawable(byte[] bytes) throws IOException {
        this(null, bytes);
    }

    public GifDrawable(Resources res, int id) throws IOException {
        this(res, read(res.openRawResource(id)));
    }

    private GifDrawable(Resources res, byte[] bytes) throws IOException {
        super(res, firstFrame(bytes));
        duration = duration(bytes);
    }

    private static Bitmap firstFrame(byte[] bytes) throws IOException {
        // Any format BitmapFactory reads is accepted here, whereas android-gif-drawable accepts
        // only GIF data and throws GifIOException otherwise.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Milliseconds: the delays of the graphic control blocks, in hundredths of a second. */
    private static int duration(byte[] b) {
        if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') {
            return 0;
        }
        int total = 0;
        int i = 13 + ((b[10] & 0x80) != 0 ? 3 << ((b[10] & 7) + 1) : 0);
        while (i < b.length && b[i] != 0x3b) {
            if (b[i] == 0x21) {
                if ((b[i + 1] & 0xff) == 0xf9) {
                    total += ((b[i + 4] & 0xff) | (b[i + 5] & 0xff) << 8) * 10;
                }
                i = skipBlocks(b, i + 2);
            } else if (b[i] == 0x2c) {
                int flags = b[i + 9];
                i += 10 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0);
                i = skipBlocks(b, i + 1);
            } else {
                break;
            }
        }
        return total;
    }

    private static int skipBlocks(byte[] b, int i) {
        while (i < b.length && b[i] != 0) {
            i += (b[i] & 0xff) + 1;
        }
        return i + 1;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void start() {
        // Only sets the flag, so the frame shown never changes, whereas the library starts the
        // animation.
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
