package com.valrevio.asievangelism;

import java.io.File;

interface FileListener {

    /**
     * This method is called when the task will start processing in the background. extra object are size of
     * the file in KiloBytes(1024 bytes).
     *
     * @param size Size of the file in KB
     */
    public void onStart(long size);

    /**
     * This method is called when the some progress of task completed. extra variable is the total_size(in KB) of transfered file.
     *
     * @param size Size of the File transfered
     */
    public void onUpdate(long size);

    /**
     * Called once when the task ends. On failure f is null and success is false.
     */
    public void onFinish(File f, Boolean success);
}
