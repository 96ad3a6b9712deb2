/*
 * Supplies the integer an overlay type shows at the hex coordinate vx, vy.
 */
package de.elvevio.railroad.ui;

interface OverlayCallback {
    int getValue(OverlayManager.Type overlay, int vx, int vy);
}
