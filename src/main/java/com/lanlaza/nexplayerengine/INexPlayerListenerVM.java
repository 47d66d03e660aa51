package com.lanlaza.nexplayerengine;

/**
 * Declares the VMDRM events in addition to the regular player events.
 */
public interface INexPlayerListenerVM extends NexPlayer.IListener {

	/**
	 * Called when a VMDRM error is reported
	 * @param nexplayer - the player interface that triggered this event
	 * @param errorMsg - the VMDRM error code.
	 */
	void onVMDRMError(NexPlayer nexplayer, int errorMsg);

	/**
	 * Called when VMDRM output control settings are reported
	 * @param nexplayer - the player interface that triggered this event
	 * @param outputControlSetting - VMDRMOutputControlSettings
	 */
	void onVMDRMOutputControlSettings(NexPlayer nexplayer, NexVMOutputControlSettings outputControlSetting);


	/**
	 * Called when VMDRM operator data settings are reported
	 * @param nexplayer - the player interface that triggered this event
	 * @param operatorDataSetting - NexVMOperatorDataSettings
	 */
	void onVMDRMOperatorDataSettings(NexPlayer nexplayer, NexVMOperatorDataSettings operatorDataSetting);


}
