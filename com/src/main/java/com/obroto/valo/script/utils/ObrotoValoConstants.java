/*
 * Holds the fixed strings that the valorisation code shares: French error messages that mostly
 * begin with an ERR_VAL code, names of custom tables and their fields, custom-field codes read
 * from the PoD, the subscription and the électricité verte service, codes of the cf_wo output
 * fields, rule names with the separators that join them, and a set of F_ codes. Every member is a
 * public static final field and there are no methods, so no call order applies. The date formatter
 * is the only member whose object holds changing state; every other value is an immutable String.
 */
package com.obroto.valo.script.utils;

import java.text.SimpleDateFormat;

public class ObrotoValoConstants {

	/**
	 * The pattern gives a two-digit day, a two-digit month and a four-digit year joined by
	 * hyphens. A SimpleDateFormat keeps its working calendar inside the instance, so this single
	 * static formatter must not be used by several threads at once without outside
	 * synchronization.
	 */
	public final static SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

	/**
	 * Each ERR_VAL message starts with its code and then the French text, so the code can be read
	 * straight from the message. The codes are not in numeric order in the file: 207 and 208 come
	 * after 217.
	 */
	public final static String ERR_VAL_001 					= "ERR_VAL_001-Impossible de sélectionner un prix pour cette période";
	public final static String ERR_VAL_200 					= "ERR_VAL_200-Aucun niveau de prix récupéré dans la souscription";
	public final static String ERR_VAL_201 					= "ERR_VAL_201-Aucune version d'offre récupérée dans la souscription";
	public final static String ERR_VAL_202 					= "ERR_VAL_202-Aucune puissance souscrite récupérée dans l'objet PoD";
	/**
	 * This message ends with "pour " and no subject, so callers append the item that has no
	 * quantity; appending X gives "... Aucune quantité déterminée pour X". ERR_VAL_204 is the form
	 * without a subject.
	 */
	public final static String ERR_VAL_203 					= "ERR_VAL_203-Aucune quantité déterminée pour ";
	public final static String ERR_VAL_204 					= "ERR_VAL_204-Aucune quantité déterminée";
	/**
	 * This message ends with ": " so the item that has no price is appended directly after it.
	 */
	public final static String ERR_VAL_206 					= "ERR_VAL_206-Aucun Prix déterminé pour : ";
	public final static String ERR_VAL_210 					= "ERR_VAL_210-Détection d'un changement de puissance souscrite dans l'objet PoD";
	public final static String ERR_VAL_211 					= "ERR_VAL_211-Aucune Code INSEE récupérée dans la table Point of Delivery";
	public final static String ERR_VAL_212 					= "ERR_VAL_212-Aucune FTA récupérée dans l'objet PoD";
	public final static String ERR_VAL_213 					= "ERR_VAL_213-Aucune Option tarifaire fournisseur récupérée dans la souscription";
	public final static String ERR_VAL_214 					= "ERR_VAL_214-Aucune propriété du compteur récupérée dans l'objet PoD";
	public final static String ERR_VAL_215 					= "ERR_VAL_215-Détection d'un changement de FTA dans l'objet PoD";
	public final static String ERR_VAL_216 					= "ERR_VAL_216-Détection d'un changement d'option tarifaire fournisseur";
	public final static String ERR_VAL_217 					= "ERR_VAL_217-Détection Changement  de régime de propriété du compteur dans l'objet PoD";
	/**
	 * From here on, the code is separated from the text by a spaced hyphen, or in 232 to 234 by a
	 * space and then a hyphen, unlike the bare hyphen above. Code that cuts the ERR_VAL code off
	 * at the first hyphen therefore keeps a trailing space for these messages.
	 */
	public final static String ERR_VAL_207 					= "ERR_VAL_207 - Aucune Techno_ElecVerte récupérée dans le service électricité Verte";
	public final static String ERR_VAL_208 					= "ERR_VAL_208 - Aucune Origine_ElecVerte récupérée dans le service électricité Verte";
	public final static String ERR_VAL_218 					= "ERR_VAL_218 - Aucun niveau de prix récupéré dans le service électricité Verte";
	public final static String ERR_VAL_219					= "ERR_VAL_219 - Aucune version d'offre récupérée dans le service électricité Verte";
	/**
	 * The field name carries no number, but the message text carries code 220, so that is the
	 * value to search for in output. The quoted field name is the same string as
	 * CF_POD_ELEC_NUM_SERIE.
	 */
	public final static String ERR_VAL_CPT					= "ERR_VAL_220 - Détection d'un changement du compteur dans l'objet PoD 'cf_pod_elec_num_serie'";
	public final static String ERR_VAL_231					= "ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD";
	public final static String ERR_VAL_232					= "ERR_VAL_232 -Aucune table de prix liée identifiée";

