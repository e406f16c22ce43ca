/*
 * Runs on a created invoice taken from the context key CONTEXT_ENTITY, first copying operation
 * start and end dates from one of its rated transactions onto invoice custom fields, then handling
 * cancellation work. An ADJ invoice gets a new due date and has its amounts, aggregates and rated
 * transactions negated. If the invoice has linked invoices, the first one is treated as the
 * canceled invoice: its payment schedule instances are unflagged, its billed rated transactions
 * may be uninvoiced, and their treated wallet operations are canceled. Related regularization
 * operations are also canceled, and their EDRs may be copied as new open EDRs. Both phases catch
 * every exception and only log it, so execute itself does not fail.
 */
package com.cytemex.factu.script;

import com.obroto.factu.ReportingDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceAgregate;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.TaxInvoiceAgregate;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.payments.PaymentScheduleInstance;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.BillingCycleService;
import org.cyberix.service.billing.impl.EdrService;
import org.cyberix.service.billing.impl.InvoiceAgregateService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.RatedTransactionService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.payments.impl.PaymentScheduleInstanceService;
import org.cyberix.service.script.Script;

/**
 * Each instance looks up its services once, when its fields are initialized, and keeps them for
 * all later calls.
 */
public class CreatedInvoiceNotification extends Script {

	
	   private static final long serialVersionUID = 1L;
	   private RatedTransactionService ratedTransactionService = (RatedTransactionService) getServiceInterface(RatedTransactionService.class.getSimpleName());
	   private InvoiceService invoiceService = (InvoiceService) getServiceInterface(InvoiceService.class.getSimpleName());
	   private WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface("WalletOperationService");
	   private BillingCycleService billingCycleService = (BillingCycleService) getServiceInterface("BillingCycleService");
	   private InvoiceAgregateService invoiceAgregateService = (InvoiceAgregateService) getServiceInterface(InvoiceAgregateService.class.getSimpleName());
	   private SubscriptionService subscriptionService = (SubscriptionService) EjbUtils.getServiceInterface("SubscriptionService");
	   private EdrService edrService = (EdrService) EjbUtils.getServiceInterface(EdrService.class.getSimpleName());
	   private PaymentScheduleInstanceService paymentScheduleInstanceService = (PaymentScheduleInstanceService)getServiceInterface(PaymentScheduleInstanceService.class.getSimpleName());
	   
	   /**
	    * Shared formatter used only by buildRegulWosSelectQuery; its pattern must match the
	    * ddMMyyyy pattern passed to to_date in the generated SQL.
	    */
	   private SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
	   private static final String FRAIS_CODE = "FRAIS";
	   /**
	    * Only invoices of these type codes get operation dates and the net-to-pay field; ADJ is
	    * not listed, so an ADJ invoice skips that step and only reaches the cancellation handling.
	    */
	   private static final List<String> INVOICE_TYPES = Arrays.asList("CYCL", "RES", "MES", FRAIS_CODE, "COM", 
			   														   "VEMS_RES", "VEMS_MES", "VEMS_CYCL", "VEMS_FRAIS", "VEMS_COM", "VEMS_ADJ");
	   /**
	    * Rated transaction code searched for the operation dates of every supported type except
	    * FRAIS, including VEMS_FRAIS, which also uses this code.
	    */
	   private static final String ISCAT_ABO_ENERGIE_CODE="ISCAT_VEMS_ABO_ENERGIE";
	   private static final String ISCAT_FRAIS_ENEDIS_CODE="ISCAT_VEMS_FRAIS_ENEDIS";
	   /**
	    * Billing cycle codes whose due date delay setDueDate reads.
	    */
	   private static final String BC_AQ_MONTHLY_1ST ="BC_AQ_MONTHLY_1ST";
	   private static final String BC_PRO_MONTHLY_1ST ="BC_PRO_MONTHLY_1ST";
	   
