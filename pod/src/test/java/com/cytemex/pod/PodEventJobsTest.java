/*
 * Integration tests for two file jobs, PodEventLoadJob and PsPodEventJob. Both read
 * semicolon-separated files from an in folder, leave each file in processed or rejected, and write
 * or update rows of the custom table ct_pod_event. Before each test, folders() points the provider
 * at a fresh temporary root and sets its folder custom field to /pod_event. Each test then seeds
 * rows with sql, drops files with drop, and runs one job through load or ps. It then checks the
 * file's folder, the rows read back by rows, and the result's errors and report.
 */
package com.cytemex.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.base.BaseService;
import org.cyberix.service.custom.CustomTableService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PodEventJobsTest {

    /**
     * Starts at the clock in milliseconds times 1000, so a run begun t milliseconds after another
     * starts 1000t ids higher; each test takes its ids with next++, keeping them unique within the
     * run.
     */
    private static long next = System.currentTimeMillis() * 1000;

    @TempDir
    Path chroot;

    private Path folder;

    /**
     * Runs one native SQL update inside BaseService.inTransaction; statements are built by
     * concatenation from counter ids and literals.
     */
    static void sql(String statement) {
        BaseService.inTransaction(() -> BaseService.currentEntityManager().createNativeQuery(statement).executeUpdate());
    }

    /**
     * Reads back the ct_pod_event rows whose cf_pevent_id equals eventId as column-to-value maps;
     * tests call get(0) where a row must exist and isEmpty where none may.
     */
    static List<Map<String, Object>> rows(long eventId) {
        return BaseService.inTransaction(() -> new CustomTableService().list("ct_pod_event",
                new PaginationConfiguration(Map.of("cf_pevent_id", eventId))));
    }

    /** The provider's folder custom field (merged into its other values) and a new chroot with the four folders. */
    @BeforeEach
    void folders() throws IOException {
        // Targets the provider with the smallest id: coalesce turns a null cf_values into '{}',
        // jsonb || keeps the other keys and replaces this one if present, and the result is stored
        // back as text.
        sql("update crm_provider set cf_values = cast(cast(coalesce(cf_values, '{}') as jsonb)"
                + " || cast('{\"cf_prv_pod_event_folder_path\":[{\"string\":\"/pod_event\"}]}' as jsonb) as text)"
                + " where id = (select min(id) from crm_provider)");
        // ParamBeanFactory.getChrootDir reads this key, and ParamBean.getProperty lets a system
        // property win over cyberix.properties; folder below is chroot/pod_event, matching the
        // stored path.
        System.setProperty("providers.rootDir", chroot.toString());
        folder = chroot.resolve("pod_event");
        // The chroot is a new @TempDir for each test, so these subfolders start empty and no file
        // carries over between tests.
        for (String sub : List.of("in", "ongoing", "processed", "rejected")) {
            Files.createDirectories(folder.resolve(sub));
        }
    }

    /**
     * Writes each line followed by the line separator into in, and returns the name so the file
     * can be found again after the job has moved it.
     */
    private String drop(String name, String... lines) throws IOException {
        Files.write(folder.resolve("in").resolve(name), List.of(lines));
        return name;
    }

    private JobExecutionResultImpl load() {
        return EjbUtils.inject(new PodEventLoadJob()).execute(new JobInstance());
    }

    private JobExecutionResultImpl ps() {
        JobInstance instance = new JobInstance();
        // The following job is set so the PS test can check it is still there after the run.
        instance.setFollowingJob(new JobInstance());
        return EjbUtils.inject(new PsPodEventJob()).execute(instance);
    }

    /**
     * Passes only if the job moved the file into sub: present there, and gone from both in and
     * ongoing.
     */
    private void assertIn(String sub, String name) {
        assertTrue(Files.exists(folder.resolve(sub).resolve(name)), name + " in " + sub);
        assertTrue(Files.notExists(folder.resolve("in").resolve(name)) && Files.notExists(folder.resolve("ongoing").resolve(name)));
    }

    @Test
    void loadJobLoadsTheEventsOfTheFileTyped() throws IOException {
        long a = next++, b = next++;
        // The second line leaves GPS_LATITUDE and CITY empty; the assertions expect null for both,
        // and typed values for the first line: Date, Boolean, Double and BigInteger.
        String file = drop("B2B_POD_EVENT_" + a + ".csv",
                "EVENT_ID;EXT_ID;EVENT_DATE;BORNE_FIXE;GPS_LATITUDE;PUISS_SOUSCRITE;CITY",
                a + ";PRM1;2024-03-15;true;48.85;9;Paris",
                b + ";PRM2;2024-03-16;false;;12;");
        JobExecutionResultImpl result = load();

        assertEquals(List.of(), result.getErrors());
        assertIn("processed", file);
        Map<String, Object> first = rows(a).get(0), second = rows(b).get(0);
        assertEquals("PRM1", first.get("cf_pevent_ext_id"));
        assertEquals(Date.valueOf("2024-03-15"), first.get("cf_pevent_event_date"));
        assertEquals(true, first.get("cf_pevent_borne_fixe"));
        assertEquals(48.85, first.get("cf_pevent_gps_latitude"));
        assertEquals(BigInteger.valueOf(9), first.get("cf_pevent_puiss_souscrite"));
        assertEquals("Paris", first.get("cf_pevent_city"));
        // CREE is not in the file; the test expects the job to set it on each new row.
        assertEquals("CREE", first.get("cf_pevent_statut_core"));
        assertEquals(false, second.get("cf_pevent_borne_fixe"));
        assertEquals(null, second.get("cf_pevent_gps_latitude"));
        assertEquals(null, second.get("cf_pevent_city"));
        assertEquals("CREE", second.get("cf_pevent_statut_core"));
    }

    /**
     * A repeated EVENT_ID, an event already loaded, a file without the EVENT_ID header, a number or a date that does not
     * parse: rejected, nothing inserted; the other files of the run are loaded.
     */
    @ParameterizedTest
    @ValueSource(strings = { "repeated", "loaded", "noHeader", "number", "date" })
    void loadJobRejectsTheFile(String fault) throws IOException {
        // For repeated, b equals a, so both lines of the file share one EVENT_ID; c always names a
        // separate valid file.
        long a = next++, b = fault.equals("repeated") ? a : next++, c = next++;
        // Both files sit in in for one run, so the test shows that a rejected file does not stop
        // the good one.
        String good = drop("B2B_POD_EVENT_" + c + ".csv", "EVENT_ID;EXT_ID", c + ";GOOD");
        boolean parse = fault.equals("number") || fault.equals("date");
        String column = fault.equals("number") ? ";GPS_LATITUDE" : fault.equals("date") ? ";EVENT_DATE" : "";
        // For number the file reads EVENT_ID;EXT_ID;GPS_LATITUDE then a;NEW1;nord; for date the
        // column is EVENT_DATE holding 15/03/2024, unlike the 2024-03-15 form the first test
        // loads.
        String value = fault.equals("number") ? ";nord" : fault.equals("date") ? ";15/03/2024" : "";
        // For loaded, b already exists with OLD, so the file's NEW2 line hits an existing event.
        if (fault.equals("loaded")) {
            sql("insert into ct_pod_event (cf_pevent_id, cf_pevent_ext_id) values (" + b + ", 'OLD')");
        }
        String file = drop("B2B_POD_EVENT_" + a + ".csv", (fault.equals("noHeader") ? "ID" : "EVENT_ID") + ";EXT_ID" + column,
                a + ";NEW1" + value, b + ";NEW2" + value);
        JobExecutionResultImpl result = load();

        assertIn("rejected", file);
        assertIn("processed", good);
        assertEquals(1, rows(c).size());
        // Even the new id a is absent, so a rejected file inserts none of its lines.
        assertTrue(rows(a).isEmpty());
        // Under loaded, OLD survives and the row is not overwritten; for the other faults no row
        // for b exists, including repeated, where b is a.
        assertEquals(fault.equals("loaded") ? List.of("OLD") : List.of(),
                rows(b).stream().map(row -> row.get("cf_pevent_ext_id")).toList());
        // Parse faults are expected among the errors and the other faults only in the report; the
        // report serves as the failure message.
        assertTrue((parse ? result.getErrors().toString() : result.getReport()).contains(file), result.getReport());
    }

    @Test
    void psJobSetsThePowerOfTheTimeClassAndKeepsTheRow() throws IOException {
        long id = next++;
        // Slot 1 already holds 6 with class HPH, to check that lines for other slots or types
        // leave it alone.
        sql("insert into ct_pod_event (cf_pevent_id, cf_pevent_ext_id, cf_pevent_event_date, cf_pevent_statut_core,"
                + " cf_pevent_puiss_souscrite, cf_pevent_elec_puiss_souscrite_1, cf_pevent_elec_puiss_souscrite_classe_1)"
                + " values (" + id + ", 'PRM3', '2024-03-15', 'CREE', 9, 6, 'HPH')");
        // ID_HEADER holds the cf_pevent_id of the row to update. The expected values map the TURPE
        // HCB line to slot 4 with class HCE and Pointe to slot 5 with POINTE, and ignore the OTHER
        // line.
        String file = drop("B2B_PS_POD_EVENT_" + id + ".csv", "ID;ID_HEADER;TYPE;CLASSE_TEMPORELLE;PS",
                "1;" + id + ";TURPE;HCB;12", "2;" + id + ";TURPE;Pointe;36", "3;" + id + ";OTHER;HPH;3");
        JobExecutionResultImpl result = ps();

        assertEquals(List.of(), result.getErrors());
        assertIn("processed", file);
        assertNotNull(result.getJobInstance().getFollowingJob());
        Map<String, Object> row = rows(id).get(0);
        assertEquals(12.0, row.get("cf_pevent_elec_puiss_souscrite_4"));
        assertEquals("HCE", row.get("cf_pevent_elec_puiss_souscrite_classe_4"));
        assertEquals(36.0, row.get("cf_pevent_elec_puiss_souscrite_5"));
        assertEquals("POINTE", row.get("cf_pevent_elec_puiss_souscrite_classe_5"));
        assertEquals(6.0, row.get("cf_pevent_elec_puiss_souscrite_1"));
        assertEquals("HPH", row.get("cf_pevent_elec_puiss_souscrite_classe_1"));
        // The untouched columns must keep their values, so the row is updated in place.
        assertEquals("PRM3", row.get("cf_pevent_ext_id"));
        assertEquals(Date.valueOf("2024-03-15"), row.get("cf_pevent_event_date"));
        assertEquals(BigInteger.valueOf(9), row.get("cf_pevent_puiss_souscrite"));
        assertEquals("CREE", row.get("cf_pevent_statut_core"));
    }

    /** A file with an absent ID_HEADER is rejected, also when it holds a known ID_HEADER, whose row keeps its values. */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void psJobRefusesTheAbsentHeader(boolean withKnownHeader) throws IOException {
        // id is never inserted, so its line names an absent ID_HEADER; known exists.
        long id = next++, known = next++;
        sql("insert into ct_pod_event (cf_pevent_id, cf_pevent_ext_id) values (" + known + ", 'PRM4')");
        String header = "ID;ID_HEADER;TYPE;CLASSE_TEMPORELLE;PS", absentLine = "2;" + id + ";TURPE;HPH;12";
        // With withKnownHeader, the valid HCH line for known comes before the absent line.
        String file = drop("B2B_PS_POD_EVENT_" + id + ".csv", withKnownHeader
                ? new String[] { header, "1;" + known + ";TURPE;HCH;15", absentLine } : new String[] { header, absentLine });
        JobExecutionResultImpl result = ps();

        assertIn("rejected", file);
        assertTrue(rows(id).isEmpty());
        // An absent ID_HEADER goes to the report, not to the errors, unlike a value that is not a
        // number.
        assertTrue(result.getReport().contains(id + " est absent"), result.getReport());
        assertEquals(List.of(), result.getErrors());
        // Null shows that the known line of the rejected file was not applied either.
        assertEquals(null, rows(known).get(0).get("cf_pevent_elec_puiss_souscrite_2"));
    }

    /** A PS or an ID_HEADER that is not a number: the file is rejected. */
    @ParameterizedTest
    @ValueSource(strings = { ";TURPE;HCH;douze", "x;TURPE;HCH;12" })
    void psJobRejectsAValueThatIsNotANumber(String rest) throws IOException {
        long id = next++;
        sql("insert into ct_pod_event (cf_pevent_id, cf_pevent_ext_id) values (" + id + ", 'PRM5')");
        // The two cases give 1;<id>;TURPE;HCH;douze, where PS is not a number, and
        // 1;<id>x;TURPE;HCH;12, where ID_HEADER is not one.
        String file = drop("B2B_PS_POD_EVENT_" + id + ".csv", "ID;ID_HEADER;TYPE;CLASSE_TEMPORELLE;PS", "1;" + id + rest);
        JobExecutionResultImpl result = ps();

        assertIn("rejected", file);
        // Exactly one error, naming the file.
        assertEquals(List.of("Fichier PoD_Event " + file + " est non conforme"), result.getErrors());
        assertEquals(null, rows(id).get(0).get("cf_pevent_elec_puiss_souscrite_2"));
    }
}
