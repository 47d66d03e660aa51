/*
 * Fans player events out to registered listeners. Each IListener callback walks mListenerList in
 * insertion order and calls the same method with the same arguments, while onPlayerRelease walks a
 * separate release-listener list. Listeners are added and removed through the protected methods;
 * null is ignored and duplicates are kept. Events with no dedicated callback are wrapped in an
 * Event and passed by sendEvent to an optional IExtension. setExtension links that extension back
 * to this forwarder, so it can reach the listener list through getListeners.
 */
package com.lanlaza.nexplayerengine;

import java.util.ArrayList;
import java.util.ListIterator;

class NexEventForwarder implements NexPlayer.IListener, NexPlayer.IReleaseListener {
    /**
     * Raw list of NexPlayer.IListener; each element is cast back when iterated, so only objects
     * added through addListener may go in.
     */
    private ArrayList mListenerList = new ArrayList();
    /**
     * Raw list of NexPlayer.IReleaseListener, walked only by onPlayerRelease and counted by
     * getCount.
     */
    private ArrayList mReleaseListenerList = new ArrayList();
    /**
     * Null until setExtension supplies one; while null, sendEvent reports every event as not
     * forwarded.
     */
    private IExtension mExtension;

    protected NexEventForwarder() {
    }

    /**
     * Returns true when the listener was appended; ArrayList.add always returns true, so false
     * means a null listener was refused. Adding the same listener twice makes it receive each
     * event twice.
     */
    protected boolean addListener(NexPlayer.IListener listener) {
        boolean retVal = false;
        if( listener != null) {
            retVal = mListenerList.add(listener);
        }
        return retVal;
    }

    /**
     * Same contract as addListener, but for the list walked only when the player is released.
     */
    protected boolean addReleaseListener(NexPlayer.IReleaseListener listener) {
        boolean retVal = false;
        if( listener != null) {
            retVal = mReleaseListenerList.add(listener);
        }
        return retVal;
    }

    /**
     * Picks the list by the class object passed in: NexPlayer.IListener.class gives the
     * event-listener count, NexPlayer.IReleaseListener.class gives the release-listener count, and
     * any other class gives 0. A null ctrl throws NullPointerException because equals is called on
     * it.
     */
    protected int getCount(Object ctrl) {
    	int retVal = 0;
    	if( ctrl.equals(NexPlayer.IListener.class)) {
    		retVal = mListenerList.size();	
    	}
    	else if( ctrl.equals(NexPlayer.IReleaseListener.class)) {
    		retVal = mReleaseListenerList.size();	
    	}
    	return retVal;
    }

    /**
     * Hands out a live iterator over the event listeners, which the extension uses to dispatch
     * events that have no callback here.
     */
    protected ListIterator getListeners() {
        return mListenerList.listIterator();
    }