	public final static String ERR_VAL_233					= " ERR_VAL_233 -Aucun coefficient de capacité récupérée dans la l'objet Souscription";

	public final static String ERR_VAL_234					= "ERR_VAL_234 -Aucun volume de capacité identifiée";

	/**
	 * These internal errors carry no ERR_VAL code, only the "Erreur interne" prefix.
	 */
	public final static String INCORRECT_PERIOD_IN_TIME_ERROR      = "Erreur interne : la startDate de la période doit être avant la endDate";
	/**
	 * The message ends with ": " so the name of the missing parameter is appended directly;
	 * appending paramName gives "... manquant : paramName".
	 */
	public final static String MISSING_PARAM_ERROR_MSG             = "Erreur interne : Un paramètre obligatoire est manquant : ";
	/**
	 * This message also ends with ": " so the compared values can be appended after it.
	 */
	public final static String EDR_DATE_PARAM2_LESS_THAN_DATE_PARAM_1_ERROR = "Erreur interne : EDR DateParam2 doit être supérieur à DateParam1 : ";
	/**
	 * The message comes in two parts with a provider value placed between them. The first part
	 * ends with a space and the second starts without one, so the inserted value needs its own
	 * trailing space: "P1 " between them reads "... Provider P1 est incomplète ! ".
	 */
	public final static String MISSING_PROVIDER_CONFIG_ERROR_MSG_1 = "Erreur interne : La configuration de la valorisation au niveau du Provider ";
	public final static String MISSING_PROVIDER_CONFIG_ERROR_MSG_2 = "est incomplète ! ";

	public final static String POD_ENTITY                     	   = "POD";

	public final static String CUSTOM_TABLE_TAB_ABO_TURPE      	   = "TAB_ABO_TURPE";
	public final static String CUSTOM_TABLE_TAB_COEFF_CTA      	   = "TAB_COEFF_CTA";

	public final static String CT_FIELD_MONTANT_KWH      	 	   = "montant_eur_kwh";
	public final static String CT_FIELD_PRIX_CONSO_KWH      	   = "prix_conso_kwh";

	public final static String CT_FIELD_CLASSE_TEMPORELLE_FOUR     = "classe_temporelle_four";
	public final static String CT_FIELD_ENERGIE      	           = "energie";

	public final static String PRIX_CONSO_MWH      	               = "prix_conso_mwh";

	public final static String CT_FIELD_CLASSE_TEMPORELLE     	   = "classe_temp_dist";
	public final static String CT_FIELD_FTA            		   	   = "fta";
	/**
	 * This field is declared as Object although it holds a String. It compares equal to the same
	 * text through equals, but passing it where a String parameter is required needs a cast or
	 * toString().
	 */
	public final static Object CT_FIELD_PRIX_CSPE      		       = "prix_cspe";
	public final static String CT_FIELD_PRIX_TCCFE      		   = "";
	public final static String PRIX_TCCFE_MWH      		           = "prix_tccfe_mwh";
	public final static String TYPE_SEGMENT			               = "type_segment";

	public final static String CT_ABO_FOUR_PRIX_ABO			       = "prix_abo_annuel";
	public final static String CT_ABO_FOUR_CODE_PRIX			   = "code_prix";


	public final static String CT_FIELD_PRIX_TDCFE      		   = "prix_tdcfe";
	public final static String CT_FIELD_PRIX_TICFE      		   = "prix_ticfe";
	public final static String CF_PRICE_VALUE      		       	   = "cf_price_value";

	public final static String TARIF_COMPOSANTE_SOUTIRAGE          = "tarif_composante_soutirage";
	public final static String TARIF_COMPOSANTE_COMPTAGE           = "tarif_composante_comptage";
	public final static String TARIF_COMPOSANTE_GESTION            = "tarif_composante_gestion";

