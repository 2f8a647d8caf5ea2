package com.google.android.gms.internal.ads;

/** Stand-in for the ads SDK's audio format (the SDK is not served): sample rate, channel count, encoding. */
public final class mm1 {
    /** Not set. */
    public static final mm1 e = new mm1(-1, -1, -1);

    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public mm1(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof mm1)) return false;
        mm1 other = (mm1) o;
        return sampleRate == other.sampleRate && channelCount == other.channelCount && encoding == other.encoding;
    }

    @Override
    public int hashCode() {
        return (sampleRate * 31 + channelCount) * 31 + encoding;
    }
}
