/*
 * Routes three VMDRM event codes by matching event.what and calling the matching
 * INexPlayerListenerVM callback on each forwarder listener that implements that interface. Without
 * setForwarder, sendEvent returns false.
 */
package com.lanlaza.nexplayerengine;

import java.util.ListIterator;

class NexEventForwarderExtVM implements NexEventForwarder.IExtension {
	private NexEventForwarder mForwarder = null;

	private static final int NEXPLAYER_EVENT_VMDRM_ERROR = 0x1000001;
	private static final int NEXPLAYER_EVENT_VMDRM_OUTPUT_CONTROL = 0x1000002;
	private static final int NEXPLAYER_EVENT_VMDRM_OPERATOR_DATA = 0x1000003;

	protected NexEventForwarderExtVM() {
	}

	public void setForwarder(NexEventForwarder forwarder) {
		this.mForwarder = forwarder;
	}

	public boolean sendEvent(NexEventForwarder.Event event) {
		boolean bForwarded = false;

		if (mForwarder != null) {
			ListIterator it = mForwarder.getListeners(); 
			
			switch(event.what) {
				case NEXPLAYER_EVENT_VMDRM_ERROR:
					// true is returned for a recognised code even when no listener implements
					// INexPlayerListenerVM.
					bForwarded = true;
					while(it.hasNext()) {
						NexPlayer.IListener listener = (NexPlayer.IListener)it.next();
						// Any exception from a listener, or from casting obj to the payload type,
						// is caught and dropped, so the remaining listeners still get the event.
						try {
							// The error code is taken from args[1]; the other int arguments are
							// not read.
							if (listener instanceof INexPlayerListenerVM)
							((INexPlayerListenerVM)listener).onVMDRMError(event.nexplayer, event.args[1]);
						}
						catch(Exception e) {}
					}
					break;
				case NEXPLAYER_EVENT_VMDRM_OUTPUT_CONTROL:
					bForwarded = true;
					while(it.hasNext()) {
						NexPlayer.IListener listener = (NexPlayer.IListener)it.next();
						try {
							if (listener instanceof INexPlayerListenerVM)
							((INexPlayerListenerVM)listener).onVMDRMOutputControlSettings(event.nexplayer, (NexVMOutputControlSettings)event.obj);
						}
						catch(Exception e) {}
					}
					break;
				case NEXPLAYER_EVENT_VMDRM_OPERATOR_DATA:
					bForwarded = true;
					while(it.hasNext()) {
						NexPlayer.IListener listener = (NexPlayer.IListener)it.next();
						try {
							if (listener instanceof INexPlayerListenerVM)
							((INexPlayerListenerVM)listener).onVMDRMOperatorDataSettings(event.nexplayer, (NexVMOperatorDataSettings)event.obj);
						}
						catch(Exception e) {}
					}
					break;
				// Other codes return false, which NexEventForwarder.sendEvent passes back to its
				// caller.
				default:
					break;
			}
		}
		return bForwarded;
	}
}