    /**
     * Like every forwarding method below, this calls listeners in the order they were added, with
     * the arguments unchanged. An exception from one listener is not caught, so later listeners
     * miss the event and the exception reaches the caller.
     */
    public void onAsyncCmdComplete(NexPlayer nexplayer, int ret, int command,
            int param, int startTime) {
        // The ArrayList iterator is fail-fast, so a listener that calls addListener or
        // removeListener from inside this callback makes the next hasNext or next step throw
        // ConcurrentModificationException.
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onAsyncCmdComplete(nexplayer, ret, command, param,
                    startTime);
        }
    }

    public void onAudioRenderCreate(NexPlayer nexplayer, int bits, int channels) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onAudioRenderCreate(nexplayer, bits, channels);
        }
    }

    public void onAudioRenderDelete(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onAudioRenderDelete(nexplayer);
        }
    }

    public void onAudioRenderPrepared(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onAudioRenderPrepared(nexplayer);
        }
    }

    /**
     * percent is passed through exactly as received; no range check is made here.
     */
    public void onBuffering(NexPlayer nexplayer, int percent) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onBuffering(nexplayer, percent);
        }
    }

    public void onBufferingBegin(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onBufferingBegin(nexplayer);
        }
    }

    public void onBufferingEnd(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onBufferingEnd(nexplayer);
        }
    }

    public void onDataInactivityTimeOut(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onDataInactivityTimeOut(nexplayer);
        }
    }

    public void onDownloaderAsyncCmdComplete(NexPlayer nexplayer, int ret,
            int event, int errCode) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onDownloaderAsyncCmdComplete(nexplayer, ret, event,
                    errCode);
        }
    }

    public void onDownloaderError(NexPlayer nexplayer, int event, int errCode) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onDownloaderError(nexplayer, event, errCode);
        }
    }

    public void onDownloaderEventBegin(NexPlayer nexplayer, int event, int total) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onDownloaderEventBegin(nexplayer, event, total);
        }
    }

    public void onDownloaderEventComplete(NexPlayer nexplayer, int event) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onDownloaderEventComplete(nexplayer, event);
        }
    }

    public void onDownloaderEventProgress(NexPlayer nexplayer, int event,
            int downloaded, long offset, long length) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onDownloaderEventProgress(nexplayer, event, downloaded,
                    offset, length);
        }
    }

    public void onDownloaderEventState(NexPlayer nexplayer, int event, int state) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onDownloaderEventState(nexplayer, event, state);
        }
    }

    public void onEndOfContent(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onEndOfContent(nexplayer);
        }
    }

    /**
     * The same errorCode object is handed to each listener in turn.
     */
    public void onError(NexPlayer nexplayer, NexPlayer.NexErrorCode errorCode) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onError(nexplayer, errorCode);
        }
    }

    public void onHTTPRequest(NexPlayer nexplayer, String requestHeader) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onHTTPRequest(nexplayer, requestHeader);
        }
    }

    public void onHTTPResponse(NexPlayer nexplayer, String responseHeader) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onHTTPResponse(nexplayer, responseHeader);
        }
    }

    /**
     * A listener returns the modified request, or null to leave it as it is. Each listener gets the
     * request as modified so far, and the last modification is returned; null when none modified it.
     */
    public String onModifyHttpRequest(NexPlayer nexplayer, int error, Object request) {
        // Holds the latest non-null result. For example, if the first listener returns null, the
        // second returns R2 and the third returns null, then the third receives R2 and R2 is
        // returned.
        String modified = null;
        ListIterator it = mListenerList.listIterator();
        while(it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener)it.next();
            // The original request object goes to each listener until one returns a string; after
            // that, listeners receive that String instead, so the Object parameter may hold either
            // type.
            String result = listener.onModifyHttpRequest(nexplayer, error, modified != null ? modified : request);
            if (result != null) modified = result;
        }
        // With no registered listeners the loop never runs and null is returned.
        return modified;
    }
    
    public void onPauseSupervisionTimeOut(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onPauseSupervisionTimeOut(nexplayer);
        }
    }

	/**
	 * Walks the release-listener list rather than mListenerList, so event listeners learn of the
	 * release only if they were also registered through addReleaseListener.
	 */
	@Override
    public void onPlayerRelease(NexPlayer nexplayer) {
        ListIterator it = mReleaseListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IReleaseListener listener = (NexPlayer.IReleaseListener) it.next();
            listener.onPlayerRelease(nexplayer);
        }
    }
    
    
    @Override
    public void onProgramTime(NexPlayer nexplayer, String time, int type) {
       ListIterator it = mListenerList.listIterator();
       while(it.hasNext()) {
           NexPlayer.IListener listener = (NexPlayer.IListener)it.next();
           listener.onProgramTime(nexplayer, time, type);
       }

    }

    public void onRTSPCommandTimeOut(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onRTSPCommandTimeOut(nexplayer);
        }
    }

    public void onRecording(NexPlayer nexplayer, int state, int timeRecorded) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onRecording(nexplayer, state, timeRecorded);
        }
    }

    public void onRecordingEnd(NexPlayer nexplayer, int err) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onRecordingEnd(nexplayer, err);
        }
    }

    public void onRecordingErr(NexPlayer nexplayer, int err) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onRecordingErr(nexplayer, err);
        }
    }

    public void onSignalStatusChanged(NexPlayer nexplayer, int event, int value) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onSignalStatusChanged(nexplayer, event, value);
        }
    }

    public void onStartAudioTask(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onStartAudioTask(nexplayer);
        }
    }

    public void onStartVideoTask(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onStartVideoTask(nexplayer);
        }
    }

    public void onStateChanged(NexPlayer nexplayer, int oldState, int newState) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onStateChanged(nexplayer, oldState, newState);
        }
    }

    public void onStatusReport(NexPlayer nexplayer, int a, int b) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onStatusReport(nexplayer, a, b);
        }
    }

    public void onTextRenderInit(NexPlayer nexplayer, int status) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onTextRenderInit(nexplayer, status);
        }
    }

    /**
     * Each listener receives the same NexClosedCaption instance, so any change one listener makes
     * to it is seen by the listeners after it.
     */
    public void onTextRenderRender(NexPlayer nexplayer, int msg, NexClosedCaption nexClosedCaption) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onTextRenderRender(nexplayer, msg, nexClosedCaption);
        }
    }

    public void onTime(NexPlayer nexplayer, int time) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onTime(nexplayer, time);
        }
    }

    public void onTimedMetaRenderRender(NexPlayer nexplayer, NexID3TagInformation id3Info) {
        ListIterator it = mListenerList.listIterator();
        while(it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener)it.next();
            listener.onTimedMetaRenderRender(nexplayer, id3Info);
        }
    }

    public void onTimeshift(NexPlayer nexplayer, int state, int difference) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onTimeshift(nexplayer, state, difference);
        }
    }

    public void onTimeshiftErr(NexPlayer nexplayer, int err) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onTimeshiftErr(nexplayer, err);
        }
    }

    /**
     * hardDecCaptureData travels as a plain Object and is not cast here; listeners must know its
     * actual type.
     */
    public void onVideoRenderCapture(NexPlayer nexplayer, int width, int height,
            int type, Object hardDecCaptureData) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onVideoRenderCapture(nexplayer, width, height, type,
                    hardDecCaptureData);
        }
    }

    public void onVideoRenderCreate(NexPlayer nexplayer, int videoWidth,
            int videoHeight, Object hardDecRenderData) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onVideoRenderCreate(nexplayer, videoWidth, videoHeight,
                    hardDecRenderData);
        }
    }

    public void onVideoRenderDelete(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onVideoRenderDelete(nexplayer);
        }
    }

    public void onVideoRenderPrepared(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onVideoRenderPrepared(nexplayer);
        }
    }

    public void onVideoRenderRender(NexPlayer nexplayer) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onVideoRenderRender(nexplayer);
        }
    }

    /**
     * The timestamp array is the same array for every listener, not a copy per listener.
     */
    public void onPictureTimingInfo(NexPlayer player, NexPictureTimingInfo[] timestamp) {
        ListIterator it = mListenerList.listIterator();
        while (it.hasNext()) {
            NexPlayer.IListener listener = (NexPlayer.IListener) it.next();
            listener.onPictureTimingInfo(player, timestamp);
        }
    }

    /**
     * Returns null when listener is null, otherwise Boolean.TRUE or Boolean.FALSE for whether it
     * was found. Only the first entry matching by equals is removed, so a listener added twice
     * stays registered once.
     */
    protected Object removeListener(NexPlayer.IListener listener) {
        Object obj = null;
        if (listener != null) {
            obj = Boolean.valueOf(mListenerList.remove(listener));
        }
        return obj;
    }

    /**
     * Same result convention as removeListener, applied to the release-listener list.
     */
    protected Object removeReleaseListener(NexPlayer.IReleaseListener listener) {
        Object obj = null;
        if (listener != null) {
            obj = Boolean.valueOf(mReleaseListenerList.remove(listener));
        }
        return obj;
    }

    /**
     * Returns only what the extension reports; with no extension set, every event yields false and
     * no listener is called from here.
     */
    protected boolean sendEvent(Event event) {
        boolean bFowarded = false;
        if (mExtension != null) {
        	bFowarded = mExtension.sendEvent(event);
        }
        int what = event.what;
        return bFowarded;
    }


    /**
     * Replaces any earlier extension and points the new one back at this forwarder, so its
     * sendEvent can walk the listener list. Passing null detaches the extension without notifying
     * the old one.
     */
    protected void setExtension(IExtension extension) {
        this.mExtension = extension;
        if (this.mExtension != null) {
        	this.mExtension.setForwarder(this);
        }
    }

    /**
     * Inner, non-static class, so creating one needs a forwarder instance; its fields are
     * package-visible and read directly by the extension.
     */
    public class Event {
    	NexPlayer nexplayer;
    	int what;
    	Object obj;
    	int[] args;

    	/**
    	 * what selects how the extension handles the event, obj carries any payload object, and
    	 * the four ints are stored in order as args[0] to args[3].
    	 */
    	protected Event(final NexPlayer nexplayer, final int what, int arg0, int arg1, int arg2, int arg3, final Object obj) {
    		this.nexplayer = nexplayer;
    		this.what = what;
    		this.obj = obj;
    		this.args = new int[4]; // up to four integer arguments per event
    		args[0] = arg0;
    		args[1] = arg1;
    		args[2] = arg2;
    		args[3] = arg3;
    	}
    }

    /**
     * setExtension calls setForwarder before any event can be routed; sendEvent returns true when
     * the extension recognised the event code.
     */
    public interface IExtension {
    	public void setForwarder(NexEventForwarder forwarder);
    	public boolean sendEvent(Event event);
    }
}
