/*
 * Tests the billing simulation. Each test inserts its own subscription, charge settings and
 * operations, then sends periods written as "id:from:to" and checks the status and every
 * per-period row, rounded to two decimal places.
 */
package org.cyberix.api;

import static org.cyberix.api.AccessAndCustomerApiTest.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.service.base.BaseService;
import org.junit.jupiter.api.Test;

class ObrotoSimulatedBillingApiTest {

    /**
     * JUnit Jupiter builds a fresh instance for each test, so each test gets its own suffix and
     * both can insert 'S'+k without a clash.
     */
    private final String k = Long.toString(System.nanoTime());

    private final ObrotoSimulatedBillingApi api = EjbUtils.inject(new ObrotoSimulatedBillingApi());

    private SimulatedBillingActionStatus call(String subscription, String charge, String... periods) {
        SimulatedBillingDto dto = new SimulatedBillingDto();
        dto.setSubscriptionCode(subscription);
        dto.setChargeCode(charge);
        dto.setPeriods(new ArrayList<>());
        for (String period : periods) {
            // Splitting on ':' yields id, from and to because the dates contain no colon.
            String[] p = period.split(":");
            PeriodDto periodDto = new PeriodDto();
            periodDto.setPeriodId(p[0]);
            periodDto.setFrom(p[1]);
            periodDto.setTo(p[2]);
            dto.getPeriods().add(periodDto);
        }
        return BaseService.inTransaction(() -> api.getSimulatedBilling(dto));
    }

    @Test
    void proratesTheOperationOfTheChargeOverEachPeriodByDays() {
        sql("insert into billing_subscription (code, subscription_date) values ('S" + k + "', '2024-01-01')");
        // All three simulation flags of charge C are true.
        sql("insert into ct_simulated_charges (charge_code, simulated, simulation_quantity, simulation_amount) values ('C" + k + "', true, true, true)");
        // 30 days from 2024-01-16 to 2024-02-14: 16 in January, 14 in February
        sql("insert into ct_simulated_operation (subscription, code, start_date, end_date, quantity, amount_with_tax, amount_without_tax) values "
                + "('S" + k + "', 'C" + k + "', '2024-01-16', '2024-02-14', 300, 120, 100), ('S" + k + "', 'D" + k + "', '2024-01-02', '2024-01-05', 1000, 1000, 1000)");
        // Period 4 meets the operation on 2024-01-16 to 2024-01-20, 5 of its 30 days: 300 × 5/30 =
        // 50, 120 × 5/30 = 20 and 100 × 5/30 ≈ 16.67. It is still reported ERR_DATE because it
        // starts before the 2024-01-01 subscription. March meets nothing and gives zeros with
        // NO_DATA, and operation D of 2024-01-02..05 adds nothing to periods 1 or 4.
        SimulatedBillingActionStatus status = call("S" + k, "C" + k, "1:2024-01-01:2024-01-31", "2:2024-02-01:2024-02-29",
                "3:2024-03-01:2024-03-31", "4:2023-12-20:2024-01-20", "5:2024-01-16:2024-02-14");
        assertEquals("SUCCESS", status.getStatus().name());
        // Rows are expected in request order, and periods that only partly cover the operation
        // report its full dates, not the overlap.
        assertEquals(List.of("1 2024-01-16 2024-02-14 160.00 64.00 53.33 PARTIAL_DATA", "2 2024-01-16 2024-02-14 140.00 56.00 46.67 PARTIAL_DATA",
                "3 null null 0.00 0.00 0.00 NO_DATA", "4 2024-01-16 2024-02-14 50.00 20.00 16.67 ERR_DATE", "5 2024-01-16 2024-02-14 300.00 120.00 100.00 ALL_DATA"),
                status.getData().stream().map(d -> String.format("%s %tF %tF %s %s %s %s", d.getPeriodId(), d.getMinDate(), d.getMaxDate(),
                        d.getQuantity().setScale(2, RoundingMode.HALF_UP), d.getMontantTtc().setScale(2, RoundingMode.HALF_UP),
                        d.getMontantHt().setScale(2, RoundingMode.HALF_UP), d.getStatus())).collect(Collectors.toList()));
    }

    @Test
    void anUnknownSubscriptionOrNoPeriodFails() {
        sql("insert into billing_subscription (code, subscription_date) values ('S" + k + "', '2024-01-01')");
        // The unknown subscription fails even with a valid period; the next call sends a known
        // subscription with an empty period list.
        assertEquals("FAILED", call("NONE" + k, null, "1:2024-01-01:2024-01-31").getStatus().name());
        assertEquals("FAILED", call("S" + k, null).getStatus().name());
    }
}
