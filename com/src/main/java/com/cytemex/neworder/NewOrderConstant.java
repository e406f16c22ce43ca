/*
 * Gathers the string and integer constants shared across the new-order code. These are JSON
 * property names, customer number prefixes, HTTP status codes and an error status, custom field
 * and table codes, a date pattern, linked hierarchy type labels, and keys describing an HTTP call.
 * The class holds only public static final values and no behaviour.
 */
package com.cytemex.neworder;

public class NewOrderConstant {

    // Constants used to map fields from incoming JSON object
    public static final String PARAM_JSON_CODE_SELLER = "codeSeller";

    /**
     * Object names such as customer, company and address sit beside leaf names such as companyName
     * and city in the same flat list. Every value is case-sensitive and must match the JSON key
     * exactly as written.
     */
    public static final String PARAM_JSON_CUSTOMER = "customer";

    public static final String PARAM_JSON_COMPANY = "company";

    public static final String PARAM_JSON_CLIENT_SEGMENT = "clientSegment";

    public static final String PARAM_JSON_COMPANY_NAME = "companyName";

    public static final String PARAM_JSON_ACTIVITY_SECTOR = "activitySector";

    public static final String PARAM_JSON_NAF_CODE = "nafCode";

    public static final String PARAM_JSON_CATEGORY = "category";

    public static final String PARAM_JSON_ADDRESS = "address";

    public static final String PARAM_JSON_ADDRESS_1 = "address1";

    public static final String PARAM_JSON_COUNTRY = "country";

    public static final String PARAM_JSON_ZIP_CODE = "zipCode";

    public static final String PARAM_JSON_CITY = "city";

    public static final String PARAM_JSON_INTERLOCUTOR = "interlocutor";

    public static final String PARAM_JSON_TITLE = "title";

    public static final String PARAM_JSON_FIRST_NAME = "firstName";

    public static final String PARAM_JSON_LAST_NAME = "lastName";

    public static final String PARAM_JSON_EMAIL = "email";

    public static final String PARAM_JSON_PHONE = "phone";

    public static final String PARAM_JSON_CONTACTS = "contacts";

    /**
     * Each account level has a pair: the account key and a matching key ending in Param. This
     * holds for customer, billing and user accounts alike.
     */
    public static final String PARAM_JSON_CUSTOMER_ACCOUNT = "customerAccount";

    public static final String PARAM_JSON_CUSTOMER_ACCOUNT_PARAM = "customerAccountParam";

    public static final String PARAM_JSON_PAYMENT_DETAILS = "paymentDetails";

    public static final String PARAM_JSON_TYPE = "type";

    public static final String PARAM_JSON_ALTERNATIVE_PAYER = "alternativePayer";

    public static final String PARAM_JSON_ALTERNATIVE_RECIPIENT = "alternativeRecipient";

    public static final String PARAM_JSON_BILLING_ACCOUNT = "billingAccount";

    public static final String PARAM_JSON_BILLING_ACCOUNT_PARAM = "billingAccountParam";

    public static final String PARAM_JSON_USER_ACCOUNT = "userAccount";

    public static final String PARAM_JSON_USER_ACCOUNT_PARAM = "userAccountParam";

    public static final String PARAM_JSON_SITE_NAME = "siteName";

    /**
     * pod follows the same pairing, with podParam below it.
     */
    public static final String PARAM_JSON_POD = "pod";

    public static final String PARAM_JSON_POD_PARAM = "podParam";

    public static final String PARAM_JSON_POD_NUMBER = "podNumber";

    public static final String PARAM_JSON_ENERGY_TYPE = "energyType";

    public static final String PARAM_JSON_POD_CODE_INSEE = "podCodeInsee";

    public static final String PARAM_JSON_GRID = "grid";

    public static final String PARAM_JSON_CODE_EIC = "codeEIC";

    public static final String PARAM_JSON_ELEC = "elec";

    /**
     * Requested and current values are kept apart by key: requestedOptionTarifaire beside
     * optionTarifaire, and requestedFta beside fta.
     */
    public static final String PARAM_JSON_REQUESTED_OPTION_TARIFAIRE = "requestedOptionTarifaire";

