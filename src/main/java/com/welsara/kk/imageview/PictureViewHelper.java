/*
 * An empty package-private class with no members of its own.
 */
package com.welsara.kk.imageview;

class PictureViewHelper {
}
