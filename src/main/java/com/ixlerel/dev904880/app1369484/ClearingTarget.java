/*
 * Glide target that keeps its request in a RequestHolder and otherwise does nothing: each load,
 * resource and lifecycle callback has an empty body. setRequest and getRequest forward to the
 * delegate.
 */
package com.ixlerel.dev904880.app1369484;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z> {
    private RequestHolder delegate = null;

    public ClearingTarget(final RequestHolder delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void setRequest(final Request request) {
        // The delegate is used directly, so a null holder from the constructor ends in a
        // NullPointerException here.
        this.delegate.setRequest(request);
    }

    @Override
    public final Request getRequest() {
        return this.delegate.getRequest();
    }

    @Override
    public final void getSize(final SizeReadyCallback cb) {
        // May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    /**
     * The loaded resource and its animation are discarded.
     */
    @Override
    public final void onResourceReady(final Z resource, final GlideAnimation<? super Z> transition) {

    }

    /**
     * Start, failure, clear and stop callbacks leave nothing to update.
     */
    @Override
    public final void onLoadStarted(final Drawable errorDrawable) {

    }

    @Override
    public final void onLoadFailed(final Exception e, final Drawable errorDrawable) {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onLoadCleared(final Drawable placeholder) {

    }

    @Override
    public final void onDestroy() {

    }
}