	/**
	 * This value is a prefix ending in an underscore. Appending a lower-case suffix rebuilds the
	 * fixed keys below; for example, the prefix plus "hph" equals PRIX_COMPOSANT_SOUTIRAGE_HPH.
	 */
	public final static String PRIX_COMPOSANT_SOUTIRAGE_		   = "prix_composant_soutirage_";
	public final static String PRIX_COMPOSANT_SOUTIRAGE_HPH		   = "prix_composant_soutirage_hph";
	public final static String PRIX_COMPOSANT_SOUTIRAGE_HCH		   = "prix_composant_soutirage_hch";
	public final static String PRIX_COMPOSANT_SOUTIRAGE_HPE		   = "prix_composant_soutirage_hpe";
	public final static String PRIX_COMPOSANT_SOUTIRAGE_HCE		   = "prix_composant_soutirage_hce";
	public final static String PRIX_COMPOSANT_SOUTIRAGE_PTE		   = "prix_composant_soutirage_pte";

	public final static String CLASSE_PUISSANCE                    = "classe_puissance";
	public final static String CF_PROVIDER_VALO_CONFIG             = "cf_prv_valo_config";

	/**
	 * Rule names are appended after RULE_SPLITTER to a code, as CH_VEMS_USG_CAPACITE shows.
	 */
	public final static String ONE_VALUE_RULE             		   = "ONE_VALUE_RULE";
	public final static String MANY_VALUES_RULE             	   = "MANY_VALUES_RULE";
	public final static String MIXED_CHARGE_RULE               	   = "MIXED_CHARGE_RULE";

	/**
	 * There are eight numbered PoD keys. This first one has no number in its field name but ends
	 * in _1 in its value. The output side has CF_WO_PS plus only five numbered keys, so numbers 6
	 * to 8 have no output key with a matching number.
	 */
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE         = "cf_pod_elec_puiss_souscrite_1";
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE_2       = "cf_pod_elec_puiss_souscrite_2";
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE_3       = "cf_pod_elec_puiss_souscrite_3";
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE_4       = "cf_pod_elec_puiss_souscrite_4";
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE_5       = "cf_pod_elec_puiss_souscrite_5";
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE_6       = "cf_pod_elec_puiss_souscrite_6";
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE_7       = "cf_pod_elec_puiss_souscrite_7";
	public final static String CF_POD_ELEC_PUISS_SOUSCRITE_8       = "cf_pod_elec_puiss_souscrite_8";

	public final static String CF_POD_ELEC_FTA                     = "cf_pod_elec_fta";
	public final static String CF_POD_ELEC_PPT_COMPT               = "cf_pod_elec_ppt_compt";
	public final static String CF_POD_ELEC_CODE_INSEE              = "cf_pod_elec_code_insee";
	public final static String CF_POD_ELEC_NUM_SERIE              = "cf_pod_elec_num_serie";
	public final static String CF_SUB_CONTRACTED_PRICE_LIST_CODE   = "cf_sub_contracted_price_list_code";
	public final static String CF_SUB_OPTION_TARIFAIRE             = "cf_sub_option_tarifaire";
	public final static String CF_SUB_PRICE_LEVEL                  = "cf_sub_price_level";
	public final static String CF_SUB_OFFER_VERSION                = "cf_sub_offer_version";
	public final static String CF_OPTION_TARIFAIRE                 = "cf_option_tarifaire";
	public final static String CF_SUB_VOLUME_CAPACITY              = "cf_sub_volume_capacity";


	public final static String CF_SRV_NIVEAU_ELEC_VERTE            = "cf_srv_niveau_elec_verte";
	public final static String CF_SRV_ORIGINE_ELEC_VERTE           = "cf_srv_origine_elec_verte";
	public final static String CF_SRV_TECHNO_ELEC_VERTE			   = "cf_srv_techno_elec_verte";

	public final static String CF_SRV_NIVEAU_PRIX_ELEC_VERTE		   = "cf_srv_niveau_prix_elec_verte";
	public final static String CF_SRV_VERSION_OFFRE_ELEC_VERTE		   = "cf_srv_version_offre_elec_verte";

