/*
 * Its constructor accepts the activity but stores nothing from it.
 */
package com.lanlaza.app.nexplayertv;

class ServiceBinder {
  ServiceBinder(NexPlayerTVActivity activity) {
  }
}
