/*
 * Runs on its own thread, taking text commands from a shared blocking queue, and once a STOP
 * command arrives it asks the tray icon controller to quit the listener; any other command is
 * taken and dropped.
 */
package com.cg.cgsw.addon.db.listener.DBCommandHandler;

import com.cg.cgsw.addon.db.gui.TrayIconController;
import com.cg.cgsw.utilities.logger.Logger;

import java.util.concurrent.BlockingQueue;

public class DBCommandConsumer implements Runnable{

    private final BlockingQueue<String> blockingQueue;

    private TrayIconController trayIconController;
    public DBCommandConsumer(BlockingQueue<String> blockingQueue, TrayIconController trayIconController){
        this.blockingQueue = blockingQueue;
        this.trayIconController = trayIconController;
    }

    @Override
    public void run() {
        String command;
        try {
            // wait until a STOP command arrives, all other commands are ignored
            do {
                // take() blocks until a command is queued, and the comparison below ignores case,
                // so "stop" also ends the loop.
                command = blockingQueue.take();
            } while (!"STOP".equalsIgnoreCase(command));
            Logger.getInstance().debug(this, "Stopping Database!");
            trayIconController.quitListener(false);
        }catch(InterruptedException e){
        }
    }
}