    public static final String PARAM_JSON_OPTION_TARIFAIRE = "optionTarifaire";

    public static final String PARAM_JSON_FTA = "fta";

    public static final String PARAM_JSON_REQUESTED_FTA = "requestedFta";

    /**
     * Date-valued keys such as activationRequestDate, startDate, endDate, signDate and the
     * validity dates sit in the same class as the yyyy-MM-dd pattern below. That pattern gives a
     * four-digit year, a two-digit month and a two-digit day joined by hyphens; MM means month,
     * whereas mm would mean minutes.
     */
    public static final String PARAM_JSON_ACTIVATION_REQUEST_DATE = "activationRequestDate";

    public static final String PARAM_JSON_REQUEST_CODE = "requestCode";

    public static final String PARAM_JSON_CONTRACT = "contract";

    public static final String PARAM_JSON_OFFER_CODE = "offerCode";

    public static final String PARAM_JSON_START_DATE = "startDate";

    public static final String PARAM_JSON_END_DATE = "endDate";

    public static final String PARAM_JSON_SIGN_DATE = "signDate";

    public static final String PARAM_JSON_UNITE = "unite";

    public static final String PARAM_JSON_PRICE = "price";

    public static final String PARAM_JSON_PRICE_LIST_CODE_EXT = "priceListCodeExt";

    public static final String PARAM_JSON_PRICE_ELEMENT_TYPE = "priceElementType";

    public static final String PARAM_JSON_LINES = "lines";

    public static final String PARAM_JSON_VALUES = "values";

    public static final String PARAM_JSON_VALIDITY_START_DATE = "validityStartDate";

    public static final String PARAM_JSON_VALIDITY_END_DATE = "validityEndDate";

    public static final String PARAM_JSON_PRICE_WITHOUT_TAX = "priceWithoutTax";

    public static final String PARAM_JSON_IBAN = "iban";

    /**
     * timeOfUse also has cf_time_of_use and ct_param_time_of_use counterparts further down, which
     * are separate codes.
     */
    public static final String PARAM_JSON_TIME_OF_USE = "timeOfUse";

    // Prefix put before the customer number
    public static final String PREFIX_NUM_CUSTOMER_OBROTO = "ALP";

    // Prefix put before the customer number
    public static final String PREFIX_NUM_CUSTOMER_ENDESA = "END";

    /**
     * These codes are boxed Integer values above the range Java caches (-128 to 127). Comparing
     * two Integer objects with == can therefore be false even for equal codes, so use equals or
     * unbox to int.
     */
    public static final Integer HTTP_SUCCESS_CREATE_CODE = 201;

    /**
     * Update success is 200 while create success is 201, so a check against one of them does not
     * accept the other.
     */
    public static final Integer HTTP_SUCCESS_UPDATE_CODE = 200;

    public static final Integer HTTP_BAD_REQUEST_ERROR_CODE = 400;

    public static final Integer HTTP_TECH_ERROR_CODE = 500;

    // Status used in HTTP responses for technical exceptions
    public static final String HTTP_ERROR_STATUS = "NEW_ORDER_EXCEPTION";

    // Custom field and custom table codes
    public static final String CONTACT_ID = "contact_id";
    /**
     * contact_linked_hierarchy differs from CT_CONTACT_LINKED_HIERARCHY only by the ct_ prefix, so
     * pick the constant whose prefix matches the kind of code needed.
     */
    public static final String CONTACT_LINKED_HIERARCHY = "contact_linked_hierarchy";

    public static final String KAM = "kam";

    public static final String CT_CONTACT_LINKED_HIERARCHY = "ct_contact_linked_hierarchy";

    public static final String CT_MASTER_CONTRACT = "ct_master_contract";

    public static final String CF_CONTRACTOR_ID = "cf_contractor_id";

    public static final String CF_MASTER_CONTRACT_CODE = "cf_master_contract_code";

    /**
     * cf_start_date and cf_end_date are distinct from cf_validity_start_date and
     * cf_validity_end_date further down; the two pairs are separate codes.
     */
    public static final String CF_START_DATE = "cf_start_date";

