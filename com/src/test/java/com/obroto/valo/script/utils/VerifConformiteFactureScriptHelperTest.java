/*
 * Parameterized integration test of
 * VerifConformiteFactureScriptHelper.processConformiteFactureCheckSecondStep. Each case inserts
 * energy and TURPE wallet operations that share one processing operation id and period, then runs
 * the step in a transaction. It checks that every operation of the case ends either OPEN or
 * REJECTED with the expected reason code, and that the context counters match.
 */
package com.obroto.valo.script.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.service.base.BaseService;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class VerifConformiteFactureScriptHelperTest {

    /**
     * Runs one native statement in its own transaction; the lambda returns the update count only
     * because the callback needs a value.
     */
    static void sql(String statement) {
        BaseService.inTransaction(() -> BaseService.currentEntityManager().createNativeQuery(statement).executeUpdate());
    }

    /** Rows "E|T class start end" (E energy, T TURPE; dates MM-dd of 2024) of one operation running 2024-01-01 to 2024-03-31. */
    @ParameterizedTest(name = "{0} {1}")
    @CsvSource(delimiter = '|', value = {
        "OPEN        | E F_HP 01-01 01-31, E F_HC 01-01 01-31, E F_BASE 02-01 02-29, E F_HP 03-01 03-31, E F_HC 03-01 03-31",
        "ERR_VER_005 | E F_HP 01-01 01-31, E F_HC 01-01 01-31, E F_HP 02-01 03-31",
        "ERR_VER_005 | E F_HP 01-01 03-31, E F_HC 01-01 03-31, E F_HC 01-01 01-31",
        "ERR_VER_005 | E F_HP 01-01 03-31, E F_HC 01-01 03-31, E F_HC 01-01 03-31",
        "ERR_VER_006 | E F_BASE 01-01 01-31, E F_BASE 02-01 02-28, E F_BASE 03-01 03-31",
        "ERR_VER_006 | E F_HP 01-01 01-31, E F_HC 01-01 01-31, E F_BASE 01-01 03-31",
        "ERR_VER_006 | E F_BASE 01-02 03-31",
        "ERR_VER_006 | E F_BASE 01-01 03-30",
        "ERR_VER_006 | E F_BASE 01-01 01-31, E F_BASE 02-01 03-30",
        "OPEN        | T HP 01-01 01-31, T HC 01-01 01-31, T HPB 02-01 02-29, T HCB 02-01 02-29, T HPH 03-01 03-31, T HCH 03-01 03-31, E F_BASE 01-01 03-31",
        "ERR_VER_005 | T HP 01-01 03-31, T HC 01-01 01-31",
        "ERR_VER_005 | T HPB 01-01 03-31",
        "ERR_VER_005 | T HCH 01-01 03-31",
        "ERR_VER_006 | E F_BASE 01-01 03-31, T BASE 01-01 01-31, T BASE 02-02 03-31" })
    void rejectsTheOperationsWhosePeriodsAreInconsistent(String expected, String rows) {
        // nanoTime gives each case its own operation id, so the like query below finds only this
        // case's rows.
        String op = "OP" + System.nanoTime();
        // Clears every operation of both codes so rows from earlier cases cannot enter the check.
        sql("delete from billing_wallet_operation where code in ('CH_AQ_USG_CONSO_ENERGIE', 'CH_AQ_USG_CONSO_TURPE')");
        String[] wos = rows.split(", ");
        for (int i = 0; i < wos.length; i++) {
            // Fields are E or T, the class stored in parameter_3, and start and end as MM-dd. For
            // example, "E F_BASE 01-02 03-31" leaves 01-01 of the period uncovered and is expected
            // to give ERR_VER_006.
            String[] wo = wos[i].split(" ");
            // every other row CANCELED: the helper checks OPEN and CANCELED operations alike
            sql("insert into billing_wallet_operation (code, parameter_3, status, start_date, end_date, cf_values) values ('CH_AQ_USG_CONSO_"
                    + (wo[0].equals("E") ? "ENERGIE" : "TURPE") + "', '" + wo[1] + "', '" + (i % 2 == 0 ? "CANCELED" : "OPEN") + "', '2024-"
                    + wo[2] + "', '2024-" + wo[3] + "', '{\"cf_wo_id_operation_de_traitement\":[{\"string\":\"" + op
                    + "\"}],\"cf_wo_date_debut_operation\":[{\"date\":\"2024-01-01T00:00:00\"}],\"cf_wo_date_fin_operation\":[{\"date\":\"2024-03-31T00:00:00\"}]}')");
        }
        Map<String, Object> context = new HashMap<>();
        // The helper is passed through EjbUtils.inject so its injected fields are set before the
        // step runs.
        VerifConformiteFactureScriptHelper helper = EjbUtils.inject(new VerifConformiteFactureScriptHelper());
        BaseService.inTransaction(() -> {
            helper.processConformiteFactureCheckSecondStep(context);
            return null;
        });

        @SuppressWarnings("unchecked")
        List<Object[]> result = BaseService.inTransaction(() -> BaseService.currentEntityManager().createNativeQuery(
                "select status, reject_reason from billing_wallet_operation where cf_values like '%\"" + op + "\"%'").getResultList());
        // Every inserted operation must come back, whatever status the step gave it.
        assertEquals(wos.length, result.size());
        boolean ok = expected.equals("OPEN");
        for (Object[] row : result) {
            assertEquals(ok ? "OPEN" : "REJECTED", row[0]);
            // Only the first 11 characters are compared, which is the length of a code such as
            // ERR_VER_005, so any text after the code is ignored.
            assertEquals(ok ? null : expected, row[1] == null ? null : ((String) row[1]).substring(0, 11));
        }
        // In a rejected case the step leaves RESULT_NB_OK unset and counts every operation of the
        // case as KO. In an open case the reverse holds, and no report is written either way.
        assertEquals(ok ? wos.length : 0, context.get("RESULT_NB_OK"));
        assertEquals(ok ? null : wos.length, context.get("RESULT_NB_KO"));
        assertNull(context.get("RESULT_REPORT"));
    }
}
