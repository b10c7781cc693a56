package com.syrerix.home.common.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task for PriorityExecutor: a higher priority runs first, equal ones in the order given.
 */
public class PriorityRunnable implements Runnable {

    private static final AtomicLong SEQ = new AtomicLong();

    final int priority;
    final long seq = SEQ.getAndIncrement();
    private final Runnable runnable;

    public PriorityRunnable(Runnable runnable) {
        this(0, runnable);
    }

    public PriorityRunnable(int priority, Runnable runnable) {
        this.priority = priority;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
