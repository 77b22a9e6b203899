/* Replacement for the outside com.alibaba.common.lang.diagnostic class of the same name: only the members this project calls. */
package com.alibaba.common.lang.diagnostic;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import java.util.LinkedList;

/**
 * Times nested steps of the current thread and logs each step's duration at debug.
 */
public class Profiler {
    private static final Logger log = LoggerFactory.getLogger(Profiler.class);

    private static final ThreadLocal entries = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    public static void enter(String message) {
        ((LinkedList) entries.get()).addFirst(new Object[] { message, new Long(System.currentTimeMillis()) });
    }

    /**
     * End the newest step; does nothing when no step was entered.
     */
    public static void release() {
        LinkedList stack = (LinkedList) entries.get();
        if (!stack.isEmpty()) {
            Object[] entry = (Object[]) stack.removeFirst();
            if (log.isDebugEnabled()) {
                long duration = System.currentTimeMillis() - ((Long) entry[1]).longValue();
                log.debug(entry[0] + ": " + duration + " ms");
            }
        }
    }
}
