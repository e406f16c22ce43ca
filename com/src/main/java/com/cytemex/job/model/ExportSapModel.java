/*
 * Builds one outbound invoice export record from an invoice, its electricity delivery point, the
 * subscription, the billing account, rated transactions and meter data fetched from a remote
 * meter-reading service. The constructor stores these inputs, and each public fill method then
 * sets one part of the output and returns this, so the calls can be chained. The methods share
 * state through their fields. fillGeneralInfo resets originalInvoiceReference, so it must run
 * before fillOriginalInvoiceReference. That method must in turn run before fillInvoiceInfo, which
 * reads the references. fillMeterReading leaves its last detail array in meterDetail, which
 * fillTechnicalInfo, through fillPowerC2C4, reads to compute reached and overrun powers. The
 * demande code "02" makes most fill methods stop early.
 */
package com.cytemex.job.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.cytemex.maco.endpoint.MeterReadingMaco;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.custom.CustomTableService;
import org.primefaces.model.SortOrder;

/**
 * The output fields are filled by the fill methods and exposed through getters. The constructor
 * inputs (invoice, delivery point, invoice custom field JSON, typeDemande, demande) stay private,
 * have no getters and are not printed by toString.
 */
public class ExportSapModel {

    /**
     * Gives eight digits (year, month, day). This matches the length of 8 declared on
     * ibisInvoiceDate, and it is also the form that fillHistoricalConsumption parses back into a
     * Date.
     */
    public static final String DATE_FORMAT = "yyyyMMdd";
    /**
     * Used only when building billing line labels, where the Startdate and Enddate placeholders of
     * a catalogue description are replaced.
     */
    public static final String LABEL_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Document number (ibisDocumentNumber)
     */
    @CheckNullableByType(type = TypeRequest.ALL, length = 20)
    private String ibisDocumentNumber;
    // IBIS date ( date de création de la facture)
    @CheckNullableByType(type = TypeRequest.ALL, length = 8 )
    private String ibisInvoiceDate;
    // sous compte
    @CheckNullableByType( type = TypeRequest.ALL, length = 20)
    private String contractAccountId;
    /**
     * budget code
     */
    @CheckNullableByType(length = 10)
    private String communFacture;
    /**
     * nature of request
     */
    @CheckNullableByType( type = TypeRequest.ALL, length = 2)
    private String requestType;
    /**
     * reference of the reversed invoice
     */
    private List<Map<String,String>> originalInvoiceReference;
    /**
     * pod information
     */
    private PodInfo podInfo;

    /**
     * invoice address information
     */
    private InvoiceAdress invoiceAdress;

    /**
     * contract information
     */
    private ContractInfo contractInfo;

    /**
     * invoice information
     */
    private InvoiceInfo invoiceInfo;

    /**
     * technical information
     */
    private TechnicalInfo technicalInfo;
    /**
     * current power
     */
    private List<PowerC2C4> powerC2C4 = new ArrayList<>();

    /**
     * meter readings
     */
    private List<MeterReading> meterReading = new ArrayList<>();

    /**
     * historical consumption
     */
    private List<HistoricalConsumption> historicalConsumption = new ArrayList<>();

    /**
     * details of supply costs
     */
    private List<SupplyCostDetails> supplyCostDetails = new ArrayList<>();

    /**
     * billing line
     */
    private List<BillingLine> billingLine = new ArrayList<>();

    /**
     * Holds the header array returned by the remote lookup in fillMeterReading. It starts empty
     * and is replaced there, possibly with null.
     */
    private JsonArray meterHeader = new JsonArray();

    /**
     * Reassigned once per header inside fillMeterReading. After that loop it holds the last
     * fetched detail array, possibly null, and fillPowerC2C4 checks for both null and empty before
     * reading it.
     */
    private JsonArray meterDetail = new JsonArray();
    /**
     * Invoice type codes compared against typeDemande. fillOriginalInvoiceReference tests for ZP.
     */
    public static final String ZF ="ZF";
    public static final String ZP ="ZP";
    public static final String ZS ="ZS";

    /**
     * The invoice type, copied into InvoiceInfo as invoiceType and checked against ZP when
     * original references are built.
     */
    private String typeDemande;
    private Invoice invoice;
    private JsonObject invoiceCfValues;
    private PointOfDeliveryElec pointOfDeliveryElec;
    /**
     * Shared by all instances. It formats numbers with exactly three decimals, for example 12.3456
     * gives "12.346" and 5 gives "5.000". Because the pattern has no grouping, large values print
     * without thousands separators.
     */
    static DecimalFormat df = new DecimalFormat("0.000");
    static DecimalFormatSymbols ds;
    /**
     * Request code that steers the fill methods. On "02", fillPod, fillPowerC2C4 and
     * fillBillingLine do nothing, while fillContractInfo and fillInvoiceInfo set only their first
     * fields. On "03" and "01", the multiCancelation marker is handled differently.
     */
    private String demande;
    private static final String CODE="code";
    private static final String DESC="description";

    private static final String CT_CONCEPT_CATALOGUE = "CT_CONCEPT_CATALOGUE";
    static {
        ds = df.getDecimalFormatSymbols();
        ds.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(ds);
    }


    /**
     * Only stores its inputs. Every fill method reads invoice, pointOfDeliveryElec or demande, so
     * these must be non-null before any fill call.
     */
    public ExportSapModel(String typeDemande, Invoice invoice, PointOfDeliveryElec pointOfDeliveryElec, JsonObject invoiceCfValues, String demande){
        this.typeDemande=typeDemande;
        this.invoice=invoice;
        this.pointOfDeliveryElec=pointOfDeliveryElec;
        this.invoiceCfValues=invoiceCfValues;
        this.demande=demande;
    }

    public String getIbisDocumentNumber() {
        return ibisDocumentNumber;
    }

    public void setIbisDocumentNumber(String ibisDocumentNumber) {
        this.ibisDocumentNumber = ibisDocumentNumber;
    }



