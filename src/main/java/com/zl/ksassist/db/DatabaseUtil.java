/*
 * Maps table names to the currently selected mode. A single static curMode, changed through
 * setCurMode, makes the mode-dependent getters return the t-prefixed names for MODE_TIKU or the
 * yt-prefixed ones for MODE_YATI, while QueType is shared by both.
 */
package com.zl.ksassist.db;

public class DatabaseUtil {
	//题库和预题
	public static final int MODE_TIKU = 0;
	public static final int MODE_YATI = 1;
	
	private static int curMode = MODE_TIKU;
	public static int getCurMode(){
		return curMode;
	}
	/**
	 * Any value is accepted, and for anything other than the two constants the mode-dependent
	 * getters return null.
	 */
	public static void setCurMode(int mode){
		curMode = mode;
	}
	
	public static String QueType(){
		return "tQueType";
	}
	public static String Cate(){
		String name = null;
		if(curMode == MODE_TIKU){
			name = "tCate";
		}else if(curMode == MODE_YATI){
			name = "ytCate";
		}
		return name;
	}
	public static String CateList(){
		String name = null;
		if(curMode == MODE_TIKU){
			name = "tCateList";
		}else if(curMode == MODE_YATI){
			name = "ytCateList";
		}
		return name;
	}
	public static String Que(){
		String name = null;
		if(curMode == MODE_TIKU){
			name = "tQue";
		}else if(curMode == MODE_YATI){
			name = "ytQue";
		}
		return name;
	}
	public static String QueOpt(){
		String name = null;
		if(curMode == MODE_TIKU){
			name = "tQueOpt";
		}else if(curMode == MODE_YATI){
			name = "ytQueOpt";
		}
		return name;
	}
	public static String QueLog(){
		String name = null;
		if(curMode == MODE_TIKU){
			name = "tQueLog";
		}else if(curMode == MODE_YATI){
			name = "ytQueLog";
		}
		return name;
	}
}
