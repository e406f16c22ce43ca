/*
 * Integration tests for ExportTaxEntityDeclarationScript. Each test seeds the 2024 declaration
 * tables, the local tax lines and the communal and departmental rows of cust_cei. It then runs the
 * script through run with a context built from key/value pairs. Finally it checks the CSV files
 * written under the temporary root, the declaration rows marked with date_export and a file name,
 * and the KO counter and report the script leaves in the context. The @BeforeEach step points
 * providers.rootDir at a fresh directory and rebuilds all 2024 rows, so each test starts from the
 * same data.
 */
package com.obroto.taxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.cyberix.service.base.BaseService;
import org.cyberix.service.script.Script;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ExportTaxEntityDeclarationScriptTest {

    /**
     * Prefix for multi-row inserts into ct_taxes_locales; every value tuple appended to it must
     * follow this column order.
     */
    private static final String TAXES = "insert into ct_taxes_locales (num_trimestre, annee, code_declaration, invoice_number, type_piece, invoice_date, pod,"
            + " code_insee, conso, start_date, end_date, taux_taxe, type_taxe, montant_taxe, num_departement) values ";
    /**
     * Header line the local tax CSV files are expected to start with; expected contents below
     * write # where this header goes.
     */
    private static final String LOCAL = "N_FACTURE;TYPE_PIECE;DATE_FACTURE;PRM;INSEE_COMMUNE;CONSO;DATE_DEBUT_CONSO;DATE_FIN_CONSO;"
            + "TAUX_TAXE;TYPE_TAXE;MONTANT_TAXE;N_DEPARTEMENT";

    /**
     * JUnit injects a new temporary directory for each test, so files from one test never count in
     * another's listFiles check.
     */
    @TempDir
    Path root;

    /**
     * Runs the statements in the given order within one BaseService.inTransaction call.
     */
    static void sql(String... statements) {
        BaseService.inTransaction(() -> {
            for (String statement : statements) {
                BaseService.currentEntityManager().createNativeQuery(statement).executeUpdate();
            }
            // The transaction callback has to return a value, so null is returned and ignored.
            return null;
        });
    }

    @BeforeEach
    void rows() {
        // Set before every run so the script writes its taxes tree under this test's temporary
        // directory, which is where the assertions look.
        System.setProperty("providers.rootDir", root.toString());
        // Deletes come first so the inserts can be repeated. In cust_cei, 75056 has blocage false,
        // 69123 has blocage true and department 75 has no cf_values. Quarter 1 holds commune
        // declarations for 75056 and 69123, and quarter 2 holds one for 75056. Of the tax lines,
        // only F1 is quarter 1, TCCFE and commune 75056; F4 is quarter 2, F2 is TDCFE and F3
        // belongs to the blocked commune.
        sql("delete from ct_declaration_commune where annee = 2024", "delete from ct_declaration_departement where annee = 2024",
                "delete from ct_declaration_beneficiaire_commune where annee = 2024", "delete from ct_taxes_locales where annee = 2024",
                "delete from cust_cei where code in ('75056', '69123', '75')",
                "insert into cust_cei (cet_code, code, cf_values) values ('ce_communal_data', '75056', '{\"blocage\":[{\"boolean\":false}]}'),"
                        + " ('ce_communal_data', '69123', '{\"blocage\":[{\"boolean\":true}]}'), ('ce_departmental_data', '75', null)",
                "insert into ct_declaration_commune (num_trimestre, annee, code_insee, siren_collec_benef, type_taxe) values"
                        + " (1, 2024, '75056', 'S1', 'TCCFE'), (1, 2024, '69123', 'S2', 'TCCFE'), (2, 2024, '75056', 'S1', 'TCCFE')",
                "insert into ct_declaration_departement (num_trimestre, annee, num_departement, code_declaration, type_taxe,"
                        + " taxe_a_reverser, iban_classique, iban_auto, nom_structure, libelle) values"
                        + " (1, 2024, '75', 'D75', 'TDCFE', 10.50, 'FR76A', 'FR76B', 'DRFIP', 'Paris')",
                "insert into ct_declaration_beneficiaire_commune (num_trimestre, annee, siren_collec_benef, type_taxe,"
                        + " taxe_a_reverser, iban_classique, nom_structure, libelle) values (1, 2024, 'S1', 'TCCFE', 20, 'FR76C', 'Mairie', 'Paris')",
                TAXES + "(1, 2024, 'C1', 'F1', 'FAC', '2024-01-15', 'PRM1', '75056', 100.5, '2024-01-01', '2024-01-31', 0.85, 'TCCFE', 0.85, 75),"
                        + " (2, 2024, 'C4', 'F4', 'FAC', '2024-04-15', 'PRM1', '75056', 50, '2024-04-01', '2024-04-30', 0.85, 'TCCFE', 0.43, 75),"
                        + " (1, 2024, 'C2', 'F2', 'FAC', '2024-02-15', 'PRM2', '75056', 200, '2024-02-01', '2024-02-28', 0.5, 'TDCFE', 1, 75),"
                        + " (1, 2024, 'C3', 'F3', 'FAC', '2024-03-15', 'PRM3', '69123', 300, '2024-03-01', '2024-03-31', 0.85, 'TCCFE', 2.55, 69)");
    }

    /**
     * Reads the arguments as alternating key/value pairs, e.g. run("annee", "2024",
     * "num_trimestre", "1") gives {annee=2024, num_trimestre=1}; an odd count throws at
     * keyValues[i + 1].
     */
    static Map<String, Object> run(String... keyValues) {
        Map<String, Object> context = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            context.put(keyValues[i], keyValues[i + 1]);
        }
        // The script runs inside a transaction, and the same map is returned so callers can read
        // the result keys it wrote.
        BaseService.inTransaction(() -> {
            new ExportTaxEntityDeclarationScript().execute(context);
            return null;
        });
        return context;
    }

    /**
     * Columns are entity, output sub-directory, file-name regex, name of the column that must hold
     * the file name, and expected content. In the content, # becomes LOCAL, a literal \n becomes a
     * newline, and a final newline is appended. For ct_declaration_commune in quarter 1, only F1
     * qualifies. The transfer rows match a file name of quarter and year joined (12024) plus an
     * eight-digit and a six-digit stamp.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "ct_declaration_commune|tccfe/commune|TCCFE_75056_T1_2024\\.csv|exported_file|#\\n"
                    + "F1;FAC;15/01/2024;PRM1;75056;100.5;01/01/2024;31/01/2024;0.85;TCCFE;0.85;75",
            "ct_declaration_departement|tdcfe|TDCFE_75_T1_2024\\.csv|exported_file|#\\n"
                    + "F2;FAC;15/02/2024;PRM2;75056;200;01/02/2024;28/02/2024;0.5;TDCFE;1;75",
            "ct_declaration_beneficiaire_commune|tccfe/benef|TCCFE_BENEF_S1_1_2024\\.csv|exported_file|"
                    + "ID_DECLARATION;#\\nC1;F1;FAC;15/01/2024;PRM1;75056;100.5;01/01/2024;31/01/2024;0.85;TCCFE;0.85;75",
            "ct_declaration_departement_virement|tdcfe/virement|VIREMENT_TDCFE_12024_\\d{8}_\\d{6}\\.csv|directdebit_file|"
                    + "TAXE_A_REVERSER;IBAN_CLASSIQUE;IBAN_AUTOMATISE;LIBELE_MOTIF_VIREMENT;BENEFICIAIRE_VIREMENT\\n"
                    + "10.50;FR76A;FR76B;D75,TDCFE,ACME ENERGIE,T,1,2024;DRFIP,Paris",
            "ct_declaration_beneficiaire_commune_virement|tccfe/benef/virement|VIREMENT_TCCFE_BENEF_12024_\\d{8}_\\d{6}\\.csv|directdebit_file|"
                    + "TAXE_A_REVERSER;IBAN_CLASSIQUE;LIBELE_MOTIF_VIREMENT;BENEFICIAIRE_VIREMENT\\n"
                    + "20;FR76C;S1,TCCFE,ACME ENERGIE,T,1,2024;Mairie,Paris" })
    void exportWritesTheFileAndMarksTheDeclaration(String entity, String subDir, String fileName, String fileField, String content) throws Exception {
        // Leaves code_insee out, so the whole quarter is exported and the blocked commune must be
        // skipped on its own.
        Map<String, Object> context = run("target_tax_entity", entity, "num_trimestre", "1", "annee", "2024");

        // listFiles(File::isFile) keeps only regular files, and exactly one file is expected in
        // this directory.
        File[] files = root.resolve("taxes/" + subDir + "/fichier_csv").toFile().listFiles(File::isFile);
        assertEquals(1, files.length);
        // The file name is passed as the message, so a failing match shows the actual name.
        assertTrue(files[0].getName().matches(fileName), files[0].getName());
        assertEquals(content.replace("#", LOCAL).replace("\\n", "\n") + "\n", Files.readString(files[0].toPath()));
        // Stripping _virement gives the table, e.g. ct_declaration_departement_virement reads
        // directdebit_file from ct_declaration_departement. The query has no quarter filter, so
        // the quarter-2 and blocked-commune rows must stay unmarked for the list to hold one name.
        List<?> marked = BaseService.inTransaction(() -> BaseService.currentEntityManager().createNativeQuery("select " + fileField
                + " from " + entity.replace("_virement", "") + " where annee = 2024 and date_export is not null").getResultList());
        assertEquals(List.of(files[0].getName()), marked);
        // The report is used as the message, so a failure shows why the script counted a KO.
        assertEquals(0, context.get(Script.RESULT_NB_KO), (String) context.get(Script.RESULT_REPORT));
        // the file is closed once written
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Each entry under /proc/self/fd resolves to what an open descriptor of this process
            // points at, so none may resolve to the exported file.
            assertNotEquals(files[0].getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    void aFileThatCannotBeWrittenIsKoAndItsDeclarationIsNotMarked() throws Exception {
        // A directory at the exact path of the expected file makes writing that file fail.
        Files.createDirectories(root.resolve("taxes/tccfe/commune/fichier_csv/TCCFE_75056_T1_2024.csv"));
        Map<String, Object> context = run("target_tax_entity", "ct_declaration_commune", "num_trimestre", "1", "annee", "2024");

        // The write failure is counted as one KO instead of propagating out of run.
        assertEquals(1, context.get(Script.RESULT_NB_KO));
        // No declaration may get date_export when its file could not be written.
        assertEquals(List.of(), BaseService.inTransaction(() -> BaseService.currentEntityManager()
                .createNativeQuery("select id from ct_declaration_commune where annee = 2024 and date_export is not null").getResultList()));
    }

    @Test
    void aFailureOfTheExportIsKo() {
        // An entity name the script does not know ends as one KO in the context rather than an
        // exception from run.
        assertEquals(1, run("target_tax_entity", "ct_declaration_inconnue", "num_trimestre", "1", "annee", "2024").get(Script.RESULT_NB_KO));
    }

    /** Each beneficiary has the communes of its own SIREN, none without SIREN those without, and one without commune has nothing to export. */
    @Test
    void eachBeneficiaryIsExportedWithItsOwnSiren() throws Exception {
        // Quarter 4 has beneficiaries S1, one with null SIREN, and S9. The commune declarations
        // link 75056 to S1 and the new commune 33063 to a null SIREN, and the tax lines are C5 for
        // 75056 and C6 for 33063.
        sql("delete from cust_cei where code = '33063'", "insert into cust_cei (cet_code, code) values ('ce_communal_data', '33063')",
                "insert into ct_declaration_beneficiaire_commune (num_trimestre, annee, siren_collec_benef, type_taxe) values"
                        + " (4, 2024, 'S1', 'TCCFE'), (4, 2024, null, 'TCCFE'), (4, 2024, 'S9', 'TCCFE')",
                "insert into ct_declaration_commune (num_trimestre, annee, code_insee, siren_collec_benef, type_taxe) values"
                        + " (4, 2024, '75056', 'S1', 'TCCFE'), (4, 2024, '33063', null, 'TCCFE')",
                TAXES + "(4, 2024, 'C5', 'F5', 'FAC', '2024-10-15', 'PRM1', '75056', 10, '2024-10-01', '2024-10-31', 0.85, 'TCCFE', 0.09, 75),"
                        + " (4, 2024, 'C6', 'F6', 'FAC', '2024-10-15', 'PRM6', '33063', 20, '2024-10-01', '2024-10-31', 0.85, 'TCCFE', 0.17, 33)");
        Map<String, Object> context = run("target_tax_entity", "ct_declaration_beneficiaire_commune", "num_trimestre", "4", "annee", "2024");

        assertEquals(0, context.get(Script.RESULT_NB_KO), (String) context.get(Script.RESULT_REPORT));
        Path dir = root.resolve("taxes/tccfe/benef/fichier_csv");
        // Sorted, because File.list gives no guaranteed order. The beneficiary without SIREN gets
        // a name without SIREN, and S9 gets no file.
        assertEquals(List.of("TCCFE_BENEF_4_2024.csv", "TCCFE_BENEF_S1_4_2024.csv"), Stream.of(dir.toFile().list()).sorted().toList());
        // Compares only the first field of each line: the header and then C6 alone, so C5 from
        // S1's commune does not leak into the file without SIREN.
        assertEquals(List.of("ID_DECLARATION", "C6"), Files.readAllLines(dir.resolve("TCCFE_BENEF_4_2024.csv")).stream().map(line -> line.split(";")[0]).toList());
        assertEquals(List.of("ID_DECLARATION", "C5"), Files.readAllLines(dir.resolve("TCCFE_BENEF_S1_4_2024.csv")).stream().map(line -> line.split(";")[0]).toList());
        // Ordered by id, so the rows come in insertion order: S1, null SIREN, S9. The expected
        // strings show the null parts as empty, so ':TCCFE_BENEF_4_2024.csv' is the row without
        // SIREN and 'S9:' is the row that got no file.
        assertEquals(List.of("S1:TCCFE_BENEF_S1_4_2024.csv", ":TCCFE_BENEF_4_2024.csv", "S9:"), BaseService.inTransaction(() -> BaseService.currentEntityManager()
                .createNativeQuery("select concat(siren_collec_benef, ':', exported_file) from ct_declaration_beneficiaire_commune"
                        + " where annee = 2024 and num_trimestre = 4 order by id").getResultList()));
    }

    @Test
    void aTransferFileIsNamedWithTheHourOfTheDay() {
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep it out
        // of other tests.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 14 o'clock, 02 on a 12-hour clock
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - LocalTime.now(ZoneOffset.UTC).getHour())));
        // The offset is 14 minus the current UTC hour, e.g. UTC 09 gives +05. For any UTC hour
        // from 0 to 23 this stays between -9 and +14.
        try {
            run("target_tax_entity", "ct_declaration_departement_virement", "num_trimestre", "1", "annee", "2024");
        } finally {
            TimeZone.setDefault(zone);
        }
        String name = root.resolve("taxes/tdcfe/virement/fichier_csv").toFile().list()[0];
        // The hour field must be 14, or 15 if the hour turns between setting the zone and naming
        // the file, followed by four digits of minutes and seconds; a 12-hour format would give 02
        // and fail.
        assertTrue(name.matches(".*_1[45]\\d{4}\\.csv"), name);
    }

    @Test
    void aTransferWithoutCommuneDeclarationHasNoCodeInItsReason() throws Exception {
        // Quarter 3 has this beneficiary but no commune declaration pointing at S9.
        sql("insert into ct_declaration_beneficiaire_commune (num_trimestre, annee, siren_collec_benef, type_taxe, taxe_a_reverser,"
                + " iban_classique, nom_structure, libelle) values (3, 2024, 'S9', 'TCCFE', 5, 'FR76D', 'Mairie', 'Lyon')");
        run("target_tax_entity", "ct_declaration_beneficiaire_commune_virement", "num_trimestre", "3", "annee", "2024");

        File[] files = root.resolve("taxes/tccfe/benef/virement/fichier_csv").toFile().listFiles(File::isFile);
        // The transfer reason starts with a comma because it has no code, unlike the parameterized
        // case, where it starts with S1.
        assertEquals("TAXE_A_REVERSER;IBAN_CLASSIQUE;LIBELE_MOTIF_VIREMENT;BENEFICIAIRE_VIREMENT\n5;FR76D;,TCCFE,ACME ENERGIE,T,3,2024;Mairie,Lyon\n",
                Files.readString(files[0].toPath()));
    }

    @Test
    void blockedCommuneIsNotExported() {
        // The code_insee filter selects 69123, whose cust_cei row has blocage true.
        run("target_tax_entity", "ct_declaration_commune", "num_trimestre", "1", "annee", "2024", "code_insee", "69123");

        // No file is written for the blocked commune.
        assertFalse(root.resolve("taxes/tccfe/commune/fichier_csv/TCCFE_69123_T1_2024.csv").toFile().exists());
        // No declaration of the year is marked either.
        assertEquals(List.of(), BaseService.inTransaction(() -> BaseService.currentEntityManager()
                .createNativeQuery("select id from ct_declaration_commune where annee = 2024 and date_export is not null").getResultList()));
    }

    /**
     * Each row passes one period parameter and names the other as the one the report must call
     * missing.
     */
    @ParameterizedTest
    @CsvSource({ "annee, 2024, num_trimestre", "num_trimestre, 1, annee" })
    void missingPeriodGivesKoAndNoFile(String given, String value, String missing) {
        Map<String, Object> context = run("target_tax_entity", "ct_declaration_commune", given, value);

        // The report must equal this exact message, built with the missing parameter's name.
        assertEquals("Le paramètre du job '" + missing + "' est obligatoire", context.get(Script.RESULT_REPORT));
        assertEquals(1, context.get(Script.RESULT_NB_KO));
        // Not even the taxes directory exists, so the check runs before the script creates any
        // output folder.
        assertFalse(root.resolve("taxes").toFile().exists());
    }
}
