/*
 * Gives Logger implementations a common base. It holds a name and a closed flag for subclasses and
 * has a no-op activateOptions hook. Its own diagnostics go to logcat under the tag TM_Log, while
 * logging, appending, flushing and closing are left abstract.
 */
package com.evleren.common.log.lib;

import android.util.Log;

import java.io.IOException;
import java.util.List;

public abstract class AppenderSkeleton implements Logger {

    protected boolean closed = false;
    protected String name;

    public void activateOptions() throws IOException {

    }

    public void Log(String contents) {
        Log.i("TM_Log", contents);
    }

    public void Loge(String contents) {
        Log.e("TM_Log", contents);
    }

    /**
     * Unlike the single-argument Log, this overload writes at error level so that the throwable's
     * trace is included.
     */
    public void Log(String contents, Throwable tr) {
        Log.e("TM_Log", contents, tr);
    }

    public final String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public abstract void flush();

    @Override
    public abstract void log(int type, String info);

    @Override
    public abstract void append(String info);

    @Override
    public abstract void append(List<String> infoList);

    @Override
    public abstract void close();
}
