package com.kakao.ad.common;

/** A subscription that can be cancelled. */
public interface Disposable {
    void dispose();

    boolean isDisposed();
}