	   /**
	    * Uses the PostgreSQL json operator #>> to read the first string entry of each custom
	    * field, giving two text columns (start, end) per matching rated transaction.
	    */
	   private static final String SELECT_RT_QUERY = "select cast (cf_values as json) #>> '{cf_rt_date_debut_operation ,0, string}' as startOpDate, "
				+ " cast (cf_values as json) #>> '{cf_rt_date_fin_operation ,0, string}' as endOpDate "
				+ " from billing_rated_transaction "
				+ " where invoice_id = :invoice "
				+ " and code = :code";
	   
	   /**
	    * The custom field value is lowercased in SQL and updatePaymentPlan trims and lowercases
	    * the parameter, so the match ignores case and surrounding spaces of the invoice number.
	    */
	   private static final String SELECT_LINKED_PSIS_QUERY = "select psi.* from ar_payment_schedule_inst psi "
				+ "where lower(cast(psi.cf_values as json)#>>'{cf_facture_reg ,0, string}')=:invoiceNumber";
	   
	   
	   /**
	    * addOperationDate runs first and saves the invoice; its result may be null, in which case
	    * processInvoiceCancelation reads the invoice from the context again.
	    */
	   public void execute(Map<String, Object> context) throws BusinessException {
			 Invoice invoice = this.addOperationDate(context);
			 this.processInvoiceCancelation(context, invoice);
	   }
	   
