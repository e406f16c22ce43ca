/*
 * Holds the power figures for one time-of-use period. Every value is a String, so any number
 * formatting happens before the setters are called. Each field starts null and has a plain getter
 * and setter.
 */
package com.cytemex.job.model;

public class PowerC2C4 {
    private String timeOfUse;
    private String contractedPower;
    private String reachedPower;
    private String overrunPower;
    /**
     * In the export checked by ExportSapModelTest, only timeOfUse, contractedPower and
     * reachedPower come out filled; this field and overrunPower serialize as null there.
     */
    private String avOverrunPower;

    public String getTimeOfUse() {
        return timeOfUse;
    }

    public void setTimeOfUse(String timeOfUse) {
        this.timeOfUse = timeOfUse;
    }

    public String getContractedPower() {
        return contractedPower;
    }

    public void setContractedPower(String contractedPower) {
        this.contractedPower = contractedPower;
    }

    public String getReachedPower() {
        return reachedPower;
    }

    public void setReachedPower(String reachedPower) {
        this.reachedPower = reachedPower;
    }

    public String getOverrunPower() {
        return overrunPower;
    }

    public void setOverrunPower(String overrunPower) {
        this.overrunPower = overrunPower;
    }

    public String getAvOverrunPower() {
        return avOverrunPower;
    }

    public void setAvOverrunPower(String avOverrunPower) {
        this.avOverrunPower = avOverrunPower;
    }

}
