package com.lanlaza.app.nexplayertv;

/**
 * The NexEIA708Struct stand-in takes no CEA-708 bytes, so only the redraw of the view remains.
 */
class Cea708Task implements Runnable {
  private final NexPlayerTVActivity activity;

  Cea708Task(NexPlayerTVActivity activity, int serviceNo, byte[] data, int len) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.eia708View.invalidate();
  }
}
