// Stand-in for the video engine SDK's player: it decodes nothing; open fetches an HLS-like playlist over HTTP(S), and a main-looper clock plays its EXTINF timeline, its text tracks' cues and its ID3 information.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NexPlayer {
    private static final String TAG = "NexPlayer";

    private static final int STATE_NONE = 0;
    private static final int STATE_CLOSED = 1;
    private static final int STATE_STOP = 2;
    private static final int STATE_PLAY = 3;
    private static final int STATE_PAUSE = 4;

    private static final int CMD_OPEN = 1;
    private static final int CMD_CLOSE = 3;
    private static final int CMD_START = 5;
    private static final int CMD_RESUME = 6;
    private static final int CMD_PAUSE = 7;
    private static final int CMD_STOP = 8;
    private static final int CMD_SEEK = 9;

    private static final int CONTENT_INFO_INDEX_MEDIA_DURATION = 1;
    private static final int TEXT_TYPE_CEA708 = 17;
    private static final int TEXT_TYPE_CEA608 = 20;
    private static final int TEXT_TYPE_WEBVTT = 48;
    private static final int EVENT_VMDRM_ERROR = 0x1000001;
    private static final int TICK_MS = 500;

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    /** A CLOSED-CAPTIONS INSTREAM-ID: CEA-608 channel CCn, CEA-708 service SERVICEn, or TEXTn for the stand-in's text of type n. */
    private static final Pattern INSTREAM_ID = Pattern.compile("(CC|SERVICE|TEXT)(\\d+)");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NexEventForwarder mForwarder = new NexEventForwarder();
    private int mState = STATE_NONE;
    private NexALFactory mALFactory;
    private NexVideoRenderer mRenderer;
    private final int[] mProperties = new int[NexProperty.values().length];
    private int mVMLogging;
    private int mOpenId;
    private NexContentInformation mContentInfo;
    private int mDuration;
    private int mPosition;
    private List<TextTrack> mTextTracks = new ArrayList<TextTrack>();
    /** Bit n is set when the content has CEA-608 channel n; mCaptionChannel is the one played. */
    private int mCaptionChannels;
    private int mCaptionChannel;
    /** The content's ID3 information, sent once at the first tick. */
    private NexID3TagInformation mID3;

    private final Runnable mTick = new Runnable() {
        public void run() {
            int previous = mPosition;
            mPosition = Math.min(mPosition + TICK_MS, mDuration);
            mForwarder.onTime(NexPlayer.this, mPosition);
            for (TextTrack track : mTextTracks) {
                if (track.type == TEXT_TYPE_WEBVTT && track.id != mContentInfo.mCurrTextStreamID
                        || track.type == TEXT_TYPE_CEA608 && track.id != mCaptionChannel) {
                    continue;
                }
                for (int[] cue : track.events) {
                    if (cue[0] > previous && cue[0] <= mPosition) {
                        mForwarder.onTextRenderRender(NexPlayer.this, track.type, caption(track, track.texts.get(cue[1])));
                    }
                }
            }
            if (mID3 != null) {
                mForwarder.onTimedMetaRenderRender(NexPlayer.this, mID3);
                mID3 = null;
            }
            if (mPosition >= mDuration) {
                mForwarder.onEndOfContent(NexPlayer.this);
            } else if (mState == STATE_PLAY && !mHandler.hasCallbacks(this)) {
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    public NexPlayer() {
        mForwarder.setExtension(new NexEventForwarderExtVM());
    }

    public int init(Context context, int flags) {
        if (mState == STATE_NONE) {
            setState(STATE_CLOSED);
        }
        return 0;
    }

    public boolean isInitialized() {
        return mState != STATE_NONE;
    }

    public int getState() {
        return mState;
    }

    public void setNexALFactory(NexALFactory factory) {
        mALFactory = factory;
    }

    void setVideoRenderer(NexVideoRenderer renderer) {
        mRenderer = renderer;
    }

    public void setListener(IListener listener) {
        mForwarder.addListener(listener);
    }

    public int setProperty(NexProperty property, int value) {
        mProperties[property.ordinal()] = value;
        return 0;
    }

    /**
     * Fetches the playlist on a background thread; the open command completes on the main looper,
     * with 0 and the content information, or with the error code.
     */
    public int open(final String path, String smiPath, String externalPath, int type, int transportType, int bufferingTime) {
        if (mState == STATE_NONE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mHandler.removeCallbacks(mTick);
        final int openId = ++mOpenId;
        new Thread(new Runnable() {
            public void run() {
                final Media media = new Media();
                NexErrorCode error = NexErrorCode.NONE;
                try {
                    parsePlaylist(fetch(path), media);
                } catch (IOException e) {
                    Log.w(TAG, "open " + path + ": " + e);
                    error = NexErrorCode.ERROR_NETWORK;
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "open " + path + ": " + e.getMessage());
                    error = NexErrorCode.UNSUPPORTED_CONTENT;
                }
                final NexErrorCode result = error;
                mHandler.post(new Runnable() {
                    public void run() {
                        if (openId != mOpenId) {
                            return;
                        }
                        if (result == NexErrorCode.NONE) {
                            mContentInfo = media.info;
                            mTextTracks = media.tracks;
                            mCaptionChannels = media.captionChannels;
                            mCaptionChannel = Integer.numberOfTrailingZeros(media.captionChannels);
                            mID3 = media.id3;
                            mDuration = media.duration;
                            mPosition = 0;
                            setState(STATE_STOP);
                        } else {
                            mContentInfo = null;
                            setState(STATE_CLOSED);
                        }
                        mForwarder.onAsyncCmdComplete(NexPlayer.this, CMD_OPEN, result.getIntegerCode(), 0, 0);
                    }
                });
            }
        }).start();
        return 0;
    }

    public NexContentInformation getContentInfo() {
        return mContentInfo;
    }

    public int getContentInfoInt(int index) {
        return index == CONTENT_INFO_INDEX_MEDIA_DURATION ? mDuration : 0;
    }

    public int start(int msec) {
        if (mState != STATE_STOP) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mPosition = Math.max(0, Math.min(msec, mDuration));
        setState(STATE_PLAY);
        mHandler.post(new Runnable() {
            public void run() {
                int width = mRenderer != null ? mRenderer.getWidth() : 0;
                int height = mRenderer != null ? mRenderer.getHeight() : 0;
                mForwarder.onVideoRenderCreate(NexPlayer.this, width, height, null);
                if (mRenderer != null) {
                    mRenderer.onVideoRenderCreate();
                }
            }
        });
        complete(CMD_START, 0);
        mHandler.postDelayed(mTick, TICK_MS);
        return 0;
    }

    public int pause() {
        if (mState != STATE_PLAY) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mHandler.removeCallbacks(mTick);
        setState(STATE_PAUSE);
        complete(CMD_PAUSE, 0);
        return 0;
    }

    public int resume() {
        if (mState != STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        setState(STATE_PLAY);
        complete(CMD_RESUME, 0);
        mHandler.postDelayed(mTick, TICK_MS);
        return 0;
    }

    public int seek(int msec) {
        if (mState != STATE_PLAY && mState != STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mPosition = Math.max(0, Math.min(msec, mDuration));
        complete(CMD_SEEK, 0);
        mHandler.post(new Runnable() {
            public void run() {
                mForwarder.onTime(NexPlayer.this, mPosition);
            }
        });
        return 0;
    }

    /**
     * Makes these audio and text streams current; the text stream's cues are played from then on.
     */
    public int setMediaStream(int audioStreamId, int textStreamId) {
        if (mContentInfo == null) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mContentInfo.mCurrAudioStreamID = audioStreamId;
        mContentInfo.mCurrTextStreamID = textStreamId;
        return 0;
    }

    /**
     * Plays the cues of this CEA-608 channel (1 to 4) from then on.
     */
    public int setCaptionChannel(int channel) {
        mCaptionChannel = channel;
        return 0;
    }

    public int stop() {
        if (mState != STATE_PLAY && mState != STATE_PAUSE) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mHandler.removeCallbacks(mTick);
        mPosition = 0;
        setState(STATE_STOP);
        complete(CMD_STOP, 0);
        return 0;
    }

    public int close() {
        if (mState < STATE_STOP) {
            return NexErrorCode.INVALID_STATE.getIntegerCode();
        }
        mHandler.removeCallbacks(mTick);
        mContentInfo = null;
        setState(STATE_CLOSED);
        complete(CMD_CLOSE, 0);
        return 0;
    }

    /**
     * Drops every event not yet delivered and any open still fetching, then tells the release
     * listeners.
     */
    public int release() {
        mHandler.removeCallbacksAndMessages(null);
        mOpenId++;
        mState = STATE_NONE;
        mForwarder.onPlayerRelease(this);
        return 0;
    }

    /**
     * The stand-in has no downloader, so there is never one to close.
     */
    public int DownloaderClose() {
        return 0;
    }

    /**
     * There is no DRM licence server behind this stand-in, so every request is refused: the
     * refusal is returned and also sent as a VMDRM error event.
     */
    public int initVMDRM(Context context, String vcasAddress, String companyName, String storePath) {
        final int code = NexErrorCode.DRM_LICENSE_REFUSED.getIntegerCode();
        mHandler.post(new Runnable() {
            public void run() {
                mForwarder.sendEvent(mForwarder.new Event(NexPlayer.this, EVENT_VMDRM_ERROR, 0, code, 0, 0, null));
            }
        });
        return code;
    }

    public int setVMLogging(Context context, int level) {
        mVMLogging = level;
        return 0;
    }

    /**
     * A random id made once and kept in this app's preferences, so it stays the same for the
     * device and needs no init.
     */
    public String getUniqueID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("nexplayer_device", Context.MODE_PRIVATE);
        String id = prefs.getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("unique_id", id).commit();
        }
        return id;
    }

    private void setState(final int newState) {
        final int oldState = mState;
        mState = newState;
        mHandler.post(new Runnable() {
            public void run() {
                mForwarder.onStateChanged(NexPlayer.this, oldState, newState);
            }
        });
    }

    private void complete(final int command, final int result) {
        mHandler.post(new Runnable() {
            public void run() {
                mForwarder.onAsyncCmdComplete(NexPlayer.this, command, result, 0, 0);
            }
        });
    }

    private static String fetch(String address) throws IOException {
        return new String(fetchBytes(address), StandardCharsets.UTF_8);
    }

    private static byte[] fetchBytes(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Fills media.info with the AUDIO (type 0) and SUBTITLES (type 2) entries, the DEFAULT one or
     * else the first of each kind being current, reads the cues of each SUBTITLES and
     * CLOSED-CAPTIONS entry's URI, the ID3 fields of the id3.* SESSION-DATA, and sums the EXTINF
     * time in ms.
     */
    private static void parsePlaylist(String playlist, Media media) throws IOException {
        if (!playlist.startsWith("#EXTM3U")) {
            throw new IllegalArgumentException("not a playlist");
        }
        NexContentInformation info = media.info;
        List<NexContentInformation.NexStreamInformation> streams = new ArrayList<NexContentInformation.NexStreamInformation>();
        info.mCurrAudioStreamID = -1;
        info.mCurrTextStreamID = -1;
        double seconds = 0;
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            } else if (line.startsWith("#EXT-X-SESSION-DATA:")) {
                Map<String, String> attrs = attributes(line.substring(20));
                String value = attrs.get("VALUE");
                NexID3TagText text = value == null ? null : new NexID3TagText(value.getBytes(StandardCharsets.UTF_8));
                media.id3 = media.id3 == null ? new NexID3TagInformation() : media.id3;
                switch (String.valueOf(attrs.get("DATA-ID"))) {
                    case "id3.title": media.id3.setTitle(text); break;
                    case "id3.artist": media.id3.setArtist(text); break;
                    case "id3.picture": media.id3.setPicture(new NexID3TagPicture(fetchBytes(attrs.get("URI")))); break;
                    default: break;
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attrs = attributes(line.substring(13));
                Matcher instream = INSTREAM_ID.matcher(String.valueOf(attrs.get("INSTREAM-ID")));
                if ("CLOSED-CAPTIONS".equals(attrs.get("TYPE")) && instream.matches()) {
                    int number = Integer.parseInt(instream.group(2));
                    int textType = "CC".equals(instream.group(1)) ? TEXT_TYPE_CEA608 : "SERVICE".equals(instream.group(1)) ? TEXT_TYPE_CEA708 : number;
                    if (textType == TEXT_TYPE_CEA608) {
                        media.captionChannels |= 1 << number;
                    }
                    media.tracks.add(readTrack(textType, number, attrs.get("URI")));
                    continue;
                }
                int type = "AUDIO".equals(attrs.get("TYPE")) ? 0 : "SUBTITLES".equals(attrs.get("TYPE")) ? 2 : -1;
                if (type < 0) {
                    continue;
                }
                NexContentInformation.NexStreamInformation stream = new NexContentInformation.NexStreamInformation();
                stream.mType = type;
                stream.mID = streams.size();
                String name = attrs.containsKey("NAME") ? attrs.get("NAME") : attrs.get("LANGUAGE");
                stream.mName = name == null ? null : new NexID3TagText(name.getBytes(StandardCharsets.UTF_8));
                boolean isDefault = "YES".equals(attrs.get("DEFAULT"));
                if (type == 0 && (isDefault || info.mCurrAudioStreamID < 0)) {
                    info.mCurrAudioStreamID = stream.mID;
                }
                if (type == 2) {
                    if (isDefault || info.mCurrTextStreamID < 0) {
                        info.mCurrTextStreamID = stream.mID;
                    }
                    media.tracks.add(readTrack(TEXT_TYPE_WEBVTT, stream.mID, attrs.get("URI")));
                }
                streams.add(stream);
            }
        }
        info.mStreamNum = streams.size();
        info.mArrStreamInformation = streams.toArray(new NexContentInformation.NexStreamInformation[0]);
        media.duration = (int) Math.round(seconds * 1000);
    }

    private static Map<String, String> attributes(String list) {
        Map<String, String> attrs = new HashMap<String, String>();
        Matcher m = ATTRIBUTE.matcher(list);
        while (m.find()) {
            attrs.put(m.group(1), m.group(2).replace("\"", ""));
        }
        return attrs;
    }

    /** The WebVTT cues at uri; a track that cannot be fetched has none. */
    private static TextTrack readTrack(int type, int id, String uri) {
        TextTrack track = new TextTrack(type, id);
        try {
            parseWebVTT(fetch(uri), track);
        } catch (IOException e) {
            Log.w(TAG, "text " + uri + ": " + e);
        }
        return track;
    }

    private static void parseWebVTT(String vtt, TextTrack track) {
        track.texts.add("");
        String[] lines = vtt.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].contains("-->")) {
                continue;
            }
            String[] times = lines[i].split("-->");
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.length && lines[i + 1].trim().length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(lines[++i].trim());
            }
            track.events.add(new int[] { parseTime(times[0]), track.texts.size() });
            track.events.add(new int[] { parseTime(times[1]), 0 });
            track.texts.add(text.toString());
        }
    }

    /** A cue's text as the caption of its track's type, reporting the content's CEA-608 channels. */
    private NexClosedCaption caption(TextTrack track, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        NexClosedCaption caption = new NexClosedCaption(track.type, data);
        caption.mCaptionChannels = mCaptionChannels;
        if (track.type == TEXT_TYPE_CEA708) {
            caption.mCEA708Data = data;
            caption.mCEA708ServiceNO = track.id;
            caption.mCEA708Len = data.length;
        }
        return caption;
    }

    /** "hh:mm:ss.mmm" or "mm:ss.mmm", with any cue settings after it, to ms. */
    private static int parseTime(String time) {
        String[] parts = time.trim().split("\\s+")[0].split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (int) Math.round(seconds * 1000);
    }

    /** What open found in a playlist. */
    private static final class Media {
        final NexContentInformation info = new NexContentInformation();
        final List<TextTrack> tracks = new ArrayList<TextTrack>();
        int captionChannels;
        NexID3TagInformation id3;
        int duration;
    }

    /**
     * A text track: the text type it is sent as, its text stream id, CEA-608 channel or CEA-708
     * service, and its changes as {time, index into texts}; a cue's end shows the empty text at
     * index 0. A WebVTT track plays while its stream is current, a CEA-608 one while its channel
     * is chosen.
     */
    private static final class TextTrack {
        final int type;
        final int id;
        final List<int[]> events = new ArrayList<int[]>();
        final List<String> texts = new ArrayList<String>();

        TextTrack(int type, int id) {
            this.type = type;
            this.id = id;
        }
    }

    public interface IListener {
        void onAsyncCmdComplete(NexPlayer player, int command, int result, int param1, int param2);
        void onAudioRenderCreate(NexPlayer player, int channels, int samplerate);
        void onAudioRenderDelete(NexPlayer player);
        void onAudioRenderPrepared(NexPlayer player);
        void onBuffering(NexPlayer player, int percent);
        void onBufferingBegin(NexPlayer player);
        void onBufferingEnd(NexPlayer player);
        void onDownloaderAsyncCmdComplete(NexPlayer player, int type, int command, int param);
        void onDownloaderError(NexPlayer player, int category, int reason);
        void onDownloaderEventBegin(NexPlayer player, int event, int param);
        void onDownloaderEventComplete(NexPlayer player, int event);
        void onDownloaderEventProgress(NexPlayer player, int progressOfBuffer, int progressOfPlay, long downloadSpeed, long dataTransferred);
        void onDownloaderEventState(NexPlayer player, int state, int bufferingTime);
        void onEndOfContent(NexPlayer player);
        void onError(NexPlayer player, NexErrorCode errorCode);
        void onHTTPRequest(NexPlayer player, String request);
        void onHTTPResponse(NexPlayer player, String response);
        String onModifyHttpRequest(NexPlayer player, int request, Object obj);
        void onPauseSupervisionTimeOut(NexPlayer player);
        void onPictureTimingInfo(NexPlayer player, NexPictureTimingInfo[] timingInfo);
        void onProgramTime(NexPlayer player, String time, int type);
        void onRTSPCommandTimeOut(NexPlayer player);
        void onRecording(NexPlayer player, int state, int timeRecorded);
        void onRecordingEnd(NexPlayer player, int err);
        void onRecordingErr(NexPlayer player, int err);
        void onSignalStatusChanged(NexPlayer player, int event, int value);
        void onStartAudioTask(NexPlayer player);
        void onStartVideoTask(NexPlayer player);
        void onStateChanged(NexPlayer player, int oldState, int newState);
        void onStatusReport(NexPlayer player, int param0, int param1);
        void onTextRenderInit(NexPlayer player, int param);
        void onTextRenderRender(NexPlayer player, int param, NexClosedCaption caption);
        void onTime(NexPlayer player, int position);
        void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation id3);
        void onTimeshift(NexPlayer player, int state, int difference);
        void onTimeshiftErr(NexPlayer player, int err);
        void onVideoRenderCapture(NexPlayer player, int width, int height, int type, Object captureData);
        void onVideoRenderCreate(NexPlayer player, int width, int height, Object renderData);
        void onVideoRenderDelete(NexPlayer player);
        void onVideoRenderPrepared(NexPlayer player);
        void onVideoRenderRender(NexPlayer player);

        default void onDataInactivityTimeOut(NexPlayer player) {
        }
    }

    public interface IReleaseListener {
        void onPlayerRelease(NexPlayer player);
    }

    public interface IVideoRendererListener {
        void onVideoRenderCapture(NexPlayer player, int width, int height, int type, Object captureData);
        void onVideoRenderCreate(NexPlayer player, int width, int height, Object renderData);
        void onVideoRenderDelete(NexPlayer player);
        void onVideoRenderPrepared(NexPlayer player);
        void onVideoRenderRender(NexPlayer player);
    }

    public enum NexProperty {
        PREFER_BANDWIDTH, PREFER_AV
    }

    public enum ErrorCategory {
        INTERNAL, API, BASE, NO_ERROR, CONTENT_ERROR, NETWORK, PROTOCOL, AUTH, DOWNLOADER, NOT_SUPPORT, GENERAL, SYSTEM
    }

    public enum NexErrorCode {
        NONE(0x0, ErrorCategory.NO_ERROR, "No error"),
        INVALID_STATE(0x3, ErrorCategory.API, "The command is not valid in the player's current state"),
        ERROR_NETWORK(0x70001, ErrorCategory.NETWORK, "The playlist could not be fetched from the server"),
        UNSUPPORTED_CONTENT(0x30001, ErrorCategory.CONTENT_ERROR, "The fetched media is not a playlist"),
        DRM_LICENSE_REFUSED(0xC0001, ErrorCategory.AUTH, "DRM licence refused: this stand-in engine has no DRM licence server");

        private final int mCode;
        private final ErrorCategory mCategory;
        private final String mDesc;

        NexErrorCode(int code, ErrorCategory category, String desc) {
            mCode = code;
            mCategory = category;
            mDesc = desc;
        }

        public static NexErrorCode fromIntegerValue(int code) {
            for (NexErrorCode error : values()) {
                if (error.mCode == code) {
                    return error;
                }
            }
            return null;
        }

        public ErrorCategory getCategory() {
            return mCategory;
        }

        public String getDesc() {
            return mDesc;
        }

        public int getIntegerCode() {
            return mCode;
        }
    }
}
