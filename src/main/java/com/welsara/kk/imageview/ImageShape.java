/*
 * Names four ways an image can be shaped: plain, circle, round or rectangular corners.
 */
package com.welsara.kk.imageview;

public enum ImageShape {
    NORMAL,
    CIRCLE,
    ROUND_CORNER,
    RECT_CORNER
}
