/*
 * Holds one period asked of a billing simulation: an id chosen by the caller and from/to bounds,
 * all text; the tests use yyyy-MM-dd bounds.
 */
package org.cyberix.api.dto.simulation;

import java.io.Serializable;

public class PeriodDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Comes back as the Long periodId of the response row; the tests use numeric ids such as 1.
     */
    private String periodId;
    private String from;
    private String to;

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
