package com.briteria.shop.dot;

import android.util.Log;

import com.evleren.common.app.TmApplication;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录操作日志
 * 数据上报
 */

public class DotManager {

    private static final String TAG = "TP_DotManager";
    private static Object mLock = new Object();

    private String mPackageName;

    private static DotManager instance;

    private LinkedList<DotBean> mLogBeans = new LinkedList<>(); // 数据缓存列表

    private final int MAX_LOG_BEANS = 10; // 一次写入日志的条数阈值

    private ArrayDeque<DotBean> mLogQeque = new ArrayDeque<DotBean>();

    private Object mLogLock = new Object();
    private boolean mLogRuning = true; // 写线程是否运行
    private Thread mWriteLogThread = null; // 写数据线程

    private DotManager() {
        Log.i(TAG, "DotManager");
        mPackageName = TmApplication.getInstance().getPackageName();
        startWriteDot();
    }

    /**
     * 启动连续写线程，用于整理数据到集合中，控制同时写的数量
     */
    private void startWriteDot() {
        mWriteLogThread = new Thread("DotManager_Thread") {
            @Override
            public void run() {
                while (mLogRuning) { // 循环运行
                    DotBean log;
                    synchronized (mLogLock) {    // 对锁同步
                        // Holding mLogLock during the poll and the buffer update keeps
                        // addWriteLogs from changing the queue mid-step; the wait below releases
                        // the lock so producers can get in.
                        log = mLogQeque.poll();    // 从队列中取出一个数据
                        if (log == null) // 如果为null
                        {
                            try {
                                // Idle flush: for example, 25 beans queued at once go out as 10,
                                // then 10, then the last 5 once the queue runs dry.
                                if (mLogBeans.size() > 0) // 如果集合中有数据也写一下
                                {
                                    writeLogs(getDotBeans(), true);
                                }
                                // Wakes on notifyAll from addWriteLogs or after 20 000 ms, then
                                // loops back to poll again.
                                mLogLock.wait(20 * 1000); // 等待数据
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mLogBeans.add(log);
                            if (mLogBeans.size() >= MAX_LOG_BEANS) {
                                writeLogs(getDotBeans(), false);
                            }
                        }
                    }

                }
            }
        };
        mWriteLogThread.start();    // 线程运行
    }

    /**
     * 添加操作日志缓存
     */
    private void addWriteLogs(DotBean log) {
        synchronized (mLogLock) {
            mLogQeque.add(log);    // 添加到队列中
            // Wakes the writer if it is blocked in mLogLock.wait.
            mLogLock.notifyAll(); // 通知
        }

    }

    public static DotManager getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new DotManager();
            }
        }
        return instance;
    }

    public void release() {
    }

    /**
     * 添加一条上报数据
     *
     * @param _biz
     * @param mid
     * @param placeid
     */
    public void toDot(String _biz, String mid, String placeid) {
        DotBean log = new DotBean(_biz, placeid, mid);
        addWriteLogs(log);
    }

    /**
     * 取出缓存中的数据并清空缓存
     */
    private ArrayList<DotBean> getDotBeans() {
        // Copies before clearing, so the list handed out is not the shared buffer that later adds
        // refill; callers hold mLogLock.
        ArrayList<DotBean> logBeans = new ArrayList<DotBean>();
        logBeans.addAll(mLogBeans);
        mLogBeans.clear();
        return logBeans;
    }

    /**
     * 上报数据
     */
    private void writeLogs(List<DotBean> dotBeen, boolean isReally) {
        TmApplication.getInstance().dot(dotBeen);

    }
}
