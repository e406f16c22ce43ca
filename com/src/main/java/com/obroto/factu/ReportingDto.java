/*
 * Collects a text report and counters for a batch run. Callers add lines with rep and count each
 * item with ok, ko or warn. The total to process is set separately and is not derived from the
 * counters.
 */
package com.obroto.factu;

public class ReportingDto {

    private StringBuilder reportBuilder = new StringBuilder();
    private int nbItemsToProcess;
    private int nbItemsCorrectlyProcessed;
    private int nbItemsProcessedWithError;
    private int nbItemsProcessedWithWarning;

    /**
     * Inserts a newline only when the builder already holds text, so rep("a") then rep("b") gives
     * "a\nb", with no leading or trailing newline.
     */
    public void rep(String message) {
        reportBuilder.append(reportBuilder.length() > 0 ? "\n" : "").append(message);
    }

    public void ok() {
        nbItemsCorrectlyProcessed++;
    }

    public void ko() {
        nbItemsProcessedWithError++;
    }

    public void warn() {
        nbItemsProcessedWithWarning++;
    }

    /**
     * The live builder is returned, so text appended through it also decides whether the next rep
     * adds a separator.
     */
    public StringBuilder getReportBuilder() {
        return reportBuilder;
    }

    public int getNbItemsToProcess() {
        return nbItemsToProcess;
    }

    public void setNbItemsToProcess(int nbItemsToProcess) {
        this.nbItemsToProcess = nbItemsToProcess;
    }

    public int getNbItemsCorrectlyProcessed() {
        return nbItemsCorrectlyProcessed;
    }

    public int getNbItemsProcessedWithError() {
        return nbItemsProcessedWithError;
    }
}
