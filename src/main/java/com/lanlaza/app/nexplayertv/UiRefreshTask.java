package com.lanlaza.app.nexplayertv;

/**
 * Posted only by refreshUi(), which nothing calls.
 */
class UiRefreshTask implements Runnable {
  UiRefreshTask(NexPlayerTVActivity activity) {
  }

  @Override
  public void run() {
  }
}