	// WO output fields
	public final static String CF_WO_NB_JOURS_SOUS_PERIODE         = "cf_wo_nb_jours_sous_periode";
	public final static String CF_WO_FTA                           = "cf_wo_fta";
	public final static String CF_WO_OPTION_TARIFAIRE_FOURNISSEUR  = "cf_wo_option_tarifaire_fournisseur";
	public final static String CF_WO_VERSION_OFFRE          	   = "cf_wo_version_offre";
	public final static String CF_WO_NIVEAU_PRIX          		   = "cf_wo_niveau_prix";
	public final static String CF_WO_CODE_PRIX          		   = "cf_wo_code_prix";
	/**
	 * CF_WO_PS has no number and CF_WO_PS_1 to _5 follow it. The soutirage price output keys use
	 * the same shape: one unnumbered key plus five numbered ones.
	 */
	public final static String CF_WO_PS                            = "cf_wo_ps";
	public final static String CF_WO_PS_1                          = "cf_wo_ps_1";
	public final static String CF_WO_PS_2                          = "cf_wo_ps_2";
	public final static String CF_WO_PS_3                          = "cf_wo_ps_3";
	public final static String CF_WO_PS_4                          = "cf_wo_ps_4";
	public final static String CF_WO_PS_5                          = "cf_wo_ps_5";
	public final static String CF_WO_ID_PRM                        = "cf_wo_id_prm";
	public final static String CF_WO_CODE_INSEE          		   = "cf_wo_code_insee";
	public final static String CF_WO_PRIX_COMPOSANTE_COMPTAGE      = "cf_wo_prix_composante_comptage";
	public final static String CF_WO_PRIX_COMPOSANTE_GESTION       = "cf_wo_prix_composante_gestion";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE     = "cf_wo_prix_composante_soutirage";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_1   = "cf_wo_prix_composante_soutirage_1";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_2   = "cf_wo_prix_composante_soutirage_2";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_3   = "cf_wo_prix_composante_soutirage_3";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_4   = "cf_wo_prix_composante_soutirage_4";
	public final static String CF_WO_PRIX_COMPOSANTE_SOUTIRAGE_5   = "cf_wo_prix_composante_soutirage_5";
	public final static String CF_WO_COEFFICIENT_CTA          	   = "cf_wo_coefficient_cta";

	public final static String CF_WO_VERSION_OFFRE_ELEC_VERTE      = "cf_wo_version_offre_elec_verte";
	public final static String CF_WO_NIVEAU_PRIX_ELEC_VERTE        = "cf_wo_niveau_prix_elec_verte";
	public final static String CF_WO_TECHNO_ELEC_VERTE             = "cf_wo_techno_elec_verte";
	public final static String CF_WO_ORIGINE_ELEC_VERTE            = "cf_wo_origine_elec_verte";
	public final static String CF_WO_NIVEAU_ELEC_VERTE            = "cf_wo_niveau_elec_verte";


	public final static String CF_WO_ID_OPERATION_DE_TRAITEMENT    = "cf_wo_id_operation_de_traitement";
	public final static String CF_WO_DATE_DEBUT_OPERATION          = "cf_wo_date_debut_operation";
	public final static String CF_WO_DATE_FIN_OPERATION            = "cf_wo_date_fin_operation";
	public final static String CF_WO_TYPE_OPERATION                = "cf_wo_type_operation";
	public final static String CF_WO_PRIX_UNITAIRE_ANNUEL          = "cf_wo_prix_unitaire_annuel";
        public final static String CF_WO_COEF_CAPACITY_VOLUME           = "cf_wo_coef_capacity_volume";
        public final static String CF_WO_COEF_CAPACITY_PRICE           = "cf_wo_coef_capacity_price";

	public final static String CF_WO_PRIX_UNITAIRE_MENSUEL         = "cf_wo_prix_unitaire_mensuel";
	public final static String CF_WO_INDEX_DEBUT                   = "cf_wo_index_debut";
	public final static String CF_WO_INDEX_FIN                     = "cf_wo_index_fin";
	public final static String CF_WO_TYPE_ABO          		       = "cf_wo_type_abo";

	public final static String CF_WO_ABO_REG          			   = "cf_wo_abo_reg";
	public final static String CF_WO_NUMERO_COMPTEUR          	   = "cf_wo_numero_compteur";


	/**
	 * RULE_SPLITTER is declared further down, so it is referenced through the class name; Java
	 * rejects an unqualified forward reference in a static field initializer. Because
	 * RULE_SPLITTER is a constant String, its value is inlined at compile time, which makes this
	 * field "CH_VEMS_USG_CAPACITE|ONE_VALUE_RULE" and not a string containing "null". If
	 * RULE_SPLITTER stopped being a compile-time constant, that guarantee would be lost.
	 */
	public final static String CH_VEMS_USG_CAPACITE                   = "CH_VEMS_USG_CAPACITE"   +  ObrotoValoConstants.RULE_SPLITTER    + ONE_VALUE_RULE;


