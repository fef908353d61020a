package com.ixlerel.dev904880.app1369484;

/**
 * What hosts a panel's animation.
 */
public interface PanelHost {
}
