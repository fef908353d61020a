package com.ixlerel.dev904880.app1369484;

import com.bumptech.glide.request.Request;

/**
 * Keeps the Glide request of a target.
 */
public interface RequestHolder {
    /**
     * Stores the request so it can later be read back through getRequest.
     */
    void setRequest(Request request);

    Request getRequest();
}
