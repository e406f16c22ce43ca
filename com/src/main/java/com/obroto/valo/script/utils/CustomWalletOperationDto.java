/*
 * Turns one Object[] query row into typed fields and offers yes/no tests on its code, time class
 * and period. compareTo sorts rows by start date, and matchPeriod pairs rows that share both start
 * and end. The checked flag is false after construction and changes only through setChecked, so
 * callers can mark rows they have already handled. Supplier time classes are compared with
 * ObrotoValoConstants values, distributor ones with literal strings.
 */
package com.obroto.valo.script.utils;

import java.util.Date;
import java.util.Objects;

/** One row of the helper's CHECK_CLASSES_TEMPORELLES_PERIODS_SELECT_QUERY. */
public class CustomWalletOperationDto implements Comparable<CustomWalletOperationDto> {

    private Long id;
    private String code;
    private String classeTemporelle;
    private String operationDeTraitementId;
    private Date operationDeTraitementStartDate;
    private Date operationDeTraitementEndDate;
    private Date startDate;
    private Date endDate;
    private boolean checked;

    /**
     * Reads columns by position 0 to 7, so the row must have at least eight entries in this order.
     * The id goes through Number, so any numeric type the driver returns becomes a Long, and a
     * null id stays null. The other columns are cast directly and throw ClassCastException on any
     * other type.
     */
    public CustomWalletOperationDto(Object[] line) {
        this.id = line[0] != null ? ((Number) line[0]).longValue() : null;
        this.code = (String) line[1];
        this.classeTemporelle = (String) line[2];
        this.operationDeTraitementId = (String) line[3];
        this.operationDeTraitementStartDate = (Date) line[4];
        this.operationDeTraitementEndDate = (Date) line[5];
        this.startDate = (Date) line[6];
        this.endDate = (Date) line[7];
    }

    /**
     * Orders by startDate only, ascending when sorted. A null startDate on either side throws
     * NullPointerException, and two rows with the same start compare as 0 even when they differ
     * otherwise.
     */
    @Override
    public int compareTo(CustomWalletOperationDto other) {
        return startDate.compareTo(other.startDate);
    }

    /**
     * Objects.equals treats two nulls as equal, so rows whose dates are both null match each
     * other.
     */
    public boolean matchPeriod(CustomWalletOperationDto other) {
        return Objects.equals(startDate, other.startDate) && Objects.equals(endDate, other.endDate);
    }

    /**
     * Calling equals on the constant returns false for a null code instead of throwing, as in the
     * literal-based time-class checks below.
     */
    public boolean matchConsoEnergie() {
        return "CH_AQ_USG_CONSO_ENERGIE".equals(code);
    }

    public boolean matchConsoTurpe() {
        return "CH_AQ_USG_CONSO_TURPE".equals(code);
    }

    // supplier (energy) time classes
    public boolean matchHp() {
        return ObrotoValoConstants.F_HP.equals(classeTemporelle);
    }

    public boolean matchHc() {
        return ObrotoValoConstants.F_HC.equals(classeTemporelle);
    }

    public boolean matchFBase() {
        return ObrotoValoConstants.F_BASE.equals(classeTemporelle);
    }

    public boolean matchHpOrHc() {
        return matchHp() || matchHc();
    }

    // distributor (TURPE) time classes, unprefixed as the distributor names them
    public boolean matchDhp() {
        return "HP".equals(classeTemporelle);
    }

    public boolean matchDhc() {
        return "HC".equals(classeTemporelle);
    }

    public boolean matchDBase() {
        return "BASE".equals(classeTemporelle);
    }

    public boolean matchDhpOrDhc() {
        return matchDhp() || matchDhc();
    }

    public boolean matchHpb() {
        return "HPB".equals(classeTemporelle);
    }

    public boolean matchHcb() {
        return "HCB".equals(classeTemporelle);
    }

    public boolean matchHpbOrHcb() {
        return matchHpb() || matchHcb();
    }

    public boolean matchHph() {
        return "HPH".equals(classeTemporelle);
    }

    public boolean matchHch() {
        return "HCH".equals(classeTemporelle);
    }

    public boolean matchHphOrHch() {
        return matchHph() || matchHch();
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getClasseTemporelle() {
        return classeTemporelle;
    }

    public String getOperationDeTraitementId() {
        return operationDeTraitementId;
    }

    public Date getOperationDeTraitementStartDate() {
        return operationDeTraitementStartDate;
    }

    public Date getOperationDeTraitementEndDate() {
        return operationDeTraitementEndDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
