package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;

public class AudioProcessorChainTest {
    /** Adds a constant to each byte and doubles the sample rate; active once configured, unless switched off. */
    static class Adder implements oo1 {
        final int add;
        boolean on = true;
        boolean inputEnded;
        mm1 format = mm1.e;
        ByteBuffer out = oo1.a;

        Adder(int add) {
            this.add = add;
        }

        public void a(ByteBuffer input) {
            ByteBuffer o = ByteBuffer.allocate(input.remaining());
            while (input.hasRemaining()) o.put((byte) (input.get() + add));
            o.flip();
            out = o;
        }

        public ByteBuffer b() {
            ByteBuffer o = out;
            out = oo1.a;
            return o;
        }

        public void c() {
            out = oo1.a;
            inputEnded = false;
        }

        public mm1 d(mm1 f) {
            format = f;
            return new mm1(f.sampleRate * 2, f.channelCount, f.encoding);
        }

        public void e() {
            format = mm1.e;
        }

        public boolean f() {
            return inputEnded && !out.hasRemaining();
        }

        public void g() {
            inputEnded = true;
        }

        public boolean i() {
            return on && !format.equals(mm1.e);
        }
    }

    private static byte[] drain(ll1 chain) {
        ByteBuffer out = chain.b();
        byte[] bytes = new byte[out.remaining()];
        out.get(bytes);
        return bytes;
    }

    @Test
    public void chainConfiguresProcessesEndsFlushesAndResets() throws Exception {
        Adder first = new Adder(1);
        Adder last = new Adder(10);
        ll1 chain = new ll1(new u93<>(first, last));
        assertThrows(nn1.class, () -> chain.a(mm1.e));
        last.on = false;
        assertEquals(new mm1(88200, 2, 2), chain.a(new mm1(44100, 2, 2)));
        last.on = true;
        assertEquals(new mm1(352800, 2, 2), chain.a(new mm1(88200, 2, 2)));

        chain.c();
        chain.e(ByteBuffer.wrap(new byte[]{1, 2, 3}));
        chain.d();
        assertFalse(chain.g());
        assertEquals("[12, 13, 14]", java.util.Arrays.toString(drain(chain)));
        assertFalse(chain.g());
        drain(chain);
        assertTrue(last.inputEnded);
        assertTrue(chain.g());

        chain.c();
        assertFalse(chain.g());
        chain.e(ByteBuffer.wrap(new byte[]{5}));
        assertEquals("[16]", java.util.Arrays.toString(drain(chain)));

        chain.f();
        assertSame(mm1.e, first.format);
        chain.c();
        assertFalse(chain.h());
        assertSame(oo1.a, chain.b());
    }
}
