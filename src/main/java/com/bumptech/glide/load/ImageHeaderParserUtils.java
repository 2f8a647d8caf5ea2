/*
 * Asks a list of ImageHeaderParser objects, in order, for an image's orientation or type, and
 * stops at the first answer that is not unknown. Each public method accepts one source form: a
 * file descriptor through ParcelFileDescriptorRewinder, an InputStream, or a ByteBuffer. It wraps
 * that source in a reader callback that runs one parser and then rewinds the source, so the next
 * parser starts from the same place. Two private loops, getOrientationInternal and
 * getTypeInternal, drive those callbacks.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class ImageHeaderParserUtils {

    /**
     * For each parser, the code first calls rewindAndGet() and then opens a fresh buffered stream
     * on the descriptor. That stream borrows its buffer from byteArrayPool.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    // is is still null if opening the stream threw, so the release is skipped in
                    // that case.
                    if (is != null) {
                        is.release();
                    }
                    // Rewinding in finally leaves the descriptor back at the start for the next
                    // parser, or for the caller if the parser threw.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        // reset() below needs mark support. Streams without it get wrapped in a
        // RecyclableBufferedInputStream whose buffer comes from byteArrayPool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }


        // 5 * 1024 * 1024 = 5,242,880 bytes. Under the InputStream contract, a parser that reads
        // past this limit may invalidate the mark, and reset() may then throw.
        final int MARK_POSITION = 5 * 1024 * 1024;

        // The mark is set once before the loop, so every parser's reset() returns to this same
        // position.
        is.mark(MARK_POSITION);
        // The anonymous class needs an effectively final reference, because is may have been
        // reassigned to the wrapper.
        final InputStream finalIs = is;
        return getOrientationInternal(
                parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(finalIs, byteArrayPool);
                        } finally {
                            // Resetting in finally puts the stream back at the mark for the next
                            // parser, and for the caller even when an exception propagates.
                            finalIs.reset();
                        }
                    }
                });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer, final ArrayPool byteArrayPool) throws IOException {
        // A null buffer gives the unknown result without calling any parser.
        if (byteBuffer == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        return getOrientationInternal(
                parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(byteBuffer, byteArrayPool);
                        } finally {
                            // Rewinding puts the buffer back at its start, so the next parser, or
                            // the caller, reads it from the beginning.
                            com.bumptech.glide.util.ByteBufferUtil.rewind(byteBuffer);
                        }
                    }
                });
    }

    /**
     * Parsers are tried in list order, and later ones are never called once one answers. For
     * example, if A returns UNKNOWN_ORIENTATION and B returns 6, the result is 6 and C is skipped.
     * An IOException from any reader ends the loop and propagates.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader reader) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser currentParser = parsers.get(i);
            int orientation = reader.getOrientationAndRewind(currentParser);
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientation;
            }
        }

        // This is reached for an empty list or when every parser reports unknown.
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    /**
     * One callback shape lets the descriptor, stream and buffer variants share the loop in getOrientationInternal.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Same per-parser open, release and rewind cycle as the descriptor orientation variant, but
     * parser.getType takes only the stream.
     */
    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                        RecyclableBufferedInputStream is = null;
                        try {
                            is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            return parser.getType(is);
                        } finally {
                            if (is != null) {
                                is.release();
                            }
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Same read limit and single mark as the stream orientation variant; each parser's reset()
        // returns here.
        final int MARK_POSITION = 5 * 1024 * 1024;
        is.mark(MARK_POSITION);
        final InputStream finalIs = is;
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(finalIs);
                        } finally {
                            finalIs.reset();
                        }
                    }
                });
    }

    /**
     * Takes no ArrayPool, since getType on a ByteBuffer is called without one.
     */
    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer)
            throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(byteBuffer);
                        } finally {
                            com.bumptech.glide.util.ByteBufferUtil.rewind(byteBuffer);
                        }
                    }
                });
    }

    /**
     * Same first-answer-wins loop as getOrientationInternal. Each result is compared with !=
     * against ImageType.UNKNOWN, and an empty list returns UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(
            List<ImageHeaderParser> parsers, TypeReader reader) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser currentParser = parsers.get(i);
            ImageHeaderParser.ImageType type = reader.getTypeAndRewind(currentParser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Type counterpart of OrientationReader; each implementation must leave its source rewound
     * once it returns.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }
}
