/*
 * Stand-in for ExoPlayer r1's Id3Frame (com.google.android.exoplayer.metadata.id3), which is not
 * served here: the type only. The stand-in player reads no metadata, so none is ever made.
 */
package com.google.android.exoplayer.metadata.id3;

/** One ID3 metadata frame of a stream. */
public abstract class Id3Frame {
}
