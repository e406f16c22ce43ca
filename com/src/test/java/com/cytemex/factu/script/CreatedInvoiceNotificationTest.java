/*
 * Runs CreatedInvoiceNotification against a PostgreSQL database. It seeds rows with native SQL and
 * asserts on values read back the same way. Each helper call runs in its own
 * BaseService.inTransaction block. Codes and numbers carry key, so repeated runs do not collide
 * with rows left from before. Expected values are single strings built with concat_ws or
 * string_agg, so one assertion covers a whole row or set of rows.
 */
package com.cytemex.factu.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.billing.Invoice;
import org.cyberix.service.base.BaseService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CreatedInvoiceNotificationTest {

    /**
     * JUnit creates a new instance for each test method by default, so every invocation, including
     * each parameterized case, gets its own nanoTime suffix.
     */
    private final String key = Long.toString(System.nanoTime());

    static void exec(String statement) {
        BaseService.inTransaction(() -> BaseService.currentEntityManager().createNativeQuery(statement).executeUpdate());
    }

    static Object one(String query) {
        return BaseService.inTransaction(() -> BaseService.currentEntityManager().createNativeQuery(query).getSingleResult());
    }

    /**
     * Columns and values are pasted into the SQL unchanged, so string values must carry their own
     * single quotes. The id from "returning id" is read through Number, whatever numeric type the
     * driver gives.
     */
    static long insert(String table, String columns, String values) {
        return ((Number) one("insert into " + table + " (" + columns + ") values (" + values + ") returning id")).longValue();
    }

    /**
     * Creates a fresh invoice type with the given code, then an invoice that uses number as both
     * code and invoice_number. Its amounts are 100 without tax, 0 tax and 120 with tax, with a due
     * balance of 5. cfValues is raw SQL, either "null" or a quoted JSON literal.
     */
    long invoice(String type, String number, String cfValues) {
        long typeId = insert("billing_invoice_type", "code", "'" + type + "'");
        return insert("billing_invoice", "code, invoice_number, invoice_type_id, amount_without_tax, amount_tax, amount_with_tax, due_balance, cf_values",
                "'" + number + "', '" + number + "', " + typeId + ", 100, 0, 120, 5, " + cfValues);
    }

    /** Runs the script as the platform does when the invoice has been created. */
    static void run(long invoiceId) {
        // Loading the invoice and executing the script share one transaction, so the script gets
        // the invoice as a managed entity under CONTEXT_ENTITY; null is returned because only the
        // side effects matter.
        BaseService.inTransaction(() -> {
            Map<String, Object> context = new HashMap<>();
            context.put("CONTEXT_ENTITY", ((InvoiceService) EjbUtils.getServiceInterface("InvoiceService")).findById(invoiceId));
            EjbUtils.inject(new CreatedInvoiceNotification()).execute(context);
            return null;
        });
    }

    /**
     * Each case gives the invoice type and the expected string of amount_with_tax, start, end and
     * net-to-pay. CYCL takes the dates of its ISCAT_VEMS_ABO_ENERGIE transaction and FRAIS those
     * of ISCAT_VEMS_FRAIS_ENEDIS. For XYZ only 120.00 remains, because concat_ws skips the null
     * dates and amount.
     */
    @ParameterizedTest
    @CsvSource({ "CYCL, 120.00|2024-01-01T00:00:00|2024-01-31T00:00:00|120.0", "FRAIS, 120.00|2024-02-01T00:00:00|2024-02-29T00:00:00|120.0",
            "XYZ, 120.00" })
    void supportedInvoiceGetsOperationDatesOfItsRatedTransactionAndNetToPay(String type, String expected) {
        long invoice = invoice(type, "N" + key, "null");
        for (String rt : new String[] { "ISCAT_VEMS_ABO_ENERGIE', '2024-01-01', '2024-01-31", "ISCAT_VEMS_FRAIS_ENEDIS', '2024-02-01', '2024-02-29" }) {
            // Each entry is a code, a start and an end joined by "', '", so the split gives three
            // parts, e.g. ISCAT_VEMS_ABO_ENERGIE, 2024-01-01 and 2024-01-31.
            String[] v = rt.split("', '");
            insert("billing_rated_transaction", "code, invoice_id, status, cf_values", "'" + v[0] + "', " + invoice + ", 'BILLED', '{\"cf_rt_date_debut_operation\":[{\"string\":\""
                    + v[1] + "T00:00:00\"}],\"cf_rt_date_fin_operation\":[{\"string\":\"" + v[2] + "T00:00:00\"}]}'");
        }
        run(invoice);
        assertEquals(expected, one("select concat_ws('|', amount_with_tax, j#>>'{cf_inv_date_debut_operation,0,date}', j#>>'{cf_inv_date_fin_operation,0,date}',"
                + " j#>>'{cf_inv_net_to_pay_amount,0,double}') from (select *, cast(cf_values as json) j from billing_invoice where id = " + invoice + ") i"));
    }

    /**
     * Cases are the AQ cycle delay, an optional PRO cycle delay, whether the invoice gets a
     * billing account on the PRO cycle, and the expected days from today. Without that account the
     * AQ delay applies even when a PRO cycle exists (10, 10); with it the PRO delay applies (5).
     * The expression #{bc.delay} on the AQ cycle gives 14, and an empty CSV cell arrives as null.
     */
    @ParameterizedTest
    @CsvSource({ "10, , false, 10", "10, 5, false, 10", "10, 5, true, 5", "'#{bc.delay}', , false, 14" })
    void adjInvoiceGetsItsDueDateFromTheBillingCycle(String aqDelay, String proDelay, boolean proAccount, int days) {
        // These cycle codes carry no key suffix, so rows from earlier cases are deleted to leave
        // at most one of each.
        exec("delete from billing_cycle where code in ('BC_AQ_MONTHLY_1ST', 'BC_PRO_MONTHLY_1ST')");
        insert("billing_cycle", "code, due_date_delay_el", "'BC_AQ_MONTHLY_1ST', '" + aqDelay + "'");
        long proCycle = proDelay == null ? 0 : insert("billing_cycle", "code, due_date_delay_el", "'BC_PRO_MONTHLY_1ST', '" + proDelay + "'");
        long invoice = invoice("ADJ", "A" + key, "null");
        if (proAccount) {
            exec("update billing_invoice set billing_account_id = " + insert("billing_billing_account", "code, billing_cycle_id", "'B" + key + "', " + proCycle)
                    + " where id = " + invoice);
        }
        run(invoice);
        exec("update billing_billing_account set billing_cycle_id = null where code = 'B" + key + "'"); // the cycles can be deleted again
        // In PostgreSQL, subtracting two dates yields whole days, so this compares the due date's
        // offset from today with the case's days.
        assertEquals(days, ((Number) one("select date(due_date) - current_date from billing_invoice where id = " + invoice)).intValue());
    }

    /**
     * With both cf flags true, the linked invoice's transaction reopens with no invoice, and its
     * EDRs get an OPEN header EDR pointing back at them. With both false, the transaction stays
     * BILLED on the linked invoice and no header appears. The # in linkedRt is replaced by the
     * linked invoice id before comparing.
     */
    @ParameterizedTest
    @CsvSource({ "true, OPEN|, OPENtrue", "false, BILLED|#, -" })
    void adjInvoiceIsNegatedAndCancelsItsLinkedInvoice(boolean flags, String linkedRt, String header) {
        long linked = invoice("CYCL", "L" + key, "null");
        long adj = invoice("ADJ", "A" + key, "'{\"cf_inv_refacturation\":[{\"boolean\":" + flags + "}],\"cf_inv_revalorisation\":[{\"boolean\":" + flags + "}]}'");
        exec("insert into billing_linked_invoices (id, linked_invoice_id) values (" + adj + ", " + linked + ")");
        // Aggregate T is a 20% tax line at 100/0/100 and R is 100/20/120. Both are expected back
        // negated, and T's tax becomes -20.
        insert("billing_invoice_agregate", "type, invoice_id, tax_percent, amount_without_tax, amount_tax, amount_with_tax", "'T', " + adj + ", 20, 100, 0, 100");
        insert("billing_invoice_agregate", "type, invoice_id, amount_without_tax, amount_tax, amount_with_tax", "'R', " + adj + ", 100, 20, 120");
        insert("billing_rated_transaction", "invoice_id, status, amount_without_tax", adj + ", 'BILLED', 100");
        insert("billing_rated_transaction", "invoice_id, status, amount_without_tax", adj + ", 'OPEN', 100");
        long rt = insert("billing_rated_transaction", "invoice_id, status", linked + ", 'BILLED'");
        long sub = insert("billing_subscription", "code", "'S" + key + "'");
        long edr = insert("rating_edr", "status", "'RATED'");
        long regulEdr = insert("rating_edr", "status, parameter_7", "'RATED', 'REGUL'");
        long relatedEdr = insert("rating_edr", "status", "'RATED'");
        String wo = "billing_wallet_operation", cols = "status, rated_transaction_id, edr_id, subscription_id, start_date, end_date, cf_values";
        // Four wallet operations are seeded: one on rt alone, one on rt for January with
        // cf_wo_abo_reg_annul, one for January linked only through the subscription with
        // cf_wo_abo_reg, and one for February in the same way. The first three are expected
        // CANCELED with the January cf_wo_abo_reg set to false. The February one stays TREATED
        // with true.
        insert(wo, cols, "'TREATED', " + rt + ", " + edr + ", null, null, null, null");
        insert(wo, cols, "'TREATED', " + rt + ", " + regulEdr + ", " + sub + ", '2024-01-01', '2024-01-31', '{\"cf_wo_abo_reg_annul\":[{\"boolean\":true}]}'");
        insert(wo, cols, "'TREATED', null, " + relatedEdr + ", " + sub + ", '2024-01-01', '2024-01-31', '{\"cf_wo_abo_reg\":[{\"boolean\":true}]}'");
        insert(wo, cols, "'TREATED', null, null, " + sub + ", '2024-02-01', '2024-02-29', '{\"cf_wo_abo_reg\":[{\"boolean\":true}]}'");
        // Its cf_facture_reg holds a lowercase l plus the key, while the linked invoice number is
        // L plus the key; its cf_pay_schdl_reg is expected to end false.
        insert("ar_payment_schedule_inst", "cf_values", "'{\"cf_facture_reg\":[{\"string\":\"l" + key + "\"}],\"cf_pay_schdl_reg\":[{\"boolean\":true}]}'");

        run(adj);
        // Amounts were 100, 0 and 120 with a due balance of 5. Expected are -100, -20 and -120,
        // where the tax is -120 minus -100, plus a net_to_pay of -125, while the cf net-to-pay
        // amount stays 120.0.
        assertEquals("-100.00|-20.00|-120.00|-125.00|120.0", one("select concat_ws('|', amount_without_tax, amount_tax, amount_with_tax, net_to_pay,"
                + " cast(cf_values as json)#>>'{cf_inv_net_to_pay_amount,0,double}') from billing_invoice where id = " + adj));
        assertEquals("R:-100.00/-20.00/-120.00,T:-100.00/-20.00/-100.00", one("select string_agg(type || ':' || amount_without_tax || '/' || amount_tax"
                + " || '/' || amount_with_tax, ',' order by type) from billing_invoice_agregate where invoice_id = " + adj));
        assertEquals("BILLED:-100.00,OPEN:100.00", one("select string_agg(status || ':' || amount_without_tax, ',' order by id) from billing_rated_transaction where invoice_id = " + adj));
        assertEquals(linkedRt.replace("#", "" + linked), one("select status || '|' || coalesce(cast(invoice_id as text), '') from billing_rated_transaction where id = " + rt));
        assertEquals("CANCELED:,CANCELED:,CANCELED:false,TREATED:true", one("select string_agg(status || ':' || coalesce(cast(cf_values as json)#>>'{cf_wo_abo_reg,0,boolean}', ''),"
                + " ',' order by id) from billing_wallet_operation where rated_transaction_id = " + rt + " or subscription_id = " + sub));
        // For each seeded EDR in id order, this gives its header's status followed by whether that
        // header's header_edr_id is the EDR itself, or - when there is no header. The REGUL EDR in
        // the middle yields - in both cases.
        assertEquals(header + ",-," + header, one("select string_agg(coalesce(h.status || (h.header_edr_id = e.id), '-'), ',' order by e.id) from rating_edr e"
                + " left join rating_edr h on h.id = e.header_edr_id where e.id in (" + edr + ", " + regulEdr + ", " + relatedEdr + ")"));
        assertEquals("false", one("select cast(cf_values as json)#>>'{cf_pay_schdl_reg,0,boolean}' from ar_payment_schedule_inst"
                + " where cf_values like '%l" + key + "%'"));
    }
}
