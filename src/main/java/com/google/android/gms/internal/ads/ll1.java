package com.google.android.gms.internal.ads;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat;
import com.google.android.exoplayer2.audio.AudioProcessor.UnhandledAudioFormatException;
import com.google.android.exoplayer2.util.Assertions;
import com.google.common.collect.ImmutableList;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class ll1 {
    private final List b;
    private ByteBuffer[] c;
    private AudioFormat d;
    private AudioFormat e;
    private final ImmutableList a;
    private boolean f;

    public ll1(ImmutableList processors) {
        this.a = processors;
        this.b = new ArrayList();
        this.c = new ByteBuffer[0];
        AudioFormat empty = AudioFormat.NOT_SET;
        this.e = empty;
        this.d = empty;
        this.f = false;
    }

    private final int getFinalOutputBufferIndex() {
        // Gives -1 when no processor is active, so loops up to getFinalOutputBufferIndex() do not run.
        return this.c.length - 1;
    }

    private final void processData(ByteBuffer byteBuffer) {
        boolean progressed;
        // Repeats full passes until one pass neither consumes input nor produces output.
        do {
            progressed = false;
            for (int i = 0; i <= getFinalOutputBufferIndex(); i++) {
                if (!this.c[i].hasRemaining()) {
                    AudioProcessor processor = (AudioProcessor) this.b.get(i);
                    if (processor.isEnded()) {
                        // When a finished processor's output is drained, queueEndOfStream() is called on the next
                        // processor, passing end of input down the chain.
                        if (!this.c[i].hasRemaining() && i < getFinalOutputBufferIndex()) {
                            ((AudioProcessor) this.b.get(i + 1)).queueEndOfStream();
                        }
                    } else {
                        // The first processor reads the caller's buffer, or AudioProcessor.EMPTY_BUFFER once it is
                        // drained. Later processors read their predecessor's output.
                        ByteBuffer input = i > 0 ? this.c[i - 1] : byteBuffer.hasRemaining() ? byteBuffer : AudioProcessor.EMPTY_BUFFER;
                        long remainingBefore = input.remaining();
                        processor.queueInput(input);
                        this.c[i] = processor.getOutput();
                        long consumed = remainingBefore - input.remaining();
                        progressed |= consumed > 0 || this.c[i].hasRemaining();
                    }
                }
            }
        } while (progressed);
    }

    public final AudioFormat configure(AudioFormat format) throws UnhandledAudioFormatException {
        if (format.equals(AudioFormat.NOT_SET)) {
            throw new UnhandledAudioFormatException("Unhandled input format:", format);
        }
        // A processor's output format is carried forward only when its isActive() is true after
        // configure(format).
        for (int i = 0; i < this.a.size(); i++) {
            AudioProcessor processor = (AudioProcessor) this.a.get(i);
            AudioFormat processorOutput = processor.configure(format);
            if (processor.isActive()) {
                Assertions.checkState(!processorOutput.equals(AudioFormat.NOT_SET));
                format = processorOutput;
            }
        }
        this.e = format;
        return format;
    }

    public final ByteBuffer getOutput() {
        if (!isOperational()) {
            return AudioProcessor.EMPTY_BUFFER;
        }
        ByteBuffer byteBuffer = this.c[getFinalOutputBufferIndex()];
        // A drained final output triggers another pass with no new input.
        if (!byteBuffer.hasRemaining()) {
            processData(AudioProcessor.EMPTY_BUFFER);
        }
        return byteBuffer;
    }

    public final void flush() {
        this.b.clear();
        this.d = this.e;
        this.f = false;
        // Only processors whose isActive() is true after flush() join the active chain, in their order in a.
        for (int i = 0; i < this.a.size(); i++) {
            AudioProcessor processor = (AudioProcessor) this.a.get(i);
            processor.flush();
            if (processor.isActive()) {
                this.b.add(processor);
            }
        }
        this.c = new ByteBuffer[this.b.size()];
        for (int i2 = 0; i2 <= getFinalOutputBufferIndex(); i2++) {
            this.c[i2] = ((AudioProcessor) this.b.get(i2)).getOutput();
        }
    }

    public final void queueEndOfStream() {
        // Runs at most once per flush(). Only the first active processor is told directly.
        if (!isOperational() || this.f) {
            return;
        }
        this.f = true;
        ((AudioProcessor) this.b.get(0)).queueEndOfStream();
    }

    public final void queueInput(ByteBuffer byteBuffer) {
        if (!isOperational() || this.f) {
            return;
        }
        processData(byteBuffer);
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
    public final void reset() {
        for (int i = 0; i < this.a.size(); i++) {
            AudioProcessor processor = (AudioProcessor) this.a.get(i);
            processor.flush();
            processor.reset();
        }
        this.c = new ByteBuffer[0];
        AudioFormat empty = AudioFormat.NOT_SET;
        this.e = empty;
        this.d = empty;
        this.f = false;
    }

    public final boolean isEnded() {
        // True only after queueEndOfStream(), once the last processor reports isEnded() and its output is fully
        // drained.
        return this.f && ((AudioProcessor) this.b.get(getFinalOutputBufferIndex())).isEnded() && !this.c[getFinalOutputBufferIndex()].hasRemaining();
    }

    public final boolean isOperational() {
        return !this.b.isEmpty();
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }
}
