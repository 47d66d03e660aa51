/*
 * Draws closed-caption text from a NexClosedCaption grid, visited as rows -1 to 14 and columns 0
 * to 31, onto an Android View. onDraw runs in two passes. A layout pass asks the caption for each
 * cell's character and attributes and builds one CC608_Info record per visible character, plus
 * window rectangles. A drawing pass then paints window backgrounds, cell backgrounds, underlines,
 * glyphs and edge effects. m_renderMode picks the layout: 0 puts each character in a fixed grid
 * cell, and 1 packs characters by their measured width, realigning them through resetRectInfo and
 * getWindowRectInfo. Style setters only store state for the next draw, and nothing is drawn until
 * SetData supplies a caption. Roll-up scrolling and flashing text make onDraw post its own delayed
 * invalidate.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

import com.lanlaza.nexplayerengine.NexClosedCaption.CaptionColor;

import java.util.ArrayList;

public class NexCaptionRendererDemo extends View {
    /**
     * Size of the render area from setRenderArea; onDraw removes both borders and splits the rest
     * into 32 columns and 16 row heights.
     */
    private int             m_Width = 0;
    private int             m_Height = 0;

    /**
     * Offset of the render area, added to every cell position and to the roll-up clip band.
     */
    private int             m_X = 0;
    private int             m_Y = 0;

    /**
     * Insets subtracted on both sides of each axis and added to every cell position.
     */
    private int             m_border_X = 0;
    private int             m_border_Y = 0;

    private NexClosedCaption m_Caption = null;
    private Paint           m_paint = null;
    private String TAG = "NexCaptionRender";

    /**
     * Built with no Looper argument, so its delayed invalidate calls run on the thread that
     * created the view.
     */
    private Handler         m_handler = new Handler();

    /**
     * Used only in mode 1: text size = charWidth × 9 × 0.1 × m_sizeRate / 100.
     */
    private static final int DEFAULT_FONT_SIZE = 9;

    /**
     * When non-null, these replace the caption's own per-cell colours; the paired opacity becomes
     * the alpha passed to Color.argb, from 0 to 255.
     */
    private CaptionColor setFgColor = null;
    private CaptionColor setBgColor = null;
    private int setFgOpacity = 0;
    private int setBgOpacity = 0;
    private CaptionColor setWindowColor = null;
    private int setWindowOpacity = 0;

    /**
     * An outline is drawn only while the colour is non-null and the width is nonzero.
     */
    private CaptionColor setStrokeColor = null;
    private float   setStrokeWidth = 0f;

    /**
     * setShadow, setRaise and setDepressed each clear the other two when switched on, so at most
     * one of these effects is on after any setter call.
     */
    private boolean   setBold = false;
    private boolean   setShadow = false;
    /**
     * While this is nonzero, the setBold branch in mode 0 is skipped.
     */
    private int   m_fontIndex = 0;
    private boolean   setRaise = false;
    private boolean   setDepressed = false;
    private boolean   setUniform = false;

    private boolean   m_isOffUnderline = false;
    private boolean   m_isOffFlashing = false;

    /**
     * m_fontScale and m_fontSize come from setTextScaleFactor. m_sizeRate is a percentage kept
     * between 50 and 200 by changeTextSize.
     */
    private float   m_fontScale = 0.0f;
    private float   m_fontSize = 0.0f;
    private float       m_sizeRate = 100.0f;


    /**
     * Optional typefaces from setFonts; each non-null one overrides the caption's style in the
     * order normal, bold, italic, bold-italic, so the last non-null one wins.
     */
    private android.graphics.Typeface m_typeItalic = null;
    private android.graphics.Typeface m_typeBoldItalic = null;
    private android.graphics.Typeface m_typeBold = null;
    private android.graphics.Typeface m_typeNormal = null;

    /**
     * Specular and blur radius passed to EmbossMaskFilter for the raise and depressed effects.
     */
    private float       m_EMFSpecular = 8.0f;
    private float       m_EMFBlurRadius = 3.0f;
    /**
     * 0 selects the grid layout and 1 the packed layout; any other value lays out and draws no
     * text.
     */
    private int         m_renderMode = 0;
    /**
     * Cell width recorded by mode 0 when no explicit font size is set; stays 0 until such a
     * character is drawn.
     */
    private int         textSize = 0;

    /**
     * Record built for each visible character in the layout pass and read back in the drawing
     * pass. Mode 0 copies the paint into its own Paint, while mode 1 makes every record point at
     * the shared m_paint.
     */
    class CC608_Info{
        CC608_Info()
        {
            this.paint = new Paint();
            this.rect = new Rect();
        }

        Paint paint;
        Rect rect;
        NexClosedCaption.CaptionColor fgColor;
        NexClosedCaption.CaptionColor bgColor;
        char text;
        /**
         * True for rows inside the roll-up band, telling the mode 0 drawing pass to clip the
         * character to rollupClip.
         */
        boolean rolledUp;

        int col;
        int row;
    }

    /**
     * Keeps only the RGB of the colour's foreground value and substitutes alpha; for example,
     * alpha 128 gives a half-transparent version of the same colour.
     */
    private int getColorFromCapColor(CaptionColor color, int alpha){
        int fg = color.getFGColor();
        return Color.argb(alpha, Color.red(fg), Color.green(fg), Color.blue(fg));
    }

    /**
     * Merges per-character rects, given in row order with rects left to right within a line, into
     * window rects. A window's right edge is its widest line end and its bottom is its last line's
     * bottom. Example with 30 px lines: tops 100 and 130 differ by 30, not more than 30, so they
     * share a window, while a line at top 200 (gap 70) opens a new one. An empty list yields an
     * empty result.
     */
    private ArrayList getWindowRectInfo(ArrayList rectList){
        ArrayList rectArrayList = new ArrayList();

        int left = 0;
        int top = 0;

        // The first rect's height is the gap threshold for every line, so lines of different
        // heights are all compared against it.
        int lineHigest = -1;
        if (!rectList.isEmpty()) {
            lineHigest = ((Rect) rectList.get(0)).height();
            left = ((Rect) rectList.get(0)).left;
            top = ((Rect) rectList.get(0)).top;
        }

        int windowHeight = 0;
        int windowWidth = 0;
        int lastTop = -1;
        int lastRight = -1;

        for (int index = 0; index < rectList.size(); index++) {

            if (((Rect) rectList.get(index)).top != lastTop) {
                // At a line change, lastRight still holds the right edge of the previous line's last
                // rect. This yields the widest line end seen so far.
                if (windowWidth < lastRight)
                    windowWidth = lastRight;
                // A vertical gap larger than one line starts a new window
                if (lineHigest < ((Rect) rectList.get(index)).top - lastTop && lastTop != -1) {
                    Rect rect = new Rect();
                    rect.set(left, top, windowWidth, windowHeight);
                    rectArrayList.add(rect);

                    left = ((Rect) rectList.get(index)).left;
                    top = ((Rect) rectList.get(index)).top;

                    // Setting this to -1 makes the next comparison with lastRight always take the new
                    // window's first line end.
                    windowWidth = -1;
                }
                // Holds the bottom of the current line, so when a window closes it is the bottom
                // of that window's last line.
                windowHeight = ((Rect) rectList.get(index)).bottom;
                lastTop = ((Rect) rectList.get(index)).top;
            }

            // Updated for every rect, so at the next line change it holds the previous line's
            // right end.
            lastRight = ((Rect) rectList.get(index)).right;
        }

        // The last window is never closed inside the loop, so it is closed here after folding in
        // the final line's end.
        if (!rectList.isEmpty()) {
            Rect rect = new Rect();
            if (windowWidth < lastRight)
                windowWidth = lastRight;
            rect.set(left, top, windowWidth, windowHeight);
            rectArrayList.add(rect);
        }
        return rectArrayList;
    }

    private ArrayList resetRectInfo(ArrayList<CC608_Info> targetRectInfo, int beginLeft, float fontScale) {
        ArrayList copyRectInfo = new ArrayList();

        int lineHigest = -1;
        if (!targetRectInfo.isEmpty()) {
            lineHigest = targetRectInfo.get(0).rect.height();
        }

        int offsetX = 0;
        int offset = -1;
        int rectTop = -1;
        for (int index = 0; index < targetRectInfo.size(); index++) {
            Rect rect = new Rect();
            // A change in top marks a new line, so records must come in row order for each line to
            // be shifted as one.
            if (targetRectInfo.get(index).rect.top != rectTop) {
                if (lineHigest < targetRectInfo.get(index).rect.top - rectTop && rectTop != -1) {
                    beginLeft = targetRectInfo.get(index).rect.left;
                }
                rectTop = targetRectInfo.get(index).rect.top;

                if (targetRectInfo.get(index).rect.left > beginLeft) {
                    offsetX = 1;
                    offset = targetRectInfo.get(index).rect.left - beginLeft;
                }
                else
                    offsetX = 0;
            }

            // offsetX is decided once per line, so every character of a shifted line moves by the
            // same offset and keeps its spacing.
            if (offsetX != 0) {
                targetRectInfo.get(index).rect.left -= offset;
                targetRectInfo.get(index).rect.right -= offset;
            }

            // The copy, not the record's rect, is what onDraw later draws from by matching index.
            rect.set(targetRectInfo.get(index).rect);
            copyRectInfo.add(rect);
        }
        return copyRectInfo;
    }

    /**
     * Software rendering makes mask filters such as EmbossMaskFilter take effect, since
     * hardware-accelerated canvases skip them. setLayerType only exists from API 11, hence the
     * version check.
     */
    private void WrapSetLayerType()
    {
        if (Build.VERSION.SDK_INT > 10)
        {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Borders are fixed here; the render area still has to come from setRenderArea before cells
     * get a nonzero size.
     */
    public NexCaptionRendererDemo(Context context, int border_x, int border_y) {
        super(context);

        WrapSetLayerType();

        m_border_X = border_x;
        m_border_Y = border_y;
    }

    /**
     * Layout-inflation constructor; the borders stay 0 until setM_border_X or setM_border_Y is
     * called.
     */
    public NexCaptionRendererDemo(Context context, AttributeSet attrs) {
        super(context, attrs);

        WrapSetLayerType();
    }

    /**
     * Only stores the reference, which onDraw reads on every frame; it does not invalidate, so the
     * new data shows on the next draw.
     */
    public void SetData(NexClosedCaption data) {
        m_Caption = data;
    }

    /**
     * Out-of-range values reset to 100 rather than being clamped: 250 gives 100 and 150 stays 150.
     * Only mode 1 reads m_sizeRate.
     */
    public void changeTextSize(int rate) {
        if (rate < 50 || rate > 200) {
            m_sizeRate = 100;
            return ;
        }
        m_sizeRate = rate;
    }

    public int getM_border_X() {
        return m_border_X;
    }

    public int getM_border_Y() {
        return m_border_Y;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Passes the request to the caption when there is one; with no caption nothing happens.
     */
    public void makeBlankData() {
        if (m_Caption != null)
            m_Caption.makeBlankData();
    }

    protected void onDraw(Canvas canvas) {
        // One Paint is reused across frames, and reset drops typeface, skew, stroke and shadow
        // settings left from the previous frame.
        if (m_paint == null) m_paint = new Paint();
        m_paint.reset();
        m_paint.setAntiAlias(true);
        if (m_Caption != null) {
            Rect originalArea = new Rect();
            Rect innerSize = new Rect();
            ArrayList<Rect> boxInfo = new ArrayList<Rect>();
            int top = -1;
            int left = -1;
            int right = -1;
            int bottom = -1;
            boolean inBox = false;
            boolean boxExist = false;
            boolean hasCaption = false;
            int lineHigest = -1;
            int windowLeft = -1;
            int windowTop = -1;

            // The border counts twice (shift by 1). Example: width 1280 with border 40 gives 1200,
            // so charWidth = 1200 / 32 = 37; height 720 with border 30 gives 660, so charHeight =
            // 41.
            final int viewWidth = m_Width - (m_border_X << 1);
            final int viewHeight = m_Height - (m_border_Y << 1);
            final int charWidth = viewWidth / 32;
            final int charHeight = viewHeight / 16;

            long elapsed = System.currentTimeMillis();


            // Wall-clock time drives blinking: on for the first 200 ms of every 400 ms period.
            boolean blinkOn = elapsed % 400L < 200L;

            final int ROLLUP_FRAME_DURATION_MS = 33;
            final int ROLLUP_FRAMES = 13;
            // Roll-up frames that have passed, capped at 13. At 100 ms that is 3 frames, so startY
            // = 41 − 41×3/13 = 32 for charHeight 41. Rows slide up from a full line low and settle
            // after about 429 ms.
            int rollupOffset = (int) Math.min((long) ROLLUP_FRAMES, m_Caption.getRollUpElapsedTime() / (long) ROLLUP_FRAME_DURATION_MS);
            int rollupNumRows = m_Caption.getRollUpNumRows();
            int rollupBaseRow = m_Caption.getRollUpBaseRow();

            Paint.FontMetricsInt fmi = new Paint.FontMetricsInt();
            Rect rollupClip = new Rect();

            // Set when any flashing character is met, so the end of onDraw schedules a blink
            // refresh.
            boolean flashingDetcted = false;

            if(m_renderMode == 0) {
                char c = '\0';
                ArrayList<CC608_Info> captionList = new ArrayList<CC608_Info>();

                // Row -1 is visited only in roll-up mode, where getCharCode is asked for row -1;
                // in every other case the loop skips it.
                for (int row = -1; row < 15; ++row) {
                    int startY = 0;
                    boolean rolledUp = false;
                    int rolledUpRow = row;
                    // The band is the rollupNumRows rows ending at the base row: base 14 with 3
                    // rows covers rows 12, 13 and 14.
                    if (m_Caption.getCaptionMode() ==
                            NexClosedCaption.CaptionMode.RollUp &&
                            rollupNumRows > 0 &&
                            (row == -1 || row > rollupBaseRow - rollupNumRows && row <= rollupBaseRow)) {
                        rolledUpRow = row == -1 ? -1 : row;
                        startY = charHeight - charHeight * rollupOffset / ROLLUP_FRAMES;
                        // Only rows inside the roll-up band are clipped to that band, so text
                        // moving in or out stays hidden beyond it. The drawing pass clips each
                        // character of these rows.
                        final int clipLeft = m_border_X + m_X;
                        final int clipTop = (rollupBaseRow - rollupNumRows + 1) * charHeight + m_border_Y + m_Y;
                        rollupClip.set(clipLeft, clipTop, clipLeft + viewWidth, clipTop + rollupNumRows * charHeight);
                        rolledUp = true;
                    } else if (row == -1) {
                        continue;
                    }

                    boolean emptyLine = true;

                    for (int col = 0; col < 32; ++col) {
                        Rect rect = new Rect();

                        // Each cell is one grid slot, charWidth wide and charHeight tall, moved
                        // down by startY while rolling up.
                        originalArea.left = m_border_X + m_X + charWidth * col;
                        originalArea.right = m_border_X + m_X + charWidth * (col + 1);
                        originalArea.top = m_border_Y + m_Y + charHeight * rolledUpRow + startY;
                        originalArea.bottom = m_border_Y + m_Y + charHeight * (rolledUpRow + 1) + startY;

                        rect.set(originalArea);

                        c = m_Caption.getCharCode(rolledUpRow, col);
                        if (c != 0) {
                            // Box tracking for window backgrounds: left follows the leftmost
                            // character, and top follows the first character met since the last
                            // window closed; both are padded 10 px. A run closes at column 31 or
                            // at the next empty cell.
                            if (!inBox) {
                                inBox = true;

                                if (left == -1 || originalArea.left < left) {
                                    left = originalArea.left - 10;
                                }

                                if (top == -1) {
                                    top = originalArea.top - 10;
                                }

                                if (col == 31) {
                                    right = originalArea.right + 10;
                                    bottom = originalArea.bottom + 10;
                                    inBox = false;
                                }
                            } else {
                                if (left == -1 || originalArea.left < left) {
                                    left = originalArea.left - 10;
                                }

                                if (col == 31) {
                                    right = originalArea.right + 10;
                                    bottom = originalArea.bottom + 10;
                                    inBox = false;
                                }
                            }
                            emptyLine = false;

                            char[] text = new char[1];
                            text[0] = c;

                            // Glyphs are narrowed to 90% width for every character.
                            m_paint.setTextScaleX(0.9F);

                            // Size rule: m_fontSize (times m_fontScale when that is positive),
                            // else 4/5 of the cell height when a scale is set, else the cell
                            // width. Example: cell height 41 gives 164 / 5 = 32.
                            if (m_fontSize > 0) {
                                if (m_fontScale > 0)
                                    m_paint.setTextSize(m_fontSize * m_fontScale);
                                else
                                    m_paint.setTextSize(m_fontSize);
                            } else {
                                if (m_fontScale > 0)
                                    m_paint.setTextSize((rect.height() << 2) / 5);
                                else
                                    m_paint.setTextSize(rect.width());

                                textSize = rect.width();
                            }

                            // The skew is cleared for each character because m_paint carries the
                            // previous character's settings.
                            m_paint.setTextSkewX(0);

                            // The caption's italic flag adds a −0.15 skew, and its large flag
                            // picks the bold face.
                            if (m_Caption.isItalic(rolledUpRow, col)) {
                                if (m_Caption.isLarge(rolledUpRow, col)) {
                                    m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                                    m_paint.setTextSkewX(-0.15F);
                                } else {
                                    m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                                    m_paint.setTextSkewX(-0.15F);
                                }
                            } else {
                                if (m_Caption.isLarge(rolledUpRow, col)) {
                                    m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                } else {
                                    m_paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                }
                            }
                            // Custom faces set by setFonts replace the style chosen above,
                            // whatever the cell attributes are.
                            if (m_typeNormal != null) {
                                m_paint.setTypeface(m_typeNormal);
                            }

                            if(m_typeBold != null) {
                                m_paint.setFakeBoldText(true);
                                m_paint.setTypeface(m_typeBold);
                            }

                            if(m_typeItalic != null){
                                m_paint.setTextSkewX(-0.15F);
                                m_paint.setTypeface(m_typeItalic);
                            }

                            if(m_typeBoldItalic != null) {
                                m_paint.setFakeBoldText(true);
                                m_paint.setTextSkewX(-0.15F);
                                m_paint.setTypeface(m_typeBoldItalic);
                            }

                            m_paint.getTextBounds(text, 0, 1, innerSize);

                            m_paint.getFontMetricsInt(fmi);

                            // Flashing characters are only collected during the "on" half of the blink cycle
                            boolean flashing = m_Caption.isFlashing(rolledUpRow, col) && !m_isOffFlashing;
                            if (flashing) {
                                flashingDetcted = true;
                            }

                            // Non-flashing characters are always collected; with flashing
                            // disabled, flashing is false, so those characters show steadily.
                            if (!flashing || blinkOn) {
                                if (this.m_fontIndex != 0) {
                                    if (this.m_fontIndex == 1)
                                        ;
                                    else if (this.m_fontIndex == 2)
                                        ;
                                } else if (setBold) {
                                    // Without a custom bold typeface the current face is made bold,
                                    // keeping its italic.
                                    m_paint.setTypeface(m_typeBold != null ? m_typeBold
                                            : Typeface.create(m_paint.getTypeface(), m_paint.getTypeface().getStyle() | Typeface.BOLD));
                                }

                                // paint.set copies m_paint, so later changes to m_paint do not
                                // reach this record.
                                CC608_Info info = new CC608_Info();
                                info.col = col;
                                info.row = rolledUpRow;
                                info.text = c;
                                info.rect.set(rect);
                                info.rolledUp = rolledUp;
                                info.paint.set(m_paint);

                                captionList.add(info);

                                // These changes reach m_paint after the snapshot, so they only
                                // carry into later characters' copies; the drawing pass sets style
                                // and colour again anyway.
                                if (this.setShadow)
                                    m_paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);

                                if ((this.setStrokeColor != null) && (this.setStrokeWidth != 0.0F)) {
                                    m_paint.setStyle(Paint.Style.STROKE);
                                    int strokeColor = setStrokeColor.getFGColor();
                                    m_paint.setColor(Color.argb(255, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor)));
                                    m_paint.setStrokeWidth(this.setStrokeWidth);
                                }
                            }
                            // Counts hidden flashing characters too, so window boxes stay in place
                            // while text blinks off.
                            hasCaption = true;
                        } else {
                            // An empty cell ends the run: rect.right − charWidth + 10 is the last
                            // character's right edge plus 10. Example: with base 40 and charWidth
                            // 37, an empty column 6 gives 299 − 37 + 10 = 272, which is column 5's
                            // right edge (262) + 10.
                            if (inBox) {
                                if (right < rect.right) {
                                    right = rect.right - charWidth + 10;
                                }
                                bottom = rect.bottom + 10;
                                inBox = false;
                            }
                        }
                    }

                    // A window closes on the first empty row after text or at the last row 14, and
                    // the box state resets for the next window.
                    if ((hasCaption && emptyLine) || (hasCaption && row == 14)) {
                        Rect windowRect = new Rect();
                        windowRect.set(left, top, right, bottom);
                        boxInfo.add(windowRect);
                        left = -1;
                        hasCaption = false;
                        top = -1;
                        right = -1;
                        bottom = -1;
                    }
                }

                // Window backgrounds are painted first so cell backgrounds and glyphs lie on top;
                // nothing is painted without setWindowColor.
                for (int index = 0; index< boxInfo.size(); ++index) {
                    if (setWindowColor != null) {
                        int windowColor = setWindowColor.getFGColor();
                        int color = Color.argb(setWindowOpacity, Color.red(windowColor), Color.green(windowColor), Color.blue(windowColor));

                        Paint mPaint = new Paint();
                        mPaint.setColor(color);
                        canvas.drawRect(boxInfo.get(index), mPaint);
                    }

                }

                for (int index = 0; index < captionList.size(); index++) {
                    Paint paint_ = new Paint();
                    CC608_Info info = captionList.get(index);

                    paint_.set(captionList.get(index).paint);

                    // Each clip is wrapped in save/restore, so only this character is limited to
                    // the roll-up band.
                    if (info.rolledUp) {
                        canvas.save();
                        canvas.clipRect(rollupClip);
                    }

                    NexClosedCaption.CaptionColor bgColor = m_Caption.getBGColor(info.row, info.col);
                    NexLog.d(TAG, "CC608 caption charcode row/col: " + info.row + "/" + info.col);
                    NexLog.d(TAG, "CC608 caption charcode bg color: " + bgColor);

                    NexClosedCaption.CaptionColor fgColor = m_Caption.getFGColor(info.row, info.col);

                    Rect boxSize = info.rect;
                    char[] text = new char[1];
                    text[0] = info.text;

                    paint_.setStyle(Paint.Style.FILL);

                    // The override colour uses its own opacity. Otherwise the caption's background
                    // colour is drawn at full alpha, and TRANSPARENT cells get no rectangle.
                    if (setBgColor != null) {
                        int windowColor = setBgColor.getFGColor();
                        int color = Color.argb(setBgOpacity, Color.red(windowColor), Color.green(windowColor), Color.blue(windowColor));

                        paint_.setColor(color);
                        canvas.drawRect(boxSize, paint_);
                    } else if (NexClosedCaption.CaptionColor.TRANSPARENT != bgColor) {
                        int bg = bgColor.getBGColor();
                        int color_ = Color.argb(255, Color.red(bg), Color.green(bg), Color.blue(bg));
                        paint_.setColor(color_);
                        canvas.drawRect(boxSize, paint_);
                    }

                    // The underline sits 5 px above the cell bottom in the text colour, and
                    // setDisableUnderline suppresses it.
                    if (m_Caption.isUnderline(info.row, info.col)) {
                        if (!m_isOffUnderline) {
                            paint_.setColor(fgColor.getFGColor());

                            if (setFgColor != null) {
                                int windowColor = setFgColor.getFGColor();
                                int color = Color.argb(setFgOpacity, Color.red(windowColor), Color.green(windowColor), Color.blue(windowColor));
                                paint_.setColor(color);
                            }

                            canvas.drawLine(boxSize.left, boxSize.bottom - 5, boxSize.right, boxSize.bottom - 5, paint_);
                        }
                    }

                    paint_.setColor(fgColor.getFGColor());

                    if (setFgColor != null) {
                        int windowColor = setFgColor.getFGColor();
                        int color = Color.argb(setFgOpacity, Color.red(windowColor), Color.green(windowColor), Color.blue(windowColor));
                        paint_.setColor(color);
                    }

                    paint_.setStyle(Paint.Style.FILL);
                    paint_.getTextBounds(text, 0, 1, innerSize);
                    paint_.getFontMetricsInt(fmi);

                    NexLog.d(TAG, "CC608 mode 0 - draw rect height = " + boxSize.height()
                            +  " / ascent = " + fmi.ascent + " / descent = " + fmi.descent
                            +  " / top = " + fmi.top + " / bottom = " + fmi.bottom);

                    // Shadow: 2 px blur, offset 5 px left and 5 px down, in black.
                    if (this.setShadow) {
                        paint_.setShadowLayer(2, -5, 5, Color.BLACK);
                    }
                    // The light direction gives the raise or depressed look, with ambient 0.5. If
                    // both flags were on, depressed would win, but the setters keep them
                    // exclusive.
                    float[] embossing = null;
                    if (setRaise) embossing = new float[]{-1,  -1,  -1};
                    if (setDepressed) embossing = new float[]{1,  1,  -1};

                    if ((setRaise || setDepressed) && embossing != null) {
                        paint_.setMaskFilter(new EmbossMaskFilter(embossing, 0.5f,
                                m_EMFSpecular,
                                m_EMFBlurRadius));
                    }
                    else {
                        paint_.setMaskFilter(null);
                    }

                    // The glyph is centred horizontally in the cell, and the y formula centres it
                    // vertically. Example: height 41, ascent −30, descent 8 gives (41+30)/2 = 35,
                    // minus 4, so the baseline is at top + 31.
                    canvas.drawText(text,
                            0,
                            1,
                            (boxSize.width() - innerSize.width())/2 + boxSize.left,
                            (boxSize.height() - fmi.ascent)/2 + boxSize.top - fmi.descent/2,
                            paint_);

                    // The uniform edge redraws the same glyph at the same spot as a 1 px black
                    // outline over the fill.
                    if (this.setUniform) {
                        paint_.setStyle(Paint.Style.STROKE);
                        paint_.setColor(Color.BLACK);
                        paint_.setStrokeWidth(1);
                        canvas.drawText(text, 0, 1, (boxSize.width() - innerSize.width()) / 2 + boxSize.left, (boxSize.height() - fmi.ascent) / 2 + boxSize.top - fmi.descent / 2, paint_);
                    }

                    // The user stroke ignores opacity and is drawn at full alpha over the glyph.
                    if ((this.setStrokeColor != null) && (this.setStrokeWidth != 0.0F)) {
                        paint_.setStyle(Paint.Style.STROKE);
                        int strokeColor = setStrokeColor.getFGColor();
                        strokeColor = Color.argb(255, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor));
                        paint_.setColor(strokeColor);
                        paint_.setStrokeWidth(this.setStrokeWidth);
                        canvas.drawText(text, 0, 1, (boxSize.width() - innerSize.width()) / 2 + boxSize.left, (boxSize.height() - fmi.ascent) / 2 + boxSize.top - fmi.descent / 2, paint_);
                    }

                    if (info.rolledUp) {
                        canvas.restore();
                    }
                }
            }
            else if(m_renderMode == 1){
                boxInfo = new ArrayList<>();

                Paint mPaint;
                ArrayList<CC608_Info> rectInfo = new ArrayList<CC608_Info>();
                boxExist = false;

                int windowwidth = -1;
                int windowheight = -1;

                int boxWidth = 0;
                int lastWidth = 0;
                int lastHeight = 0;
                lineHigest = 0;
                windowLeft = -1;
                right = -1;
                bottom = -1;
                final float density = getContext().getResources().getDisplayMetrics().density;
                // density is the ratio of the screen density to 160dpi (mdpi).

                for (int i = -1; i < 15; i++) {
                    char c = '\0';
                    char[] text = new char[1];
                    int expansion_y = 0;
                    int startY = 0;
                    int drawRow = i;

                    // Row selection matches mode 0, but here the clip is set on the canvas itself
                    // rather than per character.
                    if (m_Caption.getCaptionMode() == NexClosedCaption.CaptionMode.RollUp &&
                            rollupNumRows > 0 && (i == -1 || i > (rollupBaseRow - rollupNumRows) && i <= rollupBaseRow)) {
                        drawRow = i == -1 ? -1 : i;
                        startY = charHeight - charHeight * rollupOffset / ROLLUP_FRAMES;
                        // The clip stays active for the drawing pass that follows the layout loop.
                        canvas.save();
                        final int clipLeft = m_border_X + m_X;
                        final int clipTop = (rollupBaseRow - rollupNumRows + 1) * charHeight + m_border_Y + m_Y;
                        canvas.clipRect(clipLeft, clipTop, clipLeft + viewWidth, clipTop + rollupNumRows * charHeight);
                    } else if (i == -1) continue;

                    boolean emptyLine = true;
                    int charSpacing = 0;

                    for (int j = 0; j < 32; ++j) {
                        Rect rect = new Rect();
                        c = m_Caption.getCharCode(drawRow, j);

                        if (c != 0) {
                            // The first character of a row, or any character in column 0, starts
                            // at its grid column plus 20 px. Each later character follows right
                            // after the previous one's box width, and empty cells do not advance
                            // the position. Example: column 3 with base 40 and charWidth 37 starts
                            // at 171, and a 25 px box puts the next character at 196.
                            if ((j == 0) || (charSpacing == 0))
                                charSpacing = m_border_X + m_X + charWidth * j + 20;
                            else {
                                charSpacing += boxWidth;

                            }
                            expansion_y = m_border_Y + m_Y + charHeight * drawRow + startY;

                            if (lineHigest == 0) {
                                lineHigest = m_border_Y + m_Y + charHeight * drawRow + startY;
                            }
                            text = new char[1];
                            text[0] = c;

                            m_paint.setTextScaleX(0.9F);

                            if (m_fontSize > 0) {
                                if (m_fontScale > 0)
                                    m_paint.setTextSize(m_fontSize * m_fontScale);
                                else
                                    m_paint.setTextSize(m_fontSize);
                            } else {
                                if (m_fontScale > 0)
                                    m_paint.setTextSize((rect.height() << 2) / 5);
                                else
                                    m_paint.setTextSize(rect.width());
                            }

                            // This size is the one the glyph is measured and drawn with. Example:
                            // charWidth 37 at rate 150 gives (int)(37 × 9 × 0.1 × 1.5) = 49.
                            m_paint.setTextSize((int) (charWidth * DEFAULT_FONT_SIZE * 0.1F * (m_sizeRate / 100.0)));

                            m_paint.getTextBounds(text, 0, 1, innerSize);
                            // Box width is the measured advance rounded up plus 5 px, and box
                            // height is descent − ascent plus 5 px.
                            boxWidth = (int)Math.ceil(m_paint.measureText(text, 0, 1));

                            boxWidth += 5;
                            int lineHeight = (int) (m_paint.descent() - m_paint.ascent());
                            rect.left = charSpacing;
                            rect.right = charSpacing + boxWidth;
                            rect.top = expansion_y ;
                            rect.bottom = expansion_y + lineHeight + 5;

                            // Right and bottom of the latest character, used when a run or window
                            // closes.
                            lastWidth = rect.right;
                            lastHeight = rect.bottom;
                            // Window tracking works as in mode 0 but without padding here; the 10
                            // px padding is added when windows are painted.
                            if (!boxExist) {
                                boxExist = true;
                                windowLeft = windowLeft == -1 || rect.left < windowLeft ? rect.left : windowLeft;

                                if (windowTop == -1) {
                                    windowTop = rect.top;
                                }

                                if (j == 31) {
                                    if (windowwidth < lastWidth) {
                                        windowwidth = lastWidth;
                                    }
                                    boxExist = false;
                                    windowheight = lastHeight;
                                }
                            } else {
                                windowLeft = windowLeft == -1 || rect.left < windowLeft ? rect.left : windowLeft;

                                if (j == 31) {
                                    if (windowwidth < lastWidth) {
                                        windowwidth = lastWidth;
                                    }
                                    boxExist = false;
                                    windowheight = lastHeight;
                                }
                            }

                            CC608_Info info = new CC608_Info();
                            info.col = j;
                            info.row = drawRow;
                            info.text = c;
                            info.rect.set(rect);
                            // Every record shares m_paint, so the drawing pass restyles that one
                            // object for each character.
                            info.paint = m_paint;
                            // right ends up as the smallest left edge among characters outside row
                            // -1, and becomes the common start line for resetRectInfo.
                            if((-1 != drawRow) && (-1 == right || right > rect.left)) {
                                right = rect.left;
                            }
                            rectInfo.add(info);

                            emptyLine = false;
                            hasCaption = true;
                        } else {
                            if (boxExist) {
                                windowheight = lastHeight;
                                windowwidth = windowwidth < lastWidth ? lastWidth : windowwidth;
                                boxExist = false;
                            }
                        }
                    }

                    // A window closes on an empty row after text or at row 14, and the tracking
                    // values reset to −1.
                    if ((hasCaption && emptyLine) || (hasCaption && i == 14)) {
                        Rect windowRect = new Rect();
                        windowRect.set(windowLeft, windowTop, windowwidth, windowheight);
                        boxInfo.add(windowRect);
                        NexLog.d(TAG, "CC608 mode 1 - window left: " + windowLeft
                                +  " / top: " + windowTop
                                +  " / right: " + windowwidth
                                +  " / bottom: " + windowheight);
                        hasCaption = false;
                        windowLeft = -1;
                        windowTop = -1;
                        windowwidth = -1;
                        windowheight = -1;
                    }

                }
                mPaint = new Paint();
                ArrayList<Rect> copyDrawRect = new ArrayList<Rect>();
                ArrayList<Rect> arrayList = new ArrayList<Rect>();
                // Characters are realigned first and windows are then derived from the realigned
                // rects, so backgrounds fit the shifted text.
                copyDrawRect = resetRectInfo(rectInfo, right, m_sizeRate);
                arrayList = getWindowRectInfo(copyDrawRect);

                if(setWindowColor != null){
                    for(int i = 0; i < arrayList.size(); i++){
                        int color = Color.argb(setWindowOpacity, Color.red(setWindowColor.getFGColor()), Color.green(setWindowColor.getFGColor()), Color.blue(setWindowColor.getFGColor()));
                        Rect windowInfo = new Rect();

                        mPaint.setColor(color);
                        // Each window rect is grown by 10 px on every side before it is painted.
                        windowInfo.set(arrayList.get(i).left - 10, arrayList.get(i).top - 10, arrayList.get(i).right + 10, arrayList.get(i).bottom + 10);
                        NexLog.d(TAG, "CC608 mode 1 - window draw left: " + windowInfo.left
                                +  " / top: " + windowInfo.top
                                +  " / right: " + windowInfo.right
                                +  " / bottom: " + windowInfo.bottom);
                        canvas.drawRect(windowInfo, mPaint);
                    }
                }

                // copyDrawRect holds one rect per record in the same order, so one index addresses
                // both lists.
                for (int index = 0; index < rectInfo.size(); index++) {

                    Paint paint_ = new Paint();
                    int rectr = rectInfo.get(index).row;
                    int cellcol = rectInfo.get(index).col;

                    NexClosedCaption.CaptionColor bgColor = m_Caption.getBGColor(rectr, cellcol);

                    NexClosedCaption.CaptionColor fgColor = m_Caption.getFGColor(rectr, cellcol);

                    paint_ = rectInfo.get(index).paint;

                    // Typeface and skew are set here rather than at layout time, because all
                    // records share one paint.
                    if (m_Caption.isItalic(rectr, cellcol)) {
                        if (m_Caption.isLarge(rectr, cellcol)) {
                            paint_.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                            paint_.setTextSkewX(-0.15F);
                        } else {
                            paint_.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                            paint_.setTextSkewX(-0.15F);
                        }
                    } else {
                        if (m_Caption.isLarge(rectr, cellcol)) {
                            paint_.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        } else {
                            paint_.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        }
                    }
                    if (m_typeNormal != null) {
                        paint_.setTypeface(m_typeNormal);
                    }

                    if(m_typeBold != null) {
                        paint_.setFakeBoldText(true);
                        paint_.setTypeface(m_typeBold);
                    }

                    if(m_typeItalic != null){
                        paint_.setTextSkewX(-0.15F);
                        paint_.setTypeface(m_typeItalic);
                    }

                    if(m_typeBoldItalic != null) {
                        paint_.setFakeBoldText(true);
                        paint_.setTextSkewX(-0.15F);
                        paint_.setTypeface(m_typeBoldItalic);
                    }

                    Rect boxSize = copyDrawRect.get(index);
                    char[] text = new char[1];
                    text[0] = rectInfo.get(index).text;

                    NexLog.d(TAG, "CC608 mode 1 - draw left = " + boxSize.left
                            +  " / right = " + boxSize.right
                            +  " / top = " + boxSize.top
                            +  " / bottom = " + boxSize.bottom);

                    // Every cell in this mode gets a background rectangle: the cell's background
                    // colour entry, read with getFGColor, unless setBgColor overrides it with its
                    // opacity.
                    paint_.setColor(bgColor.getFGColor());

                    if (setBgColor != null) {
                        paint_.setColor(Color.argb(setBgOpacity, Color.red(setBgColor.getFGColor()), Color.green(setBgColor.getFGColor()), Color.blue(setBgColor.getFGColor())));
                    }

                    boxSize.set(boxSize.left, boxSize.top, boxSize.right, boxSize.bottom);
                    canvas.drawRect(boxSize, paint_);

                    if (m_Caption.isUnderline(rectr, cellcol)) {
                        if (!this.m_isOffUnderline) {
                            paint_.setColor(fgColor.getFGColor());

                            if (setFgColor != null) {
                                paint_.setColor(getColorFromCapColor(setFgColor, setFgOpacity));
                            }
                            canvas.drawLine(boxSize.left, boxSize.bottom - 5, boxSize.right, boxSize.bottom - 5, paint_);
                        }
                    }

                    if (setShadow) {
                        paint_.setShadowLayer(2, -5, 5, Color.BLACK);
                    }

                    float[] embossing = null;
                    if (setRaise) embossing = new float[]{-1,  -1,  -1};
                    if (setDepressed) embossing = new float[]{1,  1,  -1};

                    if ((setRaise || setDepressed) && embossing != null) {
                        paint_.setMaskFilter(new EmbossMaskFilter(embossing, 0.5f,
                                m_EMFSpecular,
                                m_EMFBlurRadius));
                    }
                    else {
                        paint_.setMaskFilter(null);
                    }
                    paint_.setColor(fgColor.getFGColor());
                    if (setFgColor != null) {
                        paint_.setColor(getColorFromCapColor(setFgColor, setFgOpacity));
                    }
                    paint_.getTextBounds(text, 0, 1, innerSize);
                    paint_.getFontMetricsInt(fmi);
                    // The glyph is left-aligned in its box, with the baseline at three quarters of
                    // (height − descent). Example: height 40 and descent 8 give top + 24.
                    canvas.drawText(text, 0, 1, boxSize.left, boxSize.top + (int) ((boxSize.height() - fmi.descent) * 0.75), paint_);
                    // Mask filter and shadow are cleared after the fill, so the outline is drawn
                    // without them and the shared paint starts clean for the next character.
                    paint_.setMaskFilter(null);

                    if (setShadow) {
                        paint_.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                    }

                    // While the uniform edge is on, a 1 px black outline is drawn in place of the
                    // stroke set by setCaptionStroke; the view's stroke fields stay as set.
                    CaptionColor edgeColor = setStrokeColor;
                    float edgeWidth = setStrokeWidth;
                    if (setUniform) {
                        edgeWidth = 1;
                        edgeColor = CaptionColor.BLACK;
                    }

                    if ((edgeColor != null) && (edgeWidth != 0.0F)) {
                        paint_.setStyle(Paint.Style.STROKE);
                        int strokeColor = edgeColor.getFGColor();
                        paint_.setColor(Color.argb(255, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor)));
                        paint_.setStrokeWidth(edgeWidth);
                        canvas.drawText(text, 0, 1, boxSize.left, boxSize.top + (int) ((boxSize.height() - fmi.descent) * 0.75), paint_);
                        // The fill style is restored because the next character draws with this
                        // same paint.
                        paint_.setStyle(Paint.Style.FILL);
                    }
                }


            }

            // Flashing waits until the next 200 ms boundary: elapsed % 200 = 150 gives a 50 ms
            // wait.
            int refreshTime = 0;
            if (flashingDetcted) {
                refreshTime = 200 - (int) (elapsed % 200L);
            }

            // While the roll-up is short of frame 13, the wait is at least one 33 ms frame: a
            // flash wait of 10 becomes 33, and one of 50 stays 50.
            if (rollupNumRows > 0 && rollupOffset < ROLLUP_FRAMES && (refreshTime == 0 || refreshTime < ROLLUP_FRAME_DURATION_MS)) {
                refreshTime = ROLLUP_FRAME_DURATION_MS;
            }

            // A one-shot invalidate; each redraw decides again, so refreshes stop once there is no
            // flashing text and the roll-up has finished.
            if (refreshTime > 0) {
                m_handler.postDelayed(new Runnable() {
                    public void run() {
                        invalidate();
                    }

                }, refreshTime);
            }
        }
    }

    /**
     * Takes the sizes in the measure specs as they are, whatever their mode.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                             MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * In mode 1 the uniform edge replaces this stroke while it is on, without changing the stored
     * values.
     */
    public void setCaptionStroke(CaptionColor color, float width)
    {
        this.setStrokeColor = color;
        this.setStrokeWidth = width;
    }

    /**
     * Read only by mode 0, and only while m_fontIndex is 0.
     */
    public void setBold(boolean onOff)
    {
        this.setBold = onOff;
    }

    /**
     * Switching on clears shadow and raise; switching off does not bring them back.
     */
    public void setDepressed(boolean onOff)
    {
        this.setDepressed = onOff;
        if (onOff) {
            this.setShadow = false;
            this.setRaise = false;
        }
    }

    /**
     * With true, flashing characters draw steadily and no blink refresh is scheduled.
     */
    public void setDisableFlashing(boolean onOff)
    {
        this.m_isOffFlashing = onOff;
    }

    public void setDisableUnderline(boolean onOff)
    {
        this.m_isOffUnderline = onOff;
    }

    /**
     * Negative radii are ignored and the previous value is kept.
     */
    public void setEmbossBlurRadius(float radius)
    {
        if(radius >= 0)
            this.m_EMFBlurRadius = radius;
    }

    /**
     * Negative values are ignored and the previous value is kept.
     */
    public void setEmbossSpecular(float specularValue)
    {
        if(specularValue >= 0)
            this.m_EMFSpecular = specularValue;
    }

    /**
     * Switching on clears shadow and depressed; switching off leaves them off.
     */
    public void setRaise(boolean onOff)
    {
        this.setRaise = onOff;
        if (onOff) {
            this.setShadow = false;
            this.setDepressed = false;
        }
    }

    /**
     * Switching on clears raise and depressed, so the shadow is the only active effect.
     */
    public void setShadow(boolean onOff)
    {
        this.setShadow = onOff;
        if (onOff) {
            this.setRaise = false;
            this.setDepressed = false;
        }
    }

    /**
     * Mode 0 sizes text from these. Mode 1 replaces the size from charWidth and m_sizeRate before
     * it measures.
     */
    public void setTextScaleFactor(float scale, float fontSize)
    {
        this.m_fontScale = scale;
        this.m_fontSize = fontSize;
    }

    /**
     * In mode 0 this adds a black 1 px outline; in mode 1 it stands in for the setCaptionStroke
     * outline.
     */
    public void setUniform(boolean onOff)
    {
        this.setUniform = onOff;
    }

    /**
     * Null arguments keep the typeface set earlier, so a face cannot be cleared through this
     * method.
     */
    public void setFonts(Typeface nor, Typeface bold, Typeface italic, Typeface boldItalic){
        if(boldItalic != null)
            this.m_typeBoldItalic = boldItalic;

        if(bold != null)
            this.m_typeBold = bold;
        if(nor != null)
            this.m_typeNormal = nor;
        if(italic != null)
            this.m_typeItalic = italic;
    }

    /**
     * A null colour makes onDraw go back to the caption's own text colours; the opacity is the
     * alpha from 0 to 255.
     */
    public void setFGCaptionColor(CaptionColor color, int opacity){

        this.setFgColor = color;
        this.setFgOpacity = opacity;
    }

    /**
     * With a null colour, mode 0 falls back to the caption's background colour and skips
     * TRANSPARENT cells.
     */
    public void setBGCaptionColor(CaptionColor color, int opacity){

        this.setBgColor = color;
        this.setBgOpacity = opacity;
    }

    /**
     * Window backgrounds are painted only while this colour is non-null.
     */
    public void setWindowColor(CaptionColor color, int opacity){

        this.setWindowColor = color;
        this.setWindowOpacity = opacity;
    }

    /**
     * Only stores the geometry and logs it, with no invalidate or relayout; the values take effect
     * on the next onDraw.
     */
    public void setRenderArea(int x, int y, int width, int height) {
        m_X = x;
        m_Y = y;

        m_Width = width;
        m_Height = height;

        NexLog.d(TAG, "SetRenderArea : X = " + x + " Y = " + y + " W = " + width + " H = " + height);
    }

    /**
     * Read on every draw, so switching modes changes the layout from the next frame.
     */
    public void setMode(int mode){
        m_renderMode = mode;
    }

    /**
     * Border changes, like the render area, apply from the next draw.
     */
    public void setM_border_X(int m_border_X) {
        this.m_border_X = m_border_X;
    }

    public void setM_border_Y(int m_border_Y) {
        this.m_border_Y = m_border_Y;
    }


}
