package com.sytaro.dragons.database;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A database task run on the database executor.
 */
public abstract class SQLWriter {

    public abstract void onWrite();

    /**
     * Runs onWrite on the executor; an error is logged as SEVERE with the message.
     */
    public void writeOperation(Executor executor, Logger logger, String message) {
        executor.execute(() -> {
            try {
                onWrite();
            } catch (Exception e) {
                logger.log(Level.SEVERE, message, e);
            }
        });
    }
}
