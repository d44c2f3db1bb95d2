// Stand-in for Mojang's LogUtils: hands out SLF4J loggers.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Logger lookup. */
public final class LogUtils {
    private LogUtils() {}

    /** A logger named after the class that calls this. */
    public static Logger getLogger() {
        StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
        return LoggerFactory.getLogger(walker.getCallerClass());
    }
}
