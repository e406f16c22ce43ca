// Stand-in of the Cyberix platform: what one run of a job reports: report text, errors and counts.
package org.cyberix.model.jobs;

import java.util.ArrayList;
import java.util.List;

public class JobExecutionResultImpl {

    private final JobInstance jobInstance;
    private final StringBuilder report = new StringBuilder();
    private final List<String> errors = new ArrayList<>();
    private long nbItemsToProcess;

    public JobExecutionResultImpl(JobInstance jobInstance) {
        this.jobInstance = jobInstance;
    }

    public JobInstance getJobInstance() {
        return jobInstance;
    }

    public void addReport(String text) {
        report.append(text);
    }

    public String getReport() {
        return report.toString();
    }

    public void registerError(String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        return errors;
    }

    public long getNbItemsToProcess() {
        return nbItemsToProcess;
    }

    public void setNbItemsToProcess(long nbItemsToProcess) {
        this.nbItemsToProcess = nbItemsToProcess;
    }
}
