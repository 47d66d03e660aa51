// Stand-in for the video engine SDK's CEA-708 caption data holder.
package com.lanlaza.nexplayerengine;

public class NexEIA708Struct {
}