	   private Invoice addOperationDate(Map<String, Object> context) {
			Invoice invoice = null;
			StringBuilder report = new StringBuilder("");
			try {
				invoice = (Invoice) context.get("CONTEXT_ENTITY");
				String invoiceTypeCode = invoice.getInvoiceType().getCode();
				// Returning here skips the update below as well, so unsupported types also get no
				// cf_inv_net_to_pay_amount.
				if(!INVOICE_TYPES.contains(invoiceTypeCode)) {
					log.warn("invoice_type={} for invoice_id={}) is not supported", invoiceTypeCode, invoice.getId());
					report.append("WARN: invoice_type= "+invoiceTypeCode+" for invoice_id= "+invoice.getId()+" is not supported");
					return invoice;
				}
				EntityManager em = this.ratedTransactionService.getEntityManager();
				// setMaxResults(1) keeps only the first row; with no ORDER BY, which transaction
				// supplies the dates is unspecified when several match.
				List<Object[]> dateOperationCF = em.createNativeQuery(SELECT_RT_QUERY)
						                .setParameter("invoice", invoice.getId())
						                .setParameter("code", invoiceTypeCode.equals(FRAIS_CODE)?ISCAT_FRAIS_ENEDIS_CODE:ISCAT_ABO_ENERGIE_CODE)
						                .setMaxResults(1)
						                .getResultList();
				// Missing or blank dates only produce a warning; the net-to-pay field is still set
				// and the invoice still saved.
				if ((dateOperationCF.isEmpty()) || (StringUtils.isBlank((String)dateOperationCF.get(0)[0])) || (StringUtils.isBlank((String)dateOperationCF.get(0)[1]))) {
					log.warn("cf_rt_date_debut_operation & cf_rt_date_fin_operation (with invoice_id={}) is null", invoice.getId());
					report.append("WARN: cf_rt_date_debut_operation & cf_rt_date_fin_operation (with invoice_id={"+invoice.getId()+"}) is null");
				}else {
					// A value not in this exact pattern throws ParseException, which jumps to the
					// catch before either custom field is set and before the invoice is saved.
					Date opStartDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse((String)dateOperationCF.get(0)[0]);
					Date opEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse((String)dateOperationCF.get(0)[1]);
					invoice.setCfValue("cf_inv_date_debut_operation", opStartDate);
					invoice.setCfValue("cf_inv_date_fin_operation", opEndDate);
				}
				// Stored as the BigDecimal amount with tax; for ADJ invoices setNegativeAmounts
				// may overwrite it later with a double.
				invoice.setCfValue("cf_inv_net_to_pay_amount", invoice.getAmountWithTax());
				this.invoiceService.updateNoCheck(invoice);
			} catch (Exception e) {
				// Any failure, such as a missing context entity, is logged and swallowed; the
				// method still returns whatever invoice it read, which is null if the read itself
				// failed.
				log.error("cf_rt_date_debut_operation & cf_rt_date_fin_operation (with invoice_id={}) is null", e);
				report.append("ERR: " + e.getMessage());
			}
			return invoice;
		}
	   
	   
		private void processInvoiceCancelation(Map<String, Object> context, Invoice invoice) {
			try {
				if (invoice != null || (context != null && context.containsKey("CONTEXT_ENTITY"))) {
					// Falls back to the context entity when the caller passed no invoice.
					Invoice cancellationInvoice = (invoice != null) ? invoice :
							(Invoice) context.getOrDefault("CONTEXT_ENTITY", null);
					if (cancellationInvoice != null) {
						InvoiceType invoiceType = cancellationInvoice.getInvoiceType();
						// setDueDate runs before setNegativeAmounts, and the invoice is saved
						// last, after setNegativeAmounts has already saved aggregates and rated
						// transactions.
						if(invoiceType!=null && "ADJ".equals(invoiceType.getCode())) {
							this.setDueDate(cancellationInvoice);
							this.setNegativeAmounts(cancellationInvoice);
							invoiceService.updateNoCheck(cancellationInvoice);
						}
						// An absent custom field counts as false; a non-Boolean value throws
						// ClassCastException, which the outer catch logs, ending all further
						// processing.
						Boolean revalorisation = (Boolean)((cancellationInvoice.getCfValue("cf_inv_revalorisation")!=null)?cancellationInvoice.getCfValue("cf_inv_revalorisation"):Boolean.FALSE);
						Boolean refacturation = (Boolean)((cancellationInvoice.getCfValue("cf_inv_refacturation")!=null)?cancellationInvoice.getCfValue("cf_inv_refacturation"):Boolean.FALSE);
						Set<Invoice> linkedInvoices = cancellationInvoice.getLinkedInvoices();
						if (CollectionUtils.isNotEmpty(linkedInvoices)) { 
							// Only the first linked invoice is processed; any others are just
							// reported by the warning below.
							Invoice canceledInvoice = linkedInvoices.iterator().next();
							if(canceledInvoice!=null) {
								// Gives a managed entity so the queries and updates below work on
								// the persisted invoice.
								canceledInvoice = invoiceService.retrieveIfNotManaged(canceledInvoice);
								// Runs before the rated transactions are checked, so payment
								// schedules are unflagged even when the canceled invoice has no
								// billed transactions.
								this.updatePaymentPlan(canceledInvoice);
								List<RatedTransaction> rts = invoiceService.getEntityManager()
										.createQuery("select rt from RatedTransaction rt where rt.invoice=:invoice and rt.status=org.cyberix.model.billing.RatedTransactionStatusEnum.BILLED")
										.setParameter("invoice", canceledInvoice).getResultList();
								if(CollectionUtils.isNotEmpty(rts)) {
									// Uninvoicing happens only for refacturation; the already
									// loaded rts list is still used below to find the wallet
									// operations.
									if(refacturation) {
										// uninvoice ===> cancel
									    ratedTransactionService.uninvoiceRTs(canceledInvoice);
									}
									// cancel WOs and related WOs, and create EDRs if revalorisation is true
									List<Long> rtIds = rts.stream().map(rt -> rt.getId()).collect(Collectors.toList());
									EntityManager entityManager = walletOperationService.getEntityManager();
									// Only TREATED operations of those rated transactions are
									// loaded; cancelWos also only changes TREATED rows.
									List<WalletOperation> wos = entityManager
											.createQuery("select wo from WalletOperation wo where wo.status='TREATED' and wo.ratedTransaction.id in (:ratedTransactionIds)")
											.setParameter("ratedTransactionIds", rtIds).getResultList();
									if(CollectionUtils.isNotEmpty(wos)) {
										ReportingDto report = new ReportingDto();
										List<WalletOperation> woForEdrs= new ArrayList<WalletOperation>();
										// An absent or false cf_wo_abo_reg_annul puts an operation
										// here; true puts it in regulWos below, so each loaded
										// operation lands in exactly one list.
										List<WalletOperation> notRegulWos = wos.stream().filter(wo -> (wo.getCfValue("cf_wo_abo_reg_annul")==null)||
																									  (wo.getCfValue("cf_wo_abo_reg_annul")!=null && !(Boolean)wo.getCfValue("cf_wo_abo_reg_annul"))).collect(Collectors.toList());
										if(CollectionUtils.isNotEmpty(notRegulWos)) {
											this.cancelWos(notRegulWos);
											woForEdrs.addAll(notRegulWos);
										}
										List<WalletOperation> regulWos = wos.stream().filter(wo -> (wo.getCfValue("cf_wo_abo_reg_annul")!=null && (Boolean)wo.getCfValue("cf_wo_abo_reg_annul"))).collect(Collectors.toList());
										if(CollectionUtils.isNotEmpty(regulWos)) {
											this.cancelWos(regulWos);
											woForEdrs.addAll(regulWos);
											// Appends the related regularization operations found
											// for regulWos to woForEdrs; the following cancelWos
											// then cancels them, while rows already canceled are
											// left alone by its TREATED condition.
											this.markRelatedWosAsNotReg(regulWos, woForEdrs, report);
											this.cancelWos(woForEdrs);
										}
										// EDRs are copied only for revalorisation, over every
										// operation collected in woForEdrs.
										if(revalorisation)
											this.createAndUpdateEdrs(woForEdrs, report.getReportBuilder());
										if(report.getReportBuilder().length() > 0)
											log.warn(report.getReportBuilder().toString());
									}
								}
							}
							if(linkedInvoices.size()>1) {
								log.warn("more than one linked invoice!!");
							}
						}
					}
				}
			} catch (Exception e) {
				// Errors are logged and swallowed, so execute returns normally even when
				// cancellation handling stops partway.
				log.error(e.getLocalizedMessage(), e);
			}
		}
		
