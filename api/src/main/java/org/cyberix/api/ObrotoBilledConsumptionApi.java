/*
 * Builds, for one subscription and date window, a list of billed consumption entries for the
 * invoices of the subscription's billing account. findInvoicesBySubscriptionAndPeriod checks the
 * input and resolves subscription, user account and billing account, moving an early start date up
 * to the subscription date and flagging ERR_DATE. It loads the account's invoices and passes them
 * to prepareResponse, which sends each one through searchRatedTransactions in a parallel stream.
 * That method aggregates the subscription's simulated-quantity rated transactions for the invoice,
 * drops invoices whose rated period misses the window, and labels the rest PAID or UNPAID.
 * Invoices that are skipped or fail come back as null and are filtered out.
 */
package org.cyberix.api;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.cyberix.api.dto.invoicing.BilledConsumptionActionStatus;
import org.cyberix.api.dto.invoicing.BilledConsumptionDto;
import org.cyberix.api.dto.invoicing.BilledConsumptionResponseDto;
import org.cyberix.api.dto.invoicing.BilledConsumptionStatusEnum;
import org.cyberix.api.exception.BusinessApiException;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.SubscriptionService;

@Stateless
public class ObrotoBilledConsumptionApi extends BaseApi {

	/**
	 * Loads every numbered invoice of the billing account except those of type ECH, whatever
	 * subscription they bill; narrowing to the subscription happens in the rated-transaction
	 * query.
	 */
	private final static String SELECT_INVOICES_BY_BA_ID = "select inv from Invoice inv where "
			+ "inv.invoiceNumber is not null and "
			+ "inv.invoiceType.code <> 'ECH' and "
			+ "inv.billingAccount.id = :id";

	/**
	 * For one invoice and subscription, sums the quantity and takes the earliest start and latest
	 * end of rated transactions whose code is a simulation-quantity charge. Grouping by invoice_id
	 * gives at most one row, and no row when nothing matches.
	 */
	private final static String SELECT_FROM_RT_TABLES = "select min(start_date) as min_start_date, max(end_date) as max_end_date, sum(quantity) as sum_quantity "
			+ "from billing_rated_transaction_other where code in (select rt_code  from ct_simulated_charges  where simulation_quantity is true) and invoice_id = :invoice_id "
			+ "and subscription_id = (select id from billing_subscription where code = :subscription_code) "
			+ " group by invoice_id";

	/**
	 * Counts the invoice's account operations whose matching status is L in any case and whose
	 * unmatched amount is zero; a count above zero marks the invoice as paid.
	 */
	private final static String SQL_CHECK_IF_INVOICE_IS_PAID = "select count(id) from ar_account_operation where upper(matching_status) = 'L' and un_matching_amount = 0 and invoice_id = :invoice_id";

	@Inject
	private InvoiceService invoiceService;

	@Inject
	private SubscriptionService subscriptionService;

