/*
 * Runs a simulated billing report for one subscription over caller-supplied periods.
 * getSimulatedBilling validates the request and looks up the subscription, then asks
 * buildNativeQuery for one native SQL string. That string has one derived-table row per period,
 * left-joined to simulated operations, simulated charges and the subscription. The query prorates
 * each operation's quantity and amounts onto the days it shares with a period. Each result row
 * becomes a response DTO inside a status object. The bean keeps no mutable state of its own: the
 * query text is assembled from the constant fragments below, with values passed through
 * escapeSqlLiteral.
 */
package org.cyberix.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.dto.simulation.SimulatedBillingResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.SubscriptionService;

@Stateless
public class ObrotoSimulatedBillingApi extends BaseApi {

    
    /**
     * Prorates each overlapping operation by inclusive day counts. For example, an operation from
     * Jan 1 to Jan 10 with quantity 100, against a period from Jan 5 to Jan 31, falls in the first
     * branch: 100 * (5 + 1) / (9 + 1) = 60. statut is NO_DATA when no operation joined, and
     * ERR_DATE when the period starts before the subscription date. It is ALL_DATA when the period
     * bounds equal the min and max operation dates, and PARTIAL_DATA otherwise.
     */
    private static final String SIMULATED_BILLING_QUERY_PART_0 = ""
            + "SELECT periods.period_id AS id_periode, "
            + "Date(Min(so.start_date)) AS date_debut, "
            + "Date(Max(so.end_date)) AS date_fin, "
            + "Sum( CASE WHEN sc.simulation_quantity AND Date(so.start_date) < Date(periods.date_debut) AND Date(so.end_date) <= Date(periods.date_fin) THEN so.quantity * (Date_part('day', so.end_date - periods.date_debut) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "WHEN sc.simulation_quantity AND Date(so.start_date) >= Date(periods.date_debut) AND Date(so.end_date) <= Date(periods.date_fin) THEN so.quantity "
            + "WHEN sc.simulation_quantity AND Date(so.start_date) >= Date(periods.date_debut) AND Date(so.end_date) > Date(periods.date_fin) THEN so.quantity * (Date_part('day', periods.date_fin - so.start_date) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "WHEN sc.simulation_quantity AND Date(so.start_date) < Date(periods.date_debut) AND Date(so.end_date) > Date(periods.date_fin) THEN so.quantity * (Date_part('day', periods.date_fin - Cast(periods.date_debut AS TIMESTAMP)) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "ELSE 0 END ) AS quantite, "
            + "Sum( CASE WHEN sc.simulation_amount AND Date(so.start_date) < Date(periods.date_debut) AND Date(so.end_date) <= Date(periods.date_fin) THEN so.amount_with_tax * (Date_part('day', so.end_date - periods.date_debut) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "WHEN sc.simulation_amount AND Date(so.start_date) >= Date(periods.date_debut) AND Date(so.end_date) <= Date(periods.date_fin) THEN amount_with_tax "
            + "WHEN sc.simulation_amount AND Date(so.start_date) >= Date(periods.date_debut) AND Date(so.end_date) > Date(periods.date_fin) THEN so.amount_with_tax * (Date_part('day', periods.date_fin - so.start_date) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "WHEN sc.simulation_amount AND Date(so.start_date) < Date(periods.date_debut) AND Date(so.end_date) > Date(periods.date_fin) THEN so.amount_with_tax * (Date_part('day', periods.date_fin - Cast(periods.date_debut AS TIMESTAMP)) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "ELSE 0 END ) AS montant_ttc, "
            + "Sum( CASE WHEN sc.simulation_amount AND Date(so.start_date) < Date(periods.date_debut) AND Date(so.end_date) <= Date(periods.date_fin) THEN so.amount_without_tax * (Date_part('day', so.end_date - periods.date_debut) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "WHEN sc.simulation_amount AND Date(so.start_date) >= Date(periods.date_debut) AND Date(so.end_date) <= Date(periods.date_fin) THEN amount_without_tax "
            + "WHEN sc.simulation_amount AND Date(so.start_date) >= Date(periods.date_debut) AND Date(so.end_date) > Date(periods.date_fin) THEN so.amount_without_tax * (Date_part('day', periods.date_fin - so.start_date) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "WHEN sc.simulation_amount AND Date(so.start_date) < Date(periods.date_debut) AND Date(so.end_date) > Date(periods.date_fin) THEN so.amount_without_tax * (Date_part('day', periods.date_fin - Cast(periods.date_debut AS TIMESTAMP)) + 1) / (Date_part('day', so.end_date - so.start_date) + 1) "
            + "ELSE 0 END ) AS montant_ht, "
            + "CASE WHEN Min(so.start_date) IS NULL THEN 'NO_DATA' WHEN Date(periods.date_debut) < Date(sub.subscription_date) THEN 'ERR_DATE' WHEN Date(periods.date_debut) = Min(so.start_date) AND Date(periods.date_fin) = Max(so.end_date) THEN 'ALL_DATA' ELSE 'PARTIAL_DATA' END AS statut, "
            + "so.creation_date "
            + "FROM ( SELECT period.period_id AS period_id, Date(period.date_debut) AS date_debut, "
            + "Date(period.date_fin) AS date_fin "
            + "FROM (";

    /**
     * Per-period row template; buildNativeQuery replaces the placeholders periodIdP, fromP and toP
     * textually for each period.
     */
    private static final String SIMULATED_BILLING_QUERY_PART_1 = ""
            + " select periodIdP as period_id, to_timestamp('fromP', 'yyyy-MM-dd') as date_debut, to_timestamp('toP', 'yyyy-MM-dd') as date_fin";
    
    /**
     * Ends with an opening quote, so the caller must append the subscription code and then a
     * closing quote.
     */
    private static final String SIMULATED_BILLING_QUERY_PART_2 = ""
            + " ) as period ) as periods "
            + "left join ct_simulated_operation so on (so.subscription = '";

    /**
     * Optional charge filter; like the previous fragment, it ends inside an open quote.
     */
    private static final String SIMULATED_BILLING_QUERY_PART_3 = ""
            + " and so.code ='";

    /**
     * An operation joins a period only when its date range intersects the period. Grouping also
     * includes so.creation_date, so one period can yield several rows when its operations differ
     * in creation date.
     */
    private static final String SIMULATED_BILLING_QUERY_PART_4 = ""
            + " and date(so.start_date) <= date(periods.date_fin) "
            + "and date(so.end_date) >= date(periods.date_debut)) "
            + "left join ct_simulated_charges sc on (so.code = sc.charge_code and sc.simulated) "
            + "left join billing_subscription sub on so.subscription = sub.code "
            + "group by periods.period_id, "
            + "periods.date_debut, "
            + "periods.date_fin, "
            + "sub.subscription_date, "
            + "so.creation_date "
            + "order by periods.period_id asc";
    
    @Inject
    private SubscriptionService subscriptionService;
    
    /**
     * Returns FAILED for a blank subscription code, an unknown subscription, empty periods or any
     * exception. Returns SUCCESS with data when rows come back, and SUCCESS with message NO_DATA
     * when the DTO is null or the query returns nothing.
     */
    public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {

        try {
            if (simulatedBillingDto != null) {
                String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
                if (StringUtils.isBlank(subscriptionCode)) {
                    return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode");
                }
                
                Subscription subscription = subscriptionService.findByCode(subscriptionCode);
                if (subscription != null) {
                    String chargeCode = simulatedBillingDto.getChargeCode();
                    List<PeriodDto> periods = simulatedBillingDto.getPeriods();
                    if (CollectionUtils.isEmpty(periods)) {
                        return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
                    }
                    
                    // A blank chargeCode leaves the charge filter out, so every simulated
                    // operation of the subscription is considered.
                    String query = buildNativeQuery(subscriptionCode, chargeCode, periods);

                    EntityManager entityManager = subscriptionService.getEntityManager();
                    @SuppressWarnings("unchecked")
                    List<Object[]> resultList = entityManager.createNativeQuery(query).getResultList();
                    
                    if (CollectionUtils.isNotEmpty(resultList)) {
                        List<SimulatedBillingResponseDto> data = new ArrayList<>();
                        for (Object[] line : resultList) {
                            // Indexes follow the SELECT aliases in order: id_periode, date_debut,
                            // date_fin, quantite, montant_ttc, montant_ht, statut, creation_date.
                            // If the driver returns other types than these casts expect, a
                            // ClassCastException is thrown and turned into FAILED by the catch
                            // below.
                            Long periodId = line[0] != null ? Long.valueOf((Integer) line[0]) : null;
                            Date minDate = (Date) line[1];
                            Date maxDate = (Date) line[2];
                            // A null sum is mapped to BigDecimal.ZERO so that the DTO never
                            // carries a null amount.
                            BigDecimal quantity = line[3] != null ? BigDecimal.valueOf( (Double) line[3]) : BigDecimal.ZERO;
                            BigDecimal montantTtc = line[4] != null ? BigDecimal.valueOf( (Double) line[4]) : BigDecimal.ZERO;
                            BigDecimal montantHt = line[5] != null ? BigDecimal.valueOf( (Double) line[5]) : BigDecimal.ZERO;
                            // N/A is used when the database returns no status for the row.
                            String status = line[6] != null ? (String) line[6] : "N/A";
                            Date creationDate = (Date) line[7];
                            
                            data.add(new SimulatedBillingResponseDto(periodId, minDate, maxDate, quantity, montantTtc, montantHt, status, creationDate));
                        }
                        
                        SimulatedBillingActionStatus simulatedBillingActionStatus = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
                        simulatedBillingActionStatus.setData(data);
                        return simulatedBillingActionStatus;
                    }
                } else {
                    return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code " + subscriptionCode);
                }
                
            }
        } catch (Exception e) {
            // The localized exception message is both logged and sent back to the caller as the
            // failure text.
            log.error(e.getLocalizedMessage(), e);
            return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, e.getLocalizedMessage());
        }
        
        // Reached both for a null DTO and for an empty result list; either way the caller sees
        // SUCCESS, not an error.
        return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "NO_DATA");
    }

