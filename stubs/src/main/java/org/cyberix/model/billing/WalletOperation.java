// Stand-in of the Cyberix platform: entity on table billing_wallet_operation.
package org.cyberix.model.billing;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.rating.EDR;

@Entity
@Table(name = "billing_wallet_operation")
public class WalletOperation extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Enumerated(EnumType.STRING)
    private WalletOperationStatusEnum status;

    private String rejectReason;

    private String parameter3;

    private Date startDate;

    private Date endDate;

    private Date updated;

    @ManyToOne
    private Subscription subscription;

    @ManyToOne
    private RatedTransaction ratedTransaction;

    @ManyToOne(fetch = FetchType.LAZY)
    private EDR edr;

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public EDR getEdr() {
        return edr;
    }
}
