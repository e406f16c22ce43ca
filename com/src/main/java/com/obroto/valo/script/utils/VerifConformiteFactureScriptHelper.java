/*
 * Checks the consumption wallet operations read by a native select, one processing operation at a
 * time, and writes the result back to billing_wallet_operation. Rows are grouped by the operation
 * id held in their cf_values JSON. In each group the energy rows, then the TURPE rows, go through
 * three checks: a duplicate-date check, a continuity check against the operation's start and end
 * dates, and a pairing check of complementary time classes. A group stops at its first failure and
 * is recorded in one shared reject list with ERR_VER_005 or ERR_VER_006. Once all groups are done,
 * rejected groups get REJECTED with their message, the other groups are set back to OPEN, and the
 * affected row counts are added to the script context.
 */
package com.obroto.valo.script.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.script.Script;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless EJB whose only public entry point is processConformiteFactureCheckSecondStep; the
 * helpers pass all state through parameters and keep none between calls.
 */
@Stateless
public class VerifConformiteFactureScriptHelper {

    private Logger log = LoggerFactory.getLogger(VerifConformiteFactureScriptHelper.class);

    /**
     * Looked up by its simple class name when the bean instance is created; its EntityManager runs
     * every native select and update in this class.
     */
    private WalletOperationService walletOperationService = (WalletOperationService) EjbUtils.getServiceInterface(WalletOperationService.class.getSimpleName());

    /**
     * The reject message is inserted between this part and REJECT_WOS_QUERY_PART_2, so the message
     * sits inside an open SQL string literal.
     */
    private final String REJECT_WOS_QUERY_PART_1 = "update billing_wallet_operation set status = 'REJECTED', reject_reason = '";

    /**
     * Matches rows on the first string value of cf_wo_id_operation_de_traitement in cf_values; the
     * caller appends the quoted ids and the closing parenthesis.
     */
    private final String REJECT_WOS_QUERY_PART_2 = "' where cast(cf_values as json)#>>'{cf_wo_id_operation_de_traitement,0, string}' in (";

    /**
     * Resets status to OPEN and clears reject_reason on every row carrying one of the listed
     * operation ids, whatever its code or current status.
     */
    private final String UPDATE_SUCCESSFUL_WALLET_OPERATION = "update billing_wallet_operation set status = 'OPEN', reject_reason = null where cast(cf_values as json)#>>'{cf_wo_id_operation_de_traitement,0, string}' in (";

    /**
     * Returns eight columns per row, in the order toDtos passes to CustomWalletOperationDto: id,
     * code, parameter_3 as the time class, operation id, operation start and end parsed from
     * cf_values, and the row's own start and end truncated to dates. Only the two consumption
     * codes, OPEN or CANCELED status and rows without a reject reason are read, so rows rejected
     * on an earlier run are skipped.
     */
    private final String CHECK_CLASSES_TEMPORELLES_PERIODS_SELECT_QUERY = "select wo.id wo_id, wo.code wo_code, wo.parameter_3 classe_temporelle, cast(wo.cf_values as json)#>>'{cf_wo_id_operation_de_traitement,"
            + "0, string}' as op_traitement_id, to_date(cast(wo.cf_values as json)#>>'{cf_wo_date_debut_operation,0, date}','yyyy-mm-dd') as op_traitement_start, "
            + "to_date(cast (wo.cf_values as json)#>>'{cf_wo_date_fin_operation,0, date}','yyyy-mm-dd') as op_traitement_end, date(wo.start_date) start_date, "
            + "date(wo.end_date) end_date from billing_wallet_operation wo where wo.code in ('CH_AQ_USG_CONSO_ENERGIE', 'CH_AQ_USG_CONSO_TURPE') and "
            + "wo.status in ('OPEN', 'CANCELED') and wo.reject_reason is null";

    private final String ERR_VER_005 = "ERR_VER_005-Les périodes de classes temporelles ne sont pas cohérentes";

    /**
     * The doubled apostrophe stays as written because this text is spliced into a SQL string
     * literal, where it reads as a single apostrophe.
     */
    private final String ERR_VER_006 = "ERR_VER_006-Les dates de validité sont incohérentes avec les dates d''opération de traitement";

