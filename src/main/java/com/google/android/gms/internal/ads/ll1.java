package com.google.android.gms.internal.ads;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class ll1 {
    private final List b;
    private ByteBuffer[] c;
    private mm1 d;
    private mm1 e;
    private final u93 a;
    private boolean f;

    public ll1(u93 processors) {
        this.a = processors;
        this.b = new ArrayList();
        this.c = new ByteBuffer[0];
        mm1 empty = mm1.e;
        this.e = empty;
        this.d = empty;
        this.f = false;
    }

    private final int i() {
        // Gives -1 when no processor is active, so loops up to i() do not run.
        return this.c.length - 1;
    }

    private final void j(ByteBuffer byteBuffer) {
        boolean progressed;
        // Repeats full passes until one pass neither consumes input nor produces output.
        do {
            progressed = false;
            for (int i = 0; i <= i(); i++) {
                if (!this.c[i].hasRemaining()) {
                    oo1 processor = (oo1) this.b.get(i);
                    if (processor.f()) {
                        // When a finished processor's output is drained, g() is called on the next
                        // processor, passing end of input down the chain.
                        if (!this.c[i].hasRemaining() && i < i()) {
                            ((oo1) this.b.get(i + 1)).g();
                        }
                    } else {
                        // The first processor reads the caller's buffer, or oo1.a once it is
                        // drained. Later processors read their predecessor's output.
                        ByteBuffer input = i > 0 ? this.c[i - 1] : byteBuffer.hasRemaining() ? byteBuffer : oo1.a;
                        long remainingBefore = input.remaining();
                        processor.a(input);
                        this.c[i] = processor.b();
                        long consumed = remainingBefore - input.remaining();
                        progressed |= consumed > 0 || this.c[i].hasRemaining();
                    }
                }
            }
        } while (progressed);
    }

    public final mm1 a(mm1 format) throws nn1 {
        if (format.equals(mm1.e)) {
            throw new nn1("Unhandled input format:", format);
        }
        // A processor's output format is carried forward only when its i() is true after
        // d(format).
        for (int i = 0; i < this.a.size(); i++) {
            oo1 processor = (oo1) this.a.get(i);
            mm1 processorOutput = processor.d(format);
            if (processor.i()) {
                vv1.f(!processorOutput.equals(mm1.e));
                format = processorOutput;
            }
        }
        this.e = format;
        return format;
    }

    public final ByteBuffer b() {
        if (!h()) {
            return oo1.a;
        }
        ByteBuffer byteBuffer = this.c[i()];
        // A drained final output triggers another pass with no new input.
        if (!byteBuffer.hasRemaining()) {
            j(oo1.a);
        }
        return byteBuffer;
    }

    public final void c() {
        this.b.clear();
        this.d = this.e;
        this.f = false;
        // Only processors whose i() is true after c() join the active chain, in their order in a.
        for (int i = 0; i < this.a.size(); i++) {
            oo1 processor = (oo1) this.a.get(i);
            processor.c();
            if (processor.i()) {
                this.b.add(processor);
            }
        }
        this.c = new ByteBuffer[this.b.size()];
        for (int i2 = 0; i2 <= i(); i2++) {
            this.c[i2] = ((oo1) this.b.get(i2)).b();
        }
    }

    public final void d() {
        // Runs at most once per c(). Only the first active processor is told directly.
        if (!h() || this.f) {
            return;
        }
        this.f = true;
        ((oo1) this.b.get(0)).g();
    }

    public final void e(ByteBuffer byteBuffer) {
        if (!h() || this.f) {
            return;
        }
        j(byteBuffer);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ll1)) {
            return false;
        }
        ll1 other = (ll1) obj;
        if (this.a.size() == other.a.size()) {
            for (int i = 0; i < this.a.size(); i++) {
                if (this.a.get(i) != other.a.get(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Resets every processor in a, not only the active ones, and restores the constructor state.
     */
    public final void f() {
        for (int i = 0; i < this.a.size(); i++) {
            oo1 processor = (oo1) this.a.get(i);
            processor.c();
            processor.e();
        }
        this.c = new ByteBuffer[0];
        mm1 empty = mm1.e;
        this.e = empty;
        this.d = empty;
        this.f = false;
    }

    public final boolean g() {
        // True only after d(), once the last processor reports f() and its output is fully
        // drained.
        return this.f && ((oo1) this.b.get(i())).f() && !this.c[i()].hasRemaining();
    }

    public final boolean h() {
        return !this.b.isEmpty();
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }
}
