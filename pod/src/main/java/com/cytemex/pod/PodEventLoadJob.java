/*
 * Scans the "in" subfolder of a configured pod event folder for B2B pod event CSV files and loads
 * each valid one into the ct_pod_event custom table. Each matching file is wrapped in a
 * PodEventValidator, moved to ongoing and checked. A file ends in rejected when its name, header
 * or parsing fails, or when an Event_ID repeats in it or already exists in the table. Otherwise
 * its rows are persisted before it moves to processed.
 */
package com.cytemex.pod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class PodEventLoadJob extends Job {

	@Inject
	protected ParamBeanFactory paramBeanFactory;

	@Inject
	private CustomTableApi customTableApi;

	@Inject
	private CustomTableService customTableService;

	/**
	 * Set at the start of each execute call so the helper methods can report to the current run.
	 */
	private JobExecutionResultImpl jobExecutionResult;
	/**
	 * Captured from the job instance in execute and put back by persistPodEvents once a file's
	 * events are created.
	 */
	private JobInstance followingJob;

	@Override
	protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
		log.info("checking pod event file");
		jobExecutionResult = result;
		followingJob = jobInstance.getFollowingJob();
		String rootPodEventFolderPath = retrieveFolderPath();

		// Without a configured folder the job ends with nothing processed and no error reported.
		if (rootPodEventFolderPath == null || rootPodEventFolderPath.isBlank()) {
			return;
		}

		// Plain concatenation, so the configured value needs its own leading separator.
		String podEventFolderName = paramBeanFactory.getChrootDir() + rootPodEventFolderPath;

		// A missing in folder makes Files.walk fail with the IOException caught below.
		try (Stream<Path> paths = Files.walk(Paths.get(podEventFolderName).resolve(Path.of("in")))) {

			result.setNbItemsToProcess(1L);

			// The stream is lazy, so each file is moved, checked and loaded before the next is
			// reached. A B2B_PS_POD_EVENT name does not contain B2B_POD_EVENT, so such files are
			// left in place.
			paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
				.filter(path -> path.getFileName().toString().contains(PodEventValidator.B2B_FILE))
				.map(csvFilePath -> new PodEventValidator(result, csvFilePath))
				.peek(csvFile -> csvFile.toOngoingFolder())
				.filter(podEventFile -> {

					boolean isValidPod = podEventFile.isFileValid();

					if (!isValidPod) {
						podEventFile.toRejectedFolder();
						jobExecutionResult.addReport(
								String.format("Fichier PoD_Event %s est non conforme", podEventFile.getFileName()));
						log.warn(
								"the pod event file(s) is not in valid format, it will be moved to rejected directory");
					}

					return isValidPod;
				})
				.forEach(podEventFile -> {
					List<Map<String, Object>> podEventsEntries = podEventFile
						.toPodEvents(false);

					// parsing failed: the file has already been rejected
					if (podEventsEntries == null) {
						return;
					}

					if (isPodEventEntriesDuplicated(podEventsEntries)) {
						podEventFile.toRejectedFolder();
						jobExecutionResult
							.addReport("\n Fichier PoD_Event " + podEventFile.getFileName() + " avec Event_ID en doublon");
						log.warn("Fichier PoD_Event {} avec Event_ID en doublon", podEventFile.getFileName());
					} else {
						// the events are persisted before the file goes to processed, so that a failure does not leave it there
						if (!podEventsEntries.isEmpty()) {
							persistPodEvents(podEventsEntries);
						}
						podEventFile.toProcessedFolder();
					}
				});

		} catch (IOException e) {
			jobExecutionResult.registerError("there was a problem during files reading");
			log.error("there was a problem during files reading", e);
		}
	}


	/**
	 * Example: ids 5, 5, 7 give a set of 2 against 3 rows, so the result is true with no table
	 * lookup. Ids 5, 7 are looked up in turn, stopping at the first one found. Rows lacking
	 * EVENT_ID add null, so two such rows count as a duplicate.
	 */
	private boolean isPodEventEntriesDuplicated(List<Map<String, Object>> podEventsEntries) {
		Set<Object> eventIds = new HashSet<>();

		podEventsEntries.forEach(entries -> eventIds.add(entries.get("EVENT_ID")));

		return podEventsEntries.size() != eventIds.size()
			|| eventIds.stream()
				.filter(eventId -> Objects.nonNull(eventId)
					&& customTableService
						.containsRecordOfTableByColumn("ct_pod_event",
							"cf_pevent_id", Long.valueOf(eventId.toString())))
				.findFirst()
				.isPresent();
	}

	private String retrieveFolderPath() {
		return (String) appProvider.getCfValue("cf_prv_pod_event_folder_path");
	}

	private void persistPodEvents(List<Map<String, Object>> podEventsEntries) {
		CustomTableDataDto customTableDataDto = new CustomTableDataDto();
		customTableDataDto.setOverwrite(false);
		customTableDataDto.setCustomTableCode("ct_pod_event");
		customTableDataDto.setValues(podEventsEntries.stream()
			.map(this::toPodEventCustomEntityInstance)
			.collect(Collectors.toList()));

		customTableApi.create(customTableDataDto);
		jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
	}

	private CustomTableRecordDto toPodEventCustomEntityInstance(Map<String, Object> stringMap) {
		CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
		customTableRecordDto.setTableName("ct_pod_event");
		customTableRecordDto.setValues(new LinkedHashMap<>());

		LinkedHashMap<String, Object> values = customTableRecordDto.getValues();
		// Example: EXT_ID becomes cf_pevent_ext_id.
		stringMap.keySet().forEach(key -> values.put("cf_pevent_" + key.toLowerCase(), stringMap.get(key)));

		// A row without EVENT_ID gets a null cf_pevent_id.
		values.put("cf_pevent_id", values.remove("cf_pevent_event_id"));
		// Every new record starts with core status CREE.
		values.put("cf_pevent_statut_core", "CREE");

		return customTableRecordDto;
	}


	@Override
	public JobCategoryEnum getJobCategory() {
		return CyberixJobCategoryEnum.MEDIATION;
	}

}