		/**
		 * Sets cf_pay_schdl_reg to false on every payment schedule instance whose cf_facture_reg
		 * names the canceled invoice; a blank invoice number skips the search.
		 */
		private void updatePaymentPlan(Invoice canceledInvoice){
			String invoiceNumber = canceledInvoice.getInvoiceNumber();
			if(StringUtils.isNotBlank(invoiceNumber)){
				List<PaymentScheduleInstance> psis = this.paymentScheduleInstanceService.getEntityManager()
						.createNativeQuery(SELECT_LINKED_PSIS_QUERY, PaymentScheduleInstance.class)
						.setParameter("invoiceNumber", invoiceNumber.trim().toLowerCase()).getResultList();
				if(CollectionUtils.isNotEmpty(psis)){
					for(PaymentScheduleInstance psi : psis){
						// Drops the old cf_pay_schdl_reg from the current map, copies the rest
						// into a new map and adds the false value, so {cf_facture_reg:[x],
						// cf_pay_schdl_reg:[true]} becomes {cf_facture_reg:[x],
						// cf_pay_schdl_reg:[false]}.
						final CustomFieldValues cfValues = psi.getCfValuesNullSafe();
						Map<String, List<CustomFieldValue>> newValuesByCode = new HashMap<>();
						Map<String, List<CustomFieldValue>> valuesByCode = cfValues.getValuesByCode();
						if (MapUtils.isNotEmpty(valuesByCode)) {
							if (valuesByCode.containsKey("cf_pay_schdl_reg")) {
								valuesByCode.remove("cf_pay_schdl_reg");
							}
							newValuesByCode.putAll(valuesByCode);
						}
						newValuesByCode.put("cf_pay_schdl_reg", Arrays.asList(new CustomFieldValue(Boolean.FALSE)));
						CustomFieldValues newCustomFieldValues  = new CustomFieldValues(newValuesByCode);
						psi.setCfValues(newCustomFieldValues);
						this.paymentScheduleInstanceService.updateNoCheck(psi);
					}
				}
			}
		}
		
