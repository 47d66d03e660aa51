/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.lanlaza.app.nexplayertv;

class StreamInfoHolder {
}
