// Stand-in for rxlife (com.github.liujingxing.rxlife:rxlife-rxjava3, not served by the registry):
// converters that tie an Observable to a LifecycleOwner.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

/**
 * Entry point: {@code observable.to(RxLife.toMain(owner))}.
 */
public class RxLife {

    /**
     * Results arrive on the main thread and the subscription is disposed when the owner is
     * destroyed.
     */
    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
