/*
 * Holds a single static counter shared by every caller in the process.
 */
package com.talvodex.api.mcq;

import java.util.concurrent.atomic.AtomicInteger;

public class McqUtil {

    // 读线程编号，用于线程名
    public static final AtomicInteger processorId = new AtomicInteger(0);

}
