/*
 * Defines the unchecked exception raised for a rejected new-order request, together with the
 * message templates used to build its text. Templates containing %s are meant for String.format,
 * so the caller fills in the offending tag, code or value before passing the result to a
 * constructor. Each constructor sets the exception message. The optional data object travels with
 * the message, and when only a message is given the fixed code string is stored there.
 */
package com.cytemex.neworder.exception;

@SuppressWarnings("unused")
public class NewOrderException extends RuntimeException{

	/**
	 * Fixed serialization version, needed because RuntimeException is Serializable; changing it
	 * breaks deserialization of instances written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Extra payload carried with the exception. It is null after the no-argument constructor or a
	 * null data argument, and holds the CODE string when only a message is given.
	 */
	private Object data;
	/**
	 * Identifier stored as data by the message-only constructor.
	 */
	private final static String CODE = "NEW_ORDER_EXCEPTION";
	/**
	 * Default text, used only by the no-argument constructor.
	 */
	private final static String MESSAGE = "NewOrder Param Bad Request";
	/**
	 * 400 matches the HTTP Bad Request status code.
	 */
	private final static int STATUS = 400;

	// ERROR with date pattern 
	public static final String ERROR_DATE_DATE_FORMAT = "ERROR: Format %s  est incorrecte (yyyy-MM-dd)";
	// ERRORS 
	public static final String ERROR_001 ="ERROR_001:La balise %s n'est pas au format adéquat";
	/**
	 * Templates without %s are complete messages and need no formatting. Passing them through
	 * String.format still works, because they contain no other % sign.
	 */
	public static final String ERROR_002  = "ERROR_002:La balise %s n'existe pas";
	public static final String ERROR_003  = "ERROR_003:La balise %s est manquante";
	public static final String ERROR_004  = "ERROR_004:Le seller transmis n'existe pas dans le systeme";
	public static final String ERROR_005  = "ERROR_005 : Le customer %s transmis n'existe pas dans le système";
	public static final String ERROR_006  = "ERROR_006:%s  Les détails du customer manquants";
	public static final String ERROR_007  = "ERROR_007:  Les détails du  customerAccount manquants";
	public static final String ERROR_020  = "ERROR_020: %s Les détails de paiement absents";
	public static final String ERROR_009  = "ERROR_009: Le customerAccount n'existe pas dans le système";
	public static final String ERROR_037  = "ERROR_037:%s Les détails du compte de facturation manquants";
	public static final String ERROR_021  = "ERROR_021:%s le mode d'envoi de facture n'existe pas dans le système";
	public static final String ERROR_010  = "ERROR_010:Le billingAccount transmis n'existe pas dans le système";
	public static final String ERROR_008  = "ERROR_008: Le userAccount est manquant";
	public static final String ERROR_011  = "ERROR_011:Le userAccount transmis n'existe pas dans le système";
	public static final String ERROR_012  = "ERROR_012:%s le contrat n'est pas relié au codeCustomer transmis";
	public static final String ERROR_013  = "ERROR_013:%s Le statut legal transmis n'existe pas dans le système";
	public static final String ERROR_014  = "ERROR_014:%s la civilité transmise n'existe pas dans le système. Les valeurs possibles M. ou Mme";
	/**
	 * Takes two arguments. String.format with fewer throws MissingFormatArgumentException, while
	 * extra arguments are silently ignored.
	 */
	public static final String ERROR_015  = "ERROR_015: %s %s La catégorie n'existe pas dans le système";
	public static final String ERROR_018  = "ERROR_018:%s La FTA transmise n'existe pas dans le système";
	public static final String ERROR_019  = "ERROR_019:La date d'activation doit être supérieure à la date du jour";
	public static final String ERROR_022  = "ERROR_022:Le pourcentage d'énergie verte doit être compris entre 0 et 1";
	public static final String ERROR_023  = "ERROR_023:Les puissances transmises sont incohérentes avec la FTA";
	public static final String ERROR_024  = "ERROR_024:Il est impossible de transmettre un volume annuel et un pourcentage de garantie d'origine";
	public static final String ERROR_025  = "ERROR_025:Il est impossible de transmettre un volume annuel et des coefficients de capacité";
	public static final String ERROR_026  = "ERROR_026:Il est obligatoire de préciser un et un seul élément contractuel pour le client";
	public static final String ERROR_027  = "ERROR_027:Le code de l'offre transmis n'existe pas dans le système. Le contrat n'est pas relié au CodeOffre transmis";
	public static final String ERROR_028  = "ERROR_028:Il est impossible de souscrire simultanément à l'option cee en volume et en consommation";
	public static final String ERROR_029  = "ERROR_029:Il est impossible de souscrire simultanément à l'option énergie verte en volume et en consommation";
	public static final String ERROR_030  = "ERROR_030:Il est impossible de souscrire simultanément à l'option capacité en volume et en consommation";
	public static final String ERROR_031  = "ERROR_031:La date de fin de contrat doit être strictement supérieure à la date de début de contrat";
	public static final String ERROR_032  = "Le code de l'option %s  transmis n'existe pas dans le système";
	public static final String ERROR_033  = "ERROR_033:Le code de la table de prix tranmis n'existe pas dans le système";
	public static final String ERROR_034  = "ERROR_034:%s implique la présence de la table de prix associée";
	public static final String ERROR_035  = "ERROR_035:Le code de la colone transmise n'existe pas";
	public static final String ERROR_036  = "ERROR_036:Il est impossible d'avoir des valeurs de type différent";
	public static final String ERROR_038  = "ERROR_038:%s le POD est manquant";
	public static final String ERROR_039  = "ERROR_039:%s le code INSEE du POD est manquant";
	public static final String ERROR_040  = "ERROR_040:%s le numéro de téléphone est manquant";
	public static final String ERROR_041  = "ERROR_041:Le code liste de prix externe manquant";
	public static final String ERROR_042  = "ERROR_042:La date de fin de validité de la ligne de prix  doit être strictement supérieur à la date de début de validité de la ligne de prix";
	public static final String ERROR_043  = "ERROR_043:Le prix de la ligne de prix manquant";
	public static final String ERROR_044  = "ERROR_044:L'unité prix de la ligne de prix manquante";
	public static final String ERROR_045  = "ERROR_045:La date de signature du contrat manquante";
	/**
	 * The single %s names the first alternative field; the other alternatives are written into the
	 * text.
	 */
	public static final String ERROR_046  = "ERROR_046:Il est obligatoire de renseigner au moins l’un de ces champs: %s ou externalRef1 ou siretNo & vatNo";
	public static final String ERROR_048 = "ERROR_048 :L'email de contact %s existe déjà";
	public static final String ERROR_047 = "ERROR_47: Le country %s n'existe pas dans le systeme ";
	/**
	 * Two placeholders, filled in order: the POD number first, then the grid.
	 */
	public static final String ERROR_049= "ERROR_049 :POD avec numéro %s et grid %s existe déjà";
	public static final String ERROR_050 = "ERROR_50: Le Customer existe déjà avec code %s ";
	/**
	 * Three placeholders, filled in order: what was being created, the customer code, then the
	 * code of the other hierarchy.
	 */
	public static final String ERROR_051 = "ERROR_051 :Impossible de créer %s pour le customer de code %s  car il est déjà attaché à une autre hiérarchie avec code %s";
	public static final String ERROR_052= "ERROR_052: Il est obligatoir de préciser le code de contrat";
	public static final String ERROR_053 = "ERROR_053: Le code de contrat transmis n'existe pas dans le système";
	public static final String ERROR_054 = "ERROR_054:Le code IBAN de customer account existe déjà";
	public static final String ERROR_055  = "ERROR_055:Il est obligatoire de renseigner au moins l’un de ces champs: codeUserAccount ou externalRef1";
	public static final String ERROR_056  = "ERROR_056: Le code option %s existe déjà";


	// CONSTRUCTORS 
	public NewOrderException(){
		// Leaves data null.
		super(MESSAGE);
	}

	public NewOrderException(String message) {
		// Delegates so that data is never null on this path: the CODE string is stored in its
		// place.
		this(message, CODE);
	}

	/**
	 * Stores data as given, null included and without a copy, so later changes to a mutable object
	 * show through the exception.
	 */
	public NewOrderException(String message,Object data) {
		super(message);
		this.data = data;

	}


}
