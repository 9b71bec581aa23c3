package com.cyrarex.lyric;

import java.util.ArrayList;
import java.util.List;

/**
 * One lyric line: its time tag, its time in milliseconds and its text.
 */
public class LrcRow implements Comparable<LrcRow> {
	public String strTime;
	public long time;
	public String content;

	public LrcRow(String strTime, long time, String content) {
		this.strTime = strTime;
		this.time = time;
		this.content = content;
	}

	/**
	 * One LRC line such as "[01:02.50][02:10.00]text" gives a row per time tag, all with that
	 * text; a line with no time tag ("[ti:...]", plain text) gives null.
	 */
	public static List<LrcRow> createRows(String lrcLine) {
		if (lrcLine == null || !lrcLine.startsWith("[")) {
			return null;
		}
		int last = lrcLine.indexOf(']');
		int next;
		while (last > 0 && (next = lrcLine.indexOf(']', last + 1)) > last + 2
				&& lrcLine.charAt(last + 1) == '[' && Character.isDigit(lrcLine.charAt(last + 2))) {
			last = next;
		}
		String content = lrcLine.substring(last + 1);
		List<LrcRow> rows = new ArrayList<LrcRow>();
		for (String tag : lrcLine.substring(1, last).split("\\]\\[")) {
			try {
				String[] parts = tag.split("[:.]");
				long time = Long.parseLong(parts[0]) * 60000 + Long.parseLong(parts[1]) * 1000;
				if (parts.length > 2) {
					// hundredths ("50") or thousandths ("500") of a second
					time += Long.parseLong(parts[2]) * (parts[2].length() == 2 ? 10 : 1);
				}
				rows.add(new LrcRow(tag, time, content));
			} catch (Exception e) {
				return null;
			}
		}
		return rows;
	}

	@Override
	public int compareTo(LrcRow another) {
		return Long.compare(time, another.time);
	}
}
