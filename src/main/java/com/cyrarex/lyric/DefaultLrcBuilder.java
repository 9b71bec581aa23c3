/*
 * Turns lyric text into lists of LrcRow objects in three ways. The first splits lines through
 * LrcRow.createRows and sorts the result. The second scans a script for mm:ss.xx time tags and
 * pairs each tag with the text after it. The third makes untimed rows at time 0. The line-based
 * methods return null for null or empty input or on a read error, while parseLyric returns
 * whatever rows it has built.
 */
package com.cyrarex.lyric;

import android.text.TextUtils;

import com.cyrarex.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefaultLrcBuilder implements ILrcBuilder {
	final static String TAG = "DefaultLrcBuilder_ ";

	@Override
	public List<LrcRow> getLrcRows(String rawLrc) {

		LogUtils.d(TAG + "getLrcRows by rawString");
		StringReader reader;
		BufferedReader br;
		List<LrcRow> rows;
		// Null or empty input returns null rather than an empty list.
		if (rawLrc == null || rawLrc.length() == 0) {
			LogUtils.e(TAG + "getLrcRows rawLrc null or empty");

			return null;
		}
		reader = new StringReader(rawLrc);
		br = new BufferedReader(reader);
		rows = new ArrayList<LrcRow>();
		try {
			String temp = null;
			do {
				temp = br.readLine();
				if (temp != null && temp.length() > 0) {
					List<LrcRow> lrcRows = LrcRow.createRows(temp);// 对每行进行解析
					if (lrcRows != null && lrcRows.size() > 0) {
						for (LrcRow row : lrcRows) {
							rows.add(row);
						}// 得到所有行对象，
					}
				}
			} while (temp != null);
			if (rows.size() > 0) {
				// Rows from all lines are sorted together by LrcRow's own ordering.
				Collections.sort(rows);
			}

			return rows;
		} catch (Exception e) {
			LogUtils.e(TAG + "parse exceptioned:" + e.getMessage());
			return null;
		} finally {
			try {
				br.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			reader.close();
		}
	}

	/**
	 * Line text equal to CRLF is treated as blank and gets no row.
	 */
	private final String keyEmpty = "\r\n";

	@Override
	public List<LrcRow> parseLyric(String script) {
		List<LrcRow> result = new ArrayList<LrcRow>();

		try {
			ArrayList<Integer> mTimerr = new ArrayList<Integer>();
			String lyricsTmp = script;
			String lyricsLineTmp = script;
			String currentLine = "";
			int first = 0;
			int index;
			// This first loop runs only while '[' is the second character, covering a script with
			// one leading character. Each pass drops that character, both brackets and the tag, so
			// "x[01:23.45]Hello" loses 11 characters and leaves "Hello".
			while ((first = TextUtils.indexOf(lyricsTmp, '[')) == 1) {
				String timeStr = lyricsTmp.substring(first + 1,
						TextUtils.indexOf(lyricsTmp, ']'));
				// time tag format is mm:ss.xx
				if (timeStr.length() == 8) {
					try {
						int minus = Integer.parseInt(timeStr.substring(0, 2));
						int seconds = Integer.parseInt(timeStr.substring(3, 5));
						int mini = Integer.parseInt(timeStr.substring(6, 8));
						// Minutes and seconds are scaled, and the last two digits are hundredths.
						// Example: "01:23.45" gives 60000 + 23000 + 450 = 83450.
						int mSec = (minus * 60 * 1000) + (seconds * 1000)
								+ mini * 10;
						mTimerr.add(mSec);
					} catch (Exception ex) {
					}
				}
				lyricsLineTmp = lyricsTmp.substring(timeStr.length() + 3,
						lyricsTmp.length());

				lyricsTmp = lyricsLineTmp;
			}

			index = lyricsTmp.indexOf("[");
			// Text before the next '[' becomes the line for the collected times; with no '[' the
			// whole rest is the line. An index of 0 or 1 leaves the line empty, so those times get
			// no row.
			if (index > 1) {
				currentLine = lyricsTmp.substring(0, index);
				lyricsTmp = lyricsTmp.substring(index, lyricsTmp.length());
			} else if (index < 0) {
				currentLine = lyricsTmp;
				lyricsTmp = "";
			}
			// Each collected time gets its own row with the same text; empty or CRLF text gets
			// none.
			for (int i = 0; i < mTimerr.size(); i++) {
				if (currentLine != null && !currentLine.equals("")
						&& !currentLine.equals(keyEmpty)) {
					LrcRow item = new LrcRow("", (int) mTimerr.get(i),
							currentLine);
					result.add(item);
				}
			}
			mTimerr.clear();
			// Each step takes every tag at the start, then the text up to the next '['. For
			// "[00:05.00][00:10.00]Chorus[00:15.00]Next" the first step gives rows at 5000 and
			// 10000 for "Chorus", the second a row at 15000 for "Next".
			while (lyricsTmp.length() != 0) {
				while ((first = TextUtils.indexOf(lyricsTmp, '[')) == 0) {
					String timeStr = lyricsTmp.substring(first + 1,
							TextUtils.indexOf(lyricsTmp, ']'));
					// mm:ss.xx
					if (timeStr.length() == 8) {
						try {

							int minus = Integer.parseInt(timeStr
									.substring(0, 2));
							int seconds = Integer.parseInt(timeStr.substring(3,
									5));
							int mini = Integer.parseInt(timeStr.substring(6, 8));
							int mSec = (minus * 60 * 1000) + (seconds * 1000)
									+ mini * 10;
							mTimerr.add(mSec);
						} catch (Exception ex) {
						}
					}

					// Tags of any other length, such as "[ar:Name]", give no time but are still
					// stripped; the cut is the tag length plus two brackets.
					lyricsLineTmp = lyricsTmp.substring(timeStr.length() + 2,
							lyricsTmp.length());
					lyricsTmp = lyricsLineTmp;
				}

				index = lyricsTmp.indexOf("[");
				if (index > 1) {
					currentLine = lyricsTmp.substring(0, index);
					lyricsTmp = lyricsTmp.substring(index, lyricsTmp.length());
				} else {
					// An index of 1 takes a single character of text before the next tag.
					if (!TextUtils.isEmpty(lyricsTmp)
							&& lyricsTmp.length() > index && index > 0) {
						currentLine = lyricsTmp.substring(0, index);
						lyricsTmp = lyricsTmp.substring(index, lyricsTmp
								.length());
					} else {
						// With no '[' left, the remainder becomes the last line and the loop ends.
						currentLine = index < 0 ? lyricsTmp : "";
						lyricsTmp = "";
					}
				}
				for (int i = 0; i < mTimerr.size(); i++) {
					if (currentLine != null && !currentLine.equals("")
							&& !currentLine.equals(keyEmpty)) {
						LrcRow item = new LrcRow("", (int) mTimerr.get(i),
								currentLine);
						result.add(item);
					}
				}
				mTimerr.clear();
			}

			// Ascending by time; Collections.sort is stable, so rows with equal times keep their
			// script order.
			Collections.sort(result, new Comparator<LrcRow>() {
				public int compare(LrcRow object1, LrcRow object2) {
					return (object1.time > object2.time) ? 1
							: ((object1.time < object2.time) ? -1 : 0);
				}
			});

			return result;
		} catch (Exception ex) {
			// Any exception, such as a '[' with no ']' after it, stops parsing and returns the
			// rows built so far, unsorted.
			ex.printStackTrace();

		}
		return result;
	}

	@Override
	public List<LrcRow> getStaticLrcRows(String rawLrc) {
		LogUtils.d(TAG + "getLrcRows by rawString");
		StringReader reader;
		BufferedReader br;
		List<LrcRow> rows;
		if (rawLrc == null || rawLrc.length() == 0) {
			LogUtils.e(TAG + "getLrcRows rawLrc null or empty");
			return null;
		}
		reader = new StringReader(rawLrc);
		br = new BufferedReader(reader);
		rows = new ArrayList<LrcRow>();
		try {
			String temp = null;
			do {
				temp = br.readLine();
				if (temp != null && temp.length() > 0) {
					// Each non-empty line becomes an untimed row at time 0 with "0" as its first
					// argument, in input order.
					LrcRow item = new LrcRow("0", 0L, temp);
					rows.add(item);
				}
			} while (temp != null);

			return rows;
		} catch (Exception e) {
			LogUtils.e(TAG + "parse exceptioned:" + e.getMessage());
		} finally {
			try {
				br.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			reader.close();
		}
		return null;
	}

}