		/**
		 * Negates every amount of an ADJ invoice, its aggregates and its non-OPEN rated
		 * transactions, recomputing tax on tax aggregates first.
		 */
		private void setNegativeAmounts(Invoice cancellationInvoice) {
			BigDecimal sum = BigDecimal.ZERO;
			if (CollectionUtils.isNotEmpty(cancellationInvoice.getInvoiceAgregates())) {
				for (InvoiceAgregate ia : cancellationInvoice.getInvoiceAgregates()) {
					if (ia instanceof TaxInvoiceAgregate) {
						TaxInvoiceAgregate tia = (TaxInvoiceAgregate) ia;
						// A tax aggregate with no tax percent is neither negated nor saved.
						if (tia != null && tia.getTaxPercent() != null) {
							BigDecimal amountWithoutTax = (tia.getAmountWithoutTax() != null) ? tia.getAmountWithoutTax()
									: BigDecimal.ZERO;
							// Recomputes tax as amount without tax times percent/100: 100.00 at 20
							// gives 0.200000000000, then 20.00, which is added to sum and stored
							// below as -20.00 with amount without tax -100.00; the amount with tax
							// is only negated, not recomputed.
							BigDecimal taxPercent = tia.getTaxPercent().divide(BigDecimal.valueOf(100), 12,
									RoundingMode.HALF_UP);
							BigDecimal amountTax = amountWithoutTax.multiply(taxPercent).setScale(2, RoundingMode.HALF_UP);
							tia.setAmountTax(amountTax);
							sum = sum.add(amountTax);
							tia.setAmountTax(
									(tia.getAmountTax() != null) ? BigDecimal.valueOf(-1).multiply(tia.getAmountTax())
											: null);
							tia.setAmountWithoutTax((tia.getAmountWithoutTax() != null)
									? BigDecimal.valueOf(-1).multiply(tia.getAmountWithoutTax())
									: null);
							tia.setAmountWithTax((tia.getAmountWithTax() != null)
									? BigDecimal.valueOf(-1).multiply(tia.getAmountWithTax())
									: null);
							invoiceAgregateService.updateNoCheck(tia);
						}
					} else {
						ia.setAmountTax((ia.getAmountTax() != null) ? BigDecimal.valueOf(-1).multiply(ia.getAmountTax())
								: null);
						ia.setAmountWithoutTax((ia.getAmountWithoutTax() != null)
								? BigDecimal.valueOf(-1).multiply(ia.getAmountWithoutTax())
								: null);
						ia.setAmountWithTax((ia.getAmountWithTax() != null)
								? BigDecimal.valueOf(-1).multiply(ia.getAmountWithTax())
								: null);
						invoiceAgregateService.updateNoCheck(ia);
					}
				}
			}
			// Only a nonzero recomputed tax resets the invoice totals: without tax 100, sum 20 and
			// due balance 0 give with tax 120 and net 120, which the lines below turn into -20,
			// -100, -120 and -120.
			if ((sum != null) && (BigDecimal.ZERO.compareTo(sum) != 0) ) {
				cancellationInvoice.setAmountTax(sum);
				BigDecimal totalAmountWithTax = sum.add(cancellationInvoice.getAmountWithoutTax());
				cancellationInvoice.setAmountWithTax(totalAmountWithTax);
				cancellationInvoice.setNetToPay(cancellationInvoice.getAmountWithTax()
						.add((cancellationInvoice.getDueBalance() != null) ? cancellationInvoice.getDueBalance() : BigDecimal.ZERO));
				// Written before the negation below, so this field keeps the positive total, 120.0
				// in the example, stored as a double.
				cancellationInvoice.setCfValue("cf_inv_net_to_pay_amount", totalAmountWithTax.doubleValue());
			}
			// Runs whether or not totals were recomputed; with sum zero the existing invoice
			// amounts are just negated.
			cancellationInvoice
					.setAmountTax((cancellationInvoice.getAmountTax() != null)
							? BigDecimal.valueOf(-1).multiply(cancellationInvoice.getAmountTax())
							: null);
			cancellationInvoice.setAmountWithoutTax((cancellationInvoice.getAmountWithoutTax() != null)
					? BigDecimal.valueOf(-1).multiply(cancellationInvoice.getAmountWithoutTax())
					: null);
			cancellationInvoice
					.setAmountWithTax((cancellationInvoice.getAmountWithTax() != null)
							? BigDecimal.valueOf(-1).multiply(cancellationInvoice.getAmountWithTax())
							: null);
			cancellationInvoice.setNetToPay((cancellationInvoice.getNetToPay() != null)
					? BigDecimal.valueOf(-1).multiply(cancellationInvoice.getNetToPay()) : null);

			EntityManager entityManager = ratedTransactionService.getEntityManager();
			// Negates the amounts of every rated transaction of this invoice whose status is not
			// OPEN.
			List<RatedTransaction> rts = entityManager
					.createQuery("SELECT r FROM RatedTransaction r "
							+ "where r.invoice=:invoice and r.status <> 'OPEN'", RatedTransaction.class)
					.setParameter("invoice", cancellationInvoice).getResultList();
			if (CollectionUtils.isNotEmpty(rts)) {
				for (RatedTransaction rt : rts) {
					rt.setAmountTax(
							(rt.getAmountTax() != null) ? BigDecimal.valueOf(-1).multiply(rt.getAmountTax()) : null);
					rt.setAmountWithoutTax((rt.getAmountWithoutTax() != null)
							? BigDecimal.valueOf(-1).multiply(rt.getAmountWithoutTax())
							: null);
					rt.setAmountWithTax(
							(rt.getAmountWithTax() != null) ? BigDecimal.valueOf(-1).multiply(rt.getAmountWithTax())
									: null);
					ratedTransactionService.updateNoCheck(rt);
				}
			}
		}
		
