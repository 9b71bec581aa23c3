/*
 * Contract for turning lyric text into LrcRow lists, implemented by DefaultLrcBuilder.
 */
package com.cyrarex.lyric;

import java.util.List;

public interface ILrcBuilder {
	public List<LrcRow> parseLyric(String script);
	public List<LrcRow> getLrcRows(String rawLrc);
	public List<LrcRow> getStaticLrcRows(String rawLrc);
}
