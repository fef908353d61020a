package com.ixlerel.dev904880.app1369484;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Glide target that only keeps the request in the RequestHolder and ignores load results and
 * lifecycle calls.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
    private RequestHolder delegate = null;

    public ClearingTarget(final RequestHolder delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void e_() {

    }

    @Override
    public final void a(final b_2 request) {
        // The request is stored in the delegate, so it can be read back and cleared through the
        // holder.
        this.delegate.setRequest(request);
    }

    @Override
    public final b_2 e() {
        return this.delegate.getRequest();
    }

    @Override
    public final void a(final com.bumptech.glide.f.b.g cb) {
        // May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)
        cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // The size callback has already been given MIN_VALUE dimensions before this throws, so any
        // size request fails.
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public final void a(final Z resource, final com.bumptech.glide.f.a.c<? super Z> transition) {

    }

    @Override
    public final void a(final Drawable errorDrawable) {

    }

    @Override
    public final void a(final Exception e, final Drawable errorDrawable) {

    }

    @Override
    public final void b() {

    }

    @Override
    public final void b(final Drawable placeholder) {

    }

    @Override
    public final void c() {

    }
}