    /**
     * Adds to the RESULT_NB_OK and RESULT_NB_KO counters already in methodContext rather than
     * replacing them. Any exception is caught, logged and reported through RESULT_REPORT instead
     * of being thrown.
     */
    public void processConformiteFactureCheckSecondStep(Map<String, Object> methodContext) {

        try {

            EntityManager entityManager = walletOperationService.getEntityManager();
            // Shared by every check below. Each failing check adds one entry and ends that group's
            // iteration, so a group appears here at most once.
            List<ConformiteCheckRejectDto> rejectedWos = new ArrayList<>();

            Query query = entityManager.createNativeQuery(CHECK_CLASSES_TEMPORELLES_PERIODS_SELECT_QUERY);

            @SuppressWarnings("unchecked")
            List<Object[]> result = query.getResultList();

            // An empty select leaves the methodContext counters untouched.
            if (CollectionUtils.isNotEmpty(result)) {

                Map<String, List<CustomWalletOperationDto>> wosByOperationDeTraitement = gatherWosByOperationId(result);

                if (MapUtils.isNotEmpty(wosByOperationDeTraitement)) {

                    // HashMap order, so groups are visited in no fixed order; checks only look at
                    // rows of their own group, so the outcome does not depend on it.
                    for (Map.Entry<String, List<CustomWalletOperationDto>> entry : wosByOperationDeTraitement.entrySet()) {
                        String operation = entry.getKey();
                        List<CustomWalletOperationDto> dtos = entry.getValue();

                        if (CollectionUtils.isNotEmpty(dtos)) {
                            boolean jumpToNext = false;
                            // first step : Extract rows having consoEnergie
                            Predicate<? super CustomWalletOperationDto> predicateConsoEnergie = dto -> dto.matchConsoEnergie();
                            // Energy rows are checked first; a failure there skips the TURPE rows
                            // of the same group through continue.
                            List<CustomWalletOperationDto> consoEnergie =
                                dtos.stream().filter(predicateConsoEnergie).collect(Collectors.toList());

                            if (CollectionUtils.isNotEmpty(consoEnergie)) {

                                // Extract rows having consoEnergie and HP/BASE
                                Predicate<? super CustomWalletOperationDto> predicateHpOrFBase = dto -> dto.matchHp()
                                        || dto.matchFBase();
                                // Only HP and FBase rows form the chain of periods that must cover
                                // the operation; HC and other rows stay out of the duplicate and
                                // continuity checks.
                                List<CustomWalletOperationDto> tmpCase =
                                    consoEnergie.stream().filter(predicateHpOrFBase).collect(Collectors.toList());

                                // check duplications of startDate et EndDate
                                if (CollectionUtils.isNotEmpty(tmpCase)) {

                                    jumpToNext = checkPeriodsDuplicates(tmpCase, rejectedWos, operation);
                                    if (jumpToNext) {
                                        continue;
                                    }

                                    // check second case start_date minus 1j same as end_date from first case
                                    // message error : err_ver_006
                                    jumpToNext = checkGroupPeriodsContinuity(tmpCase, rejectedWos, operation);
                                    if (jumpToNext) {
                                        continue;
                                    }
                                }

                                // Extract rows having consoEnergie and to handle all cases of consoEnergie
                                // case 1 (HP/HC)
                                Predicate<? super CustomWalletOperationDto> predicateHpOrHc = dto -> dto.matchHpOrHc();

                                // Pairing runs over all energy rows, not just tmpCase, and runs
                                // even when no HP or FBase row was found.
                                jumpToNext = processCase(consoEnergie, predicateHpOrHc, "case_1", operation, rejectedWos);
                                if (jumpToNext) {
                                    continue;
                                }
                            }

                            // Extract rows having consoTurp
                            Predicate<? super CustomWalletOperationDto> predicateConsoTurpe = dto -> dto.matchConsoTurpe();
                            // Reached for groups that passed the energy checks or have no energy
                            // rows.
                            List<CustomWalletOperationDto> consoTurpe =
                                dtos.stream().filter(predicateConsoTurpe).collect(Collectors.toList());

                            if (CollectionUtils.isNotEmpty(consoTurpe)) {

                                // Extract rows having consoTurpe and DHP/DBASE/HPH/HPB
                                Predicate<? super CustomWalletOperationDto> predicateDhpOrDBase = dto -> dto.matchDhp()
                                        || dto.matchHpb() || dto.matchHph()
                                        || dto.matchDBase();
                                // The TURPE chain is made of DHP, DBASE, HPH and HPB rows; their
                                // complementary classes are left to the pairing cases below.
                                List<CustomWalletOperationDto> tmpCase =
                                    consoTurpe.stream().filter(predicateDhpOrDBase).collect(Collectors.toList());

                                // check duplications of startDate et EndDate
                                // TODO : remove duplicated code from here and consoEnergie sequence
                                if (CollectionUtils.isNotEmpty(tmpCase)) {

                                    jumpToNext = checkPeriodsDuplicates(tmpCase, rejectedWos, operation);
                                    if (jumpToNext) {
                                        continue;
                                    }

                                    // check second case start_date minus 1j same as end_date from first case
                                    // message error : err_ver_006
                                    jumpToNext = checkGroupPeriodsContinuity(tmpCase, rejectedWos, operation);
                                    if (jumpToNext) {
                                        continue;
                                    }
                                }

                                // Extract rows having consoTurpe and to handle all cases of consoTurpe
                                // case 2 (DHP/DHC)
                                Predicate<? super CustomWalletOperationDto> predicateDhpOrDhc = dto -> dto.matchDhpOrDhc();

                                // The three TURPE pairings run in turn on the same list; checked
                                // flags set by one case stay on the rows for the following cases.
                                jumpToNext = processCase(consoTurpe, predicateDhpOrDhc, "case_2", operation, rejectedWos);
                                if (jumpToNext) {
                                    continue;
                                }

                                // case 3 (HPB/HCB)
                                Predicate<? super CustomWalletOperationDto> predicateHpbOrHcb = dto -> dto.matchHpbOrHcb();

                                jumpToNext = processCase(consoTurpe, predicateHpbOrHcb, "case_3", operation, rejectedWos);
                                if (jumpToNext) {
                                    continue;
                                }

                                // case 4 (HPH/HCH)
                                Predicate<? super CustomWalletOperationDto> predicateHphOrHch = dto -> dto.matchHphOrHch();

                                jumpToNext = processCase(consoTurpe, predicateHphOrHch, "case_4", operation, rejectedWos);
                            }
                        }
                    }

                    // Rejects are written first. The success update then leaves out every
                    // operation id in rejectedWos, so no group ends up with both statuses.
                    updatedFailedWo(rejectedWos, entityManager, methodContext);
                    updatedSuccessfulWo(rejectedWos, entityManager, wosByOperationDeTraitement, methodContext);
                }

            }

        } catch (Exception e) {
            // Counters already written to methodContext before the failure keep their values.
            methodContext.put(Script.RESULT_REPORT, "Error :" + e.getMessage());
            log.error(e.getLocalizedMessage(), e);
        }

    }

