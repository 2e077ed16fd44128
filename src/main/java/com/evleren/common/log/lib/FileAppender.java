/*
 * Appender that writes strings as lines of one UTF-8 file. The constructor and setters only store
 * options; activateOptions applies them through setFile, which closes the old writer and opens the
 * new one. The append methods write through subAppend under the object's lock and drop input once
 * the closed flag is set. Without buffering every line is flushed at once; with it, flush or close
 * pushes out pending text.
 */
package com.evleren.common.log.lib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Logger writing each message as a line of a UTF-8 file. The file is opened by activateOptions.
 * Without bufferedIO every line is flushed at once.
 */
public class FileAppender extends AppenderSkeleton {

    /**
     * Platform line separator, or "\n" when the property is missing.
     */
    private static final String LINE_SEP = System.getProperty("line.separator", "\n");

    protected String fileName = null;
    protected boolean fileAppend = true;
    protected boolean bufferedIO = false;
    /**
     * 8 KiB; used only when bufferedIO is set.
     */
    protected int bufferSize = 8 * 1024;
    protected Writer writer;

    public FileAppender() {
    }

    /**
     * Only keeps the options; activateOptions opens the file.
     */
    public FileAppender(String fileName, boolean append) throws IOException {
        // Declares IOException, but opens nothing here.
        this.fileName = fileName;
        this.fileAppend = append;
    }

    public void setBufferedIO(boolean bufferedIO) {
        this.bufferedIO = bufferedIO;
    }

    /**
     * Closes the current file and opens fileName, creating its folders.
     */
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
        // The old writer is closed first; closing a BufferedWriter also writes out its pending
        // lines.
        reset();
        File file = new File(fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing folders are created; if that fails, the FileOutputStream below throws.
            parent.mkdirs();
        }
        // append true adds to the end of the file, false truncates it.
        Writer fw = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
        if (bufferedIO) {
            fw = new BufferedWriter(fw, bufferSize);
        }
        this.writer = fw;
        this.fileName = fileName;
        this.fileAppend = append;
        this.bufferedIO = bufferedIO;
        this.bufferSize = bufferSize;
        // Clearing closed lets a closed appender be used again after a new setFile.
        this.closed = false;
    }

    /**
     * Closes the writer, if any.
     */
    protected synchronized void reset() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log("Could not close " + fileName, e);
            }
            // Set to null even when close threw, so the old writer is never used again.
            writer = null;
        }
    }

    @Override
    public void activateOptions() throws IOException {
        if (fileName != null) {
            setFile(fileName, fileAppend, bufferedIO, bufferSize);
        } else {
            // Without a file name no writer is opened, and later appends log "No output file".
            Loge("File option not set for appender [" + name + "].");
        }
    }

    protected void subAppend(String msg) {
        if (writer == null) {
            Loge("No output file for appender [" + name + "].");
            return;
        }
        try {
            writer.write(msg);
            writer.write(LINE_SEP);
            // When buffered, lines can wait until the buffer of bufferSize chars fills, or until
            // flush or close is called.
            if (!bufferedIO) {
                writer.flush();
            }
        } catch (IOException e) {
            // Write errors are logged and not passed to the caller.
            Log("Failed to write to " + fileName, e);
        }
    }

    /**
     * Runs under the lock taken in append(List), so the list's lines are never interleaved with
     * other appends.
     */
    protected void subAppend(List<String> list) {
        for (String msg : list) {
            subAppend(msg);
        }
    }

    @Override
    public void log(int type, String info) {
        // The type is ignored; every level is written the same way.
        append(info);
    }

    @Override
    public synchronized void append(String info) {
        // After close, messages are dropped silently.
        if (closed) {
            return;
        }
        subAppend(info);
    }

    @Override
    public synchronized void append(List<String> infoList) {
        if (closed || infoList == null) {
            return;
        }
        subAppend(infoList);
    }

    @Override
    public synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                Log("Failed to flush " + fileName, e);
            }
        }
    }

    @Override
    public synchronized void close() {
        // Closes the writer, writing out any buffered lines; appends are dropped until setFile
        // reopens it.
        closed = true;
        reset();
    }
}
