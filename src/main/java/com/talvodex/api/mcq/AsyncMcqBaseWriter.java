/*
 * Wraps another BaseWriter so that each write call is queued on an executor and returns at once.
 * The wrapped writer does the real send later on a pool thread. Each queued task also carries the
 * message as text, so a task the pool drops can be logged. A task is dropped when it is rejected
 * on submit or discarded by destroy. The constructor swaps the pool's default abort policy for a
 * logging handler, which turns rejections into log lines instead of exceptions in the caller.
 * After destroy, later writes are rejected by the pool.
 */
package com.talvodex.api.mcq;

import com.talvodex.api.commons.util.ApiLogger;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncMcqBaseWriter implements BaseWriter {
    private ExecutorService msgPool;
    private BaseWriter baseWriter;

    public AsyncMcqBaseWriter(ExecutorService threadPool, BaseWriter baseWriter) {
        // Both collaborators are required; failing here avoids a NullPointerException later on a
        // pool thread.
        if (threadPool == null || baseWriter == null) {
            throw new NullPointerException("threadPool or baseWriter is null.");
        }

        this.msgPool = threadPool;
        this.baseWriter = baseWriter;

        // 检查线程池的rejectExecutionHandler，如果是默认的，重写为 LogRejectedExecutionHandler
        if (threadPool instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor tpe = (ThreadPoolExecutor) threadPool;

            // This is an exact class match, so only the plain AbortPolicy is replaced and a
            // subclass or custom handler is kept. The change applies to the caller's pool as a
            // whole, so other tasks rejected by it are also dropped without an exception.
            if (tpe.getRejectedExecutionHandler().getClass().equals(ThreadPoolExecutor.AbortPolicy.class)) {
                tpe.setRejectedExecutionHandler(new LogRejectedExecutionHandler());
            }
        }
    }

    @Override
    public String getWriteKey() {
        return baseWriter.getWriteKey();
    }

    @Override
    public void writeMsg(final String msg) {
        // msg is captured for the send and also handed to DisposbleRunnable for the drop log.
        // Errors thrown by baseWriter occur on the pool thread, not in this caller.
        msgPool.execute(new DisposbleRunnable(msg) {
            @Override
            public void run() {
                baseWriter.writeMsg(msg);
            }
        });
    }

    @Override
    public void writeMsg(final long hashKey, final String msg) {
        msgPool.execute(new DisposbleRunnable(msg) {
            @Override
            public void run() {
                baseWriter.writeMsg(hashKey, msg);
            }
        });
    }

    @Override
    public void writeMsg(final byte[] msg) {
        // The byte[] is decoded to text at submit time only for the drop log; the wrapped writer
        // still receives the original bytes.
        msgPool.execute(new DisposbleRunnable(msg) {
            @Override
            public void run() {
                baseWriter.writeMsg(msg);
            }
        });
    }

    @Override
    public void writeMsg(final long hashKey, final byte[] msg) {
        msgPool.execute(new DisposbleRunnable(msg) {
            @Override
            public void run() {
                baseWriter.writeMsg(hashKey, msg);
            }
        });
    }

    @Override
    @Deprecated
    public void writeMsg2(final String msg) {
        msgPool.execute(new DisposbleRunnable(msg) {
            @Override
            public void run() {
                baseWriter.writeMsg2(msg);
            }
        });
    }

    /**
     * shutdownNow tries to stop running sends and returns the tasks that were queued but never
     * started. Those tasks are logged here and never sent. A second call returns early.
     */
    public void destroy() {
        if (msgPool.isShutdown()) {
            return;
        }
        List<Runnable> tasks = msgPool.shutdownNow();

        for (Runnable runnable : tasks) {
            // Only this writer's tasks carry a message; any other task returned from a shared pool
            // is dropped without a log line.
            if (runnable instanceof DisposbleRunnable) {
                ApiLogger.warn("AsyncMcqBaseWriter drop msg:" + ((DisposbleRunnable) runnable).message);
            }
        }
    }

    /**
     * 表示可丢弃的消息
     */
    private static abstract class DisposbleRunnable implements Runnable {
        /**
         * Text form of the payload, read only by the drop logs in destroy and
         * LogRejectedExecutionHandler.
         */
        private String message;

        public DisposbleRunnable(String msg) {
            message = msg;
        }

        public DisposbleRunnable(byte[] msg) {
            try {
                // The JVM always supports UTF-8, so the platform-charset fallback is only a formal
                // branch.
                message = new String(msg, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                message = new String(msg);
            }
        }
    }

    /**
     * 记录丢弃日志的拒绝策略
     */
    public static class LogRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // A rejected task is discarded, neither run nor rethrown; only DisposbleRunnable tasks
            // get a log line with their message.
            if (r instanceof DisposbleRunnable) {
                ApiLogger.warn("AsyncMcqBaseWriter drop msg:" + ((DisposbleRunnable) r).message);
            }
        }
    }
}