    /**
     * Collects the operation ids of rejected groups, then builds one update that lists every other
     * group id as a quoted literal, and adds its updated row count to RESULT_NB_OK. The int cast
     * expects RESULT_NB_OK, when present, to hold an Integer.
     */
    private void updatedSuccessfulWo(List<ConformiteCheckRejectDto> rejectedWos, EntityManager entityManager,
            Map<String, List<CustomWalletOperationDto>> wosByOperationDeTraitement, Map<String, Object> methodContext) {
        List<String> failedWos = null;

        if (CollectionUtils.isNotEmpty(rejectedWos)) {
            failedWos = rejectedWos.stream().map(dto -> dto.getOperationDeTraitement()).collect(Collectors.toList());
        }

        int rowsOk = methodContext.containsKey(Script.RESULT_NB_OK) ? (int) methodContext.get(Script.RESULT_NB_OK) : 0;

        // With no rejects, every group key goes into the IN list; the caller only gets here with a
        // non-empty map, so at least one id is appended.
        if (failedWos == null) {
            StringBuilder queryBuilder = new StringBuilder(UPDATE_SUCCESSFUL_WALLET_OPERATION);

            // Doubling single quotes keeps each id inside its SQL literal.
            wosByOperationDeTraitement.forEach((k, v) -> queryBuilder.append("'").append(k.replace("'", "''")).append("'").append(","));

            // Drops the trailing comma after the last id, so ('a','b', becomes ('a','b' before the
            // closing parenthesis.
            queryBuilder.deleteCharAt(queryBuilder.lastIndexOf(","));
            queryBuilder.append(")");

            rowsOk += entityManager.createNativeQuery(queryBuilder.toString()).executeUpdate();

        } else {
            boolean atLeastOne = false;

            StringBuilder queryBuilder = new StringBuilder(UPDATE_SUCCESSFUL_WALLET_OPERATION);

            for (Map.Entry<String, List<CustomWalletOperationDto>> entry : wosByOperationDeTraitement.entrySet()) {
                String operation = entry.getKey();

                // failedWos is a List, so each lookup is a linear scan over the rejects.
                if (!failedWos.contains(operation)) {
                    queryBuilder.append("'").append(operation.replace("'", "''")).append("'").append(",");
                    atLeastOne = true;
                }
            }

            queryBuilder.deleteCharAt(queryBuilder.lastIndexOf(","));
            queryBuilder.append(")");

            // When every group was rejected, nothing was appended and the update is not run.
            if (atLeastOne) {
                rowsOk += entityManager.createNativeQuery(queryBuilder.toString()).executeUpdate();
            }

        }

        // Written even when no update ran, so RESULT_NB_OK then holds its earlier value or 0.
        methodContext.put(Script.RESULT_NB_OK, rowsOk);
    }

