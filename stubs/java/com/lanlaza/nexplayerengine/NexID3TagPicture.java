// Stand-in for the video engine SDK's ID3 picture frame.
package com.lanlaza.nexplayerengine;

public class NexID3TagPicture {
}
