/*
 * Builds ExportSapModel instances for one seeded invoice and checks each filled part as JSON or as
 * joined strings. rows runs once first: it writes a meter-reading file, starts a local MacoServer
 * on it, points maco.url there and inserts accounts, a subscription, two PODs, the invoice, rated
 * transactions, taxes and catalogue rows, with # in each code replaced by K. model loads these by
 * code plus K in one transaction and runs a Chain of fill calls chosen by the test. Outputs turn K
 * back into # and double quotes into backticks, so expectations read like the seeded text.
 */
package com.cytemex.job.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.cytemex.maco.endpoint.MeterReadingMaco;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.maco.MacoServer;
import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.BaseService;
import org.cyberix.service.custom.CustomTableService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportSapModelTest {

    /**
     * Shared by the seeded rows and every test, so find can append it to a code and json can swap
     * it back to #.
     */
    static final String K = Long.toString(System.currentTimeMillis()); // 13 digits
    static final ParamBeanFactory SETTINGS = new ParamBeanFactory();
    static HttpServer maco;

    /**
     * Every # becomes K and every backtick becomes a double quote before running, so JSON inside
     * SQL needs no escaping; a literal # cannot appear in a statement.
     */
    static void sql(String statement) {
        BaseService.inTransaction(() -> BaseService.currentEntityManager().createNativeQuery(statement.replace("#", K).replace('`', '"')).executeUpdate());
    }

    /**
     * The operation number serves as both the header id and its idOperationTraitement id, and only
     * the end date gets a time part. Backticks and # stay for the caller to replace.
     */
    static String header(int operation, String from, String to) {
        return "{`id`:" + operation + ",`prmId`:`P#`,`idOperationTraitement`:{`id`:" + operation + "},`natureConsommation`:`REEL`,"
                + "`dateRelevePrec`:`" + from + "`,`dateReleve`:`" + to + "T00:00:00`}";
    }

    /**
     * The whole header object is embedded as headerId rather than an id, and string concatenation
     * writes a null conso as JSON null.
     */
    static String detail(String header, String type, String tou, long before, long after, Long conso) {
        return "{`headerId`:" + header + ",`typeMesure`:`" + type + "`,`idClasseTemporelle`:`" + tou + "`,`indexPrecedent`:"
                + before + ",`indexVal`:" + after + ",`consommation`:" + conso + "}";
    }

    @BeforeAll
    static void rows(@TempDir Path dir) throws Exception {
        // h7 covers January 2024 for operation 7, h6 December 2023 for operation 6 and h5 February
        // 2024 for operation 5; h5 appears only inside a detail, not in the header list.
        String h7 = header(7, "2024-01-01", "2024-01-31"), h6 = header(6, "2023-12-01", "2023-12-31"), h5 = header(5, "2024-01-31", "2024-02-29");
        // operation 7: a header without details, then h7
        Path data = Files.writeString(dir.resolve("maco.json"), ("{`elecMeterReadingHeader`:[" + header(7, "2024-01-01", "2024-01-31").replace("`id`:7,", "`id`:3,")
                + "," + h7 + "," + h6 + "],`elecMeterReadingDetail`:["
                + String.join(",", detail(h7, "EA", "hp", 1000, 1250, 250L), detail(h7, "EA", "hc", 500, 500, 0L), detail(h7, "PA", "hp", 0, 9, null),
                        detail(h6, "EA", "hp", 700, 1000, 300L), detail(h6, "EA", "hc", 300, 500, 200L),
                        detail("{`id`:9,`prmId`:`P#`,`dateRelevePrec`:`2023-11-01`,`dateReleve`:`2023-11-30`}", "EA", "hp", 600, 700, 100L),
                        detail(h6, "PA", "hp", 0, 8, 77L), detail(h5, "EA", "hp", 1250, 2249, 999L),
                        detail("{`id`:4,`prmId`:`P#`,`idOperationTraitement`:{`id`:4},`dateRelevePrec`:`2023-10-01`}", "EA", "hp", 0, 50, 50L),
                        "{`headerId`:" + h7 + ",`typeMesure`:`PA`,`idClasseTemporelle`:`hp`}") + "]}").replace("#", K).replace('`', '"'));
        // Port 0 lets the system pick a free port, which is read back with getAddress for the URL.
        maco = MacoServer.start(0, data);
        System.setProperty("maco.url", "http://127.0.0.1:" + maco.getAddress().getPort() + "/maco/api/rest/v3");
        // One statement chains customer account, billing account, user account and subscription
        // through CTEs, each insert taking the id returned by the one before. The subscription's
        // tariff option BT_HPHC from 2023 matches the HP and HC rows expected when no operation id
        // is given.
        sql("with ca as (insert into ar_customer_account (code, cf_values) values ('CA#', '{`cf_ca_code_naf`:[{`string`:`3511Z`}]}') returning id), "
                + "ba as (insert into billing_billing_account (code, description, address_1, address_2, zip_code, city, customer_account_id, cf_values) "
                + "select 'BA#', 'Jane Doe', '1 rue de la Paix', 'Bat B', '75002', 'Paris', id, '{`cf_ba_next_billing_date`:[{`date`:`2024-02-29T00:00:00`}]}' "
                + "from ca returning id), ua as (insert into billing_user_account (code, description, billing_account_id) select 'UA#', 'Maison Doe', id from ba "
                + "returning id) insert into billing_subscription (code, user_account_id, cf_values) select 'S#', id, '{`cf_sub_termination_notice`:[{`string`:`1M`}],"
                + "`cf_sub_order_number`:[{`string`:`ORD1`}],`cf_sub_identifiant_1`:[{`string`:`ID1`}],`cf_sub_label_identifiant_1`:[{`string`:`Site`}],"
                + "`cf_sub_market_number`:[{`string`:`M1`}],`cf_sub_annual_consumption`:[{`double`:4.5}],`cf_sub_origin_elec`:[{`string`:`VERTE`}],"
                + "`cf_sub_option_tarifaire`:[{`string`:`BT_HPHC`,`from`:`2023-01-01T00:00:00`}]}' from ua");
        // A cf prefix shared by both PODs. It ends in a comma so each row appends its own
        // cf_pod_code_eic_grid and the closing brace. The FTA switches from BTINFCU4 to BTINFMU4
        // on 2024-01-01, so the January 2024 invoice reports BTINFMU4.
        String podCf = "{`cf_pod_date_prochain_releve`:[{`date`:`2024-07-15T00:00:00`}],`cf_pod_elec_fta`:[{`string`:`BTINFCU4`,"
                + "`from`:`2023-01-01T00:00:00`,`to`:`2023-12-31T00:00:00`},{`string`:`BTINFMU4`,`from`:`2024-01-01T00:00:00`}],"
                + "`cf_pod_elec_profil`:[{`string`:`RES2`}],`cf_pod_elec_puiss_souscrite_1`:[{`long`:9}],`cf_pod_elec_puiss_souscrite_classe_1`:[{`string`:`hp`}],";
        // P# sits on the grid expected to give emergency phone T569. Q#, with no staircase or
        // floor, sits on a grid the last test treats as unknown.
        sql("insert into pod_elec (code, address_street_num, address_street, address_staircase, address_floor, zip_code, city, prm_segment, cf_values) values "
                + "('P#', '12', 'rue Hugo', 'A', '2', '69003', 'Lyon', 'C5', '" + podCf + "`cf_pod_code_eic_grid`:[{`string`:`17X100A100A0001A`}]}'), "
                + "('Q#', '3', 'rue Zola', null, null, '13001', 'Marseille', 'C5', '" + podCf + "`cf_pod_code_eic_grid`:[{`string`:`17XOTHERGRID`}]}')");
        // Created on 2024-02-05, which becomes ibisInvoiceDate 20240205. cf_sub_cc_sap gives the
        // contract account CC123, and the operation dates give invoiceStartDate and
        // invoiceEndDate.
        sql("insert into billing_invoice (code, invoice_number, created, cf_values) values ('F#', 'F#', '2024-02-05 10:00', '{`cf_sub_cc_sap`:[{`string`:`CC123`}],"
                + "`cf_inv_date_debut_operation`:[{`date`:`2024-01-01T00:00:00`}],`cf_inv_date_fin_operation`:[{`date`:`2024-01-31T00:00:00`}]}')");
        sql("with ac as (insert into billing_accounting_code (code) values ('AC#') returning id) "
                + "insert into billing_invoice_sub_cat (code, accounting_code_id) select 'SC#', id from ac");
        // Tax codes carry no K, so repeated runs add rows with the same code. The
        // rated-transaction insert takes max(id), which also makes its select return exactly one
        // row.
        sql("insert into billing_tax (code) values ('TAX_20'), ('TAX_5_5')");
        // Placeholders in order: code, parameter_3, amount without tax, quantity, unit amount,
        // cf_values and tax code.
        String rt = "insert into billing_rated_transaction (code, parameter_3, amount_without_tax, quantity, unit_amount_without_tax, start_date, end_date, cf_values, "
                + "invoice_id, invoice_sub_category_id, tax_id) select '%s', %s, %s, %s, %s, '2024-01-01', '2024-01-31', %s, (select id from billing_invoice where code = 'F#'), "
                + "(select id from billing_invoice_sub_cat where code = 'SC#'), max(id) from billing_tax where code = '%s'";
        sql(String.format(rt, "ABO#", "null", 10, 1, 10, "null", "TAX_20"));
        // 250 × 0.1 = 25. cf_rt_description supplies the line label Conso HP rather than the
        // catalogue's Conso.
        sql(String.format(rt, "CONSO#", "'HP'", 25, 250, 0.1, "'{`cf_rt_description`:[{`string`:`Conso HP`}]}'", "TAX_20"));
        sql(String.format(rt, "CTA#", "null", 3, 1, 3, "null", "TAX_5_5"));
        // A zero amount; the three expected billing lines do not include it.
        sql(String.format(rt, "NIL#", "null", 0, 1, 0, "null", "TAX_20"));
        // Priorities 0 for CTA, 1 for ABO and 2 for CONSO HP give the expected order 0001 CTA,
        // 0002 ABO, 0003 SERV_ENER_V. The ABO description's Startdate and Enddate come out as
        // 01/01/2024 and 31/01/2024.
        sql("insert into ct_concept_catalogue (codeRt, filterparam, value, groupe, unit, description, priorite) values "
                + "('ABO#', null, 'ABO', 'G1', 'm', 'Abonnement du Startdate au Enddate', 1), ('CONSO#', 'HP', 'SERV_ENER_V', 'G2', 'kWh', 'Conso', 2), "
                + "('CONSO#', 'HC', 'SERV_ENER_V', 'G2', 'kWh', 'Conso', -1), ('CTA#', null, 'CTA', 'G3', 'j', 'CTA', 0)");
    }

    @AfterAll
    static void stop() {
        maco.stop(0);
    }

    static JsonObject cf(BusinessCFEntity e) {
        return JsonParser.parseString(e.getCfValues().toJson()).getAsJsonObject();
    }

    /**
     * Lets each test pass a lambda choosing which fill calls run on the model.
     */
    interface Chain {
        void fill(ExportSapModel model, Subscription sub, List<RatedTransaction> rts);
    }

    /**
     * Uses the class's simple name as the HQL entity name and appends K to the code;
     * getSingleResult throws unless exactly one row matches.
     */
    static <E> E find(Class<E> type, String code) {
        return BaseService.currentEntityManager().createQuery("from " + type.getSimpleName() + " where code = :c", type).setParameter("c", code + K).getSingleResult();
    }

    // the model of the invoice F#, for the POD P# or Q#, filled by the chain
    static ExportSapModel model(String pod, String demande, Chain chain) {
        // Everything runs in one transaction, so the chain can follow associations such as
        // sub.getUserAccount().getBillingAccount() on managed entities.
        return BaseService.inTransaction(() -> {
            Invoice invoice = find(Invoice.class, "F");
            ExportSapModel model = new ExportSapModel("ZF", invoice, find(PointOfDeliveryElec.class, pod), cf(invoice), demande);
            chain.fill(model, find(Subscription.class, "S"), BaseService.currentEntityManager()
                    .createQuery("from RatedTransaction where invoice = :i order by id", RatedTransaction.class).setParameter("i", invoice).getResultList());
            return model;
        });
    }

    static String json(Object o) throws Exception {
        return new ObjectMapper().writeValueAsString(o).replace(K, "#").replace('"', '`');
    }

    static void fillInvoiceInfo(ExportSapModel m, Subscription sub, Map<String, Object> catalogue) {
        // The fixed 0.25 comes out as realConsumption 0.250, with three decimals.
        m.fillInvoiceInfo(catalogue, new BigDecimal("0.25"), "POD", cf(sub.getUserAccount().getBillingAccount()));
    }

    @Test
    void modelOfAC5Invoice() throws Exception {
        ExportSapModel m = model("P", "01", (model, sub, rts) -> {
            model.fillGeneralInfo("01").fillPod(sub).fillInvoiceAdress(sub.getUserAccount().getBillingAccount()).fillContractInfo(sub);
            fillInvoiceInfo(model, sub, Map.of("invoice_information", "Info"));
            model.fillTechnicalInfo(sub).fillBillingLine(rts, (CustomTableService) EjbUtils.getServiceInterface("CustomTableService"));
        });
        assertEquals("F# 20240205 CC123 01", String.join(" ", m.getIbisDocumentNumber(), m.getIbisInvoiceDate(), m.getContractAccountId(), m.getRequestType()).replace(K, "#"));
        // Staircase A and floor 2 land in adressStreet2 and adressStreet3, and country is FR
        // although no country was seeded. podName matches the user account's description and
        // codeNaf the customer account's cf value.
        assertEquals("{`pod`:`P#`,`podName`:`Maison Doe`,`adressStreet`:`rue Hugo`,`adressStreet2`:`A`,`adressStreet3`:`2`,`adressNumber`:`12`,"
                + "`adressZipCode`:`69003`,`city`:`Lyon`,`country`:`FR`,`codeNaf`:`3511Z`}", json(m.getPodInfo()));
        assertEquals("{`adressName`:`Jane Doe`,`adressStreet`:`1 rue de la Paix`,`adressStreet1`:`Bat B`,`adressStreet3`:null,`adressZipCode`:`75002`,"
                + "`city`:`Paris`,`country`:`FR`}", json(m.getInvoiceAdress()));
        // The 14-character code, S plus K, comes back followed by 11 zeros, 25 characters in all.
        assertEquals("{`internalReference`:`S#00000000000`,`terminationNotice`:`1M`,`orderNumber`:`ORD1`,`identifiant1`:{`code`:`ID1`,"
                + "`description`:`Site`},`identifiant2`:null,`identifiant3`:null,`marketId`:`M1`}", json(m.getContractInfo()));
        // nextMeterReading is the POD's 2024-07-15 and nextInvoice the billing account's
        // 2024-02-29; T569 comes with P#'s grid.
        assertEquals("{`reversalReason`:null,`invoiceStartDate`:`20240101`,`invoiceEndDate`:`20240131`,`emergencyPhone`:`T569`,`nextMeterReading`:"
                + "`20240715`,`nextInvoice`:`20240229`,`realConsumption`:`0.250`,`information`:`Info`,`invoiceType`:`ZF`,`multiCancelation`:null}",
                json(m.getInvoiceInfo()));
        // cac 4.500 is the subscription's 4.5 with three decimals, and power 9 is the POD's
        // cf_pod_elec_puiss_souscrite_1.
        assertEquals("{`segment`:`C5`,`tariff`:`BTINFMU4`,`meterReadingFrequency`:null,`podProfile`:`RES2`,`cac`:`4.500`,`deviceNumber`:null,"
                + "`deviceType`:null,`powerSupplyLevel`:`Secondaire`,`electricityOrigin`:`VERTE`,`power`:`9`}", json(m.getTechnicalInfo()));
        // Each line joins id, type, label, quantity, price, amount, tax code and accounting code.
        // The CTA line shows price 0.000 with amount 3.000, and TAX_5_5 and TAX_20 appear as
        // TAX5.5 and TAX20.
        assertEquals("0001 CTA CTA 1 0.000 3.000 TAX5.5 AC#|0002 ABO Abonnement du 01/01/2024 au 31/01/2024 1 10.000 10.000 TAX20 AC#|0003 SERV_ENER_V "
                + "Conso HP 250.000 0.100 25.000 TAX20 AC#", m.getBillingLine().stream().map(l -> String.join(" ", l.getLineId(), l.getLineType(), l.getLabel(),
                        l.getQuantity(), l.getPrice(), l.getAmountWithoutTax(), l.getTaxCode(), l.getAccountingCode())).collect(Collectors.joining("|")).replace(K, "#"));
    }

    @Test
    void meterReadingsAndHistoryFromMaco() throws Exception {
        // Operation 7's HP detail, 1000 to 1250 with 250 consumed, becomes 0.250, and its HC
        // detail with zero consumption is flagged X; PA details give no reading. The history sums
        // December's 300 and 200 into 0.500 and keeps November's 100 as 0.100.
        ExportSapModel m = model("P", "01", (model, sub, rts) -> model.fillMeterReading("7", SETTINGS, sub).fillHistoricalConsumption(SETTINGS, 7L, "P" + K));
        assertEquals("[{`timeOfUse`:`HP`,`startDate`:`20240101`,`endDate`:`20240131`,`startMeterMesure`:`1000`,`endMeterMesure`:`1250`,"
                + "`consumption`:`0.250`,`type`:`01`,`flagZero`:null},{`timeOfUse`:`HC`,`startDate`:`20240101`,`endDate`:`20240131`,"
                + "`startMeterMesure`:`500`,`endMeterMesure`:`500`,`consumption`:`0.000`,`type`:`01`,`flagZero`:`X`}]", json(m.getMeterReading()));
        // a reading without operation id is not added to the one before it, one without date is left out
        assertEquals("[{`startDate`:`20231201`,`endDate`:`20231231`,`consumption`:`0.500`},{`startDate`:`20231101`,`endDate`:`20231130`,"
                + "`consumption`:`0.100`}]", json(m.getHistoricalConsumption()));
    }

    @Test
    void powersReachedFromTheMacoDetailsThatHaveAnIndex() throws Exception {
        // Of the two PA details on operation 7, only the one with indexes counts, giving
        // reachedPower 9 beside the contracted 9.
        ExportSapModel m = model("P", "01", (model, sub, rts) -> model.fillMeterReading("7", SETTINGS, sub).fillPowerC2C4());
        assertEquals("[{`timeOfUse`:`HP`,`contractedPower`:`9`,`reachedPower`:`9`,`overrunPower`:null,`avOverrunPower`:null}]", json(m.getPowerC2C4()));
    }

    @Test
    void aMacoErrorStopsTheExport(@TempDir Path dir) throws Exception {
        // The server is given a file that was never written, so its requests fail. maco.url is
        // swapped for the call and restored in finally, so other tests still reach the seeded
        // server.
        HttpServer failing = MacoServer.start(0, dir.resolve("absent.json"));
        String url = System.getProperty("maco.url");
        System.setProperty("maco.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/maco/api/rest/v3");
        try {
            assertThrows(BusinessException.class, () -> model("P", "01", (model, sub, rts) -> model.fillMeterReading("7", SETTINGS, sub)));
        } finally {
            System.setProperty("maco.url", url);
            failing.stop(0);
        }
    }

    @Test
    void theMacoClientReusesItsConnections() throws Exception {
        // Counts sockets open in this process before and after 20 calls; fewer than 10 new ones
        // means the calls share connections rather than each opening its own.
        long before = sockets();
        for (int i = 0; i < 20; i++) {
            MeterReadingMaco.getDetailByHeaderId(SETTINGS.getInstance(), "{\"filters\":[],\"limit\":1}");
        }
        assertTrue(sockets() - before < 10, (sockets() - before) + " more sockets open");
    }

    static long sockets() throws IOException {
        // Reads the Linux /proc/self/fd links, whose targets start with socket: for sockets, so
        // this count works only on Linux.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith("socket:");
                } catch (IOException e) {
                    return false; // closed meanwhile
                }
            }).count();
        }
    }

    @Test
    void aPodWithoutSubscriptionOrUserAccountHasNoNameNorNaf() throws Exception {
        // Both a null subscription and one with no user account leave podName and codeNaf null,
        // while the POD address still fills in.
        for (Subscription none : new Subscription[] { null, new Subscription() }) {
            assertEquals("{`pod`:`P#`,`podName`:null,`adressStreet`:`rue Hugo`,`adressStreet2`:`A`,`adressStreet3`:`2`,`adressNumber`:`12`,"
                    + "`adressZipCode`:`69003`,`city`:`Lyon`,`country`:`FR`,`codeNaf`:null}", json(model("P", "01", (model, sub, rts) -> model.fillPod(none)).getPodInfo()));
        }
    }

    @Test
    void readingsFromTheTariffOptionWithoutOperationId() {
        // With no operation id, the readings come from the tariff option: one HP row and one HC
        // row for the invoice period, each with consumption 0.000 and type 02.
        ExportSapModel m = model("P", "01", (model, sub, rts) -> model.fillMeterReading(null, SETTINGS, sub));
        assertEquals("HP 20240101 20240131 0.000 02  |HC 20240101 20240131 0.000 02  ", m.getMeterReading().stream().map(r -> String.join(" ",
                r.getTimeOfUse(), r.getStartDate(), r.getEndDate(), r.getConsumption(), r.getType(), r.getFlagZero())).collect(Collectors.joining("|")));
    }

    @Test
    void nature02LeavesThePodPartEmpty() throws Exception {
        // Request type 02 leaves the POD part null and keeps only the termination notice in the
        // contract info. It sets no emergency phone and gives no billing lines, even with a null
        // CustomTableService.
        ExportSapModel m = model("P", "02", (model, sub, rts) -> {
            model.fillPod(sub).fillContractInfo(sub).fillPowerC2C4().fillBillingLine(rts, null);
            fillInvoiceInfo(model, sub, Map.of());
        });
        assertNull(m.getPodInfo());
        assertEquals("1M", m.getContractInfo().getTerminationNotice());
        assertNull(m.getContractInfo().getOrderNumber());
        assertNull(m.getInvoiceInfo().getEmergencyPhone());
        assertEquals(List.of(), m.getBillingLine());
    }

    @Test
    void anUnknownGridTakesTheCatalogueCodeOrThrows() {
        // Q#'s grid is not recognized, so the catalogue's code_catalog GRD13 serves as emergency
        // phone; without it, fillInvoiceInfo throws BusinessException "POD Grid inconnue".
        assertEquals("GRD13", model("Q", "01", (model, sub, rts) -> fillInvoiceInfo(model, sub, Map.of("code_catalog", "GRD13"))).getInvoiceInfo().getEmergencyPhone());
        BusinessException e = assertThrows(BusinessException.class, () -> model("Q", "01", (model, sub, rts) -> fillInvoiceInfo(model, sub, Map.of())));
        assertEquals("POD Grid inconnue", e.getMessage());
    }
}
