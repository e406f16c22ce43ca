/*
 * Inserts a row with native SQL, then checks that each lookup API finds it by its key and rejects
 * an unknown or blank key.
 */
package org.cyberix.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.service.base.BaseService;
import org.junit.jupiter.api.Test;

class AccessAndCustomerApiTest {

    /**
     * The time-based suffix keeps this instance's codes and emails apart from rows left by other
     * runs or tests.
     */
    private final String key = Long.toString(System.nanoTime());

    /**
     * Runs one native statement inside BaseService.inTransaction; the other test classes import it
     * to build their fixtures.
     */
    static void sql(String statement) {
        BaseService.inTransaction(() -> BaseService.currentEntityManager().createNativeQuery(statement).executeUpdate());
    }

    @Test
    void checkAccessFindsTheAccessOfThePod() {
        // The access is tied to its pod only through the cf_values JSON, whose entity code PRM+key
        // is the value checkAccess is then asked for.
        sql("insert into medina_access (code, cf_values) values ('A" + key + "', '{\"cf_access_pod_id\":[{\"entity\":{\"code\":\"PRM" + key + "\"}}]}')");
        ObrotoAccessApi api = EjbUtils.inject(new ObrotoAccessApi());
        assertTrue(BaseService.inTransaction(() -> api.checkAccess("PRM" + key)));
        assertFalse(BaseService.inTransaction(() -> api.checkAccess("OTHER" + key)));
        // The blank input is checked outside inTransaction.
        assertFalse(api.checkAccess(" "));
    }

    @Test
    void checkCustomerFindsTheCustomerOfTheEmail() {
        sql("insert into crm_customer (code, email) values ('C" + key + "', 'c" + key + "@example.com')");
        ObrotoCustomerApi api = EjbUtils.inject(new ObrotoCustomerApi());
        assertTrue(BaseService.inTransaction(() -> api.checkCustomer("c" + key + "@example.com")));
        assertFalse(BaseService.inTransaction(() -> api.checkCustomer("x" + key + "@example.com")));
        assertFalse(api.checkCustomer(""));
    }
}
