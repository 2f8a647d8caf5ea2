package com.google.android.gms.internal.ads;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for the ads SDK's audio processor interface (the SDK is not served). */
public interface oo1 {
    /** The empty buffer. */
    ByteBuffer a = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    /** queueInput */
    void a(ByteBuffer input);

    /** getOutput */
    ByteBuffer b();

    /** flush */
    void c();

    /** configure: the output format for the given input format */
    mm1 d(mm1 format) throws nn1;

    /** reset */
    void e();

    /** isEnded */
    boolean f();

    /** queueEndOfStream */
    void g();

    /** isActive */
    boolean i();
}
