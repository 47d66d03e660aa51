package com.lanlaza.app.nexplayertv;

/**
 * Hands a service's CEA-708 bytes to the 708 caption view's data and redraws the view.
 */
class Cea708Task implements Runnable {
  private final NexPlayerTVActivity activity;
  private final int serviceNo;
  private final byte[] data;
  private final int len;

  Cea708Task(NexPlayerTVActivity activity, int serviceNo, byte[] data, int len) {
    this.activity = activity;
    this.serviceNo = serviceNo;
    this.data = data;
    this.len = len;
  }

  @Override
  public void run() {
    this.activity.eia708Struct.setData(this.serviceNo, this.data, this.len);
    this.activity.eia708View.invalidate();
  }
}
