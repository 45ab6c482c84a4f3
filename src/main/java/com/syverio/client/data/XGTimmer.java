/*
 * Measures elapsed wall-clock milliseconds over alternating resume and pause spans, adding each
 * finished span to result while start marks the open span.
 */
package com.syverio.client.data;

public class XGTimmer {
    private long start = 0;
    private long result = 0;
    private boolean running = false;

    /**
     * 计时器开始计时
     *
     * @return 累计时间
     */
    public long begin() {
        init();
        return resume();
    }

    private void init() {
        result = 0;
        start = 0;
        running = false;
    }

    /**
     * 计时器结束,并返回结果和卸任
     *
     * @return 暂停到结束，总共时间
     **/
    public long end() {
        pause();
        long ret = result;
        result = 0;
        return ret;
    }

    /**
     * 计时器暂停
     *
     * @return 暂停时，累计时间
     **/
    public long pause() {
        if (running) {
            // Adds only the span since the last resume, so paused time is excluded.
            result += System.currentTimeMillis() - start;
            start = 0;
            running = false;
        }
        return result;
    }

    /**
     * 计时器再次开始
     *
     * @return 开始时，累计时间
     **/
    public long resume() {
        if (!running) {
            start = System.currentTimeMillis();
            running = true;
            return result;
        } else {
            // When already running, it folds the open span into result and restarts timing, so the
            // returned total includes time up to this call.
            pause();
            return resume();
        }
    }
}