		/**
		 * The BC_AQ_MONTHLY_1ST delay applies to every ADJ invoice whatever its account's cycle;
		 * the BC_PRO_MONTHLY_1ST delay then overrides it only when the billing account uses that
		 * cycle.
		 */
		private void setDueDate(Invoice cancellationInvoice) {
			BillingCycle bc = billingCycleService.findByCode(BC_AQ_MONTHLY_1ST);
			BillingCycle bcPro = billingCycleService.findByCode(BC_PRO_MONTHLY_1ST);
			BillingAccount billingAccount = cancellationInvoice.getBillingAccount();
			if (bc != null) {
				String dueDateDelayEL = bc.getDueDateDelayEL();
				if (org.apache.commons.lang3.StringUtils.isNotBlank(dueDateDelayEL)) {
					Long daysToAdd = null;
					try {
						// The delay is read as a plain number of days from now, so "30" gives
						// today plus 30; any non-numeric value falls back to 14 days, and a blank
						// one leaves the due date unchanged.
						daysToAdd = Long.valueOf(dueDateDelayEL);
					} catch (Exception e) {
						daysToAdd = 14L;
					}
					cancellationInvoice.setDueDate(DateUtils.addDaysToDate(new Date(), daysToAdd.intValue()));
				}
			}
			if (bcPro != null && billingAccount != null && bcPro.equals(billingAccount.getBillingCycle())) {
				String dueDateDelayEL = bcPro.getDueDateDelayEL();
				if (org.apache.commons.lang3.StringUtils.isNotBlank(dueDateDelayEL)) {
					Long daysToAdd = null;
					try {
						daysToAdd = Long.valueOf(dueDateDelayEL);
					} catch (Exception e) {
						daysToAdd = 14L;
					}
					cancellationInvoice.setDueDate(DateUtils.addDaysToDate(new Date(), daysToAdd.intValue()));
				}
			}
		}

