/*
 * Buffers log lines and writes them to per-key daily rolling files on one background writer
 * thread, pruning old files as it goes. Callers use getInstance and logu, which queue a TMLogBean
 * under mLogLock. The writer thread moves queued beans into the mLogBeans batch and passes full or
 * idle batches to writeLogs, which takes a cached DailyRollingFileAppender from getLogger. crash
 * and flushLog write on the caller's thread under the same lock. deleteByOverdue runs after writes
 * but does work at most hourly, and shareLog packs the log directory into one archive.
 */
package com.evleren.common.log;

import android.text.TextUtils;
import android.util.Log;

import com.evleren.common.app.TmApplication;
import com.evleren.common.log.bean.TMLogBean;
import com.evleren.common.log.bean.TmLog;
import com.evleren.common.log.lib.Logger;
import com.evleren.common.log.util.FileUtils;
import com.evleren.common.log.util.GzipUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LogServiceManager {
	private static final String TAG = "TP_LogServiceManager";

	private static LogServiceManager instance;
	private static Object mLock = new Object();

	/**
	 * Ends with a separator, so getLogger and shareLog append names to it directly.
	 */
	public final static String LOG_FILE_DIR = FileUtils.getAppPath() + File.separator + "log" + File.separator;

	//10天 1000 * 60 * 60 * 24 * 10
	private static final long KEEP_DAY_NUMBERS = 864000000L;
	//SD卡剩余否则开始删除文件，以M为单位
	private static final long KEEP_FREE_STORE = 100;
	/**
	 * Static and set at class load, so the first cleanup in deleteByOverdue runs only after more
	 * than an hour has passed since then.
	 */
	private static long mLastTimeCheck = System.currentTimeMillis();

	//攒满MAX_LOG_BEANS条log写入一次
	private LinkedList<TMLogBean> mLogBeans = new LinkedList<>();
	/**
	 * A batch is written as soon as it holds this many beans; smaller batches wait until the queue
	 * runs empty.
	 */
	private final int MAX_LOG_BEANS = 10;
	//----------------------------------------------//

	private static final int EVENT_WRITE_LOG = 100;
	private static final int EVENT_FLUSH_LOG = 101;

	// The queue for all logs
	private ArrayDeque<TMLogBean> mLogQeque = new ArrayDeque<>();
	/**
	 * Guards mLogQeque, mLogBeans and the appenders in mLogMap, and is the monitor the writer
	 * thread waits on.
	 */
	private Object mLogLock = new Object();
	//本地文件log线程运行标志
	private boolean mLogRuning = true;
	private Thread mWriteLogThread = null;

	/**
	 * Holds one appender per key, created lazily by getLogger; the public logu always uses the
	 * package name as key.
	 */
	private HashMap<String, Logger> mLogMap = new HashMap<>();

	private String mPackageName;
	
	//--------------------------------------------------//
	private LogServiceManager() {
		Log.i(TAG, "LogServiceManager");
		mPackageName = TmApplication.getInstance().getPackageName();
		/**
		 * 1.启动批量打印线程，Log攒10条或者空闲20s 把LOG写入本地文件（定位到包名）
		 * 2.文件清空以及SD卡空间释放 改为10天
		 * 3.文件分享
		 * 4.主线程崩溃写入Log，子线程未完成输入Log
		 */
		startWriteLog();
	}

	/**
	 * Each loop step holds mLogLock. wait releases it, so addWriteLogs can enqueue, and its
	 * notifyAll wakes the thread early; with no new logs the thread wakes every 20 seconds.
	 */
	private void startWriteLog() {
		mWriteLogThread = new Thread("LogService_Thread") {
			@Override
			public void run() {
				while (mLogRuning) {
					synchronized (mLogLock) {
						TMLogBean bean = mLogQeque.poll();
						if (bean == null) {
							try {
								//队列为空时写入已攒的log，没有则flush文件
								if (mLogBeans.size() > 0) {
									// Queue empty: the partial batch is written and flushed, so
									// lines reach disk about 20 seconds after logging goes idle.
									writeLogs(getLogBeans(), true);
								} else {
									// Nothing batched: each appender is still flushed, since
									// getLogger creates them with buffered IO.
									flushFile();
								}

								mLogLock.wait(1000 * 20);
							} catch (InterruptedException e) {
								// An interrupt is only printed; the loop keeps running while
								// mLogRuning is true.
								e.printStackTrace();
							}
							continue;
						}

						mLogBeans.add(bean);
						if (mLogBeans.size() >= MAX_LOG_BEANS) {

							// A full batch of 10 is written without a flush; flushing is left to
							// the idle path.
							writeLogs(getLogBeans(), false);
						}

					}
				}

			}
		};
		mWriteLogThread.start();

	}

	/**
	 * notifyAll wakes the writer from its 20-second wait, so the bean is taken as soon as the lock
	 * is free.
	 */
	private void addWriteLogs(TMLogBean bean) {
		synchronized (mLogLock) {
			mLogQeque.add(bean);
			mLogLock.notifyAll();
		}
	}

	/**
	 * Lazily creates the single instance under mLock; the first call starts the writer thread and
	 * needs TmApplication.getInstance() to be available.
	 */
	public static LogServiceManager getInstance() {
		synchronized (mLock) {
			if (instance == null) {
				instance = new LogServiceManager();
			}
			return instance;
		}
	}

	public void release() {
	}

	public void logu(int level, String msg) {
		logu(level, mPackageName, "", msg);
	}

	private void logu(int level, String key, String tag, String msg) {
		TMLogBean bean = new TMLogBean(level, key, tag, msg);

		addWriteLogs(bean);

		return;
	}

	/**
	 * 退出App的时候，立即触发writelog
	 */
	public void crash(int leve, String msg) {
		Log.e(TAG, "crash");
		// The pending batch is written and flushed first, so earlier lines come before the crash
		// line. The crash bean is then written directly on the caller's thread, not queued; beans
		// still waiting in mLogQeque are not written here.
		flushLog();
		// the writer thread uses the batch and the appenders under mLogLock too
		synchronized (mLogLock) {
			try {
				// writeLog flushes a Log_Level_crash bean right after writing it.
				writeLog(new TMLogBean(leve, mPackageName, "", msg));
			} catch (Exception e1) {
				Log.i(TAG, String.valueOf(e1.getMessage()));
			}
		}
	}

	/**
	 * Copies and empties the batch in one step, so the caller owns the returned list and new beans
	 * start a fresh batch; the caller must hold mLogLock.
	 */
	private ArrayList<TMLogBean> getLogBeans() {
		ArrayList<TMLogBean> beans = new ArrayList<>();
		beans.addAll(mLogBeans);
		mLogBeans.clear();
		return beans;
	}

	/**
	 * Exceptions are swallowed, so crash continues to its own write even if this one fails.
	 */
	public void flushLog() {
		//1.批量写Log 移除Handle写入
		synchronized (mLogLock) {
			try {
				writeLogs(getLogBeans(), true);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Flushes every cached appender, not just the package one; the caller holds mLogLock.
	 */
	private void flushFile() {
		for (Logger logger : mLogMap.values()) {
			logger.flush();
		}
		Log.e(TAG, "flushFile @@@@@@@@@@@@");
	}

	private void writeLogs(List<TMLogBean> beans) {
		writeLogs(beans, false);
	}

	/**
	 * 批量写入log，按第一条有效log的key选择文件
	 */
	private void writeLogs(List<TMLogBean> beans, boolean flush) {

		// A null or empty batch only logs a message. With no SD card the method returns, and
		// because getLogBeans has already removed the batch from mLogBeans, those lines are not
		// retried.
		if (beans != null && beans.size() > 0) {
			if (!FileUtils.isSdExist()) {
				Log.e(TAG, "sdcard unmounted");
				return;
			}
			
			if (beans != null && beans.size() > 0) {
				// The file is chosen by the first non-null bean with a non-empty key, and every
				// bean in the batch goes to that file whatever its own key. Example: beans [null,
				// key "", key "pkg"] pick "pkg"; if no bean has a key, nothing is written.
				String key = null;
				for (TMLogBean b : beans) {
					if (b == null) {
						continue;
					}

					key = b.getKey();
					if (!TextUtils.isEmpty(key)) {
						break;
					}
				}

				if (!TextUtils.isEmpty(key)) {
					// getLogger returns null when the file can't be opened; the batch is then
					// dropped with an error log.
					Logger logger = getLogger(key);
		
					if (logger != null) {
						ArrayList<String> msgList = new ArrayList<>();
						for (TMLogBean b : beans) {
							if (b != null) {
								msgList.add(b.getMsg());
							}
						}
						
						logger.append(msgList);

						if (flush) {
							logger.flush();
						}
					} else {
						Log.e(TAG, "key:[" + key + "] is illegality@@@@@@@@@@@@");
					}
					// Cleanup runs only when a key was found.
					deleteByOverdue();
				}
			} else{
				Log.e(TAG, "beans is null @@@@@@@@@@@@");
				return;
			}
		}else{
			Log.e(TAG, "beans size= 0 @@@@@@@@@@@@");
			return;
		}

	}

	/**
	 * Writes one bean through its key's appender. Each listed level makes the same log call; only
	 * Log_Level_crash also flushes, and a level missing from the switch is not written.
	 */
	private void writeLog(TMLogBean bean) {
		if (!FileUtils.isSdExist()) {
			Log.e(TAG, "sdcard unmounted");
			return;
		}
		if (bean != null) {
			int type = bean.getLevel();
			Logger logger = getLogger(bean.getKey());
			String logStr = bean.getMsg();
			Log.w(TAG, "writeLog:" + logStr);

			switch (type) {
				case TmLog.Log_Level_verbose:
					if (logger != null) {
						logger.log(type, logStr);
					}
					break;
				case TmLog.Log_Level_debug:
					if (logger != null) {
						logger.log(type, logStr);
					}
					break;
				case TmLog.Log_Level_info:
					if (logger != null) {
						logger.log(type, logStr);
					}
					break;
				case TmLog.Log_Level_warn:
					if (logger != null) {
						logger.log(type, logStr);
					}
					break;
				case TmLog.Log_Level_error:
					if (logger != null) {
						logger.log(type, logStr);
					}
					break;
				case TmLog.Log_Level_crash: {
					Log.e(TAG, "write crash log");
					if (logger != null) {
						logger.log(type, logStr);
						logger.flush();
					}
				}
					break;
			}

			deleteByOverdue();
		}

	}

	/**
	 * The file name is LOG_FILE_DIR + "log_" + key + ".tm", e.g. key "demo" gives
	 * .../log/log_demo.tm, rolled with the '.'yyyy-MM-dd pattern, which appends a dot and the
	 * date.
	 */
	private Logger getLogger(String key) {
		Logger logger = mLogMap.get(key);

		if (logger == null) {
			String logfileName = LOG_FILE_DIR + "log_" + key + ".tm";
			DailyRollingFileAppender rollingFileAppender = null;
			try {
				rollingFileAppender = new DailyRollingFileAppender(logfileName, "'.'yyyy-MM-dd");
				rollingFileAppender.setBufferedIO(true); // 本地log写入使用缓冲
			} catch (IOException e) {
				Log.e(TAG, "onDestroy", e);
				// Nothing is cached on failure, so the next call for this key tries to open the
				// file again.
				return null;
			}

			mLogMap.put(key, rollingFileAppender);
			logger = rollingFileAppender;
		}

		return logger;
	}

	/**
	 * Synchronized on the instance. Returns false when skipped because 3,600,000 ms (one hour)
	 * have not yet passed since the last run; otherwise deletes dated files older than ten days
	 * and, if free space is low, the oldest remaining one.
	 */
	private synchronized boolean deleteByOverdue() {

		// 1小时执行一次清理操作
		if (System.currentTimeMillis() - mLastTimeCheck > 1000 * 60 * 60) {
			mLastTimeCheck = System.currentTimeMillis();
		} else {
			return false;
		}

		// Cutoff is now minus 864,000,000 ms, that is 10 days × 86,400,000 ms.
		long currentTime = System.currentTimeMillis() - KEEP_DAY_NUMBERS;

		File logdir = new File(LOG_FILE_DIR);
		if (logdir.exists() && logdir.isDirectory()) {
			for (File f : logdir.listFiles()) {
				// Active .tm files and names containing STARTING_UP_TIME are skipped.
				if (f.getName().contains(DailyRollingFileAppender.STARTING_UP_TIME) ||
					f.getName().endsWith(".tm")) {
					continue;
				}
				if (f.lastModified() < currentTime && f.exists()) {
					f.delete();
					Log.e(TAG, "delete f:" + f.getName());
				}
				
			}
			//删除第一个文件
			if (FileUtils.getSDAvailableSize() / 1024 / 1024 < KEEP_FREE_STORE) {
				// the active files are kept here as in the pass above
				List<File> logFileList = Arrays.asList(logdir.listFiles(new FilenameFilter() {
					// Uses the same exclusions as the age pass, so only rolled-over files are
					// candidates.
					public boolean accept(File dir, String name) {
						return !name.contains(DailyRollingFileAppender.STARTING_UP_TIME) && !name.endsWith(".tm");
					}
				}));
				//从小到大排列
				Collections.sort(logFileList, new Comparator<File>() {
					public int compare(File f1, File f2) {
						// Compares by sign rather than returning the difference cast to int, which
						// would wrap: a difference of 3,000,000,000 ms becomes a negative int.
						long diff = f1.lastModified() - f2.lastModified();
						if (diff > 0) {
							return 1;
						} else if (diff < 0) {
							return -1;
						}
						return 0;
					}
				});
				if (logFileList != null && logFileList.size() > 0) {
					// Only the single oldest file is removed per run; further space is freed on
					// later hourly runs.
					File needDelFile = logFileList.get(0);
					if (null != needDelFile && needDelFile.exists()) {
						Log.e(TAG, "delete|needDelFile|" + needDelFile.getName());
						return needDelFile.delete();
					}
				}
			}
		}
		// Also true when the directory is missing or the free-space check needed no deletion.
		return true;
	}


	/**
	 * True for null, empty or whitespace-only strings; any non-whitespace character gives false,
	 * so "null" itself gives false.
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return !str.equals("null");
	}

	/**
	 * 将文件压缩 根据包名来分档 文件格式改为大压缩包
	 */
	public File shareLog() {
		//文件打包分享
		File curLogDir = new File(LOG_FILE_DIR);
		if (curLogDir.exists()) {
			String parentDir = curLogDir.getParent();
			// The archive is placed in the parent of the log directory, and any archive left from
			// a previous call is deleted first.
			File tarDistFile = new File(parentDir, "tmlog_pack.tar");
			if (tarDistFile != null && tarDistFile.exists()) {
				tarDistFile.delete();
			}

			ArrayList<String> logDirs = new ArrayList<>();
			logDirs.add(LOG_FILE_DIR);

			//打包后的格式为.tar.gz
			boolean gzipResult = GzipUtils.compressedGzip(logDirs, tarDistFile.getAbsolutePath(), new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Skips only blank names, so every file in the directory is packed.
					return !isBlank(filename);
				}
			});

			// The plain .tar is removed after compressing; the returned .tar.gz path beside it is
			// not checked for existence here.
			if (tarDistFile != null && tarDistFile.exists()) {
				tarDistFile.delete();
			}
			Logu.i(TAG, "gzipResult:" + gzipResult);
			if (gzipResult) {
				return new File(parentDir, "tmlog_pack.tar.gz");
			}
		}
		// Null when the log directory is missing or compression failed.
		return null;
	}
}
