/*
 * Drives an ll1 built from two Adder processors through configure, input, end of stream, flush and
 * reset, and checks each result. Adder is a minimal AudioProcessor whose effects are easy to
 * trace: each byte grows by a constant and each configured sample rate doubles, so a chained
 * result shows how many processors took part. Changing Adder.on between calls decides which
 * processors count as active.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat;
import com.google.android.exoplayer2.audio.AudioProcessor.UnhandledAudioFormatException;
import com.google.common.collect.ImmutableList;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.ByteBuffer;

/** On the Robolectric host: the real AudioFormat reads Build.VERSION through ExoPlayer's Util. */
@RunWith(com.obvivik.newsrucoil.AppTestRunner.class)
public class AudioProcessorChainTest {
    /** Adds a constant to each byte and doubles the sample rate; active once configured, unless switched off. */
    static class Adder implements AudioProcessor {
        /**
         * Added to every input byte; with 1 and 10 chained, a byte grows by 11.
         */
        final int add;
        boolean on = true;
        boolean inputEnded;
        AudioFormat format = AudioFormat.NOT_SET;
        /**
         * Holds the last processed block until getOutput hands it over; handing it over empties
         * it, so each block is returned once.
         */
        ByteBuffer out = AudioProcessor.EMPTY_BUFFER;

        Adder(int add) {
            this.add = add;
        }

        public void queueInput(ByteBuffer input) {
            ByteBuffer o = ByteBuffer.allocate(input.remaining());
            while (input.hasRemaining()) o.put((byte) (input.get() + add));
            // Flip makes the written bytes readable from 0 to their count; without it the reader
            // would find nothing remaining.
            o.flip();
            out = o;
        }

        public ByteBuffer getOutput() {
            ByteBuffer o = out;
            out = AudioProcessor.EMPTY_BUFFER;
            return o;
        }

        public void flush() {
            out = AudioProcessor.EMPTY_BUFFER;
            inputEnded = false;
        }

        public AudioFormat configure(AudioFormat f) {
            format = f;
            // Only the rate changes: 44100 Hz in gives 88200 Hz out, with channel count and
            // encoding kept.
            return new AudioFormat(f.sampleRate * 2, f.channelCount, f.encoding);
        }

        public void reset() {
            format = AudioFormat.NOT_SET;
        }

        public boolean isEnded() {
            // Ended only after queueEndOfStream, and only once pending output has been taken.
            return inputEnded && !out.hasRemaining();
        }

        public void queueEndOfStream() {
            inputEnded = true;
        }

        public boolean isActive() {
            // An unconfigured processor is never active, so configure and the on flag decide
            // activity together.
            return on && !format.equals(AudioFormat.NOT_SET);
        }
    }

    private static byte[] drain(ll1 chain) {
        ByteBuffer out = chain.getOutput();
        byte[] bytes = new byte[out.remaining()];
        out.get(bytes);
        return bytes;
    }

    @Test
    public void chainConfiguresProcessesEndsFlushesAndResets() throws Exception {
        Adder first = new Adder(1);
        Adder last = new Adder(10);
        ll1 chain = new ll1(ImmutableList.of(first, last));
        // NOT_SET carries no usable format, so the test expects configuring with it to throw.
        assertThrows(UnhandledAudioFormatException.class, () -> chain.configure(AudioFormat.NOT_SET));
        last.on = false;
        // With last switched off, only first doubles the rate: 44100 becomes 88200.
        assertEquals(new AudioFormat(88200, 2, 2), chain.configure(new AudioFormat(44100, 2, 2)));
        last.on = true;
        // Both are active now: 88200 doubled twice is 352800.
        assertEquals(new AudioFormat(352800, 2, 2), chain.configure(new AudioFormat(88200, 2, 2)));

        chain.flush();
        chain.queueInput(ByteBuffer.wrap(new byte[]{1, 2, 3}));
        chain.queueEndOfStream();
        assertFalse(chain.isEnded());
        // Each byte passes both adders: 1 + 1 + 10 = 12, and likewise 13 and 14.
        assertEquals("[12, 13, 14]", java.util.Arrays.toString(drain(chain)));
        // The output has been taken, but last has not yet seen the end of stream, so the chain is
        // not ended; the next drain is expected to pass it on.
        assertFalse(chain.isEnded());
        drain(chain);
        assertTrue(last.inputEnded);
        assertTrue(chain.isEnded());

        chain.flush();
        // Flush clears the ended state so input flows again: 5 + 11 = 16.
        assertFalse(chain.isEnded());
        chain.queueInput(ByteBuffer.wrap(new byte[]{5}));
        assertEquals("[16]", java.util.Arrays.toString(drain(chain)));

        chain.reset();
        // Reset is expected to reach each processor, which returns first to NOT_SET.
        assertSame(AudioFormat.NOT_SET, first.format);
        chain.flush();
        // After reset and flush the test expects no processing and only the shared empty buffer
        // from getOutput.
        assertFalse(chain.isOperational());
        assertSame(AudioProcessor.EMPTY_BUFFER, chain.getOutput());
    }
}
