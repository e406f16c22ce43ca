/*
 * Exports local tax declarations of one quarter and year into semicolon separated CSV files under
 * the chroot directory, in one of two modes chosen by the target_tax_entity job parameter. In
 * detail mode, execute lists the unsent department, commune or beneficiary declarations through
 * CustomTableService, skips those whose territory a native SQL check finds blocked, loads the
 * matching ct_taxes_locales rows and groups them through prepareLines into one file per
 * department, commune or beneficiary. In transfer mode it turns each declaration into one line of
 * amount, IBAN and transfer label, all in a single timestamped file. Exported declarations are
 * stamped with the export date and the file name, and those stamps are cleared again when
 * saveToCSV cannot write the file. One ReportingDto collects messages and counters throughout, and
 * jobReporting copies it into the context map at the end.
 */
package com.obroto.taxes;

import com.obroto.factu.ReportingDto;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;

/**
 * A job script: execute receives the job parameters as strings in the context map and writes its
 * result counters and report text back into that same map.
 */
public class ExportTaxEntityDeclarationScript extends Script {

    private static final long serialVersionUID = 1L;

    /**
     * Context key whose value names the declaration table to export; the five codes below each
     * select a known branch of execute.
     */
    protected static final String JOB_PARAM_TARGET_TAX_ENTITY = "target_tax_entity";
    /**
     * Custom table codes of the declarations; the two _virement codes are never listed or updated
     * themselves, they only select transfer mode, whose rows are read from and stamped on the
     * department and beneficiary tables.
     */
    protected static final String CT_DECLARATION_COMMUNE = "ct_declaration_commune";
    protected static final String CT_DECLARATION_DEPARTEMENT = "ct_declaration_departement";
    protected static final String CT_DECLARATION_DEPARTEMENT_VIREMENT = "ct_declaration_departement_virement";
    protected static final String CT_DECLARATION_BENEFICIAIRE_COMMUNE = "ct_declaration_beneficiaire_commune";
    protected static final String CT_DECLARATION_BENEFICIAIRE_COMMUNE_VIREMENT = "ct_declaration_beneficiaire_commune_virement";

    /**
     * Table holding the individual taxed invoice lines that feed the detail CSV files.
     */
    private static final String CT_TAXES_LOCALES = "ct_taxes_locales";
    /**
     * Column names that serve both as job parameter keys in the context and as filter keys on the
     * declaration and tax tables.
     */
    private static final String NUM_TRIMESTRE = "num_trimestre";
    private static final String ANNEE = "annee";
    private static final String DEPTNO = "num_departement";
    private static final String CODE_INSEE = "code_insee";

    /**
     * TYPE_TAXE filters the tax lines; the other three are declaration columns stamped after
     * export: date_export in both modes, exported_file in detail mode and directdebit_file in
     * transfer mode.
     */
    private static final String TYPE_TAXE = "type_taxe";
    private static final String DATE_EXPORT_FIELD = "date_export";
    private static final String EXPORTED_FILE_FIELD = "exported_file";
    private static final String DIRECTDEBIT_FILE ="directdebit_file";

    /**
     * Formats the invoice and consumption dates as day/month/year text in the detail CSV lines.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Gives the transfer file name a day-month-year_hour-minute-second suffix, so runs made in
     * different seconds write distinct files.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");

    /**
     * Both services are looked up by simple class name when the script is constructed;
     * CustomTableService does all custom table reads and updates and also supplies the
     * EntityManager, while ParamBeanFactory supplies the chroot root of the export tree.
     */
    private CustomTableService customTableService = (CustomTableService) getServiceInterface(CustomTableService.class.getSimpleName());
    private ParamBeanFactory paramBeanFactory = (ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName());

