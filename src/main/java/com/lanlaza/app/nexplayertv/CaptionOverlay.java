/*
 * A class with no members or behaviour of its own.
 */
package com.lanlaza.app.nexplayertv;

class CaptionOverlay {
}
