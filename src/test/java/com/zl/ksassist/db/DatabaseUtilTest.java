/*
 * Checks that DatabaseUtil's table-name getters switch between the t and yt prefixes with the
 * current mode.
 */
package com.zl.ksassist.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DatabaseUtilTest {

	@Test
	public void namesFollowTheMode() {
		DatabaseUtil.setCurMode(DatabaseUtil.MODE_TIKU);
		assertEquals("tCate tCateList tQue tQueOpt tQueLog tQueType", names());
		DatabaseUtil.setCurMode(DatabaseUtil.MODE_YATI);
		// QueType keeps its tQueType name in both modes.
		assertEquals("ytCate ytCateList ytQue ytQueOpt ytQueLog tQueType", names());
		// Puts the mode back to MODE_TIKU, since it is set through a static call and later tests
		// start from it.
		DatabaseUtil.setCurMode(DatabaseUtil.MODE_TIKU);
	}

	private static String names() {
		return String.join(" ", DatabaseUtil.Cate(), DatabaseUtil.CateList(), DatabaseUtil.Que(),
				DatabaseUtil.QueOpt(), DatabaseUtil.QueLog(), DatabaseUtil.QueType());
	}
}
