/*
 * Tests the billed-consumption lookup against fixtures that a static setup inserts once: one
 * billing account with two subscriptions and invoices I0 to I5. Each test calls the API inside a
 * transaction and compares sorted text lines. The fixtures include an earlier and a later month,
 * an ECH invoice, an unnumbered invoice, an uncounted charge and another subscription's row, so
 * the expected lines show which of these the lookup leaves out.
 */
package org.cyberix.api;

import static org.cyberix.api.AccessAndCustomerApiTest.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.api.dto.invoicing.BilledConsumptionActionStatus;
import org.cyberix.api.dto.invoicing.BilledConsumptionDto;
import org.cyberix.api.exception.BusinessApiException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.service.base.BaseService;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ObrotoBilledConsumptionApiTest {

    private static final String K = Long.toString(System.nanoTime());

    private final ObrotoBilledConsumptionApi api = EjbUtils.inject(new ObrotoBilledConsumptionApi());

    /** Subscription of 2024-01-01; invoices of its billing account with their rated transactions, committed. */
    @BeforeAll
    static void rows() {
        sql("insert into billing_billing_account (code) values ('BA" + K + "')");
        sql("insert into billing_user_account (code, billing_account_id) select 'UA" + K + "', id from billing_billing_account where code = 'BA" + K + "'");
        // The VALUES cross join creates S+K and OTHER+K on the same user account, both dated
        // 2024-01-01.
        sql("insert into billing_subscription (code, subscription_date, user_account_id) select s || '" + K + "', '2024-01-01', id from billing_user_account,"
                + " (values ('S'), ('OTHER')) v(s) where code = 'UA" + K + "'");
        // 'ECH' has no suffix, so each run adds one more invoice type with that code.
        sql("insert into billing_invoice_type (code) values ('F" + K + "'), ('ECH')");
        // RT charges have simulation_quantity true and NQ charges false; the 999 of I1's NQ row is
        // absent from the expected 150.
        sql("insert into ct_simulated_charges (rt_code, simulation_quantity) values ('RT" + K + "', true), ('NQ" + K + "', false)");
        invoice("I0", true, "F" + K, "RT", "2023-12-01", "2023-12-31", 7);
        invoice("I1", true, "F" + K, "RT", "2024-01-01", "2024-01-15", 100);
        rt("I1", "RT", "2024-01-16", "2024-01-31", 50);
        rt("I1", "NQ", "2024-01-01", "2024-01-31", 999);
        rt("I1", "RT", "2024-01-01", "2024-01-31", 40, "OTHER"); // another subscription of the billing account
        invoice("I2", true, "F" + K, "RT", "2024-02-01", "2024-02-29", 80);
        invoice("I3", true, "F" + K, "RT", "2024-03-01", "2024-03-31", 90);
        invoice("I4", true, "ECH", "RT", "2024-01-01", "2024-01-31", 60);
        invoice("I5", false, "F" + K, "RT", "2024-01-01", "2024-01-31", 70);
        // I1's operation is 'l' with 0 unmatched and comes back PAID; I2's is 'L' with 10
        // unmatched and comes back UNPAID.
        sql("insert into ar_account_operation (invoice_id, matching_status, un_matching_amount) select id, 'l', 0 from billing_invoice where code = 'I1" + K + "'");
        sql("insert into ar_account_operation (invoice_id, matching_status, un_matching_amount) select id, 'L', 10 from billing_invoice where code = 'I2" + K + "'");
    }

    /**
     * With numbered false the invoice_number is null, as for I5, which never appears in the
     * results.
     */
    static void invoice(String name, boolean numbered, String type, String rtCode, String from, String to, int quantity) {
        // max(id) turns the type lookup into exactly one row even when several types share a code,
        // as 'ECH' does after repeated runs.
        sql("insert into billing_invoice (code, invoice_number, billing_account_id, invoice_type_id) select '" + name + K + "', "
                + (numbered ? "'" + name + K + "'" : "null") + ", (select id from billing_billing_account where code = 'BA" + K
                + "'), max(id) from billing_invoice_type where code = '" + type + "'");
        rt(name, rtCode, from, to, quantity);
    }

    static void rt(String invoice, String code, String from, String to, int quantity) {
        rt(invoice, code, from, to, quantity, "S");
    }

    static void rt(String invoice, String code, String from, String to, int quantity, String subscription) {
        sql("insert into billing_rated_transaction_other (code, invoice_id, subscription_id, start_date, end_date, quantity) select '" + code + K
                + "', id, (select id from billing_subscription where code = '" + subscription + K + "'), '" + from + "', '" + to + "', " + quantity
                + " from billing_invoice where code = '" + invoice + K + "'");
    }

    private BilledConsumptionActionStatus call(String subscription, String start, String end) {
        BilledConsumptionDto dto = new BilledConsumptionDto();
        dto.setSubscriptionCode(subscription);
        dto.setStartDate(start);
        dto.setEndDate(end);
        return BaseService.inTransaction(() -> api.findInvoicesBySubscriptionAndPeriod(dto));
    }

    /**
     * Drops the run suffix, prints the dates as yyyy-MM-dd and the quantity without trailing zeros
     * (150.00 becomes 150), then sorts so the API's row order does not matter; getData must not be
     * null.
     */
    private static List<String> lines(BilledConsumptionActionStatus status) {
        return status.getData().stream().map(d -> String.format("%s %tF %tF %s %s", d.getInvoiceNumber().replace(K, ""), d.getMinDate(),
                d.getMaxDate(), d.getQuantity().stripTrailingZeros().toPlainString(), d.getStatus())).sorted().collect(Collectors.toList());
    }

    @Test
    void returnsTheNumberedInvoicesWhoseRatedPeriodMeetsTheAskedOne() {
        // The range 2024-01-15 to 2024-02-10 keeps only I1 and I2: I0 and I3 lie outside it, I4 is
        // ECH and I5 has no number. I1 sums 100 + 50, leaving out NQ's 999 and OTHER's 40.
        BilledConsumptionActionStatus status = call("S" + K, "2024-01-15", "2024-02-10");
        assertEquals("SUCCESS", status.getStatus().name());
        assertEquals(List.of("I1 2024-01-01 2024-01-31 150 PAID", "I2 2024-02-01 2024-02-29 80 UNPAID"), lines(status));
    }

    @Test
    void aStartBeforeTheSubscriptionGivesErrDateAndStartsAtTheSubscription() {
        // I0 lies in December, inside the asked range but before the subscription, and is absent,
        // so the search starts at 2024-01-01. I2 begins after the 2024-01-20 end.
        BilledConsumptionActionStatus status = call("S" + K, "2023-12-01", "2024-01-20");
        assertEquals("ERR_DATE", status.getStatus().name());
        assertEquals("a given date 2023-12-01 is lower than the subscription date 2024-01-01", status.getMessage());
        assertEquals(List.of("I1 2024-01-01 2024-01-31 150 PAID"), lines(status));
    }

    @Test
    void anUnknownSubscriptionGivesErrDataAndAMissingParameterThrows() {
        assertEquals("ERR_DATA", call("NONE" + K, "2024-01-01", "2024-01-31").getStatus().name());
        // A null end date throws instead of returning a status.
        assertThrows(BusinessApiException.class, () -> call("S" + K, "2024-01-01", null));
    }
}
