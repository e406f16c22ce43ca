// Stand-in of the Cyberix platform: entity on table billing_invoice, linked invoices in billing_linked_invoices.
package org.cyberix.model.billing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.cyberix.model.Auditable;

@Entity
@Table(name = "billing_invoice")
public class Invoice extends AmountsEntity {

    private static final long serialVersionUID = 1L;

    private String invoiceNumber;

    @ManyToOne
    private InvoiceType invoiceType;

    @ManyToOne
    private BillingAccount billingAccount;

    private BigDecimal netToPay;

    private BigDecimal dueBalance;

    private Date dueDate;

    @Embedded
    private Auditable auditable;

    @ManyToMany
    @JoinTable(name = "billing_linked_invoices", joinColumns = @JoinColumn(name = "id"), inverseJoinColumns = @JoinColumn(name = "linked_invoice_id"))
    private Set<Invoice> linkedInvoices = new HashSet<>();

    @OneToMany(mappedBy = "invoice")
    private List<InvoiceAgregate> invoiceAgregates = new ArrayList<>();

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public InvoiceType getInvoiceType() {
        return invoiceType;
    }

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public BigDecimal getNetToPay() {
        return netToPay;
    }

    public void setNetToPay(BigDecimal netToPay) {
        this.netToPay = netToPay;
    }

    public BigDecimal getDueBalance() {
        return dueBalance;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Auditable getAuditable() {
        return auditable;
    }

    public Set<Invoice> getLinkedInvoices() {
        return linkedInvoices;
    }

    public List<InvoiceAgregate> getInvoiceAgregates() {
        return invoiceAgregates;
    }
}
