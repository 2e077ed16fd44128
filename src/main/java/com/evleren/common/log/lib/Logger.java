/*
 * Contract for log sinks: write a typed entry, or append one string or a batch, then flush and
 * close.
 */
package com.evleren.common.log.lib;

import java.util.List;

public interface Logger {
    void log(int type, String info);

    void append(String info);

    void append(List<String> infoList);

    void close();

    void flush();
}
