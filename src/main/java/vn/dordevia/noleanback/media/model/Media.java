/*
 * Empty abstract base that lets Song, Playlist and HomePopular be handled as one type.
 */
package vn.dordevia.noleanback.media.model;

public abstract class Media {}