		/**
		 * Bulk JPQL update of status to CANCELED plus an updated timestamp; only TREATED rows
		 * change, so repeating ids is harmless, and entities already loaded in the persistence
		 * context are not refreshed by it.
		 */
		private void cancelWos(List<WalletOperation> wos) {
			List<Long> wosIdsToCancel = wos.stream().map(wo -> wo.getId()).collect(Collectors.toList());
			walletOperationService.getEntityManager().createQuery("update WalletOperation wo set wo.status=org.cyberix.model.billing.WalletOperationStatusEnum.CANCELED, "
					+ "wo.updated=:now where wo.status=org.cyberix.model.billing.WalletOperationStatusEnum.TREATED and wo.id in (:wosIds)")
			.setParameter("wosIds", wosIdsToCancel)
			.setParameter("now", new Date())
			.executeUpdate();
		 }
	   
		/**
		 * Builds a native query for TREATED operations flagged cf_wo_abo_reg true that share a
		 * subscription and the same calendar start and end dates with any given operation; each
		 * usable operation adds one bracketed clause, and the clauses are joined with or.
		 */
		public String buildRegulWosSelectQuery(List<WalletOperation> regulWos) {
			List<String> subQueries = new ArrayList<String>();
			for (WalletOperation wo : regulWos) {
				Subscription sub = wo.getSubscription();
				if (sub != null) {
					// Makes the subscription a managed entity before its id is read.
					sub = subscriptionService.retrieveIfNotManaged(sub);
					Long subId = sub.getId();
					Date startDate = wo.getStartDate();
					Date endDate = wo.getEndDate();
					// Operations missing a subscription id or either date add no clause; if none
					// qualify the method returns null.
					if (subId != null && startDate != null && endDate != null) {
						subQueries.add("(wo.subscription_id=" + subId + " and date(wo.start_date)=to_date('"
								+ sdf.format(startDate) + "','ddMMyyyy') and date(wo.end_date)=to_date('"
								+ sdf.format(endDate) + "','ddMMyyyy'))");
					}
				}
			}
			subQueries = (subQueries != null)
					? subQueries.stream().filter(sq -> StringUtils.isNotBlank(sq)).collect(Collectors.toList())
					: null;
			if (CollectionUtils.isNotEmpty(subQueries)) {
				StringBuilder queryBuilder = new StringBuilder(
						"select * from billing_wallet_operation wo where wo.status = 'TREATED'"+
						" and cast(wo.cf_values as json)#>>\'{cf_wo_abo_reg,0,boolean}\'=\'true\' and (");
				boolean firstTime = true;
				for (String subQuery : subQueries) {
					if (!firstTime) {
						queryBuilder.append(" or ");
					}
					queryBuilder.append(subQuery);
					firstTime = false;
				}
				queryBuilder.append(")");
				return queryBuilder.toString();
			}
			return null;
		}

		/**
		 * Flags each operation the built query finds with cf_wo_abo_reg false, saves it, and
		 * appends all found operations, including any whose update failed, to woForEdrs.
		 */
		public void markRelatedWosAsNotReg(List<WalletOperation> regulWos, List<WalletOperation> woForEdrs, ReportingDto report) {
			String query = this.buildRegulWosSelectQuery(regulWos);
			if (org.apache.commons.lang3.StringUtils.isNotEmpty(query)) {
				EntityManager entityManager = walletOperationService.getEntityManager();
				List<WalletOperation> wosToUpdate = entityManager.createNativeQuery(query, WalletOperation.class)
						.getResultList();
				if (CollectionUtils.isNotEmpty(wosToUpdate)) {
					// The report counts every operation found; a failure on one is recorded via
					// rep and ko and does not stop the others.
					if(report!=null) report.setNbItemsToProcess(report.getNbItemsToProcess() + wosToUpdate.size());
					wosToUpdate.forEach((wo) -> {
						try {
							final CustomFieldValues cfValues = wo.getCfValues();
							// A null custom field container throws here and is recorded as a
							// failure for that operation only.
							Map<String, List<CustomFieldValue>> valuesByCodeToKeep = cfValues.getValuesByCode();
							Map<String, List<CustomFieldValue>> newValues = new HashMap<>();
							if (MapUtils.isNotEmpty(valuesByCodeToKeep)) {
								if (valuesByCodeToKeep.containsKey("cf_wo_abo_reg")) {
									valuesByCodeToKeep.remove("cf_wo_abo_reg");
								}
								newValues.putAll(valuesByCodeToKeep);
							}
							this.setCfValue(newValues, "cf_wo_abo_reg", false);
							wo.setCfValues(new CustomFieldValues(newValues));
							wo.setUpdated(new Date());
							walletOperationService.updateNoCheck(wo);
						} catch (Exception e) {
							if(report!=null) {
								report.rep(e.getLocalizedMessage());
								report.ko();
							}
						}
					});
					woForEdrs.addAll(wosToUpdate);
				}
			}
		}

