/*
 * An empty class whose constructor accepts the activity but stores nothing.
 */
package com.lanlaza.app.nexplayertv;

class ActivityObserver {
  ActivityObserver(NexPlayerTVActivity activity) {
  }
}
