package com.ixlerel.dev904880.app1369484;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client its service; the reference is weak so a client cannot keep a destroyed
 * service alive.
 */
public class ServiceBinder<T> extends Binder {
    /**
     * Cleared once the service is collected, so a reader must expect get() to return null.
     */
    final WeakReference<T> serviceReference;

    public ServiceBinder(final T service) {
        serviceReference = new WeakReference<>(service);
    }
}
