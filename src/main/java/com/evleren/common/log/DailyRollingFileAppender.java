package com.evleren.common.log;

import com.evleren.common.log.lib.FileAppender;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * FileAppender that moves the current file to a dated name when the day changes. This is checked
 * on every append.
 */
public class DailyRollingFileAppender extends FileAppender {

	/**
	 * Suffix of the scheduled name before the first check. It makes that first check adopt today's
	 * name instead of rolling.
	 */
	public static final String STARTING_UP_TIME = "2017-01-01";

	/**
	 * The date pattern. By default, the pattern is set to "'.' yyyy-MM-dd" meaning daily rollover.
	 */
	private String datePattern = "'.'yyyy-MM-dd";

	/**
	 * The log file will be renamed to the value of the scheduledFilename variable when the next interval is entered. The precise time when a rollover occurs depends on logging
	 * activity.
	 */
	private String scheduledFilename;

	/**
	 * The time of the last rollover check.
	 */
	private long nextCheck = System.currentTimeMillis() - 1;

	SimpleDateFormat sdf;

	/** The default constructor does nothing. */
	public DailyRollingFileAppender() {
	}

	/**
	 * Instantiate a <code>DailyRollingFileAppender</code> and open the file designated by <code>filename</code>. The opened filename will become the ouput destination
	 * for this appender.
	 */
	public DailyRollingFileAppender(String filename, String datePattern) throws IOException {
		super(filename, true);
		this.datePattern = datePattern;
		activateOptions();
	}

	/**
	 * The <b>DatePattern</b> takes a string in the same format as expected by {@link SimpleDateFormat}. This options determines the rollover schedule.
	 */
	public void setDatePattern(String pattern) {
		datePattern = pattern;
	}

	/** Returns the value of the <b>DatePattern</b> option. */
	public String getDatePattern() {
		return datePattern;
	}

	@Override
	public void activateOptions() throws IOException {
		if (datePattern != null && fileName != null) {
			sdf = new SimpleDateFormat(datePattern);
			File file = new File(fileName);
			if (file.exists()) {
				// A file left by a previous run is moved aside first, suffixed with its own
				// last-modified day in datePattern.
				String targetFilename = fileName + sdf.format(new Date(file.lastModified()));
				renameFile(fileName, targetFilename);
			}
			// The sentinel ensures the first rollOver only records today's name.
			scheduledFilename = fileName + "." + STARTING_UP_TIME;
		} else {
			String msg = "Either File or DatePattern options are not set for appender [" + name + "].";
			Loge(msg);
		}
		super.activateOptions();
	}

	/**
	 * Rename the file with target file name
	 */
	void renameFile(String scr, String target) {
		try {
			File targetFile = new File(target);
			// Never overwrites an existing file. If x.tm.d exists, x.tm.d_1 is tried, then
			// x.tm.d_2, and so on.
			int i = 0;
			//检查目标文件是否存在
			while (targetFile.exists()) {
				targetFile = new File(target + "_" + ++i);
			}
			File scrFile = new File(scr);
			boolean result = scrFile.renameTo(targetFile);
			if (result) {
				Log(scr + " ->>> " + target);
			} else {
				Loge("Failed to rename [" + scr + "] to [" + target + "].");
			}
		} catch (Exception e) {
			Log(e.getMessage(), e);
		}
	}

	/**
	 * Roll over the current log file.
	 */
	void rollOver() throws IOException {

		/* Compute filename, but only if datePattern is specified */
		if (datePattern == null) {
			Loge("datePattern is null");
			return;
		}
		nextCheck = System.currentTimeMillis();

		// Name the current file would get today, e.g. fileName plus "." plus the day as
		// yyyy-MM-dd.
		String datedFilename = fileName + sdf.format(nextCheck);

		// It is too early to roll over because we are still within the
		// bounds of the current interval. Rollover will occur once the
		// next interval is reached.
		if (scheduledFilename.endsWith(STARTING_UP_TIME) || datedFilename.endsWith(STARTING_UP_TIME)
			|| scheduledFilename.equals(datedFilename)) {
			scheduledFilename = datedFilename;
			File file = new File(fileName);
			if (file.exists()) {
				return;
			}
		}

		Loge("2 scheduledFilename:" + scheduledFilename + ",datedFilename:" + datedFilename);

		// close current file, and rename it to scheduledFilename
		this.reset();

		renameFile(fileName, scheduledFilename);

		try {
			// Reopens fileName in append mode with the same buffering settings.
			setFile(fileName, true, bufferedIO, bufferSize);
		} catch (IOException e) {
			Loge("setFile(" + fileName + ", true) call failed.");
		}
		scheduledFilename = datedFilename;

	}

	/**
	 * This method differentiates DailyRollingFileAppender from its super class.
	 * <p>
	 * Before actually logging, this method will check whether it is time to do a rollover. If it is, it will schedule the next rollover time and then rollover.
	 */
	@Override
	protected void subAppend(String msg) {
		// A failed rollover still lets the message be written. The interrupt flag is restored for
		// InterruptedIOException.
		try {
			rollOver();
		} catch (IOException ioe) {
			if (ioe instanceof InterruptedIOException) {
				Thread.currentThread().interrupt();
			}
			Log("rollOver() failed.", ioe);
		}
		try {
			super.subAppend(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void subAppend(List<String> list) {
		try {
			rollOver();
		} catch (IOException ioe) {
			if (ioe instanceof InterruptedIOException) {
				Thread.currentThread().interrupt();
			}
			Log("rollOver() failed.", ioe);
		}
		try {
			super.subAppend(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
