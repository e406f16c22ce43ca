// Stand-in of the Cyberix platform: entity on table rating_edr, a plain bean so that its properties can be copied.
package org.cyberix.model.rating;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BaseEntity;

@Entity
@Table(name = "rating_edr")
public class EDR extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Integer version;

    @Enumerated(EnumType.STRING)
    private EDRStatusEnum status;

    private String parameter7;

    private Date created;

    private Date updated;

    private String rejectReason;

    private String ratingRejectionReason;

    @ManyToOne
    private EDR headerEDR;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public EDRStatusEnum getStatus() {
        return status;
    }

    public void setStatus(EDRStatusEnum status) {
        this.status = status;
    }

    public String getParameter7() {
        return parameter7;
    }

    public void setParameter7(String parameter7) {
        this.parameter7 = parameter7;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getRatingRejectionReason() {
        return ratingRejectionReason;
    }

    public void setRatingRejectionReason(String ratingRejectionReason) {
        this.ratingRejectionReason = ratingRejectionReason;
    }

    public EDR getHeaderEDR() {
        return headerEDR;
    }

    public void setHeaderEDR(EDR headerEDR) {
        this.headerEDR = headerEDR;
    }
}
