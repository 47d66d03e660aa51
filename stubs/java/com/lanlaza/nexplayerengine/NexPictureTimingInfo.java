// Stand-in for the video engine SDK's picture timing entry; the player never reports any.
package com.lanlaza.nexplayerengine;

public class NexPictureTimingInfo {
}
