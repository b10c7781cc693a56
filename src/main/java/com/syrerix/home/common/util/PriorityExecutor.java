/*
 * Runs tasks on up to poolSize threads. Queued tasks wait in a priority queue ordered by
 * PriorityRunnable priority and arrival sequence. execute wraps plain tasks so the comparator's
 * casts always hold.
 */
package com.syrerix.home.common.util;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool whose waiting tasks are ordered by PriorityRunnable priority, then first-in
 * first-out (fifo) or last-in first-out.
 */
public class PriorityExecutor extends ThreadPoolExecutor {

    public PriorityExecutor(int poolSize, boolean fifo) {
        // Core and max are equal and the queue is unbounded, so the pool never grows past
        // poolSize.
        super(poolSize, poolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(16, (a, b) -> {
                    PriorityRunnable x = (PriorityRunnable) a;
                    PriorityRunnable y = (PriorityRunnable) b;
                    if (x.priority != y.priority) {
                        // Reversed compare, so a task with priority 5 leaves the queue before one
                        // with priority 1.
                        return Integer.compare(y.priority, x.priority);
                    }
                    // On a tie, fifo runs the lower seq first, otherwise the higher one.
                    return fifo ? Long.compare(x.seq, y.seq) : Long.compare(y.seq, x.seq);
                }),
                new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "priority-executor-" + count.incrementAndGet());
                    }
                });
        // Idle threads, core ones included, end after 30 s and are created again on demand.
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        // Every queued element is a PriorityRunnable, which the comparator's casts rely on.
        super.execute(command instanceof PriorityRunnable ? command : new PriorityRunnable(command));
    }
}