    /**
     * Builds PART_0, then one per-period SELECT per element joined by union, then the subscription
     * join, the optional charge filter and PART_4. The number of periods therefore fixes the
     * number of union branches.
     */
    private String buildNativeQuery(String subscriptionCode, String chargeCode, List<PeriodDto> periods) {
        
        StringBuilder  queryBuilder = new StringBuilder(SIMULATED_BILLING_QUERY_PART_0);

        boolean firstTime = true;
        for (PeriodDto p : periods) {
            
            // The separator goes only between branches; none is placed before the first one.
            if (!firstTime) {
                queryBuilder.append(" union ");
            }

            String periodQuery = SIMULATED_BILLING_QUERY_PART_1;
            // A non-numeric or null period id throws here, and the caller reports that as FAILED.
            // Parsing and re-printing also drops surrounding text: " 7 " becomes 7.
            periodQuery = periodQuery.replace("periodIdP", String.valueOf(Integer.parseInt(p.getPeriodId().trim())));
            // String.replace throws on a null replacement, so a missing from or to date also ends
            // in FAILED through the caller's catch.
            periodQuery = periodQuery.replace("fromP", escapeSqlLiteral(p.getFrom()));
            periodQuery = periodQuery.replace("toP", escapeSqlLiteral(p.getTo()));

            queryBuilder.append(periodQuery);
            firstTime = false;
        }
        
        // Closes the quote that PART_2 leaves open around the subscription code.
        queryBuilder.append(SIMULATED_BILLING_QUERY_PART_2).append(escapeSqlLiteral(subscriptionCode)).append("'");

        if (StringUtils.isNotBlank(chargeCode)) {
            queryBuilder.append(SIMULATED_BILLING_QUERY_PART_3).append(escapeSqlLiteral(chargeCode)).append("'");
        }

        queryBuilder.append(SIMULATED_BILLING_QUERY_PART_4);

        return queryBuilder.toString();
    }

    /**
     * Doubles single quotes so the value cannot break out of a quoted SQL string literal.
     */
    private static String escapeSqlLiteral(String value) {
        // A null value is returned unchanged as null rather than as an empty string.
        return value == null ? null : value.replace("'", "''");
    }
    
}
