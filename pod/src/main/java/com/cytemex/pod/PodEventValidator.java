/*
 * Wraps one pod event CSV file for the load job, checking its name, extension and header, moving
 * it between sibling work folders and parsing its semicolon-separated rows into maps. filePath is
 * replaced after each successful move, so later checks, parsing and moves act on the file's
 * current location. Errors are reported to the shared job execution result. A parse failure also
 * rejects the file and yields null. Standard rows are converted column by column to typed values,
 * while PS rows are reduced to subscribed power per time class.
 */
package com.cytemex.pod;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PodEventValidator {
	private static final String FILE_NAME = "POD_EVENT";
	private static final String FILE_TYPE = "csv";
	/**
	 * Comma-separated only as a list; hasHeader splits it into the names to find.
	 */
	private static final String FILE_HEADER_B2B ="EVENT_ID,EXT_ID" ;
	private static final String FILE_HEADER_PS_B2B ="ID,ID_HEADER" ;

	public static final String B2B_FILE = "B2B_POD_EVENT" ;
	public static final String PS_B2B_FILE = "B2B_PS_POD_EVENT" ;



	private static final String PROCESSED_FOLDER = "processed/";
	private static final String REJECTED_FOLDER = "rejected/";
	private static final String ONGOING_FOLDER = "ongoing/";
	
	/**
	 * Only columns named in one of these arrays reach convertToType's result, each converted to
	 * that array's type.
	 */
	private static final String[] columnsString = {"EXT_ID","EVENT_NATURE","GRID_CONTRACT","ARP_EIC_CODE","SUPPLIER_EIC_CODE","ADDRESS_STREET_NUM","ADDRESS_STREET","ADDRESS_STAIRCASE",
			"ADDRESS_FLOOR","LOCALITY","ZIP_CODE","CITY","COUNTRY","CODE_INSEE","ETAT_CONTRACTUEL_ENEDIS","TYPE_HEBERGEMENT",
			"FTA","CAL_FOUR","CAL_DIST","SEGMENT_PRM","NUM_DEPANNAGE","TYPE_COMPTEUR","NUM_SERIE","PPT_COMPT","ACCESS_COMPT",
			"ID_PLAGE_HEURES_CREUSES","PLAGE_HEURES_CREUSES","CALIBRE_DISJONCTEUR","PERIODICITE_RELEVE","CAT_CLIENT","RESID_CLIENT",
			"ETAT_ALIM_PRM","DOMAINE_TENSION","TENSION_LIVRAISON","MODE_ALIMENTATION","MOTIF_COUP","LOCAL_COUP","MOTIF_LIM",
			"BRANCHEMENT_PROVISOIRE","GPS_ALTITUDEUNITE","GPS_QUALITE","EVENT_TYPE"};

	private static final String[] columnsBoolean = {"BORNE_FIXE","TELE_OPER","SENSIBLE_PRM","AUTOPRODUCTEUR","AUTOCONSO_COLLECTIF"};

	private static final String[] columnsDouble = {"GPS_LONGITUDE", "GPS_LATITUDE", "GPS_ALTITUDEVALEUR"};

	private static final String[] columnsDate = {"EVENT_DATE","DATE_DER_MODIF_FTA","DATE_DER_AUGMENT_PS","DATE_DER_DIMINU_PS","DATE_COUP"};

	/**
	 * Parsed through Double, so a value such as 12.7 is stored as 12.
	 */
	private static final String[] columnsLong = {"EVENT_ID", "PUISS_SOUSCRITE", "COEFF_LECTURE_COMPT","INTENSITE_DISJONCTEUR","NIV_OUVERT_COMPT","PUISS_RACCORD","PUISS_LIM"};



	Path filePath;
	final JobExecutionResultImpl executionResult;
	public Logger logger= LoggerFactory.getLogger(PodEventValidator.class);

	public PodEventValidator(JobExecutionResultImpl jobExecutionResultImpl, Path filePath) {
		this.filePath = filePath;
		this.executionResult = jobExecutionResultImpl;
	}

	public boolean isFileValid() {
		// Example: B2B_POD_EVENT_01.CSV passes the name and case-insensitive extension checks, and
		// only then is the file opened for its header.
		final String fileName = filePath != null ? getFileName() : null;
		return fileName != null
			&& fileName.contains(FILE_NAME)
			&& FilenameUtils.getExtension(fileName).equalsIgnoreCase(FILE_TYPE)
			&& hasHeader();
	}

	public boolean hasHeader() {
		// B2B is tested first, and a PS name does not contain the B2B marker, so each name selects
		// at most one header set. Any other name fails.
		String headers = (getFileName().contains(B2B_FILE)) ? FILE_HEADER_B2B :
				(getFileName().contains(PS_B2B_FILE)) ? FILE_HEADER_PS_B2B : null ;

		if(headers == null) return false ;
		try (Stream<String> fileLine = Files.lines(filePath)) {
			// Split on commas while rows use semicolons. Each expected name only has to be
			// contained in some piece, so a header EVENT_ID;EXT_ID stays one piece containing both
			// names. An empty file gives no pieces and fails.
			String[] currentHeader = fileLine.findFirst().map(header -> header.strip().split(",")).orElse(new String[0]);
			return Arrays.asList(headers.split(",")).stream().allMatch(header -> Stream.of(currentHeader).anyMatch(currentH -> currentH.contains(header)));
		} catch (IOException e) {
			executionResult.registerError("There was an error in reading headers from "+filePath);
			logger.error("There was an error in reading headers from "+filePath,e);
			return false;
		}
	}


	private void toFolder(String folder) {
		Path toPath = null;

		try {
			// Example: .../in/a.csv moves to .../ongoing/a.csv, and from there to
			// .../rejected/a.csv or .../processed/a.csv. A file of the same name is replaced.
			toPath = filePath.getParent().getParent().resolve(folder + filePath.getFileName());
			filePath = Files.move(filePath, toPath, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// filePath keeps the old location here, so later steps act on the unmoved file.
			executionResult.registerError("error when moving file to" + toPath.toAbsolutePath());
			logger.error("error when moving file from " + getFileName() + " to " + toPath.getFileName().toString(), e);
		}
	}

	public void toProcessedFolder() {
		toFolder(PROCESSED_FOLDER);
	}

	public void toRejectedFolder() {
		toFolder(REJECTED_FOLDER);
	}

	public void toOngoingFolder() {
		toFolder(ONGOING_FOLDER);
	}

	public List<Map<String, Object>> toPodEvents(boolean isPsPod) {
		CsvMapper mapper = new CsvMapper();
		// Takes column names from the first row and splits fields on ';', giving one map of text
		// values per row.
		CsvSchema schema = CsvSchema.builder()
			.build()
			.withHeader()
			.withColumnSeparator(';');

		MappingIterator<Map<String, Object>> iterator = null;
		try {
			iterator = mapper.readerWithSchemaFor(Map.class).with(schema).readValues(filePath.toFile());
			if(! isPsPod) {
				return convertToType(iterator.readAll());
			}else {
				return convertToPsPod(iterator.readAll());
			}
		} catch (IOException | IllegalArgumentException e) {
			executionResult.registerError(String.format("Fichier PoD_Event %s est non conforme", getFileName()));
			logger.error("error when parsing file : " + getFileName(), e);
			toRejectedFolder();
		}

		// null tells the caller the file is already in rejected; an empty list is a valid file
		// with no rows.
		return null;
	}

	/**
	 * Only TURPE rows with a time class fill a slot: HPH to 1, HCH to 2, HPE or HPB to 3 as HPE,
	 * HCE or HCB to 4 as HCE, Pointe to 5 as POINTE, all ignoring case. Example: TYPE turpe,
	 * CLASSE_TEMPORELLE HPB, PS 12 gives slot 3 = 12.0, class HPE, indexClass 3. Other rows keep
	 * indexClass empty.
	 */
	public List<Map<String, Object>> convertToPsPod(List<Map<String, Object>> psPodLines) {

		return  psPodLines.stream().map( psPod -> {
			Map<String, Object> convertedCsvPodEventLines = new HashMap<>();
			String type = (String) psPod.get("TYPE");
			String classTemporelle = (String) psPod.get("CLASSE_TEMPORELLE");
			String indexClass = "";

			if (StringUtils.isNotEmpty(type) && type.equalsIgnoreCase("TURPE") && StringUtils.isNotEmpty(classTemporelle)) {

				if(classTemporelle.equalsIgnoreCase("HPH")) {
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_1", Double.valueOf((String) psPod.get("PS")));
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_1", "HPH");
					indexClass = "1";
				}

				if(classTemporelle.equalsIgnoreCase("HCH")) {
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_2", Double.valueOf((String) psPod.get("PS")));
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_2", "HCH");
					indexClass = "2";
				}

				if(classTemporelle.equalsIgnoreCase("HPE") || classTemporelle.equalsIgnoreCase("HPB")) {
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_3", Double.valueOf((String) psPod.get("PS")));
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_3", "HPE");
					indexClass = "3";
				}

				if(classTemporelle.equalsIgnoreCase("HCE") || classTemporelle.equalsIgnoreCase("HCB")) {
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_4", Double.valueOf((String) psPod.get("PS")));
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_4", "HCE");
					indexClass = "4";
				}

				if(classTemporelle.equalsIgnoreCase("Pointe")) {
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_5", Double.valueOf((String) psPod.get("PS")));
					convertedCsvPodEventLines.put("cf_pevent_elec_puiss_souscrite_classe_5", "POINTE");
					indexClass = "5";
				}

			}

			// a number, as the job reads it: else the file is rejected
			convertedCsvPodEventLines.put("ID_HEADER", Long.valueOf((String) psPod.get("ID_HEADER")).toString());
			convertedCsvPodEventLines.put("indexClass", indexClass);
			
			return convertedCsvPodEventLines;
		}).collect(Collectors.toList());

	}

	/**
	 * Columns outside all five groups are dropped, and no name is in two groups, so putAll never
	 * overwrites.
	 */
	private List<Map<String, Object>> convertToType(List<Map<String, Object>> podLines) {

		return podLines.stream()
			.map(csvLines -> {
				Map<String, Object> convertedCsvPodEventLines = new HashMap<>();
				convertedCsvPodEventLines.putAll(convertToPodType(csvLines, String.class, columnsString));
				convertedCsvPodEventLines.putAll(convertToPodType(csvLines, Boolean.class, columnsBoolean));
				convertedCsvPodEventLines.putAll(convertToPodType(csvLines, Double.class, columnsDouble));
				convertedCsvPodEventLines.putAll(convertToPodType(csvLines, Date.class, columnsDate));
				convertedCsvPodEventLines.putAll(convertToPodType(csvLines, Long.class, columnsLong));
				return convertedCsvPodEventLines;
			})
			.collect(Collectors.toList());
	}

	/**
	 * Absent or null columns are left out, while blank ones stay with a null value.
	 */
	private Map<String, Object> convertToPodType(Map<String, Object> line, Class<?> type, String... columns) {
		
		Map<String, Object> newLine = new HashMap<>();
		
		Arrays.asList(columns).stream()
		.filter(key -> ! Objects.isNull(line.get(key)))
		.forEach(column -> {
			
			if (line.get(column).toString().isBlank()) {
				newLine.put(column, null);
			} else {
				// Only the five types passed by convertToType reach a case; default would drop the
				// column.
				switch (type.getSimpleName()) {
				case "String":
					newLine.put(column, line.get(column));
					break;
					
				case "Boolean":
					// True only for the text true in any case; 1 or yes give false.
					newLine.put(column, Boolean.valueOf((String) line.get(column)));
					break;
				
				case "Double":
					newLine.put(column, Double.valueOf((String) line.get(column)));
					break;
				
				case "Date":
					try {
						// A new SimpleDateFormat per value, lenient by default, parsing only the
						// leading yyyy-MM-dd part.
						newLine.put(column,
								new SimpleDateFormat("yyyy-MM-dd").parse(line.get(column).toString()));
					} catch (ParseException e) {
						// the file is rejected by toPodEvents, as for a value that is not a number
						throw new IllegalArgumentException("error while parsing. conversion failed", e);
					}
					break;
				
				case "Long":
					newLine.put(column, Double.valueOf((String) line.get(column)).longValue());
					break;
				default:
					break;
				}
			}
		});
		return newLine;
	}

	public String getFileName() {
		// An empty name for a missing path makes the callers' contains checks false instead of
		// throwing.
		return filePath != null ? filePath.getFileName().toString() : "";
	}
}
