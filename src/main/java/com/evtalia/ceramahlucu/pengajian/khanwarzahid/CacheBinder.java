/*
 * Binder that carries one object, set at construction, and returns it unchanged from getService.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.os.Binder;

public class CacheBinder<T> extends Binder
{
    private final T service;

    CacheBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
