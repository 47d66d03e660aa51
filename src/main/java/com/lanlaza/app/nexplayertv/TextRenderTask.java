/*
 * Applies a text style and then the text to the top caption view when run.
 */
package com.lanlaza.app.nexplayertv;

/**
 * Shows plain caption text in the top caption view. The text may be null, which shows nothing.
 */
class TextRenderTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final String text;
  /**
   * Without withStyle these stay 0: colour 0 is fully transparent and the text size is zero.
   */
  private int textColor;
  private int backgroundColor;
  private int shadowDx;
  private int shadowDy;
  private int textSize;

  TextRenderTask(NexPlayerTVActivity activity, String text) {
    this.activity = activity;
    this.text = text;
  }

  /**
   * Returns this, so it chains onto the constructor before the task is posted.
   */
  TextRenderTask withStyle(int textColor, int backgroundColor, int shadowDx, int shadowDy, int textSize) {
    this.textColor = textColor;
    this.backgroundColor = backgroundColor;
    this.shadowDx = shadowDx;
    this.shadowDy = shadowDy;
    this.textSize = textSize;
    return this;
  }

  @Override
  public void run() {
    this.activity.topCaptionView.setTextColor(this.textColor);
    this.activity.topCaptionView.setBackgroundColor(this.backgroundColor);
    // Radius and colour are read back from the view, so only the shadow offsets change.
    this.activity.topCaptionView.setShadowLayer(this.activity.topCaptionView.getShadowRadius(), this.shadowDx, this.shadowDy,
      this.activity.topCaptionView.getShadowColor());
    this.activity.topCaptionView.setTextSize(this.textSize);
    this.activity.topCaptionView.setText(this.text);
  }
}