	/**
	 * The eight coefficient output keys share their suffixes with the eight CF_SUB_COEF_CAPACITY
	 * keys below. Replacing the "cf_sub_" prefix with "cf_wo_" maps one set onto the other; for
	 * example, cf_sub_coef_capacity_hph becomes cf_wo_coef_capacity_hph.
	 */
	public final static String CF_WO_COEF_CAPACITY_BASE           = "cf_wo_coef_capacity_base";
	public final static String CF_WO_COEF_CAPACITY_HP             = "cf_wo_coef_capacity_hp";
	public final static String CF_WO_COEF_CAPACITY_HC             = "cf_wo_coef_capacity_hc";
	public final static String CF_WO_COEF_CAPACITY_HPH            = "cf_wo_coef_capacity_hph";
	public final static String CF_WO_COEF_CAPACITY_HCH            = "cf_wo_coef_capacity_hch";
	public final static String CF_WO_COEF_CAPACITY_HPE            = "cf_wo_coef_capacity_hpe";
	public final static String CF_WO_COEF_CAPACITY_HCE            = "cf_wo_coef_capacity_hce";
	public final static String CF_WO_COEF_CAPACITY_PTE            = "cf_wo_coef_capacity_pte";

	/**
	 * Unlike CH_VEMS_USG_CAPACITE, this code has no separator or rule name appended.
	 */
	public final static String CH_AQ_USG_CONSO_TDCFE              = "CH_AQ_USG_CONSO_TDCFE";

	public final static String PASS                               = "PASS";
	// Common Variables

	public final static String RULE_SPLITTER                      = "|"; // in java split should be used as "\\|"
	/**
	 * Splitting "CH_VEMS_USG_CAPACITE|ONE_VALUE_RULE" with this pattern gives the code and the
	 * rule name as two elements. Splitting with RULE_SPLITTER itself would read "|" as an empty
	 * regex alternation, which matches at every position and breaks the text into single
	 * characters.
	 */
	public final static String RULE_SPLITTER_ESCAPED              = "\\|"; // regex form of RULE_SPLITTER, for split
	/**
	 * "&" is not a regex metacharacter, so it can be passed to String.split without escaping.
	 */
	public final static String RULES_SPLITTER                     = "&";

	/**
	 * This value is a prefix, so appending a name to it gives a key that starts with "att_".
	 */
	public final static String ENTITY_ATTRIBUTE_PREFIX            = "att_";
	public final static String SUBSTR                             = "SUBSTR";
	public final static String VALO_RESULT                        = "VALO_RESULT";
	public final static String IS_CUSTOME                         = "IS_CUSTOME";

	public final static String PRIX_TICFE_MWH                     = "prix_ticfe_mwh";
	public final static String CF_SUB_TICFE_PRICE_OVERLOAD        = "cf_sub_ticfe_price_overload";
	public final static String PRM_SEGMENT                        = "prm_segment";
	/**
	 * These eight keys use the same suffixes as the CF_WO_COEF_CAPACITY output keys above, in the
	 * same order: base, hp, hc, hph, hch, hpe, hce, pte.
	 */
	public final static String CF_SUB_COEF_CAPACITY_BASE          = "cf_sub_coef_capacity_base";
	public final static String CF_SUB_COEF_CAPACITY_HP            = "cf_sub_coef_capacity_hp";
	public final static String CF_SUB_COEF_CAPACITY_HC            = "cf_sub_coef_capacity_hc";
	public final static String CF_SUB_COEF_CAPACITY_HPH           = "cf_sub_coef_capacity_hph";
	public final static String CF_SUB_COEF_CAPACITY_HCH           = "cf_sub_coef_capacity_hch";
	public final static String CF_SUB_COEF_CAPACITY_HPE           = "cf_sub_coef_capacity_hpe";
	public final static String CF_SUB_COEF_CAPACITY_HCE           = "cf_sub_coef_capacity_hce";
	public final static String CF_SUB_COEF_CAPACITY_PTE           = "cf_sub_coef_capacity_pte";

	public final static String CF_SUB_GO_PERCENTAGE               = "cf_sub_go_percentage";


	/**
	 * There are ten codes here. Eight of them (HP, HC, HPH, HCH, HPE, HCE, PTE, BASE) share their
	 * suffix, in upper case, with the coefficient keys above. F_HPHC and F_5T have no coefficient
	 * key with a matching suffix.
	 */
	public final static String F_HP                               = "F_HP";
	public final static String F_HC                               = "F_HC";
	public final static String F_HPH                              = "F_HPH";
	public final static String F_HCH                              = "F_HCH";
	public final static String F_HPE                              = "F_HPE";
	public final static String F_HCE                              = "F_HCE";
	public final static String F_PTE                              = "F_PTE";
	public final static String F_BASE                             = "F_BASE";
	public final static String F_HPHC                             = "F_HPHC";
	public final static String F_5T                               = "F_5T";

}
