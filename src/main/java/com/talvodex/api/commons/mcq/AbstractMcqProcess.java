/*
 * Base for MCQ readers: reads the queue under readKey with get until told to stop, and hands each
 * message to the McqRouter when one is set, else to handleMsq.
 */
package com.talvodex.api.commons.mcq;

import com.talvodex.api.commons.cache.driver.VikaCacheClient;
import com.talvodex.api.commons.util.ApiLogger;
import com.talvodex.api.mcq.StartReadingAble;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Nothing here starts threads: the loop runs on whatever thread calls processMsg, and
 * readThreadCountEachMcq is only stored for subclasses to use.
 */
public abstract class AbstractMcqProcess extends AbstractMcqClient implements StartReadingAble {

    protected String    processorName;

    // 每个mcq的读线程数
    protected int       readThreadCountEachMcq = 1;

    /**
     * The queue name used as the get key. With a VikaCacheClient, each successful get consumes one
     * message.
     */
    private String      readKey;

    private McqRouter   mcqRouter;

    /**
     * 没有设置McqRouter时的消息处理
     */
    protected abstract void handleMsq(Object msg);

    /**
     * 循环读取队列消息并处理，interrupted为true时退出
     */
    protected void processMsg(VikaCacheClient client, AtomicBoolean interrupted) {
        // The flag is checked only between passes, so a stop request waits for the current get,
        // sleep or handler to finish.
        while (!interrupted.get()) {
            Object msg = null;
            try {
                // A VikaCacheClient whose server is ignored also returns null, so that case sleeps
                // here too instead of spinning.
                msg = client.get(readKey);
                if (msg == null) {
                    // 队列为空，稍等
                    Thread.sleep(100);
                } else if (mcqRouter != null) {
                    mcqRouter.handle(readKey, msg);
                } else {
                    handleMsq(msg);
                }
            } catch (Exception e) {
                // A read or handler exception is logged together with the message, and the loop
                // goes on to the next get. The failed message is not retried.
                ApiLogger.error(processorName + " process msg error, key=" + readKey + ", msg=" + msg, e);
            }
        }
    }

    public String getReadKey() {
        return readKey;
    }

    public void setReadKey(String readKey) {
        this.readKey = readKey;
    }

    public void setReadThreadCountEachMcq(int readThreadCountEachMcq) {
        this.readThreadCountEachMcq = readThreadCountEachMcq;
    }

    public void setMcqRouter(McqRouter mcqRouter) {
        this.mcqRouter = mcqRouter;
    }
}
