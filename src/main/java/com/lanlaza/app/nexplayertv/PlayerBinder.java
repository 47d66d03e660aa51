/*
 * Its constructor accepts the activity and keeps no reference to it.
 */
package com.lanlaza.app.nexplayertv;

class PlayerBinder {
  PlayerBinder(NexPlayerTVActivity activity) {
  }
}