    public String getIbisInvoiceDate() {
        return ibisInvoiceDate;
    }

    public void setIbisInvoiceDate(String ibisInvoiceDate) {
        this.ibisInvoiceDate = ibisInvoiceDate;
    }

    public String getContractAccountId() {
        return contractAccountId;
    }

    public void setContractAccountId(String contractAccountId) {
        this.contractAccountId = contractAccountId;
    }

    public String getCommunFacture() {
        return communFacture;
    }
    public void setCommunFacture(String communFacture) {
        this.communFacture = communFacture;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public List<Map<String, String>> getOriginalInvoiceReference() {
        return originalInvoiceReference;
    }


    public PodInfo getPodInfo() {
        return podInfo;
    }

    public void setPodInfo(PodInfo podInfo) {
        this.podInfo = podInfo;
    }

    public InvoiceAdress getInvoiceAdress() {
        return invoiceAdress;
    }

    public void setInvoiceAdress(InvoiceAdress invoiceAdress) {
        this.invoiceAdress = invoiceAdress;
    }

    public InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    public TechnicalInfo getTechnicalInfo() {
        return technicalInfo;
    }

    public void setTechnicalInfo(TechnicalInfo technicalInfo) {
        this.technicalInfo = technicalInfo;
    }

    public List<PowerC2C4> getPowerC2C4() {
        return powerC2C4;
    }

    public void setPowerC2C4(List<PowerC2C4> powerC2C4) {
        this.powerC2C4 = powerC2C4;
    }

    public List<MeterReading> getMeterReading() {
        return meterReading;
    }

    public void setMeterReading(List<MeterReading> meterReading) {
        this.meterReading = meterReading;
    }

    public List<HistoricalConsumption> getHistoricalConsumption() {
        return historicalConsumption;
    }

    public void setHistoricalConsumption(List<HistoricalConsumption> historicalConsumption) {
        this.historicalConsumption = historicalConsumption;
    }

    public List<SupplyCostDetails> getSupplyCostDetails() {
        return supplyCostDetails;
    }

    public void setSupplyCostDetails(List<SupplyCostDetails> supplyCostDetails) {
        this.supplyCostDetails = supplyCostDetails;
    }

    public List<BillingLine> getBillingLine() {
        return billingLine;
    }

    public void setBillingLine(List<BillingLine> billingLine) {
        this.billingLine = billingLine;
    }

    public ContractInfo getContractInfo() {
        return contractInfo;
    }

    public void setContractInfo(ContractInfo contractInfo) {
        this.contractInfo = contractInfo;
    }


    /**
     * The document number and creation date come straight from the invoice, with the date
     * formatted as DATE_FORMAT. communFacture and originalInvoiceReference are forced to null, so
     * any references set earlier are discarded.
     */
    public ExportSapModel fillGeneralInfo(String requestType) {
        this.ibisDocumentNumber = invoice.getInvoiceNumber();
        this.ibisInvoiceDate = DateUtils.formatDateWithPattern(invoice.getAuditable().getCreated(), DATE_FORMAT);
        this.contractAccountId = (String) invoice.getCfValue("cf_sub_cc_sap");
        this.communFacture=null;
        this.requestType = requestType;
        this.originalInvoiceReference = null;
        return this;

    }
    /**
     * For request "02" no delivery point block is produced at all, and podInfo stays null. In
     * every other case the country is fixed to "FR".
     */
    public ExportSapModel fillPod(Subscription sub) {
    	if(demande.equals("02")) {
			return this;
    	}
        podInfo = new PodInfo();
        PodInfo pod = podInfo;
        pod.setPod(pointOfDeliveryElec.getCode());
        // The name is null when sub or its user account is null. Otherwise it is the user account
        // description.
        pod.setPodName(sub !=null?sub.getUserAccount()!=null?sub.getUserAccount().getDescription():null:null);
        pod.setAdressStreet(pointOfDeliveryElec.getAddressStreet());
        pod.setAdressStreet2(pointOfDeliveryElec.getAddressStaircase());
        pod.setAdressStreet3(pointOfDeliveryElec.getAddressFloor());
        pod.setAdressNumber(pointOfDeliveryElec.getAddressStreetNum());
        pod.setAdressZipCode(pointOfDeliveryElec.getZipCode());
        pod.setCity(pointOfDeliveryElec.getCity());
        pod.setCountry("FR");
        // get customer account customer
		if(sub != null && sub.getUserAccount() != null && sub.getUserAccount().getBillingAccount()!=null && sub.getUserAccount().getBillingAccount().getCustomerAccount()!=null)
			pod.setCodeNaf((String)sub.getUserAccount().getBillingAccount().getCustomerAccount().getCfValue("cf_ca_code_naf"));
        return this;
    }
    /**
     * billingAccount must be non-null because its description is always read. Street, zip code,
     * city and the fixed country are set only when the account has an address. Otherwise those
     * fields stay null.
     */
    public ExportSapModel fillInvoiceAdress(BillingAccount billingAccount){
        invoiceAdress = new InvoiceAdress();
        InvoiceAdress invAdd = invoiceAdress;
        invAdd.setAdressName(billingAccount.getDescription());
        Address billingAdd = billingAccount.getAddress();
        if (billingAdd != null) {
            invAdd.setAdressStreet(billingAdd.getAddress1());
            invAdd.setAdressStreet1(billingAdd.getAddress2());
            invAdd.setAdressStreet3(billingAdd.getAddress3());
            invAdd.setAdressZipCode(billingAdd.getZipCode());
            invAdd.setCity(billingAdd.getCity());
            invAdd.setCountry("FR");
        }

        return this;
    }
    public ExportSapModel fillContractInfo(Subscription sub) {

        contractInfo = new ContractInfo();
        ContractInfo info = contractInfo;
        // Ajout à droite de 0 jusqu'à atteindre 25 caractères.
        info.setInternalReference(StringUtils.rightPad(sub.getCode(), 25, "0"));
        info.setTerminationNotice((String) sub.getCfValue("cf_sub_termination_notice"));
		// For request "02" the contract block carries only the padded reference and the
		// termination notice.
		if(demande.equals("02")) {
			return this;
    	}
        // order number
        info.setOrderNumber((String) sub.getCfValue("cf_sub_order_number"));
		
        // Each identifier slot gets its own fresh map, and only when its code custom field is
        // non-null. The description may still be null when the matching label field is empty.
        Map<String, String> identifiant = null;
        if (sub.getCfValue("cf_sub_identifiant_1") != null) {
            identifiant = new HashMap<>();
            identifiant.put(CODE, (String) sub.getCfValue("cf_sub_identifiant_1"));
            identifiant.put(DESC, (String) sub.getCfValue("cf_sub_label_identifiant_1"));
            info.setIdentifiant1(identifiant);
        }
        if (sub.getCfValue("cf_sub_identifiant_2") != null) {
            identifiant = new HashMap<>();
            identifiant.put(CODE, (String) sub.getCfValue("cf_sub_identifiant_2"));
            identifiant.put(DESC, (String) sub.getCfValue("cf_sub_label_identifiant_2"));
            info.setIdentifiant2(identifiant);
        }
        if (sub.getCfValue("cf_sub_identifiant_3") != null) {
        	identifiant = new HashMap<>();
            identifiant.put(CODE, (String) sub.getCfValue("cf_sub_identifiant_3"));
            identifiant.put(DESC, (String) sub.getCfValue("cf_sub_label_identifiant_3"));
            info.setIdentifiant3(identifiant);
        }
            // The market id is set for every request except "02", whether or not any identifier
            // was found.
            info.setMarketId((String) sub.getCfValue("cf_sub_market_number"));

        return this;
    }

    /**
     * customTablesData and realConsumption must be non-null for any request other than "02". The
     * reversal reason is the only field set for "02".
     */
    public ExportSapModel fillInvoiceInfo(Map<String, Object> customTablesData, BigDecimal realConsumption , String accessPoint, JsonObject jsonBilling){
        invoiceInfo = new InvoiceInfo();
        InvoiceInfo info = invoiceInfo;
        info.setReversalReason((String) invoice.getCfValue("cf_inv_cancelation_reason"));
		if(demande.equals("02")) {
			return this;
    	}
        // Both dates are read from the invoice custom field JSON through convertToDateString. They
        // are null when the field is absent or not in the expected array form.
        info.setInvoiceStartDate(convertToDateString(invoiceCfValues, "cf_inv_date_debut_operation"));
        info.setInvoiceEndDate(convertToDateString(invoiceCfValues, "cf_inv_date_fin_operation"));
        String codeGrid = (String) pointOfDeliveryElec.getCfValue("cf_pod_code_eic_grid");
        String emergencyPhone = null;
        // Only the one grid code shown, combined with segment C5, builds the value from the zip
        // code. For example, zip "69003" gives "T569", so that zip code must be at least two
        // characters long.
        if (StringUtils.isNotBlank(codeGrid) && StringUtils.isNotBlank(pointOfDeliveryElec.getPrmSegment())
                && codeGrid.equals("17X100A100A0001A") && pointOfDeliveryElec.getPrmSegment().equals("C5")) {
            emergencyPhone = "T5" + pointOfDeliveryElec.getZipCode().substring(0, 2);
        }
        // Otherwise falls back to the catalogue code from customTablesData. When that is absent
        // too, the export fails with a BusinessException naming the access point.
        if(emergencyPhone == null){
             emergencyPhone = (String) customTablesData.get("code_catalog");
             if(emergencyPhone == null){
                 throw new BusinessException(accessPoint + " Grid inconnue");
             }
        }
        info.setEmergencyPhone(emergencyPhone);
        info.setNextMeterReading(DateUtils.formatDateWithPattern((Date) pointOfDeliveryElec.getCfValue("cf_pod_date_prochain_releve"), DATE_FORMAT));
        // The next invoice date comes from the billing account JSON, not from the invoice custom
        // field values.
        info.setNextInvoice(convertToDateString(jsonBilling, "cf_ba_next_billing_date"));

        // Formatted with three decimals, for example 1234.5 gives "1234.500".
        info.setRealConsumption(df.format(realConsumption.doubleValue()));
        info.setInformation((String) customTablesData.get("invoice_information"));
        info.setInvoiceType(typeDemande);

		// For "03" the marker is "X" when more than one original reference exists, otherwise a
		// single space. For "01" it stays unset. For any other code it is "X" only with more than
		// one reference. The references must already be set by fillOriginalInvoiceReference.
		if (demande.equals("03")) {
			info.setMultiCancelation(originalInvoiceReference !=null && originalInvoiceReference.size() >1 ? "X" : " ");

		} else if (!demande.equals("01")) {
			if (originalInvoiceReference !=null && originalInvoiceReference.size() > 1) {
				info.setMultiCancelation("X");
			}
		}
        return this;
    }

    /**
     * sub must be non-null. The power block depends on the segment: C5 gets one power value, and
     * any other segment gets the per-class list.
     */
    public ExportSapModel fillTechnicalInfo(Subscription sub) {
        technicalInfo = new TechnicalInfo();
        TechnicalInfo info = technicalInfo;
        info.setSegment(pointOfDeliveryElec.getPrmSegment());
		// The tariff custom field is a list of period-bound values. The first one whose period
		// contains the invoice end date supplies the tariff. With no end date, or no match, the
		// tariff stays unset.
		List<CustomFieldValue> fta = (List<CustomFieldValue>) pointOfDeliveryElec.getCfValues().getValuesByCode()
				.get("cf_pod_elec_fta");
		Date dateFinOperation = (Date) invoice.getCfValue("cf_inv_date_fin_operation");
		if (fta != null && !fta.isEmpty() && dateFinOperation != null) {
			for (CustomFieldValue cfValue : fta) {
				// Both bounds are inclusive, and a null bound is treated as open. For example, an
				// end date equal to the period's To date still matches, because compareTo returns
				// 0.
				if ((cfValue.getPeriod().getFrom() == null || dateFinOperation.compareTo(cfValue.getPeriod().getFrom()) >= 0)
						&& (cfValue.getPeriod().getTo() == null || dateFinOperation.compareTo(cfValue.getPeriod().getTo()) <= 0)) {
					info.setTariff((String) cfValue.getValue());
					break;
				}
			}
		}
        info.setMeterReadingFrequency((String) pointOfDeliveryElec.getCfValue("cf_pod_elec_reading_frequency"));
        info.setPodProfile((String) pointOfDeliveryElec.getCfValue("cf_pod_elec_profil"));
        // DecimalFormat.format accepts only numbers, so this custom field has to hold a Number. An
        // absent value gives an empty string rather than null.
        info.setCac(sub.getCfValue("cf_sub_annual_consumption")!= null ? df.format(sub.getCfValue("cf_sub_annual_consumption")):"");
        info.setDeviceNumber((String) pointOfDeliveryElec.getCfValue("cf_pod_elec_num_serie"));
        info.setDeviceType((String) pointOfDeliveryElec.getCfValue("cf_pod_elec_type_compteur"));
        // Defaults to "Secondaire" when the delivery point has no power level.
        info.setPowerSupplyLevel(pointOfDeliveryElec.getCfValue("cf_pod_power_level")!= null?(String) pointOfDeliveryElec.getCfValue("cf_pod_power_level"):"Secondaire");
        info.setElectricityOrigin((String) sub.getCfValue("cf_sub_origin_elec"));
        // isNoneBlank with a single argument behaves like isNotBlank. A null or blank segment
        // therefore takes the per-class branch.
        if (StringUtils.isNoneBlank(pointOfDeliveryElec.getPrmSegment()) && pointOfDeliveryElec.getPrmSegment().equalsIgnoreCase("C5")) {
            info.setPower(pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_1")!= null ? pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_1").toString():null);
        } else {
            fillPowerC2C4();
        }
        return this;
    }

