// Stand-in for the video engine SDK's ID3 timed-metadata record: one text or picture frame per field.
package com.lanlaza.nexplayerengine;

public class NexID3TagInformation {
    private NexID3TagText mTitle;
    private NexID3TagText mAlbum;
    private NexID3TagText mArtist;
    private NexID3TagText mDate;
    private NexID3TagText mSessionInfo;
    private NexID3TagText mTrackNumber;
    private NexID3TagText mYear;
    private NexID3TagText mLyric;
    private NexID3TagText mComment;
    private NexID3TagText mText;
    private NexID3TagText mPrivateFrame;
    private NexID3TagPicture mPicture;

    public NexID3TagText getTitle() { return mTitle; }
    public void setTitle(NexID3TagText title) { mTitle = title; }
    public NexID3TagText getAlbum() { return mAlbum; }
    public void setAlbum(NexID3TagText album) { mAlbum = album; }
    public NexID3TagText getArtist() { return mArtist; }
    public void setArtist(NexID3TagText artist) { mArtist = artist; }
    public NexID3TagText getDate() { return mDate; }
    public void setDate(NexID3TagText date) { mDate = date; }
    public NexID3TagText getSessionInfo() { return mSessionInfo; }
    public void setSessionInfo(NexID3TagText sessionInfo) { mSessionInfo = sessionInfo; }
    public NexID3TagText getTrackNumber() { return mTrackNumber; }
    public void setTrackNumber(NexID3TagText trackNumber) { mTrackNumber = trackNumber; }
    public NexID3TagText getYear() { return mYear; }
    public void setYear(NexID3TagText year) { mYear = year; }
    public NexID3TagText getLyric() { return mLyric; }
    public void setLyric(NexID3TagText lyric) { mLyric = lyric; }
    public NexID3TagText getComment() { return mComment; }
    public void setComment(NexID3TagText comment) { mComment = comment; }
    public NexID3TagText getText() { return mText; }
    public void setText(NexID3TagText text) { mText = text; }
    public NexID3TagText getPrivateFrame() { return mPrivateFrame; }
    public void setPrivateFrame(NexID3TagText privateFrame) { mPrivateFrame = privateFrame; }
    public NexID3TagPicture getPicture() { return mPicture; }
    public void setPicture(NexID3TagPicture picture) { mPicture = picture; }
}