		/**
		 * Replaces any existing list for the code with a new list holding only the given value.
		 */
		public void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfCode, Object value) {
			valuesByCode.put(cfCode, new ArrayList<CustomFieldValue>());
			CustomFieldValue cfValue = new CustomFieldValue(value);
			valuesByCode.get(cfCode).add(cfValue);
		}
		
		/**
		 * Accepts only non-null EDRs in RATED status whose parameter7 is not REGUL.
		 */
		private boolean matchEdr(EDR edr) {
			return (edr != null && EDRStatusEnum.RATED.compareTo(edr.getStatus()) == 0
					&& !"REGUL".equals(edr.getParameter7()));
		}
		
		private EDR extractEdr(WalletOperation wo) {
			try {
				// Reloads the operation with its edr association fetched; returns null when the
				// operation has no EDR or loading fails.
				wo = walletOperationService.findById(wo.getId(), Arrays.asList("edr"));
				if (wo != null && wo.getEdr() != null) {
					return edrService.retrieveIfNotManaged(wo.getEdr());
				}
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
				return null;
			}
			return null;
		}
		
		/**
		 * Gathers the matching EDRs into a Set so operations sharing an EDR yield one copy, then
		 * for each creates a new OPEN EDR copied from it with its header pointing to the old EDR,
		 * and points the old EDR's header to the copy.
		 */
		public void createAndUpdateEdrs(List<WalletOperation> wos, StringBuilder reportBuilder) {
			Set<EDR> edrsToCancel = wos.stream()
					.map(wo -> this.extractEdr(wo))
					.filter(edr -> matchEdr(edr))
					.collect(Collectors.toSet());
			if (CollectionUtils.isNotEmpty(edrsToCancel)) {
				for (EDR edrToCancel : edrsToCancel) {
					try {
						EDR newEdr = new EDR();
						// Copies every same-named readable property onto the new EDR; the
						// identity, version, timestamps, status and reject reasons are reset
						// afterwards so it is saved as a new, unrated record.
						BeanUtilsBean.getInstance().copyProperties(newEdr, edrToCancel);
						newEdr.setId(null);
						newEdr.setVersion(0);
						newEdr.setCreated(new Date());
						newEdr.setUpdated(null);
						newEdr.setStatus(EDRStatusEnum.OPEN);
						newEdr.setRejectReason(null);
						newEdr.setRatingRejectionReason(null);
						newEdr.setHeaderEDR(edrToCancel);
						edrService.create(newEdr);
						// The old EDR is linked to the copy only after create succeeds; a failure
						// for one EDR is appended to the report and the loop continues.
						edrToCancel.setHeaderEDR(newEdr);
						edrToCancel.setUpdated(new Date());
						edrService.updateNoCheck(edrToCancel);
					} catch (Exception e) {
						reportBuilder.append(e.getLocalizedMessage());
					}
				}
			} else {
				// A fixed message is appended when no operation had a matching EDR; the caller
				// then logs the report as a warning.
				reportBuilder.append("Aucune WO rejetée pour cette opération de traitement");
			}
		}
	   
	   
}
