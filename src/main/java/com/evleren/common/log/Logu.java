/*
 * Static facade that forwards each level's calls to TmLog, passing an empty tag when the caller
 * gives none.
 */
package com.evleren.common.log;

import com.evleren.common.log.bean.TmLog;

public class Logu {
    /**
     * Copied into TmLog.LOG_TAG only by initFile, so it must be set before that call.
     */
    public static String LOG_TAG = "";
	private static final int Log_Level_verbose = 0;
    private static final int Log_Level_debug = 1;
    private static final int Log_Level_info = 2;
    private static final int Log_Level_warn = 3;
    private static final int Log_Level_error = 4;
    
    
    public static void v(String msg){
    	TmLog.v("", msg);
    }
    
    public static void v(String tag, String msg) {
    	TmLog.v(tag, msg);
    }
    
    public static void v(String tag, String info, Throwable tr){
    	TmLog.v(tag, info, tr);
    }
    
    /**
     * Logs an empty message with an empty tag at debug level.
     */
    public static void d(){
    	TmLog.d("", "");
    }
    
	public static void d(String msg) {
		TmLog.d("", msg);
	}
    
    public static void d(String tag, String info){
    	TmLog.d(tag, info);
    }
    
    public static void d(String tag, String info, Throwable tr){	
    	TmLog.d(tag, info, tr);
    }
    
    public static void i(String info){
    	TmLog.i("", info);
    }
    
    public static void i(String tag, String info){
    	TmLog.i(tag, info);
    }
    
    public static void i(String tag, String info, Throwable tr){
    	TmLog.i(tag, info, tr);
    }
    
    public static void w(String msg){
    	TmLog.w("", msg);
    }
    
    public static void w(String tag, String info){
    	TmLog.w(tag, info);
    }
    
    public static void w(String tag, String info, Throwable tr){
    	TmLog.w(tag, info, tr);
    }
    
    public static void e(String msg){
    	TmLog.e("", msg);
    }
    
    public static void e(String tag, String info){
    	TmLog.e(tag, info);
    }
    
    public static void e(Throwable tr){
    	// Concatenating with "" turns a null exception message into the text "null".
    	TmLog.e("", ""+tr.getMessage(), tr);
    }
    
    public static void e(String tag, String info, Throwable tr){
    	TmLog.e(tag, info, tr);
    }
    
    public static void initFile() {
    	// The tag is copied before TmLog.initFile runs, so file setup sees the current value.
    	TmLog.LOG_TAG = LOG_TAG;
    	TmLog.initFile();
    }
    
    public static void flush(){
    	TmLog.flush();
    }
}
