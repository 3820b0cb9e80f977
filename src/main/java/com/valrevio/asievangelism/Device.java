/*
 * Holds three storage figures as plain fields with no checks between them, so nothing keeps used
 * plus free equal to total; any figure not set reads 0.
 */
package com.valrevio.asievangelism;

/**
 * Storage figures of the device, in KB, as FileHelper.getDevice fills them.
 */
public class Device {
    private long freeSpace;
    private long totalSpace;
    private long usedSpace;

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }
}