    public static final String CF_END_DATE = "cf_end_date";

    public static final String CF_PRICE_LIST_CODE = "cf_price_list_code";

    public static final String CF_PRICE_ELEMENT_TYPE = "cf_price_element_type";

    public static final String CF_VALIDITY_START_DATE = "cf_validity_start_date";

    public static final String CF_VALIDITY_END_DATE = "cf_validity_end_date";

    public static final String CF_TIME_OF_USE = "cf_time_of_use";
    public static final String CF_PS_FROM = "cf_ps_from";
    public static final String CF_PS_TO = "cf_ps_to";

    public static final String CF_FTA = "cf_fta";

    public static final String CF_PRICE_VALUE = "cf_price_value";
    public static final String CF_ORIGINE_ELEC_VERTE = "cf_origine_elec_verte";
    public static final String CF_TECHNO_ELEC_VERTE = "cf_techno_elec_verte";
    public static final String CF_OPTION_TARIFAIRE = "cf_option_tarifaire";
    public static final String CF_PRICE_LIST_CODE_EXT = "cf_price_list_code_ext";

    public static final String CT_CONTRACTED_PRICE_ELEMENTS = "ct_contracted_price_elements";

    /**
     * Identifier codes come in numbered pairs of value and label, for indices 1 to 3.
     */
    public static final String CF_IDENTIFIANT_1 = "cf_identifiant_1";
    public static final String CF_LABEL_IDENTIFIANT_1 = "cf_label_identifiant_1";
    public static final String CF_IDENTIFIANT_2 = "cf_identifiant_2";
    public static final String CF_LABEL_IDENTIFIANT_2 = "cf_label_identifiant_2";

    public static final String CF_IDENTIFIANT_3 = "cf_identifiant_3";
    public static final String CF_LABEL_IDENTIFIANT_3 = "cf_label_identifiant_3";

    public static final String CT_OFFER_CLIENT_TYPE = "ct_offer_client_type";
    public static final String CT_PARAM_TIME_OF_USE = "ct_param_time_of_use";
    public static final String CF_MARKET_NUMBER = "cf_market_number";

    public static final String CF_TERMINATION_NOTICE = "cf_termination_notice";

    public static final String CF_STATUS = "cf_status";
    public static final String CF_OFFER_ID = "cf_offer_id";

    /**
     * offer_ibis carries no cf_ or ct_ prefix, as with contact_id, contact_linked_hierarchy and
     * kam above.
     */
    public static final String OFFER_IBIS = "offer_ibis";

    // Some Date formats
    public static final String DATE_FORMATER = "yyyy-MM-dd";

    // Linked hierarchy types we manage
    public static final String CUSTOMER_ACCOUNT = "Customer Account";

    /**
     * These labels contain spaces and capitals, so matches need the full text, e.g. "Billing
     * Account". That differs from billingAccount, which is PARAM_JSON_BILLING_ACCOUNT.
     */
    public static final String BILLING_ACCOUNT = "Billing Account";

    public static final String USER_ACCOUNT = "User Account";

    // Service custom field
    public static final String SRV_DESCRIPTION = "srv_description";

    /**
     * Unlike the camelCase JSON keys, these three keys are upper-case: HTTP_METHOD, ENDPOINT and
     * BODY.
     */
    public static final String HTTP_METHOD = "HTTP_METHOD";

    public static final String PARAM_ENDPOINT = "ENDPOINT";

    public static final String PARAM_BODY = "BODY";

    /**
     * idOrderItem is camelCase like the JSON keys above, not upper-case like the three keys before
     * it.
     */
    public static final String PARAM_ID_ORDER_ITEM = "idOrderItem";

    public static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_enedis_contract";
    
    /**
     * The enedis login and contract codes share the cf_prv_ prefix.
     */
    public static final String CF_PRV_ENEDIS_LOGIN = "cf_prv_enedis_login";
    
    /**
     * cf_orderit_request_code is a custom field code, distinct from the requestCode JSON key held
     * in PARAM_JSON_REQUEST_CODE.
     */
    public static final String CF_ORDERIT_REQUEST_CODE = "cf_orderit_request_code";
}