    /**
     * Rejects with ERR_VER_006 as soon as a start date or an end date repeats among the rows,
     * comparing millisecond values. For example, rows starting on days 1, 11 and 11 fail at the
     * third row. Returns true when the group was rejected.
     */
    private boolean checkPeriodsDuplicates(List<CustomWalletOperationDto> tmpCase, List<ConformiteCheckRejectDto> rejectedWos, String operation) {
        boolean next = false;

        Set<Long> startDates = new HashSet<>();
        Set<Long> endDates = new HashSet<>();

        for (CustomWalletOperationDto dto : tmpCase) {
            if (!startDates.add(dto.getStartDate().getTime())) {
                rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006, operation));
                next = true;
                break;
            } else if (!endDates.add(dto.getEndDate().getTime())) {
                rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006, operation));
                next = true;
                break;
            }
        }

        return next;

    }

    /**
     * Sorts the rows in place by the DTO's own ordering. The first row must start on the
     * operation's start date, each following row must start one day after the previous row ends,
     * and the last row must end on the operation's end date. The first break adds ERR_VER_006 and
     * returns true. Sorting reorders only this filtered list, not the group's list.
     */
    private boolean checkGroupPeriodsContinuity(List<CustomWalletOperationDto> tmpCase, List<ConformiteCheckRejectDto> rejectedWos, String operation) {
        boolean next = false;
        Collections.sort(tmpCase);
        Iterator<CustomWalletOperationDto> iterator = tmpCase.iterator();
        boolean firstTime = true;
        // second period of the last checked pair, compared again with the following period
        CustomWalletOperationDto pending = null;

        // Example, with periods 1–10, 11–20 and 21–30 and an operation running 1–30. The first
        // pass checks the start of 1–10 and the link 10+1=11, then keeps 11–20 pending. The second
        // pass checks 20+1=21; since nothing follows, it checks that 21–30 ends on 30.
        while (pending != null || iterator.hasNext()) {

            CustomWalletOperationDto current = pending != null ? pending : iterator.next();
            pending = null;

            // Runs once, on the first row in sorted order.
            if (firstTime) {

                boolean datesSync = areStartDatesSync(current);
                if (!datesSync) {
                    rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006, operation));
                    next = true;
                    break;
                }

                firstTime = false;

            }

            if (iterator.hasNext()) {
                CustomWalletOperationDto nextWo = iterator.next();
                Date currentEndDate = current.getEndDate();

                if (currentEndDate == null) {
                    continue;
                }

                // Both dates come truncated to days by the select, so one day after the current
                // end must equal the next start exactly.
                Date attendue = DateUtils.addDaysToDate(currentEndDate, 1);
                Date nextStartDate = nextWo.getStartDate();

                if (nextStartDate != null && attendue.compareTo(nextStartDate) != 0) {
                    rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006, operation));
                    next = true;
                    break;

                } else {
                    // When nextWo is the last row, its end is checked here, because the loop ends
                    // without it ever becoming current.
                    if (!iterator.hasNext()) {
                        boolean datesSync = areEndDatesSync(nextWo);

                        if (!datesSync) {
                            rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006, operation));
                            next = true;
                            break;
                        }
                    } else {
                        // Kept so the next pass compares it with its own successor; reading the
                        // iterator again would skip it.
                        pending = nextWo;
                    }

                }

            } else {
                // Reached when a row has no successor, as with a one-row list; its end is then
                // checked against the operation end.
                boolean datesSync = areEndDatesSync(current);

                if (!datesSync) {
                    rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006, operation));
                    next = true;
                    break;
                }
            }
        }

        return next;

    }

    /**
     * True only when both dates are present and equal to the millisecond; a missing date counts as
     * a mismatch, which the caller rejects.
     */
    private boolean areStartDatesSync(CustomWalletOperationDto current) {

        Date startDate = current.getStartDate();
        Date operationDeTraitementStartDate = current.getOperationDeTraitementStartDate();

        if (startDate != null && operationDeTraitementStartDate != null && startDate.compareTo(operationDeTraitementStartDate) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Same rule as areStartDatesSync, applied to the row's end and the operation's end.
     */
    private boolean areEndDatesSync(CustomWalletOperationDto current) {

        Date endDate = current.getEndDate();

        Date operationDeTraitementEndDate = current.getOperationDeTraitementEndDate();

        if (endDate != null && operationDeTraitementEndDate != null && endDate.compareTo(operationDeTraitementEndDate) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Builds one update that rejects every group listed with the given message. For example,
     * ERR_VER_005 entries for ids a and b give reject_reason set to that message where the
     * operation id is in ('a','b'). Returns null when no entry carries the message, and the caller
     * then runs nothing.
     */
    private Query buildFailedWoQuery(List<ConformiteCheckRejectDto> rejectedWos, EntityManager entityManager, String err) {
        List<ConformiteCheckRejectDto> errList = rejectedWos.stream().filter(dto -> err.equals(dto.getErrMsg())).collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(errList)) {

            List<String> opIds = errList.stream().map(dto -> dto.getOperationDeTraitement()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(opIds)) {

                StringBuilder queryBuilder = new StringBuilder(REJECT_WOS_QUERY_PART_1);
                // err is appended without escaping, so the message constants carry their own SQL
                // quoting.
                queryBuilder.append(err).append(REJECT_WOS_QUERY_PART_2);

                opIds.forEach(id -> queryBuilder.append("'").append(id.replace("'", "''")).append("'").append(","));

                queryBuilder.deleteCharAt(queryBuilder.lastIndexOf(","));
                queryBuilder.append(")");
                return entityManager.createNativeQuery(queryBuilder.toString());
            }
        }

        return null;
    }

    /**
     * Runs one update per message, ERR_VER_005 first and then ERR_VER_006, and adds the affected
     * rows to RESULT_NB_KO. The counter is not written when nothing was rejected.
     */
    private void updatedFailedWo(List<ConformiteCheckRejectDto> rejectedWos, EntityManager entityManager, Map<String, Object> methodContext) {

        if (CollectionUtils.isNotEmpty(rejectedWos)) {

            int rowsKo = methodContext.containsKey(Script.RESULT_NB_KO) ? (int) methodContext.get(Script.RESULT_NB_KO) : 0;

            Query ver005Query = buildFailedWoQuery(rejectedWos, entityManager, ERR_VER_005);
            if (ver005Query != null) {
                rowsKo += ver005Query.executeUpdate();
            }

            Query ver006Query = buildFailedWoQuery(rejectedWos, entityManager, ERR_VER_006);
            if (ver006Query != null) {
                rowsKo += ver006Query.executeUpdate();
            }

            methodContext.put(Script.RESULT_NB_KO, rowsKo);
        }
    }

    /**
     * Groups the kept rows by operation id, preserving the select's row order within each list;
     * rows dropped by toDtos belong to no group.
     */
    private Map<String, List<CustomWalletOperationDto>> gatherWosByOperationId(List<Object[]> result) {

        Map<String, List<CustomWalletOperationDto>> res = new HashMap<>();

        if (CollectionUtils.isNotEmpty(result)) {
            List<CustomWalletOperationDto> walletOperationDtos = toDtos(result);

            if (CollectionUtils.isNotEmpty(walletOperationDtos)) {
                walletOperationDtos.forEach(dto -> {
                    String operationDeTraitementId = dto.getOperationDeTraitementId();

                    if (res.containsKey(operationDeTraitementId)) {
                        res.get(operationDeTraitementId).add(dto);
                    } else {
                        List<CustomWalletOperationDto> newEntry = new ArrayList<>();
                        newEntry.add(dto);

                        res.put(operationDeTraitementId, newEntry);
                    }
                });
            }
        }

        return res;
    }

    /**
     * Wraps each result row and keeps it only when all eight values read back from it are
     * non-null, so the checks downstream use dates and ids without null tests.
     */
    private List<CustomWalletOperationDto> toDtos(List<Object[]> result) {
        List<CustomWalletOperationDto> res = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(result)) {
            result.forEach(line -> {
                CustomWalletOperationDto dto = new CustomWalletOperationDto(line);
                if (!isAnyFieldsNull(dto.getId(), dto.getCode(), dto.getClasseTemporelle(), dto.getOperationDeTraitementId(),
                    dto.getOperationDeTraitementStartDate(), dto.getOperationDeTraitementEndDate(), dto.getStartDate(), dto.getEndDate())) {
                    res.add(dto);
                }

            });
        }

        return res;
    }

    private boolean isAnyFieldsNull(Object... items) {
        // Returns false when called with no arguments, since anyMatch over an empty stream is
        // false.
        return Arrays.stream(items).anyMatch(Objects::isNull);
    }

    /**
     * Among the rows matching predicate, each unchecked row must have exactly one partner of the
     * complementary class whose period matchPeriod accepts. No partner, or several, adds
     * ERR_VER_005 and returns true at once. A matched row and its partner are both marked checked,
     * so the partner is not searched for again. Example: HP and HC rows over the same period pass,
     * while an HP row with two same-period HC rows fails.
     */
    private boolean processCase(List<CustomWalletOperationDto> dtos, Predicate<? super CustomWalletOperationDto> predicate, String caseNum,
            String operation, List<ConformiteCheckRejectDto> rejectedWos) {

        boolean next = false;

        if (CollectionUtils.isNotEmpty(dtos)) {

            List<CustomWalletOperationDto> tmpCase = dtos.stream().filter(predicate).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(tmpCase)) {
                // The partner search reads the same list during this loop; only checked flags
                // change, so the list itself is never modified.
                for (CustomWalletOperationDto dto : tmpCase) {

                    if (dto.isChecked()) {
                        continue;
                    }

                    Predicate<? super CustomWalletOperationDto> complicePredicate = null;

                    // An unknown caseNum, or a row matching neither class of the pair, leaves
                    // complicePredicate null and the row goes without a partner check.
                    switch (caseNum) {
                    case "case_1":
                        // match start date end date
                        // HP case
                        if (dto.matchHp()) {
                            complicePredicate = complice -> complice.matchHc() && complice.matchPeriod(dto);

                            // HC case
                        } else if (dto.matchHc()) {
                            complicePredicate = complice -> complice.matchHp() && complice.matchPeriod(dto);
                        }

                        break;

                    case "case_2":
                        // DHP case
                        if (dto.matchDhp()) {
                            complicePredicate = complice -> complice.matchDhc() && complice.matchPeriod(dto);
                            // DHC case
                        } else if (dto.matchDhc()) {
                            complicePredicate = complice -> complice.matchDhp() && complice.matchPeriod(dto);
                        }

                        break;

                    case "case_3":
                        // HPB case
                        if (dto.matchHpb()) {
                            complicePredicate = complice -> complice.matchHcb() && complice.matchPeriod(dto);
                            // HCB case
                        } else if (dto.matchHcb()) {
                            complicePredicate = complice -> complice.matchHpb() && complice.matchPeriod(dto);
                        }

                        break;

                    case "case_4":
                        // HPH case
                        if (dto.matchHph()) {
                            complicePredicate = complice -> complice.matchHch() && complice.matchPeriod(dto);
                            // HCH case
                        } else if (dto.matchHch()) {
                            complicePredicate = complice -> complice.matchHph() && complice.matchPeriod(dto);
                        }

                        break;

                    default:
                        break;
                    }

                    if (complicePredicate != null) {
                        // Partners are searched only within tmpCase, so a partner must also match
                        // predicate.
                        List<CustomWalletOperationDto> compliceList = tmpCase.stream().filter(complicePredicate).collect(Collectors.toList());

                        if (CollectionUtils.isEmpty(compliceList)) {
                            rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_005, operation));
                            next = true;
                            break;
                        } else {
                            // Set before the size test; on a multi-partner failure the loop stops
                            // right after, so the flag is not read again.
                            dto.setChecked(true);

                            // more than one complementary Wallet Operation found
                            if (compliceList.size() > 1) {
                                rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_005, operation));
                                next = true;
                                break;
                            }

                            compliceList.forEach(wo -> wo.setChecked(true));
                        }
                    }
                }
            }
        }

        return next;
    }

}