    /**
     * Checks slots 1 to 8. A slot produces an entry when either its class or its power is present.
     * Each call appends to powerC2C4 without clearing it, so calling it directly after
     * fillTechnicalInfo for a non-C5 segment adds the entries a second time.
     */
    public ExportSapModel fillPowerC2C4(){
        String puiss = "cf_pod_elec_puiss_souscrite_";
        String puisClass = "cf_pod_elec_puiss_souscrite_classe_";
		if(demande.equals("02")) {
			return this;
    	}
        for(int i = 1;i<9;i++) {
            if(pointOfDeliveryElec.getCfValue(puisClass+i)!=null || pointOfDeliveryElec.getCfValue(puiss+i)!=null){
                PowerC2C4 power =new PowerC2C4();
                power.setTimeOfUse(pointOfDeliveryElec.getCfValue(puisClass+i)!= null ? String.valueOf(pointOfDeliveryElec.getCfValue(puisClass + i)).toUpperCase():null);
                power.setContractedPower(pointOfDeliveryElec.getCfValue(puiss + i) != null ? pointOfDeliveryElec.getCfValue(puiss + i).toString() : null);
                // Reached and overrun values need both a time-of-use class and meter details from
                // fillMeterReading. Without them, these three fields stay null.
                if (StringUtils.isNotBlank(power.getTimeOfUse()) && meterDetail != null &&  meterDetail.size() > 0) {
                    List<Long> indexValReached = new ArrayList<>();
                    List<Long> indexValOverrun = new ArrayList<>();
                    List<Long> indexValAvOverrun = new ArrayList<>();
                    for (JsonElement detail : meterDetail) {
                        JsonObject dt = detail.getAsJsonObject();
                        String typeMesure = getAsStringFromJson(dt, "typeMesure",null);
                        String idClasseTemporelle = getAsStringFromJson(dt, "idClasseTemporelle",null);
                        String unitMesure = getAsStringFromJson(dt, "uniteMesure",null);
                        // Details are grouped by measure type, and only those with an indexVal and
                        // a class equal to this slot's class, ignoring case, are kept. PA goes to
                        // reached, DD in hours goes to overrun, and DD in any other unit goes to
                        // the other overrun list. For example, PA values 36 and 42 give a reached
                        // power of "42".
                        if ("PA".equals(typeMesure) && idClasseTemporelle != null && idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse()) && getAsLongFromJson(dt, "indexVal",null) != null) {
                            indexValReached.add(getAsLongFromJson(dt, "indexVal",0l));
                        }
                        if ("DD".equals(typeMesure) && idClasseTemporelle != null && idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse()) && "h".equalsIgnoreCase(unitMesure) && getAsLongFromJson(dt, "indexVal",null) != null) {
                            indexValOverrun.add(getAsLongFromJson(dt, "indexVal",0l));
                        }
                        if ("DD".equals(typeMesure) && idClasseTemporelle != null && idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse()) && !"h".equalsIgnoreCase(unitMesure) && getAsLongFromJson(dt, "indexVal",null) != null) {
                            indexValAvOverrun.add(getAsLongFromJson(dt, "indexVal",0l));
                        }
                    }
                    // Each list is reduced to its maximum. An empty list leaves the matching field
                    // null rather than "0".
                    Optional<Long> maxReached = indexValReached.stream().max(Long::compareTo);
                    Optional<Long> maxOverrun = indexValOverrun.stream().max(Long::compareTo);
                    Optional<Long> maxAvOverrun = indexValAvOverrun.stream().max(Long::compareTo);
                    power.setReachedPower(maxReached.isPresent()? ""+maxReached.get():null);
                    power.setOverrunPower(maxOverrun.isPresent()? ""+maxOverrun.get():null);
                    power.setAvOverrunPower(maxAvOverrun.isPresent()? ""+maxAvOverrun.get():null);
                }
                powerC2C4.add(power);

            }
        }

        return this;
    }

    /**
     * Builds one reading from plain strings. createMeterReading calls it with zero indexes to
     * produce placeholder rows.
     */
    private MeterReading addMeterReading(String timeOfUse,String  startDate,String  endDate,String  startMeterMesure,String  endMeterMesure,String  consumption,String  type,String  flag){
        MeterReading meterReading = new MeterReading();
        meterReading.setTimeOfUse(timeOfUse);
        meterReading.setStartDate(startDate);
        meterReading.setEndDate(endDate);
        meterReading.setStartMeterMesure(startMeterMesure);
        meterReading.setEndMeterMesure(endMeterMesure);
        meterReading.setConsumption(consumption);
        meterReading.setType(type);
        meterReading.setFlagZero(flag);
        return meterReading;
    }

    /**
     * With a blank operation id, or when the header lookup returns null, placeholder readings are
     * created instead of real ones. Real readings come only from details whose measure type is EA.
     */
    public ExportSapModel fillMeterReading(String idOperation, ParamBeanFactory paramBeanFactory, Subscription sub) {
        if (StringUtils.isBlank(idOperation)) {
            createMeterReading(sub);
        } else {
            ParamBean paramBean = paramBeanFactory.getInstance();
            // The id is inserted unquoted, so it must be a numeric literal for the filter body to
            // be valid JSON. The limit of 150 caps how many headers are returned.
            StringBuilder builderBody = new StringBuilder("{\"filters\" : ");
            builderBody.append("[{\"key\":\"idOperationTraitement.id\", \"operation\": \"=\",\"value\" : ")
                    .append(idOperation)
                    .append("}],");
            builderBody.append("\"limit\" : 150}");
            // The cast requires the lookup to return a JSON array or null. Any other element type
            // fails here.
            meterHeader = (JsonArray) MeterReadingMaco.getHeaderByOperationTraitement(paramBean, builderBody.toString());
            if(meterHeader == null){
                createMeterReading(sub);
                return this;
            }
            for (JsonElement je : meterHeader) {
                JsonObject header = je.getAsJsonObject();
                String paramDetailBody = "{\"filters\" : [{\"key\":\"headerId.id\", \"operation\": \"=\",\"value\" : " + header.get("id").getAsString() + "}], \"limit\" : 150}";
                // A header whose detail lookup returns null is skipped. That null still stays in
                // meterDetail if it is the last lookup made.
                meterDetail = (JsonArray) MeterReadingMaco.getDetailByHeaderId(paramBean, paramDetailBody);
                if(meterDetail == null){
                   continue;
                }
                String natureConsommation = getAsStringFromJson(header, "natureConsommation", "");
                String natureIndex = getAsStringFromJson(header, "natureIndex", "");

                String startDate = JsonNull.INSTANCE.equals(header.get("dateRelevePrec")) ? null : convertToDateStringFromMaco(header, "dateRelevePrec");
                String endDate = JsonNull.INSTANCE.equals(header.get("dateReleve")) ? null : convertToDateStringFromMaco(header, "dateReleve");
                // The consumption nature is tried first, then the index nature. Both default to ""
                // rather than null, so the switch in getTypeOfConsommation always receives a
                // non-null value, and an unknown nature yields "".
                String type = getTypeOfConsommation(natureConsommation);

                if(StringUtils.isEmpty(type)){
                    type= getTypeOfConsommation(natureIndex);
                }
                if (meterDetail != null) {
                    for (JsonElement dt : meterDetail) {
                        JsonObject detail = dt.getAsJsonObject();
                        String indexPrecedent = getAsStringFromJson(detail, "indexPrecedent", null);
                        String indexVal = getAsStringFromJson(detail, "indexVal", null);
                        String timeOfUse = getAsStringFromJson(detail, "idClasseTemporelle", null);
                        if (timeOfUse != null)
                            timeOfUse = timeOfUse.toUpperCase();
                        boolean typeMesureMissing = detail.get("typeMesure") == null || detail.get("typeMesure").isJsonNull();
                        MeterReading meterReading = new MeterReading();
                        // With no previous reading date, the start date falls back to the end
                        // date. With no previous index, the start index falls back to the current
                        // one, so a first reading spans zero.
                        if (!typeMesureMissing && detail.get("typeMesure").getAsString().equals("EA")) {
                            meterReading.setTimeOfUse(timeOfUse);
                            if(startDate !=null){
                                meterReading.setStartDate(startDate);
                            }else{
                                meterReading.setStartDate(endDate);
                            }
                            meterReading.setEndDate(endDate);
                            meterReading.setType(type);
                            if(indexPrecedent !=null){
                                meterReading.setStartMeterMesure(indexPrecedent);

                            }else{
                                meterReading.setStartMeterMesure(indexVal);
                            }
                            meterReading.setEndMeterMesure(indexVal);
                            if (detail.get("consommation") != null && !detail.get("consommation").isJsonNull()) {
                                // The raw consumption is divided by 1000 through multiplication by
                                // 0.001. For example, 2500 becomes "2.500", and a missing value
                                // becomes "0.000".
                                BigDecimal calculConso = (detail.get("consommation").getAsBigDecimal().multiply(new BigDecimal(0.001)));
                                meterReading.setConsumption(df.format(calculConso.doubleValue()));
                            } else {
                                meterReading.setConsumption("0.000");
                            }
                            // The zero flag depends on the formatted text. A raw value of 0.4
                            // scales to 0.0004, prints as "0.000" and is flagged "X". Non-zero
                            // readings leave the flag unset rather than blank.
                            if (meterReading.getConsumption().equals("0.000")) {
                                meterReading.setFlagZero("X");
                            }
                            getMeterReading().add(meterReading);
                        }
                    }
                }

            }
        }
        return this;
    }

    /**
     * Every placeholder row carries zero indexes, "0.000" consumption, type "02" and a blank flag,
     * with dates from the invoice custom field JSON. Segment C5 derives rows from the tariff
     * option valid at the invoice end date. Other segments produce one row per non-blank class
     * slot from 1 to 8.
     */
    private void createMeterReading(Subscription sub) {
        String endDate = convertToDateString(invoiceCfValues, "cf_inv_date_fin_operation");
        String start = convertToDateString(invoiceCfValues, "cf_inv_date_debut_operation");
        if("C5".equals(pointOfDeliveryElec.getPrmSegment())){
            // For C5, the option lookup needs the invoice end date, so its absence stops the
            // export with a BusinessException.
            if (invoice.getCfValue("cf_inv_date_fin_operation") == null) {
                throw new BusinessException("invoiceEndDate est obligatoire");
            }
            String optionTarifaire = (String) sub.getCfValue("cf_sub_option_tarifaire",(Date) invoice.getCfValue("cf_inv_date_fin_operation"));
            if(optionTarifaire !=null){
                // BASE and HPHC match anywhere in the option text, tested in that order. F_4T must
                // match the whole value, ignoring case. Any other option adds no rows.
                if(optionTarifaire.contains("BASE")){
                    meterReading.add(addMeterReading("BASE",start,endDate,"0","0","0.000","02"," "));
                }else if(optionTarifaire.contains("HPHC")){
                    meterReading.add(addMeterReading("HP",start,endDate,"0","0","0.000","02"," "));
                    meterReading.add(addMeterReading("HC",start,endDate,"0","0","0.000","02"," "));
                }else if("F_4T".equalsIgnoreCase(optionTarifaire)){
                    meterReading.add(addMeterReading("HPH",start,endDate,"0","0","0.000","02"," "));
                    meterReading.add(addMeterReading("HCH",start,endDate,"0","0","0.000","02"," "));
                    meterReading.add(addMeterReading("HPB",start,endDate,"0","0","0.000","02"," "));
                    meterReading.add(addMeterReading("HCB",start,endDate,"0","0","0.000","02"," "));
                }
            }
        }else{
            for(int i=1;i<9;i++){
                String souscrClass = (String) pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_classe_"+i);
                if(!StringUtils.isBlank(souscrClass)){
                    meterReading.add(addMeterReading(souscrClass,start,endDate,"0","0","0.000","02"," "));
                }

            }
        }
    }

    /**
     * Maps the nature words to two-digit type codes, for example "ESTIME" gives "02". Any other
     * word, including "", gives an empty string.
     */
    private String getTypeOfConsommation(String nature){
        String type="";
        switch (nature) {
            case "REEL":
                type = "01";
                break;
            case "ESTIME":
                type = "02"	;
                break;
            case "REGULARISE":
                type = "03";
                break;
            case "ANNULE":
                type = "04"	;
                break;
            default:
                type = "";
        }
        return type;
    }
    /**
     * An absent key and a JSON null both return the default. Otherwise the element's string form
     * is returned.
     */
    private String getAsStringFromJson(JsonObject element, String key, String defaultValue) {
        if (element.get(key) == null){
            return defaultValue;
        }

        return JsonNull.INSTANCE.equals(element.get(key)) ? defaultValue : element.get(key).getAsString();

    }
    /**
     * Also tolerates a null object. A number, or a string holding a number, is returned as a Long.
     */
    private Long getAsLongFromJson(JsonObject element, String key, Long defaultValue) {
       if(element == null || element.get(key) == null || element.get(key).isJsonNull()){
           return defaultValue;
       }
        return element.get(key).getAsLong();

    }

    /**
     * Does nothing for request "02". Transactions with an amount of exactly zero are skipped. Each
     * remaining transaction becomes one line, whose type, group, unit, label and priority come
     * from the first catalogue row matching its code, and its optional third parameter, by
     * ascending priorite.
     */
    public ExportSapModel fillBillingLine(List<RatedTransaction> rts, CustomTableService customTableService) {
    	if(demande.equals("02")) {
			return this;
    	}
        for(RatedTransaction ratedTransaction : rts) {
            if(ratedTransaction.getAmountWithoutTax()!=null && ratedTransaction.getAmountWithoutTax().compareTo(BigDecimal.ZERO)==0)
                continue;
            // The catalogue template is looked up again for every transaction. Its table name
            // drives the row query below.
            CustomEntityTemplate conceptCatalogueCet = customTableService.getCET(CT_CONCEPT_CATALOGUE);

            Map<String, Object> filters = new HashMap<>();

            filters.put("codeRt",ratedTransaction.getCode());
            if(ratedTransaction.getParameter3()!=null)
                filters.put("filterparam",ratedTransaction.getParameter3());

            PaginationConfiguration conf = new PaginationConfiguration(filters, "priorite", SortOrder.ASCENDING);
            List<Map<String, Object>> concepts = customTableService.list(conceptCatalogueCet.getDbTablename(), conf);
            BillingLine line = new BillingLine();
            // When no catalogue row matches, the line keeps a null type, unit, label and priority.
            // The line is still added.
            if(concepts!=null && !concepts.isEmpty()) {
                // For these line types the label comes from the transaction's own description.
                // When that is empty, the catalogue description is used with Startdate and Enddate
                // replaced in dd/MM/yyyy form.
                List<String> dynamicLabelValue = Arrays.asList("SERV_ENER_F","SERV_ENER_V","AUT_COMPLEM_F","LIB_GRD");
                Map<String, Object> element = concepts.get(0);
                line.setLineType((String) element.get("value"));
                line.setLineGroup((String) element.get("groupe"));
                line.setUnit((String) element.get("unit"));
                if(dynamicLabelValue.contains(line.getLineType()))
                    line.setLabel((String) ratedTransaction.getCfValue("cf_rt_description"));
                if (StringUtils.isEmpty(line.getLabel()) && element.get(DESC) != null) {

                    line.setLabel(element.get(DESC).toString().replace("Startdate", DateUtils.formatDateWithPattern(ratedTransaction.getStartDate(), LABEL_DATE_FORMAT))
                            .replace("Enddate", DateUtils.formatDateWithPattern(ratedTransaction.getEndDate(), LABEL_DATE_FORMAT)));
                }

                // The priorite column is expected to come back as a BigInteger from the custom
                // table row.
                line.setPriority(((BigInteger) element.get("priorite")).intValue());
            }
            line.setTermeFixeType("ECHU");
            if (ratedTransaction.getTax() != null) {
                // Only the three tax codes shown are translated, and any other tax code gives an
                // empty tax code. A transaction without a tax leaves the tax code null.
                String tax = "";
                if (ratedTransaction.getTax().getCode().equals("TAX_5_5"))
                    tax = "TAX5.5";
                else if (ratedTransaction.getTax().getCode().equals("TAX_20"))
                    tax = "TAX20";
                else if (ratedTransaction.getTax().getCode().equals("TAX_00"))
                    tax = "TAX00";
                line.setTaxCode(tax);
            }

            line.setStartDate(DateUtils.formatDateWithPattern(ratedTransaction.getStartDate(), DATE_FORMAT));
            line.setEndDate(DateUtils.formatDateWithPattern(ratedTransaction.getEndDate(), DATE_FORMAT));
            // Lines in days or months ("j" or "m") get a whole-number quantity, truncated, so 30.7
            // gives "30". Every other unit uses three decimals.
            if(line.getUnit()!=null && (line.getUnit().equals("j") || line.getUnit().equals("m")))
                line.setQuantity(""+ratedTransaction.getQuantity().intValue());
            else
                line.setQuantity(df.format(ratedTransaction.getQuantity().doubleValue()));
            line.setPrice(df.format(ratedTransaction.getUnitAmountWithoutTax().doubleValue()));
            // A line labelled cta, ignoring case, shows a unit price of "0.000" while keeping its
            // real amount.
            if("cta".equalsIgnoreCase(line.getLabel())){
                line.setPrice("0.000");
            }
            line.setAmountWithoutTax(df.format(ratedTransaction.getAmountWithoutTax().doubleValue()));
            // Requires the transaction's invoice subcategory to have an accounting code.
            line.setAccountingCode(ratedTransaction.getInvoiceSubCategory().getAccountingCode().getCode());
            line.setNotToAccount(" ");

            billingLine.add(line);

        }

        // Sorting happens only when every line has a priority, so a single line without a
        // catalogue match keeps transaction order for all lines. Collections.sort is stable, so
        // lines with equal priority also keep transaction order.
        Comparator<BillingLine> compareByPriority
                = (e1, e2) -> e1.getPriority().compareTo(e2.getPriority());
        if(billingLine!=null && !billingLine.isEmpty() && billingLine.stream().allMatch(line -> line.getPriority() !=null))
            Collections.sort(billingLine, compareByPriority);
        // Numbering runs after sorting. The seventh line gets line id "0007" and print order
        // "007". Since lines are appended, a second call renumbers old and new lines together.
        int id =0;
        for(BillingLine bl :billingLine) {
            id++;
            bl.setLineId(StringUtils.leftPad(""+id, 4, "0"));
            bl.setPrintOrder(StringUtils.leftPad(""+id, 3, "0"));
        }
        return this;
    }

    /**
     * For type ZP with request "03", a non-empty comma list becomes one reference per item,
     * without trimming: "A,B" gives two references, which later sets the multiple-cancellation
     * marker. For request "02" the single invoiceRef is used, and Map.of rejects a null one. Any
     * other case leaves the field unchanged.
     */
    public ExportSapModel fillOriginalInvoiceReference(String linkedRef, String refDemande,String invoiceRef) {
        if(linkedRef != null && typeDemande.equals(ZP) && refDemande.equals("03")) {
            if (StringUtils.isNoneEmpty(linkedRef)) {
                originalInvoiceReference = new ArrayList<>();
                String[] refs = linkedRef.split(",");
                for (String ref : refs) {
                    originalInvoiceReference.add(Map.of("originalInvoice", ref));
                }
            }
        }else if(refDemande.equals("02")){
            originalInvoiceReference = new ArrayList<>();
            originalInvoiceReference.add(Map.of("originalInvoice", invoiceRef));
        }
        return this;
    }

    public ExportSapModel fillHistoricalConsumption(ParamBeanFactory paramBeanFactory, Long idOperationTraitement, String prmId){
        ParamBean paramBean = paramBeanFactory.getInstance();
        ArrayList<Map<String, Object>> mapFilters = new ArrayList<>();
        HashMap<String, Object> mapBody = new HashMap<>();
        // The operation filter is added only when an id is given and uses the "#" operation as
        // written. The delivery point filter and the fixed EA measure filter follow it, and the
        // limit of 150 caps the details returned.
        if (idOperationTraitement != null) {
            mapFilters.add(addFilterDetail("headerId.idOperationTraitement.id", idOperationTraitement, "#", null));
        }
        if(prmId != null){
            mapFilters.add(addFilterDetail("headerId.prmId", prmId, "=", false));
        }
        mapFilters.add(addFilterDetail("typeMesure", "EA", "=", false));
        mapBody.put("filters", mapFilters);

        mapBody.put("limit",150);
        JsonArray details = null;
        try {
            details = (JsonArray) MeterReadingMaco.getDetailByParam(paramBean, mapBody);
        } catch (JsonProcessingException e) {
            throw new BusinessException("Impossible de récupérer les infos de la maco", e);
        }
        if(details == null)
            return this;
        String startDate =null;
        String endDate =null;
        Date endDateReleve =null;
        Long idOperation = null;
        BigDecimal consommation = BigDecimal.ZERO ;
        // The invoice end date is required, because only readings ending strictly before it are
        // kept.
        Date endDateInvoice = Optional.ofNullable((Date)invoice.getCfValue("cf_inv_date_fin_operation")).orElseThrow(() -> new BusinessException("cf_inv_date_fin_operation is empty"));
        // Insertion order keeps the first-seen order of operations. Details whose header has no
        // operation all share the null key and are summed together.
        LinkedHashMap<Long, HistoricalConsumption> mapConsoByOperationTraitement = new LinkedHashMap<>();
        for (JsonElement detail : details) {
            JsonObject dt = detail.getAsJsonObject();
            JsonObject header = dt.get("headerId").getAsJsonObject();
            JsonObject operationTraitement = null;
            idOperation = null;
            if(header.get("idOperationTraitement") != null && !header.get("idOperationTraitement").isJsonNull()){
                operationTraitement = header.get("idOperationTraitement").getAsJsonObject();
                idOperation = operationTraitement.get("id").getAsLong();
            }
            startDate = convertToDateStringFromMaco(header, "dateRelevePrec");
            endDate = convertToDateStringFromMaco(header, "dateReleve");
            // The end date is parsed back from its eight-digit form so it can be compared with the
            // invoice end date. A missing previous reading date falls back to the end date.
            endDateReleve = DateUtils.parseDateWithPattern(endDate, DATE_FORMAT);
            if (StringUtils.isEmpty(startDate)){
                startDate = endDate;
            }
            if(endDateReleve != null && endDateReleve.compareTo(endDateInvoice ) < 0) {
                consommation =  dt.get("consommation").isJsonNull() ? BigDecimal.ZERO : new BigDecimal(dt.get("consommation").getAsString());

                // The first detail of an operation fixes its start and end dates. Later details of
                // the same operation only add their consumption.
                if (mapConsoByOperationTraitement.get(idOperation) != null) {
                    HistoricalConsumption history = mapConsoByOperationTraitement.get(idOperation);
                    history.setCalculConsumption(history.getCalculConsumption().add(consommation));
                } else {
                    mapConsoByOperationTraitement.put(idOperation, new HistoricalConsumption(startDate, endDate, consommation));
                }
            }

        }
        // Each operation's total is divided by 1000 and formatted. For example, details of 1200
        // and 800 under one operation give 2000, stored as 2 and shown as "2.000". The results are
        // appended to any rows already present.
        historicalConsumption.addAll(mapConsoByOperationTraitement.values().stream().map(hc -> {
            hc.setCalculConsumption(hc.getCalculConsumption().multiply(new BigDecimal(0.001)));
            hc.setConsumption(df.format(hc.getCalculConsumption()));
            return hc;
        }).collect(Collectors.toList()));

        return this;
    }

    /**
     * Returns an immutable filter map. The orPredicate key is left out when it is null, because
     * Map.of rejects null values, and value must also be non-null.
     */
    private Map<String, Object> addFilterDetail(String key, Object value, String operation, Boolean orPredicate){
        if(orPredicate==null) {
            return Map.of("key", key, "operation", operation, "value", value);
        }else {
            return Map.of("key", key, "operation", operation, "value", value, "orPredicate", orPredicate);
        }
    }

    /**
     * Prints only the output fields, not the constructor inputs or the meter JSON arrays.
     */
    @Override
    public String toString() {
        return "ExportSapModel{" +
                "ibisDocumentNumber='" + ibisDocumentNumber + '\'' +
                ", ibisInvoiceDate='" + ibisInvoiceDate + '\'' +
                ", contractAccountId='" + contractAccountId + '\'' +
                ", communFacture='" + communFacture + '\'' +
                ", requestType='" + requestType + '\'' +
                ", originalInvoiceReference='" + originalInvoiceReference + '\'' +
                ", podInfo=" + podInfo +
                ", invoiceAdress=" + invoiceAdress +
                ", contractInfo=" + contractInfo +
                ", invoiceInfo=" + invoiceInfo +
                ", technicalInfo=" + technicalInfo +
                ", powerC2C4=" + powerC2C4 +
                ", meterReading=" + meterReading +
                ", historicalConsumption=" + historicalConsumption +
                ", supplyCostDetails=" + supplyCostDetails +
                ", billingLine=" + billingLine +
                '}';
    }

    /**
     * Expects the key to hold an array whose first element is an object with a "date" string. The
     * first ten characters, in yyyy-MM-dd form, are kept and the hyphens removed, giving
     * DATE_FORMAT text. Any other shape returns null.
     */
    private String convertToDateString(JsonObject json, String key) {
        if (json != null && json.get(key) !=null && !json.get(key).isJsonNull() && json.get(key).isJsonArray() && json.get(key).getAsJsonArray().get(0) !=null && json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date") != null && StringUtils.isNotBlank(json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString())) {
            String dateString = json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString();
            if(StringUtils.isNotBlank(dateString)) {
                dateString = dateString.substring(0, 10);
                return dateString.replaceAll("-", "");
            }
        }
        return null;
    }

    /**
     * Same trimming as convertToDateString, but reads the date directly as a string value. An
     * absent key or a JSON null returns null.
     */
    private String convertToDateStringFromMaco(JsonObject json, String key) {
        if (json != null && json.get(key) !=null && !json.get(key).isJsonNull()) {
            String dateString = json.get(key).getAsString();
            if(dateString != null) {
                dateString = dateString.substring(0, 10);
                return dateString.replaceAll("-", "");
            }
        }
        return null;
    }

	/**
	 * Replaces the reference list that fillInvoiceInfo uses to decide the multiple-cancellation
	 * marker.
	 */
	public void setOriginalInvoiceReference(List<Map<String, String>> originalInvoiceReference) {
		this.originalInvoiceReference = originalInvoiceReference;
	}
}
