/*
 * Tests Glide's ImageHeaderParserUtils against Probe parsers that each read one byte and give
 * fixed answers. The first test shows the parsers are tried in list order until one gives a known
 * type or orientation, that each sees the data from its first byte, and that the caller's stream
 * or buffer is left at its start; the second covers null data and all-unknown answers, and the
 * third decodes a real PNG through Glide.
 */
package com.bumptech.glide.load;

import static com.bumptech.glide.load.ImageHeaderParser.UNKNOWN_ORIENTATION;
import static com.bumptech.glide.load.ImageHeaderParserUtils.getOrientation;
import static com.bumptech.glide.load.ImageHeaderParserUtils.getType;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.obvivik.newsrucoil.AppTestRunner.class)
public class ImageHeaderParserUtilsTest {
    /**
     * One LruArrayPool serves all calls; only the buffer form of getType takes no pool.
     */
    private final ArrayPool pool = new LruArrayPool();

    @Test
    public void firstKnownAnswerWinsAndEachParserReadsFromTheStart() throws IOException {
        Probe unknown = new Probe(ImageType.UNKNOWN, UNKNOWN_ORIENTATION);
        Probe png = new Probe(ImageType.PNG, 6);
        Probe jpeg = new Probe(ImageType.JPEG, 3);
        List<ImageHeaderParser> parsers = Arrays.asList(unknown, png, jpeg);
        InputStream stream = new ByteArrayInputStream(new byte[] {7, 8});
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {7, 8});
        // Refusing mark support checks that each parser still gets the first byte when the stream
        // itself cannot be reset.
        InputStream unmarked = new FilterInputStream(new ByteArrayInputStream(new byte[] {7, 8})) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };

        assertEquals(ImageType.PNG, getType(parsers, stream, pool));
        assertEquals(6, getOrientation(parsers, stream, pool));
        assertEquals(ImageType.PNG, getType(parsers, buffer));
        assertEquals(6, getOrientation(parsers, buffer, pool));
        assertEquals(ImageType.PNG, getType(parsers, unmarked, pool));
        // Five calls reached unknown and png before png answered: four on stream and buffer and
        // one on unmarked, each reading 7, the first byte; jpeg, after png, was never asked.
        List<Integer> fromStart = Arrays.asList(7, 7, 7, 7, 7);
        assertEquals(fromStart, unknown.seen);
        assertEquals(fromStart, png.seen);
        assertEquals(Arrays.asList(), jpeg.seen);
        // After all calls the caller's stream still starts at its first byte and the buffer
        // position is back at 0.
        assertEquals(7, stream.read());
        assertEquals(0, buffer.position());
    }

    @Test
    public void noDataOrNoKnownAnswerGivesUnknown() throws IOException {
        List<ImageHeaderParser> knowing = Arrays.asList(new Probe(ImageType.PNG, 6));
        // Null input gives the unknown answer even with a parser that would report PNG.
        assertEquals(ImageType.UNKNOWN, getType(knowing, (InputStream) null, pool));
        assertEquals(ImageType.UNKNOWN, getType(knowing, (ByteBuffer) null));
        assertEquals(UNKNOWN_ORIENTATION, getOrientation(knowing, (InputStream) null, pool));
        assertEquals(UNKNOWN_ORIENTATION, getOrientation(knowing, (ByteBuffer) null, pool));

        List<ImageHeaderParser> unknowing = Arrays.asList(
                new Probe(ImageType.UNKNOWN, UNKNOWN_ORIENTATION));
        // When the only parser answers unknown, the result is unknown.
        assertEquals(ImageType.UNKNOWN, getType(unknowing, ByteBuffer.wrap(new byte[] {7})));
        assertEquals(UNKNOWN_ORIENTATION,
                getOrientation(unknowing, new ByteArrayInputStream(new byte[] {7}), pool));
    }

    @Test
    public void glideDecodesAPngThroughThisClass() throws Exception {
        File file = File.createTempFile("header", ".png");
        file.deleteOnExit();
        // A 4x3 black RGB image is written out as a real PNG file.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        Future<Bitmap> future = Glide.with(RuntimeEnvironment.getApplication()).asBitmap().load(file).submit();
        // The wait on Glide's future runs on another thread with a 10 s limit, because Glide
        // refuses a blocking get on the main thread.
        Bitmap bitmap = Executors.newSingleThreadExecutor().submit(() -> future.get(10, TimeUnit.SECONDS)).get();
        assertEquals("4x3", bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Reads one byte, notes it and gives the answers it was made with. */
    private static final class Probe implements ImageHeaderParser {
        final ImageType type;
        final int orientation;
        /**
         * Records each byte read, in call order, so tests see how often and from where each parser
         * read.
         */
        final List<Integer> seen = new ArrayList<>();

        Probe(ImageType type, int orientation) {
            this.type = type;
            this.orientation = orientation;
        }

        @Override
        public ImageType getType(InputStream is) throws IOException {
            seen.add(is.read());
            return type;
        }

        @Override
        public ImageType getType(ByteBuffer buffer) {
            seen.add((int) buffer.get());
            return type;
        }

        @Override
        public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
            seen.add(is.read());
            return orientation;
        }

        @Override
        public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
            seen.add((int) buffer.get());
            return orientation;
        }
    }
}
