package com.google.android.gms.internal.ads;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the ads SDK's unmodifiable list (the SDK is not served), here of audio processors. */
public final class u93<E> extends AbstractList<E> {
    private final List<E> items;

    @SafeVarargs
    public u93(E... items) {
        this.items = Arrays.asList(items.clone());
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