	public BilledConsumptionActionStatus findInvoicesBySubscriptionAndPeriod(BilledConsumptionDto dto) {
		String subscriptionCode = dto.getSubscriptionCode();
		String startDate = dto.getStartDate();
		String endDate = dto.getEndDate();

		// Missing fields throw an exception, while the lookup failures below return an ERR_DATA
		// status instead.
		if (StringUtils.isBlank(subscriptionCode) || StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate)) {
			log.error("Missing parameters from [subscriptionCode, startDate, endDate]");
			throw new BusinessApiException("Missing parameters from [subscriptionCode, startDate, endDate]");
		}
		Subscription subscription = subscriptionService.findByCode(subscriptionCode);
		if (subscription == null) {
			log.error("No subscription of code {} found", subscriptionCode);
			return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA,
					"No subscription of code " + subscriptionCode + " found");
		}

		Date parsedStartDate = DateUtils.parseDate(startDate);
		Date parsedEndDate = DateUtils.parseDate(endDate);

		if (subscription.getUserAccount() == null) {
			log.error("No user account in this subscription {}", subscription.getCode());
			return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA,
					"No user account in this subscription " + subscription.getCode());
		}
		if (subscription.getUserAccount().getBillingAccount() == null) {
			log.error("No billing account in this subscription {}", subscription.getCode());
			return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA,
					"No billing account in this subscription " + subscription.getCode());
		}

		// Starts as SUCCESS; it may be replaced by ERR_DATE, which still carries the data, or
		// later by ERR_DATA, which ends the call.
		BilledConsumptionActionStatus actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.SUCCESS,"");
		if (parsedStartDate.compareTo(subscription.getSubscriptionDate()) < 0) {
			String date = DateUtils.formatAsDate(subscription.getSubscriptionDate());
			log.warn("a given date {} is lower than the subscription date {} ", startDate, date);
			actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATE,
					"a given date " + startDate + " is lower than the subscription date " + date);
			// The search still runs, but from the subscription date, so a window opening before
			// the subscription yields data under an ERR_DATE status.
			parsedStartDate = subscription.getSubscriptionDate();
		}

		Long baId = subscription.getUserAccount().getBillingAccount().getId();

		EntityManager em = invoiceService.getEntityManager();

		@SuppressWarnings("unchecked")
		List<Invoice> invoices = em.createQuery(SELECT_INVOICES_BY_BA_ID)
				.setParameter("id", baId)
				.getResultList();

		if (invoices == null || invoices.isEmpty()) {
			actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA,"NO_DATA");
			log.error("No invoices for this subscription id {}", subscription.getId());
			return actionStatus;
		}

		List<BilledConsumptionResponseDto> dtoList = prepareResponse(invoices, subscriptionCode, parsedStartDate,
				parsedEndDate);
		actionStatus.setData(dtoList);
		// The data was set on the previous status; the replacement ERR_DATA status is built
		// without it.
		if (dtoList.isEmpty()) {
			actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA,"NO_DATA");
			log.error("No rated transaction for all invoices for this subscription code {}", subscriptionCode);
		}
				
		return actionStatus;
	}

	private List<BilledConsumptionResponseDto> prepareResponse(List<Invoice> invoices, String subscriptionCode,
			Date parsedStartDate, Date parsedEndDate) {

		// Each invoice runs its own two native queries in parallel. The collected list keeps the
		// invoices' order, and the nulls from skipped or failed invoices are removed.
		List<BilledConsumptionResponseDto> resultList = invoices.parallelStream()
				.map(inv -> searchRatedTransactions(subscriptionCode, parsedStartDate, parsedEndDate, inv))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());

		// A size difference means at least one invoice had no overlapping rated transactions or
		// failed.
		if (resultList.size() != invoices.size()) {
			log.warn("No rated transaction for all invoices of the subscription code : {} ", subscriptionCode);
		}

		return resultList;
	}

	private BilledConsumptionResponseDto searchRatedTransactions(String subscriptionCode, Date parsedStartDate,
			Date parsedEndDate, Invoice inv) {
		try {
			EntityManager entityManager = invoiceService.getEntityManager();
			Object[] result = (Object[]) entityManager.createNativeQuery(SELECT_FROM_RT_TABLES)
					.setParameter("invoice_id", inv.getId())
					.setParameter("subscription_code", subscriptionCode)
					.getSingleResult();

			// The casts assume the driver returns Date and BigDecimal for these columns; any other
			// type throws ClassCastException, which the generic handler catches, and the invoice
			// is dropped.
			Date minDate = (Date) result[0];
			Date maxDate = (Date) result[1];
			BigDecimal quantity = (BigDecimal) result[2];
			// skip invoices whose rated period does not overlap the requested period
			if (parsedStartDate.compareTo(maxDate) > 0 || parsedEndDate.compareTo(minDate) < 0) {
				// Example: a window of days 10 to 20 against a rated period of days 21 to 30 ends
				// before that period's minimum, so this invoice is left out.
				return null;
			}

			BigInteger count = (BigInteger) entityManager.createNativeQuery(SQL_CHECK_IF_INVOICE_IS_PAID)
					.setParameter("invoice_id", inv.getId())
					.getSingleResult();

			// Any matching operation, even just one, is enough for PAID.
			String status = (count.intValue() > 0) ? "PAID" : "UNPAID";

			return new BilledConsumptionResponseDto(subscriptionCode, inv, minDate, maxDate, quantity, status);
		}
		catch (NoResultException e) {
			log.warn("No rated transaction for invoice id : {}, with invoice number : {}", inv.getId(), inv.getInvoiceNumber());
		}
		catch (Exception e) {
			log.error("Unable to create response for invoice id : {}, with invoice number : {}", inv.getId(), inv.getInvoiceNumber());
			log.error("Caused by {}", e.getMessage());
			log.debug(e.getMessage(), e);
		}
		
		return null;
	}
}
