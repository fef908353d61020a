/*
 * Marker type adding no members beyond the inherited cancel call.
 */
package com.ixlerel.dev904880.app1369484;

public interface CancellableRequest extends Cancellable {

}