    /**
     * Reads target_tax_entity, num_trimestre and annee, plus an optional num_departement,
     * code_insee or siren_collec_benef, then either builds transfer lines directly from the
     * declarations or builds detail lines from ct_taxes_locales, writes the CSV files and stamps
     * the declarations. jobReporting runs after the outer catch, so the context receives a report
     * even when an exception stopped the export.
     */
    public void execute(Map<String, Object> context) throws BusinessException {

        // Shared by every step: rep adds a message, and ok, warn and ko record outcomes that
        // jobReporting publishes.
        ReportingDto report = new ReportingDto();
        // Used only for native SQL: the blocking checks on cust_cei and the clearing of export
        // stamps when a detail file cannot be written.
        EntityManager entityManager = customTableService.getEntityManager();
        try {
            // A blank or absent value yields null, and the method then only publishes a report
            // with no entries.
            String targetTaxEntity = getStringJobParam(context, JOB_PARAM_TARGET_TAX_ENTITY);
            if(StringUtils.isNotBlank(targetTaxEntity)) {
                String taxEntitySelectorValue = null;
                String targetField = null;
                String subDir = null;
                String filePrefix = null;
                // Fixes, per mode, the filter column and its job parameter, the folder under taxes
                // and the file name prefix. Only the department and commune detail modes take a
                // selector; the others leave targetField and taxEntitySelectorValue null, so every
                // declaration of the period is exported. An unlisted code leaves all four null.
                switch (targetTaxEntity) {
                    case CT_DECLARATION_DEPARTEMENT:
                        targetField = DEPTNO;
                        taxEntitySelectorValue = getStringJobParam(context, DEPTNO);
                        subDir = "tdcfe";
                        filePrefix = "TDCFE_";
                        break;
                    // Transfer modes take no selector, so every department or beneficiary
                    // declaration of the period goes into the one transfer file.
                    case CT_DECLARATION_DEPARTEMENT_VIREMENT:
                        subDir = "tdcfe"+File.separator+"virement";
                        filePrefix = "VIREMENT_TDCFE_";
                        break;
                    // Beneficiary detail files are named by siren rather than by a selector, so no
                    // targetField is set.
                    case CT_DECLARATION_BENEFICIAIRE_COMMUNE:
                        subDir = "tccfe"+File.separator+"benef";
                        filePrefix = "TCCFE_BENEF_";
                        break;
                    case CT_DECLARATION_BENEFICIAIRE_COMMUNE_VIREMENT:
                        subDir = "tccfe"+File.separator+"benef"+File.separator+"virement";
                        filePrefix = "VIREMENT_TCCFE_BENEF_";
                        break;
                    case CT_DECLARATION_COMMUNE:
                        targetField = CODE_INSEE;
                        taxEntitySelectorValue = getStringJobParam(context, CODE_INSEE);
                        subDir = "tccfe"+File.separator+"commune";
                        filePrefix = "TCCFE_";
                        break;
                }

                // Both values are parsed as numbers; a value such as 'T3' is treated like a
                // missing one and ends in the same mandatory parameter message.
                Long numTrimestre = getLongJobParam(context, NUM_TRIMESTRE);
                Long annee = getLongJobParam(context, ANNEE);

                // A missing year or quarter stops the job before any query, with one message per
                // missing parameter and a single ko.
                if(numTrimestre == null || annee == null || StringUtils.isBlank(targetTaxEntity)) {
                    if(annee == null) {
                        report.rep("Le paramètre du job 'annee' est obligatoire");
                    }

                    if(numTrimestre == null){
                        report.rep("Le paramètre du job 'num_trimestre' est obligatoire");
                    }

                    report.ko();
                } else {
                    // Period filter shared by the declaration queries; keys are added to it
                    // further down (sent, siren_collec_benef), and the same map is reused for the
                    // commune lookups done per row, which therefore inherit every key added here.
                    Map<String, Object> filters = new HashMap<>();
                    filters.put(NUM_TRIMESTRE, numTrimestre);
                    filters.put(ANNEE, annee);
                    if (StringUtils.isNotBlank(taxEntitySelectorValue)) {
                        filters.put(targetField, taxEntitySelectorValue);
                    }

                    List<Map<String, Object>> res = null;

                    // Built from the map as it stands here; the branches that add keys afterwards
                    // build a new configuration from the updated map before listing.
                    PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filters);

                    String sirenCollecBenef = null;
                    // Chooses the table to list and the extra conditions: the transfer modes read
                    // every declaration of the period from the base table, while the detail modes
                    // keep only rows whose sent column is null, passed as the 'IS_NULL' marker.
                    switch (targetTaxEntity) {
                        case CT_DECLARATION_DEPARTEMENT_VIREMENT:
                            res = customTableService.list(CT_DECLARATION_DEPARTEMENT, paginationConfiguration);
                            break;
                        case CT_DECLARATION_BENEFICIAIRE_COMMUNE_VIREMENT:
                            res = customTableService.list(CT_DECLARATION_BENEFICIAIRE_COMMUNE, paginationConfiguration);
                            break;
                        // An optional siren_collec_benef job parameter narrows the beneficiary
                        // export to one beneficiary; without it all beneficiaries of the period
                        // are listed.
                        case CT_DECLARATION_BENEFICIAIRE_COMMUNE:
                            sirenCollecBenef = getStringJobParam(context, "siren_collec_benef");
                            if (StringUtils.isNotBlank(sirenCollecBenef)) {
                                filters.put("siren_collec_benef", sirenCollecBenef);
                            }
                            filters.put("sent", "IS_NULL");
                            paginationConfiguration = new PaginationConfiguration(filters);
                            res = customTableService.list(CT_DECLARATION_BENEFICIAIRE_COMMUNE, paginationConfiguration);
                            break;
                        case CT_DECLARATION_COMMUNE:
                            filters.put("sent", "IS_NULL");
                            paginationConfiguration = new PaginationConfiguration(filters);
                            res = customTableService.list(CT_DECLARATION_COMMUNE, paginationConfiguration);
                            break;
                        case CT_DECLARATION_DEPARTEMENT:
                            filters.put("sent", "IS_NULL");
                            paginationConfiguration = new PaginationConfiguration(filters);
                            res = customTableService.list(CT_DECLARATION_DEPARTEMENT, paginationConfiguration);
                            break;
                        default:
                            // Any other table code is listed with only the period and selector
                            // filters, then goes through the detail branch and its default cases.
                            res = customTableService.list(targetTaxEntity, paginationConfiguration);
                            break;
                    }

                    // An empty result creates no folder and no file and leaves the report
                    // untouched.
                    if (CollectionUtils.isNotEmpty(res)) {
                        // Path is chroot/taxes/<subDir>/fichier_csv/ with a trailing separator, so
                        // file names are appended directly; mkdirs creates the intermediate
                        // folders on first use, and a folder that still cannot be created surfaces
                        // later as an IOException reported by saveToCSV.
                        String exportParentDir = paramBeanFactory.getChrootDir() + File.separator + "taxes" + File.separator + subDir + File.separator + "fichier_csv" + File.separator;
                        File dir = new File(exportParentDir);
                        if(!dir.exists()) {
                            dir.mkdirs();
                        }

                        // Transfer mode: one CSV line per declaration, all in one file, with no
                        // tax line lookup and no blocking check.
                        if(CT_DECLARATION_DEPARTEMENT_VIREMENT.equals(targetTaxEntity) || CT_DECLARATION_BENEFICIAIRE_COMMUNE_VIREMENT.equals(targetTaxEntity)) {
                            List<Map<String, Object>> lines = new ArrayList<>();
                            List<Long> linesToUpdate = new ArrayList<>();
                            // linesToUpdate collects the declaration ids alongside lines, so every
                            // row written to the file can be stamped with its name once the write
                            // succeeds.
                            for (Map<String, Object> line : res) {
                                Map<String, Object> newLine = new HashMap<>();
                                // Amounts stay BigDecimal and are written through the
                                // NUMBER_OR_STRING columns of the transfer schema.
                                BigDecimal taxe_a_reverser = line.get("taxe_a_reverser") != null ? (BigDecimal) line.get("taxe_a_reverser") : null;
                                newLine.put("TAXE_A_REVERSER", taxe_a_reverser);
                                String iban_classique = line.get("iban_classique") != null ? (String) line.get("iban_classique") : null;
                                newLine.put("IBAN_CLASSIQUE", iban_classique);
                                // IBAN_AUTOMATISE is filled only for departments, matching the
                                // extra column of the department transfer schema.
                                if(CT_DECLARATION_DEPARTEMENT_VIREMENT.equals(targetTaxEntity)) {
                                    String iban_auto = line.get("iban_auto") != null ? (String) line.get("iban_auto") : null;
                                    newLine.put("IBAN_AUTOMATISE", iban_auto);
                                }

                                // The id is what ties the CSV line back to the declaration row
                                // stamped after the write.
                                BigInteger id = line.get("id") != null ? (BigInteger) line.get("id") : null;

                                linesToUpdate.add(id.longValue());
                                String code_declaration = null;
                                // For beneficiaries the first part of the transfer label is the
                                // siren_collec_benef of the first commune declaration listed with
                                // the period filters and this row's siren (or a null test when it
                                // is blank), so it is empty when no commune declaration matches;
                                // for departments it is the row's own code_declaration.
                                if(CT_DECLARATION_BENEFICIAIRE_COMMUNE_VIREMENT.equals(targetTaxEntity)) {
                                    sirenCollecBenef = (String) line.get("siren_collec_benef");
                                    filters.put("siren_collec_benef", StringUtils.isBlank(sirenCollecBenef) ? "IS_NULL" : sirenCollecBenef);
                                    paginationConfiguration = new PaginationConfiguration(filters);
                                    List<Map<String, Object>> resDeclarationCommune = customTableService.list(CT_DECLARATION_COMMUNE, paginationConfiguration);
                                    code_declaration = CollectionUtils.isNotEmpty(resDeclarationCommune) && resDeclarationCommune.get(0).get("siren_collec_benef") != null ? (String) resDeclarationCommune.get(0).get("siren_collec_benef") : null;
                                } else {
                                    code_declaration = line.get("code_declaration") != null ? (String) line.get("code_declaration") : null;
                                }
                                String type_taxe = line.get("type_taxe") != null ? (String) line.get("type_taxe") : null;

                                // Label layout is code,type,ACME ENERGIE,T,quarter,year; for
                                // example code D1, type TCFE, quarter 2 and year Y give
                                // 'D1,TCFE,ACME ENERGIE,T,2,Y'. defaultString turns a null code
                                // into an empty first field.
                                StringBuilder motifVirementBuilder = new StringBuilder(StringUtils.defaultString(code_declaration));
                                motifVirementBuilder.append(",").append(type_taxe).append(",ACME ENERGIE,T,").append(numTrimestre.toString()).append(",").append(annee.toString());
                                newLine.put("LIBELE_MOTIF_VIREMENT", motifVirementBuilder.toString());

                                String nom_structure = line.get("nom_structure") != null ? (String) line.get("nom_structure") : null;
                                String libelle = line.get("libelle") != null ? (String) line.get("libelle") : null;

                                // Joins structure name and label with a comma; since the file uses
                                // ';' as separator and no quoting, the commas here and in the
                                // label stay inside one column.
                                newLine.put("BENEFICIAIRE_VIREMENT", nom_structure + "," + libelle);

                                lines.add(newLine);
                            }

                            if(CollectionUtils.isNotEmpty(lines)) {
                                Date now = new Date();
                                // Name is prefix, quarter and year run together, then '_', the
                                // timestamp and '.csv'; quarter 2 with prefix VIREMENT_TDCFE_
                                // gives VIREMENT_TDCFE_2 followed by the year, '_' and the
                                // timestamp.
                                String exportFileName = filePrefix+ numTrimestre + annee + "_" + timestampFormat.format(now) + ".csv";
                                // false selects the transfer schemas, and the last argument picks
                                // the beneficiary one, which has no IBAN_AUTOMATISE column.
                                if(!saveToCSV(Path.of(exportParentDir+exportFileName),lines,report,false, CT_DECLARATION_BENEFICIAIRE_COMMUNE_VIREMENT.equals(targetTaxEntity))) {
                                    // the file is not written: no declaration is marked
                                    linesToUpdate.clear();
                                }
                                // Stamps go to the table the rows were read from, the department
                                // table or the beneficiary table.
                                String taxEntity = targetTaxEntity.equals(CT_DECLARATION_DEPARTEMENT_VIREMENT) ? CT_DECLARATION_DEPARTEMENT : CT_DECLARATION_BENEFICIAIRE_COMMUNE;
                                for(Long idToUpdate : linesToUpdate) {
                                    customTableService.updateValue(taxEntity, idToUpdate, DATE_EXPORT_FIELD, new Date());
                                    // directdebit_file records which transfer file carries the
                                    // row.
                                    customTableService.updateValue(taxEntity, idToUpdate, DIRECTDEBIT_FILE, exportFileName);

                                }
                            }
                        } else {
                            // Detail mode. linesBySelector maps a grouping key (department number,
                            // INSEE code, or year+quarter+'_'+siren) to the lines of one output
                            // file, and is filled from all declarations before any file is
                            // written.
                            Map<String, List<Map<String, Object>>> linesBySelector = new HashMap<>();
                            // originLine keeps the beneficiary row while line is replaced by a
                            // commune declaration, so the beneficiary row is the one stamped after
                            // export.
                            Map<String, Object> originLine = new HashMap<>();
                            for (Map<String, Object> line : res) {
                                // Set to false when the territory is blocked; the declaration is
                                // then neither exported nor stamped.
                                boolean continueTreatment = true;
                                // Errors are caught per declaration, so one failing row is
                                // reported as ko and the loop goes on with the next.
                                try {
                                    List<String> codeInseeList = new ArrayList<>();
                                    // For beneficiaries, the tax type and the INSEE codes come
                                    // from the commune declarations sharing the siren, listed with
                                    // the period filters, the sent null condition and this siren,
                                    // or a null test when the siren is blank.
                                    if(CT_DECLARATION_BENEFICIAIRE_COMMUNE.equals(targetTaxEntity)) {
                                        sirenCollecBenef = (String) line.get("siren_collec_benef");
                                        filters.put("siren_collec_benef", StringUtils.isBlank(sirenCollecBenef) ? "IS_NULL" : sirenCollecBenef);
                                        // A new configuration each time, since the siren key
                                        // changes from one beneficiary row to the next while the
                                        // other filter keys stay.
                                        paginationConfiguration = new PaginationConfiguration(filters);
                                        List<Map<String, Object>> resDeclarationCommune = customTableService.list(CT_DECLARATION_COMMUNE, paginationConfiguration);
                                        originLine = line;
                                        // From here on the first commune declaration stands in for
                                        // line; the id to stamp still comes from originLine.
                                        line = CollectionUtils.isNotEmpty(resDeclarationCommune) ? resDeclarationCommune.get(0) : null;
                                        if (line == null) {
                                            // no commune declaration: no tax line to export for this beneficiary
                                            continue;
                                        }
                                        // All non-null INSEE codes of the matching commune
                                        // declarations, so one beneficiary file covers every
                                        // commune attached to the siren.
                                        codeInseeList = resDeclarationCommune.stream().map(l -> (String) l.get("code_insee")).filter(l -> l != null).collect(Collectors.toList());
                                    }

                                    // Tax line filter: period plus tax type, where a blank type
                                    // becomes an explicit null test rather than no condition.
                                    Map<String, Object> taxFilters = new HashMap<>();
                                    taxFilters.put(NUM_TRIMESTRE, numTrimestre);
                                    taxFilters.put(ANNEE, annee);

                                    // The tax type comes from the declaration, which in
                                    // beneficiary mode is the first commune declaration found
                                    // above.
                                    String taxType = line.get("type_taxe") != null ? (String) line.get("type_taxe") : null;
                                    taxFilters.put(TYPE_TAXE, StringUtils.isBlank(taxType) ? "IS_NULL" : taxType);
                                    // Adds the territory filter after checking in cust_cei that
                                    // the territory is not blocked; an absent blocage flag counts
                                    // as not blocked.
                                    switch (targetTaxEntity) {
                                        case CT_DECLARATION_COMMUNE:
                                        case CT_DECLARATION_BENEFICIAIRE_COMMUNE:
                                            // only communes that are not blocked are exported
                                            String communeQuery = "select 1 from cust_cei" +
                                                    " where cet_code = 'ce_communal_data'" +
                                                    " and code in (p_code_insee)" +
                                                    " and (cast(cf_values as json)#>>'{blocage,0,boolean}'='false' or cast(cf_values as json)#>>'{blocage,0,boolean}' is null)" +
                                                    " limit 1";
                                            // Codes come from the beneficiary's commune list when
                                            // there is one, otherwise from the declaration's own
                                            // code_insee; with neither, no check is made and the
                                            // tax lines are filtered only by period and type.
                                            List<String> codeInsee = CollectionUtils.isNotEmpty(codeInseeList) ? codeInseeList : (line.get(CODE_INSEE) != null ? Arrays.asList((String) line.get(CODE_INSEE)) : null);
                                            if(CollectionUtils.isNotEmpty(codeInsee)) {
                                                // Each code is wrapped in single quotes with inner
                                                // quotes doubled before being spliced into the IN
                                                // list; codes 01001 and 01002 become
                                                // '01001','01002'.
                                                communeQuery = communeQuery.replace("p_code_insee", String.join(",", codeInsee.stream().map(l -> "'" + l.replace("'", "''") + "'").collect(Collectors.toList())));
                                                // Because of the IN list and limit 1, one unblocked
                                                // commune is enough to keep a beneficiary, and then
                                                // all of its codes are used in the tax filter.
                                                List resultList = entityManager.createNativeQuery(communeQuery).getResultList();
                                                if (CollectionUtils.isEmpty(resultList)) {
                                                    continueTreatment = false;
                                                } else {
                                                    // The key 'inList code_insee' passes the whole list
                                                    // as the code_insee condition of the tax query.
                                                    taxFilters.put("inList code_insee", codeInsee);
                                                }
                                            }
                                            break;
                                        case CT_DECLARATION_DEPARTEMENT:
                                            // only departments that are not blocked are exported
                                            String departmentQuery = "select 1 from cust_cei" +
                                                    " where cet_code = 'ce_departmental_data'" +
                                                    " and code = 'p_deptno'" +
                                                    " and (cast(cf_values as json)#>>'{blocage,0,boolean}'='false' or cast(cf_values as json)#>>'{blocage,0,boolean}' is null)" +
                                                    " limit 1";
                                            // The department number is read as text from the
                                            // declaration; a blank number skips both the check and
                                            // the department filter.
                                            String deptno = line.get(DEPTNO) != null ? (String) line.get(DEPTNO) : null;
                                            if(StringUtils.isNotBlank(deptno)) {
                                                // Inner quotes are doubled before splicing;
                                                // department 13 gives the condition code = '13'.
                                                departmentQuery = departmentQuery.replace("p_deptno", deptno.replace("'", "''"));
                                                List resultList = entityManager.createNativeQuery(departmentQuery).getResultList();
                                                if (CollectionUtils.isEmpty(resultList)) {
                                                    continueTreatment = false;
                                                } else {
                                                    if (StringUtils.isNotBlank(targetField)) {
                                                        // The department filter is numeric, so a value such
                                                        // as 2A throws NumberFormatException here, caught by
                                                        // the per-declaration handler as a ko.
                                                        taxFilters.put(targetField, Long.valueOf(deptno));
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            // Other table codes take the selector from the job
                                            // parameter or the row, converted to Long only for the
                                            // department table.
                                            String entitySelector = getDeptnoOrCodeInsee(targetTaxEntity, taxEntitySelectorValue, line);
                                            taxFilters.put(targetField, CT_DECLARATION_DEPARTEMENT.equals(targetTaxEntity) ? Long.valueOf(entitySelector) : entitySelector);
                                            break;
                                    }


                                    // Blocked territories stop here, before the tax lines are
                                    // read.
                                    if (continueTreatment) {
                                        PaginationConfiguration taxPaginationConfiguration = new PaginationConfiguration(taxFilters);
                                        // Tax lines of the period, type and territory; an empty
                                        // result produces no CSV line and leaves the declaration
                                        // unstamped.
                                        List<Map<String, Object>> taxLines = customTableService.list(CT_TAXES_LOCALES, taxPaginationConfiguration);

                                        if (CollectionUtils.isNotEmpty(taxLines)) {
                                            // Each tax line becomes a map keyed by CSV column
                                            // names; a failure on one line is reported and the
                                            // next line is still processed.
                                            for (Map<String, Object> taxLine : taxLines) {
                                                try {
                                                    Map<String, Object> newLine = new HashMap<>();

                                                    String code_declaration = null;
                                                    // ID_DECLARATION is added only for beneficiaries,
                                                    // matching the extra first column of the beneficiary
                                                    // detail schema.
                                                    if (CT_DECLARATION_BENEFICIAIRE_COMMUNE.equals(targetTaxEntity)) {
                                                        code_declaration = taxLine.get("code_declaration") != null ? (String) taxLine.get("code_declaration") : null;
                                                        newLine.put("ID_DECLARATION", code_declaration);
                                                    }
                                                    String invoice_number = taxLine.get("invoice_number") != null ? (String) taxLine.get("invoice_number") : null;
                                                    newLine.put("N_FACTURE", invoice_number);

                                                    String type_piece = taxLine.get("type_piece") != null ? (String) taxLine.get("type_piece") : null;
                                                    newLine.put("TYPE_PIECE", type_piece);

                                                    // Dates are cast to java.util.Date and formatted as
                                                    // dd/MM/yyyy text; a null date gives a null cell
                                                    // value.
                                                    String invoice_date = taxLine.get("invoice_date") != null ? sdf.format((Date) taxLine.get("invoice_date")) : null;
                                                    newLine.put("DATE_FACTURE", invoice_date);

                                                    String pod = taxLine.get("pod") != null ? (String) taxLine.get("pod") : null;
                                                    newLine.put("PRM", pod);

                                                    // INSEE_COMMUNE comes from the tax line, not the
                                                    // declaration, and is the grouping key for commune
                                                    // files.
                                                    String code_insee = taxLine.get(CODE_INSEE) != null ? (String) taxLine.get(CODE_INSEE) : null;
                                                    newLine.put("INSEE_COMMUNE", code_insee);

                                                    BigDecimal conso = taxLine.get("conso") != null ? (BigDecimal) taxLine.get("conso") : null;
                                                    newLine.put("CONSO", conso);

                                                    String start_date = taxLine.get("start_date") != null ? sdf.format((Date) taxLine.get("start_date")) : null;
                                                    newLine.put("DATE_DEBUT_CONSO", start_date);

                                                    String end_date = taxLine.get("end_date") != null ? sdf.format((Date) taxLine.get("end_date")) : null;
                                                    newLine.put("DATE_FIN_CONSO", end_date);

                                                    BigDecimal taux_taxe = taxLine.get("taux_taxe") != null ? (BigDecimal) taxLine.get("taux_taxe") : null;
                                                    newLine.put("TAUX_TAXE", taux_taxe);

                                                    // The declaration's tax type wins; the tax line's
                                                    // own type_taxe is used only when the declaration
                                                    // has none.
                                                    String type_taxe = StringUtils.isNotBlank(taxType) ? taxType : (taxLine.get(TYPE_TAXE) != null ? (String) taxLine.get(TYPE_TAXE) : null);
                                                    newLine.put("TYPE_TAXE", type_taxe);

                                                    BigDecimal montant_taxe = taxLine.get("montant_taxe") != null ? (BigDecimal) taxLine.get("montant_taxe") : null;
                                                    newLine.put("MONTANT_TAXE", montant_taxe);

                                                    // Read as BigInteger and passed to prepareLines as
                                                    // text, where it becomes the grouping key for
                                                    // department files.
                                                    BigInteger num_departement = taxLine.get(DEPTNO) != null ? (BigInteger) taxLine.get(DEPTNO) : null;
                                                    newLine.put("N_DEPARTEMENT", num_departement);

                                                    // sirenCollecBenef is the siren of the current
                                                    // beneficiary row and stays null in the other modes;
                                                    // code_declaration is null outside beneficiary mode.
                                                    prepareLines(targetTaxEntity, linesBySelector, newLine, num_departement != null ? num_departement.toString() : null, code_insee, sirenCollecBenef, code_declaration, annee, numTrimestre, targetField, report);
                                                } catch (Exception e) {
                                                    log.error(e.getLocalizedMessage(), e);
                                                    report.rep(e.getLocalizedMessage());
                                                    report.ko();
                                                }
                                            }

                                            // The stamp goes on the beneficiary row (originLine)
                                            // in beneficiary mode and on the declaration itself
                                            // otherwise, once its tax lines have been listed, even
                                            // if some of them failed to convert.
                                            Long lineId = (CT_DECLARATION_BENEFICIAIRE_COMMUNE.equals(targetTaxEntity) ? (BigInteger) originLine.get("id") : (BigInteger) line.get("id")).longValue();
                                            if (lineId != null) {
                                                // Stamping happens before the file is written; the
                                                // write loop below clears it by file name when
                                                // saving fails.
                                                customTableService.updateValue(targetTaxEntity, lineId, DATE_EXPORT_FIELD, new Date());
                                                String exportFileName = null;
                                                if(CT_DECLARATION_BENEFICIAIRE_COMMUNE.equals(targetTaxEntity)) {
                                                    // These names must equal those built in the write
                                                    // loop, because the clearing query finds rows by
                                                    // exported_file; prefix TCCFE_BENEF_, siren S1,
                                                    // quarter 2 and year Y give TCCFE_BENEF_S1_2_Y.csv,
                                                    // and without a siren TCCFE_BENEF_2_Y.csv.
                                                    exportFileName = filePrefix + (StringUtils.isNotBlank(sirenCollecBenef) ? sirenCollecBenef + "_" :"") + numTrimestre + "_" + annee + ".csv";
                                                } else {
                                                    // Detail names are prefix, selector, '_T', quarter,
                                                    // '_' and year, e.g. TDCFE_13_T2_Y.csv for
                                                    // department 13; the selector is the job parameter
                                                    // when given, otherwise the row's number or code.
                                                    exportFileName = filePrefix + getDeptnoOrCodeInsee(targetTaxEntity, taxEntitySelectorValue, line) + "_T" + numTrimestre + "_" + annee + ".csv";
                                                }
                                                customTableService.updateValue(targetTaxEntity, lineId, EXPORTED_FILE_FIELD, exportFileName);
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    log.error(e.getLocalizedMessage(), e);
                                    report.rep(e.getLocalizedMessage());
                                    report.ko();
                                }
                            }

                            // One file per grouping key, written only after every declaration has
                            // been processed.
                            if (MapUtils.isNotEmpty(linesBySelector)) {

                                for (Map.Entry<String, List<Map<String, Object>>> entry : linesBySelector.entrySet()) {
                                    String exportFileName = null;
                                    boolean saved;
                                    if (CT_DECLARATION_BENEFICIAIRE_COMMUNE.equals(targetTaxEntity)) {
                                        // The key is year+quarter+'_'+siren, so the part after the
                                        // first underscore is the siren; a key ending in '_' for a
                                        // blank siren splits into one part only, since split drops
                                        // trailing empty strings, giving a null siren and a name
                                        // without it.
                                        sirenCollecBenef = entry.getKey().split("_").length > 1 ? entry.getKey().split("_")[1] : null;
                                        exportFileName = filePrefix + (StringUtils.isNotBlank(sirenCollecBenef) ? sirenCollecBenef + "_" :"") + numTrimestre + "_" + annee + ".csv";
                                        // Both flags true select the beneficiary detail schema
                                        // with ID_DECLARATION.
                                        saved = saveToCSV(Path.of(exportParentDir + exportFileName), entry.getValue(), report, true, true);
                                    } else {
                                        // For departments and communes the key is the tax line's
                                        // department number or INSEE code, trimmed.
                                        exportFileName = filePrefix + entry.getKey().trim() + "_T" + numTrimestre + "_" + annee + ".csv";
                                        saved = saveToCSV(Path.of(exportParentDir + exportFileName), entry.getValue(), report, true, false);
                                    }
                                    // The update binds the file name as a parameter and also
                                    // requires sent to be null, so rows already sent keep their
                                    // stamps.
                                    if (!saved) {
                                        // the declarations marked with this file are not exported
                                        entityManager.createNativeQuery("update " + targetTaxEntity + " set " + DATE_EXPORT_FIELD + " = null, " + EXPORTED_FILE_FIELD
                                                + " = null where " + EXPORTED_FILE_FIELD + " = :file and sent is null").setParameter("file", exportFileName).executeUpdate();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception escaping the inner handlers, such as a failed listing, ends the export
            // with one ko; files already written are kept.
            log.error(e.getLocalizedMessage(),e);
            report.rep(e.getLocalizedMessage());
            report.ko();
        }
        // Runs on every path, including the early exits for a missing entity or missing
        // parameters.
        jobReporting(context, report);
    }

    /**
     * Puts a finished CSV line into the list of its output file, creating the list on first use,
     * and records one ok per line added.
     */
    private void prepareLines(String targetTaxEntity, Map<String, List<Map<String, Object>>> linesBySelector, Map<String, Object> newLine, String num_departement, String code_insee, String sirenCollecBenef, String code_declaration, Long annee, Long numTrimestre, String targetField, ReportingDto report) {
        String mapKey = null;
        // Key choice: department number for departments, INSEE code of the tax line for communes,
        // year+quarter+'_'+siren for beneficiaries, e.g. year Y, quarter 3 and siren S1 give Y
        // followed by '3_S1'. Table codes are compared ignoring case.
        if(CT_DECLARATION_DEPARTEMENT.equalsIgnoreCase(targetTaxEntity) && StringUtils.isNotBlank(num_departement)) {
            mapKey = num_departement;
        } else if (CT_DECLARATION_COMMUNE.equalsIgnoreCase(targetTaxEntity) && StringUtils.isNotBlank(code_insee)) {
                mapKey = code_insee;
        } else if (CT_DECLARATION_BENEFICIAIRE_COMMUNE.equalsIgnoreCase(targetTaxEntity)) {
            mapKey = annee.toString()+numTrimestre.toString()+"_"+StringUtils.defaultString(sirenCollecBenef);
        } else {
            // A department or commune tax line without its number or code is dropped with a
            // warning, and an unlisted table code also ends here.
            log.warn("no "+targetField+ " found for this line");
            report.warn();
            return;
        }
        if(linesBySelector.containsKey(mapKey)) {
            linesBySelector.get(mapKey).add(newLine);
            report.ok();
        } else {
            List<Map<String, Object>> newList = new ArrayList<>();
            newList.add(newLine);
            linesBySelector.put(mapKey,newList);
            report.ok();
        }
    }

    /**
     * Returns the department number or INSEE code that names a detail file or filters its tax
     * lines: the job parameter when not blank, otherwise the matching column of the given row.
     */
    private String getDeptnoOrCodeInsee(String targetTaxEntity, String taxEntitySelectorValue, Map<String, Object> line) {
        String res = taxEntitySelectorValue;
        if (StringUtils.isBlank(taxEntitySelectorValue)) {
            switch (targetTaxEntity) {
                case CT_DECLARATION_DEPARTEMENT:
                    res = line.get(DEPTNO) != null ? (String) line.get(DEPTNO) : null;
                    break;
                case CT_DECLARATION_COMMUNE:
                    res = line.get(CODE_INSEE) != null ? (String) line.get(CODE_INSEE) : null;
                    break;
                // For other table codes with no parameter it logs a warning and returns null.
                default:
                    log.warn("Technical Problem, Invalid Tax Entity {}", targetTaxEntity);
            }
        }
        return res;
    }

    /**
     * Writes all records in one pass through Jackson's CSV writer, the schema fixing column order
     * and header, each value taken from the map by column name. Returns false, with a French
     * message and a ko in the report, on IOException; other runtime exceptions reach the caller's
     * handlers.
     */
    public boolean saveToCSV(Path resultCSVFile, List<Map<String, Object>> records, ReportingDto report, boolean notVirement, boolean isBenefCommune) {
        CsvMapper csvMapper = new CsvMapper();
        // The keys put in each line by execute match the columns of the schema chosen here for
        // that file.
        CsvSchema csvSchema = buildCsvSchema(notVirement, isBenefCommune);
        try {
            csvMapper.enable(CsvParser.Feature.WRAP_AS_ARRAY);
            // Opening the file for writing replaces any earlier file of the same name, such as one
            // from an earlier run for the same period and selector.
            csvMapper
                .writer(csvSchema)
                .writeValues(new File(resultCSVFile.toUri()))
                .writeAll(records)
                .close();
            return true;
        } catch (IOException e) {
            report.rep("Erreur lors de la création du fichier csv (" + e.getLocalizedMessage() + ")");
            report.ko();
            log.error(e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Four fixed layouts, detail or transfer, each with or without the beneficiary variant; all
     * use ';' between columns, newline line ends, no quoting and a header row naming the columns.
     */
    private CsvSchema buildCsvSchema(boolean notVirement, boolean benefCommune) {
        // Detail layouts list invoice, dates, consumption, rate, type, amount and department; the
        // beneficiary one adds ID_DECLARATION first.
        if(notVirement) {
            if(benefCommune) {
                return CsvSchema.builder()
                        .addColumn("ID_DECLARATION", CsvSchema.ColumnType.STRING)
                        .addColumn("N_FACTURE", CsvSchema.ColumnType.STRING)
                        .addColumn("TYPE_PIECE", CsvSchema.ColumnType.STRING)
                        .addColumn("DATE_FACTURE", CsvSchema.ColumnType.STRING)
                        .addColumn("PRM", CsvSchema.ColumnType.STRING)
                        .addColumn("INSEE_COMMUNE", CsvSchema.ColumnType.STRING)
                        .addColumn("CONSO", CsvSchema.ColumnType.NUMBER_OR_STRING)
                        .addColumn("DATE_DEBUT_CONSO", CsvSchema.ColumnType.STRING)
                        .addColumn("DATE_FIN_CONSO", CsvSchema.ColumnType.STRING)
                        .addColumn("TAUX_TAXE", CsvSchema.ColumnType.NUMBER_OR_STRING)
                        .addColumn("TYPE_TAXE", CsvSchema.ColumnType.STRING)
                        .addColumn("MONTANT_TAXE", CsvSchema.ColumnType.NUMBER_OR_STRING)
                        .addColumn("N_DEPARTEMENT", CsvSchema.ColumnType.STRING)
                        .build()
                        .withColumnSeparator(';')
                        .withLineSeparator("\n")
                        .withoutQuoteChar()
                        .withHeader();
            } else {
                return CsvSchema.builder()
                        .addColumn("N_FACTURE", CsvSchema.ColumnType.STRING)
                        .addColumn("TYPE_PIECE", CsvSchema.ColumnType.STRING)
                        .addColumn("DATE_FACTURE", CsvSchema.ColumnType.STRING)
                        .addColumn("PRM", CsvSchema.ColumnType.STRING)
                        .addColumn("INSEE_COMMUNE", CsvSchema.ColumnType.STRING)
                        .addColumn("CONSO", CsvSchema.ColumnType.NUMBER_OR_STRING)
                        .addColumn("DATE_DEBUT_CONSO", CsvSchema.ColumnType.STRING)
                        .addColumn("DATE_FIN_CONSO", CsvSchema.ColumnType.STRING)
                        .addColumn("TAUX_TAXE", CsvSchema.ColumnType.NUMBER_OR_STRING)
                        .addColumn("TYPE_TAXE", CsvSchema.ColumnType.STRING)
                        .addColumn("MONTANT_TAXE", CsvSchema.ColumnType.NUMBER_OR_STRING)
                        .addColumn("N_DEPARTEMENT", CsvSchema.ColumnType.STRING)
                        .build()
                        .withColumnSeparator(';')
                        .withLineSeparator("\n")
                        .withoutQuoteChar()
                        .withHeader();
            }
        } else {
            // The beneficiary transfer layout has four columns and the department one five,
            // IBAN_AUTOMATISE being the extra one.
            if(benefCommune) {
                return CsvSchema.builder()
                        .addColumn("TAXE_A_REVERSER", CsvSchema.ColumnType.NUMBER_OR_STRING)
                        .addColumn("IBAN_CLASSIQUE", CsvSchema.ColumnType.STRING)
                        .addColumn("LIBELE_MOTIF_VIREMENT", CsvSchema.ColumnType.STRING)
                        .addColumn("BENEFICIAIRE_VIREMENT", CsvSchema.ColumnType.STRING)
                        .build()
                        .withColumnSeparator(';')
                        .withLineSeparator("\n")
                        .withoutQuoteChar()
                        .withHeader();
            } else {
                return CsvSchema.builder()
                        .addColumn("TAXE_A_REVERSER", CsvSchema.ColumnType.NUMBER_OR_STRING)
                        .addColumn("IBAN_CLASSIQUE", CsvSchema.ColumnType.STRING)
                        .addColumn("IBAN_AUTOMATISE", CsvSchema.ColumnType.STRING)
                        .addColumn("LIBELE_MOTIF_VIREMENT", CsvSchema.ColumnType.STRING)
                        .addColumn("BENEFICIAIRE_VIREMENT", CsvSchema.ColumnType.STRING)
                        .build()
                        .withColumnSeparator(';')
                        .withLineSeparator("\n")
                        .withoutQuoteChar()
                        .withHeader();
            }
        }
    }

    /**
     * Returns the trimmed text of a context entry, or null when it is absent or only whitespace; a
     * value that is not a String fails the cast with ClassCastException, which the outer handler
     * of execute reports.
     */
    private String getStringJobParam(Map<String, Object> context, String pName) throws BusinessException {
        String param = (String) context.getOrDefault(pName, null);
        if (param == null || StringUtils.isBlank(param.trim())) {
            return null;
        }
        return param.trim();
    }

    /**
     * Same reading as getStringJobParam, then Long.valueOf on the trimmed text: ' 3 ' gives 3,
     * while '3.0' or 'T3' give null instead of an exception.
     */
    private Long getLongJobParam(Map<String, Object> context, String pName) throws BusinessException {
        String param = (String) context.getOrDefault(pName, null);
        if (param == null || StringUtils.isBlank(param.trim())) {
            return null;
        }
        try {
            return Long.valueOf(param.trim());
        } catch (Exception e) {
            // Any parse failure yields null, which execute then reports as a missing mandatory
            // parameter for annee and num_trimestre.
            return null;
        }
    }

    /**
     * Publishes the report into the context under the Script result keys: items to process, full
     * report text, ok count and error count.
     */
    private void jobReporting(Map<String, Object> context, ReportingDto report){
        context.put(Script.RESULT_TO_PROCESS, report.getNbItemsToProcess());
        context.put(Script.RESULT_REPORT, report.getReportBuilder().toString());
        context.put(Script.RESULT_NB_OK, report.getNbItemsCorrectlyProcessed());
        context.put(Script.RESULT_NB_KO, report.getNbItemsProcessedWithError());

    }
}
