package com.cg.cgsw.addon.db.listener.DBCommandHandler;

import java.util.concurrent.BlockingQueue;

/**
 * The standard MBean behind DBCommandProducerMBean: puts each command on the queue that
 * DBCommandConsumer takes from.
 */
public class DBCommandProducer implements DBCommandProducerMBean {

    private final BlockingQueue<String> blockingQueue;

    public DBCommandProducer(BlockingQueue<String> blockingQueue) {
        this.blockingQueue = blockingQueue;
    }

    @Override
    public void add(String command) {
        blockingQueue.add(command);
    }

    @Override
    public String contents() {
        return blockingQueue.toString();
    }
}
