/*
 * Picks up PoD event CSV files from an "in" folder below the chroot directory, checks each one,
 * and writes values from the accepted files back onto existing rows of the ct_pod_event custom
 * table. execute drives a single lazy stream. Each matching file is moved to an ongoing folder,
 * validated, parsed and checked against the table. It is then moved to rejected or processed, and
 * its entries are handed to updatePodEvents. isHeaderPresent and updatePodEvents both report
 * through the result that execute stores in a field, so they depend on execute having set it
 * first. The following job is detached at the start and reattached only once an entry has been
 * updated, so a run with nothing to update leaves it unset on the instance.
 */
package com.cytemex.pod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

/**
 * Stateless bean run through execute; getJobCategory files it among mediation jobs.
 */
@Stateless
public class PsPodEventJob extends Job {

    @Inject
    protected ParamBeanFactory paramBeanFactory;

    @Inject
    private CustomTableService customTableService;

    /**
     * Result of the current run, kept so the stream lambdas and the helper methods can add reports
     * and errors to it; overwritten at the start of every execute call.
     */
    private JobExecutionResultImpl jobExecutionResult;

    /**
     * Following job taken off the job instance when execute starts; updatePodEvents puts it back
     * after each updated entry.
     */
    private JobInstance followingJob;

    /**
     * Returns early, without walking any folder, when the folder-path setting is null or blank,
     * and in that case the following job stays detached. Otherwise every matching file is handled
     * in turn and one empty report line is added at the end.
     */
    @Override
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        log.info("checking ps pod event file");
        jobExecutionResult = result;
        followingJob = jobInstance.getFollowingJob();
        // Clearing the following job here means it is chained only if updatePodEvents later
        // restores it.
        jobInstance.setFollowingJob(null);

        String rootPodEventFolderPath = retrieveFolderPath();

        if (rootPodEventFolderPath == null || rootPodEventFolderPath.isBlank()) {
            return;
        }
        // The chroot dir and the setting are joined by plain string concatenation, with no
        // separator added, and "in" is then resolved below the result. For example, "/opt/chroot"
        // and "/pod_event" give "/opt/chroot/pod_event/in". The walk also descends into
        // subfolders, and try-with-resources closes it.
        try (Stream<Path> paths = Files.walk(Paths.get(paramBeanFactory.getChrootDir() + rootPodEventFolderPath).resolve(Path.of("in")))) {
            // Only regular files whose name contains PS_B2B_FILE are taken, and symbolic links are
            // not followed. The stream is sequential and lazy, so each file passes through every
            // stage below, including its moves and database updates, before the next path is read
            // from the walk. peek moves each file to the ongoing folder before validation, so
            // later moves start from there.
            paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)).filter(path -> path.getFileName().toString().contains(PodEventValidator.PS_B2B_FILE))
                    .map(csvFilePath -> new PodEventValidator(result, csvFilePath)).peek(csvFile -> csvFile.toOngoingFolder()).filter(podEventFile -> {
                        boolean isValidPod = podEventFile.isFileValid();
                        // An invalid file goes to the rejected folder and gets a report line with
                        // its name. Returning false drops it from the stream, so it is never
                        // parsed.
                        if (!isValidPod) {
                            podEventFile.toRejectedFolder();
                            jobExecutionResult.addReport(String.format("Fichier PoD_Event %s est non conforme", podEventFile.getFileName()));
                            log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");

                        }
                        return isValidPod;
                    }).map(podEventFile -> {
                        List<Map<String, Object>> podEventsEntries = podEventFile.toPodEvents(true);
                        // parsing failed: the file has already been rejected
                        if (podEventsEntries == null) {
                            return Collections.<Map<String, Object>>emptyList();
                        }
                        // A file with no entries, or with any entry whose ID_HEADER is not already
                        // in ct_pod_event, is rejected as a whole and contributes an empty list,
                        // so none of its rows are updated. Otherwise it is moved to processed
                        // before its entries are written.
                        if (!isHeaderPresent(podEventsEntries)) {
                            podEventFile.toRejectedFolder();
                            log.warn("Fichier PoD_Event {} avec Event_ID en doublon", podEventFile.getFileName());

                            podEventsEntries = Collections.emptyList();
                        } else {
                            podEventFile.toProcessedFolder();
                        }
                        return podEventsEntries;
                    }).forEach(this::updatePodEvents);
            // Reached only when the walk finishes without an exception.
            jobExecutionResult.addReport("");
        } catch (IOException | BusinessException e) {
            jobExecutionResult.registerError("there was a problem during files reading");
            log.error("there was a problem during files reading", e);
        }

    }

    /**
     * Returns true only when the list is non-empty and every entry's ID_HEADER, parsed as a long,
     * exists as cf_pevent_id in ct_pod_event. The isEmpty guard matters because allMatch on an
     * empty stream is true. allMatch stops at the first missing id, so only that one is reported.
     * For example, with ids 10, 11 and 12 where 11 is missing, the report gets "11 est absent" and
     * 12 is never queried.
     */
    private boolean isHeaderPresent(List<Map<String, Object>> podEventsEntries) {
        return !podEventsEntries.isEmpty() && podEventsEntries.stream().allMatch(pod -> {
            // ID_HEADER must be a String holding a decimal long, otherwise the cast or
            // Long.valueOf throws.
            boolean isPresent = customTableService.containsRecordOfTableByColumn("ct_pod_event", "cf_pevent_id", Long.valueOf((String) pod.get("ID_HEADER")));
            if (!isPresent) {
                jobExecutionResult.addReport("\n " + pod.get("ID_HEADER") + " est absent");
            }
            return isPresent;
        });
    }

    /**
     * For each entry, loads the matching ct_pod_event row by its ID_HEADER and rebuilds it as a
     * column-name map. The map goes to customTableService.update, so one update is issued per
     * entry, in list order.
     */
    @SuppressWarnings("unchecked")
    private void updatePodEvents(List<Map<String, Object>> podToUpdate) {
        podToUpdate.stream().forEach(map -> {
            // The unchecked cast relies on a native select * returning each row as an Object[].
            // setMaxResults(1) keeps only the first row if several share the same id.
            List<Object[]> results = customTableService.getEntityManager()
                    .createNativeQuery("select * from ct_pod_event where cf_pevent_id =:peventId").setParameter("peventId", Long.valueOf((String) map.get("ID_HEADER")))
                    .setMaxResults(1).getResultList();
            // If no row is found, this map stays empty, because every put happens inside the loop
            // over results. The indexClass override is skipped as well, and update is still called
            // with the empty map.
            Map<String, Object> result = new HashMap<>();
            // copy the existing row column by column, then override the subscribed power of the given class
            results.stream().forEach(obj -> {
                // Columns are read by position 0 to 85, so this depends on the table's physical
                // column order matching the keys below. A row shorter than 86 columns makes the
                // later indexes throw ArrayIndexOutOfBoundsException. Null columns are left out of
                // the map rather than stored as null.
                if (Objects.nonNull(obj[0])) {
                    result.put("id", obj[0]);
                }
                if (Objects.nonNull(obj[1])) {
                    result.put("cf_pevent_id", obj[1]);
                }
                if (Objects.nonNull(obj[2])) {
                    result.put("cf_pevent_ext_id", obj[2]);
                }
                if (Objects.nonNull(obj[3])) {
                    result.put("cf_pevent_event_date", obj[3]);
                }
                if (Objects.nonNull(obj[4])) {
                    result.put("cf_pevent_event_nature", obj[4]);
                }
                if (Objects.nonNull(obj[5])) {
                    result.put("cf_pevent_statut_core", obj[5]);
                }
                if (Objects.nonNull(obj[6])) {
                    result.put("cf_pevent_process_date", obj[6]);
                }
                if (Objects.nonNull(obj[7])) {
                    result.put("cf_pevent_err_code", obj[7]);
                }
                if (Objects.nonNull(obj[8])) {
                    result.put("cf_pevent_err_message", obj[8]);
                }
                if (Objects.nonNull(obj[9])) {
                    result.put("cf_pevent_grid_contract", obj[9]);
                }
                if (Objects.nonNull(obj[10])) {
                    result.put("cf_pevent_arp_eic_code", obj[10]);
                }
                if (Objects.nonNull(obj[11])) {
                    result.put("cf_pevent_supplier_eic_code", obj[11]);
                }
                if (Objects.nonNull(obj[12])) {
                    result.put("cf_pevent_address_street_num", obj[12]);
                }
                if (Objects.nonNull(obj[13])) {
                    result.put("cf_pevent_address_street", obj[13]);
                }
                if (Objects.nonNull(obj[14])) {
                    result.put("cf_pevent_address_staircase", obj[14]);
                }
                if (Objects.nonNull(obj[15])) {
                    result.put("cf_pevent_address_floor", obj[15]);
                }
                if (Objects.nonNull(obj[16])) {
                    result.put("cf_pevent_locality", obj[16]);
                }
                if (Objects.nonNull(obj[17])) {
                    result.put("cf_pevent_zip_code", obj[17]);
                }
                if (Objects.nonNull(obj[18])) {
                    result.put("cf_pevent_city", obj[18]);
                }
                if (Objects.nonNull(obj[19])) {
                    result.put("cf_pevent_country", obj[19]);
                }
                if (Objects.nonNull(obj[20])) {
                    result.put("cf_pevent_code_insee", obj[20]);
                }
                if (Objects.nonNull(obj[21])) {
                    result.put("cf_pevent_etat_contractuel_enedis", obj[21]);
                }
                if (Objects.nonNull(obj[22])) {
                    result.put("cf_pevent_borne_fixe", obj[22]);
                }
                if (Objects.nonNull(obj[23])) {
                    result.put("cf_pevent_type_hebergement", obj[23]);
                }
                if (Objects.nonNull(obj[24])) {
                    result.put("cf_pevent_fta", obj[24]);
                }
                if (Objects.nonNull(obj[25])) {
                    result.put("cf_pevent_date_der_modif_fta", obj[25]);
                }
                if (Objects.nonNull(obj[26])) {
                    result.put("cf_pevent_cal_four", obj[26]);
                }
                if (Objects.nonNull(obj[27])) {
                    result.put("cf_pevent_cal_dist", obj[27]);
                }
                if (Objects.nonNull(obj[28])) {
                    result.put("cf_pevent_puiss_souscrite", obj[28]);
                }
                if (Objects.nonNull(obj[29])) {
                    result.put("cf_pevent_date_der_augment_ps", obj[29]);
                }
                if (Objects.nonNull(obj[30])) {
                    result.put("cf_pevent_date_der_diminu_ps", obj[30]);
                }
                if (Objects.nonNull(obj[31])) {
                    result.put("cf_pevent_segment_prm", obj[31]);
                }
                if (Objects.nonNull(obj[32])) {
                    result.put("cf_pevent_num_depannage", obj[32]);
                }
                if (Objects.nonNull(obj[33])) {
                    result.put("cf_pevent_type_compteur", obj[33]);
                }
                if (Objects.nonNull(obj[34])) {
                    result.put("cf_pevent_num_serie", obj[34]);
                }
                if (Objects.nonNull(obj[35])) {
                    result.put("cf_pevent_ppt_compt", obj[35]);
                }
                if (Objects.nonNull(obj[36])) {
                    result.put("cf_pevent_access_compt", obj[36]);
                }
                if (Objects.nonNull(obj[37])) {
                    result.put("cf_pevent_coeff_lecture_compt", obj[37]);
                }
                if (Objects.nonNull(obj[38])) {
                    result.put("cf_pevent_id_plage_heures_creuses", obj[38]);
                }
                if (Objects.nonNull(obj[39])) {
                    result.put("cf_pevent_plage_heures_creuses", obj[39]);
                }
                if (Objects.nonNull(obj[40])) {
                    result.put("cf_pevent_intensite_disjoncteur", obj[40]);
                }
                if (Objects.nonNull(obj[41])) {
                    result.put("cf_pevent_calibre_disjoncteur", obj[41]);
                }
                if (Objects.nonNull(obj[42])) {
                    result.put("cf_pevent_periodicite_releve", obj[42]);
                }
                if (Objects.nonNull(obj[43])) {
                    result.put("cf_pevent_tele_oper", obj[43]);
                }
                if (Objects.nonNull(obj[44])) {
                    result.put("cf_pevent_cat_client", obj[44]);
                }
                if (Objects.nonNull(obj[45])) {
                    result.put("cf_pevent_resid_client", obj[45]);
                }
                if (Objects.nonNull(obj[46])) {
                    result.put("cf_pevent_sensible_prm", obj[46]);
                }
                if (Objects.nonNull(obj[47])) {
                    result.put("cf_pevent_niv_ouvert_compt", obj[47]);
                }
                if (Objects.nonNull(obj[48])) {
                    result.put("cf_pevent_autoproducteur", obj[48]);
                }
                if (Objects.nonNull(obj[49])) {
                    result.put("cf_pevent_autoconso_collectif", obj[49]);
                }
                if (Objects.nonNull(obj[50])) {
                    result.put("cf_pevent_etat_alim_prm", obj[50]);
                }
                if (Objects.nonNull(obj[51])) {
                    result.put("cf_pevent_domaine_tension", obj[51]);
                }
                if (Objects.nonNull(obj[52])) {
                    result.put("cf_pevent_tension_livraison", obj[52]);
                }
                if (Objects.nonNull(obj[53])) {
                    result.put("cf_pevent_mode_alimentation", obj[53]);
                }
                if (Objects.nonNull(obj[54])) {
                    result.put("cf_pevent_puiss_raccord", obj[54]);
                }
                if (Objects.nonNull(obj[55])) {
                    result.put("cf_pevent_date_coup", obj[55]);
                }
                if (Objects.nonNull(obj[56])) {
                    result.put("cf_pevent_motif_coup", obj[56]);
                }
                if (Objects.nonNull(obj[57])) {
                    result.put("cf_pevent_local_coup", obj[57]);
                }
                if (Objects.nonNull(obj[58])) {
                    result.put("cf_pevent_puiss_lim", obj[58]);
                }
                if (Objects.nonNull(obj[59])) {
                    result.put("cf_pevent_motif_lim", obj[59]);
                }
                if (Objects.nonNull(obj[60])) {
                    result.put("cf_pevent_branchement_provisoire", obj[60]);
                }
                if (Objects.nonNull(obj[61])) {
                    result.put("cf_pevent_gps_longitude", obj[61]);
                }
                if (Objects.nonNull(obj[62])) {
                    result.put("cf_pevent_gps_latitude", obj[62]);
                }
                if (Objects.nonNull(obj[63])) {
                    result.put("cf_pevent_gps_altitudevaleur", obj[63]);
                }
                if (Objects.nonNull(obj[64])) {
                    result.put("cf_pevent_gps_altitudeunite", obj[64]);
                }
                if (Objects.nonNull(obj[65])) {
                    result.put("cf_pevent_gps_qualite", obj[65]);
                }
                if (Objects.nonNull(obj[66])) {
                    result.put("cf_pevent_event_type", obj[66]);
                }
                if (Objects.nonNull(obj[67])) {
                    result.put("cf_pevent_load_date", obj[67]);
                }
                if (Objects.nonNull(obj[68])) {
                    result.put("cf_pevent_elec_puiss_souscrite_1", obj[68]);
                }
                if (Objects.nonNull(obj[69])) {
                    result.put("cf_pevent_elec_puiss_souscrite_2", obj[69]);
                }
                if (Objects.nonNull(obj[70])) {
                    result.put("cf_pevent_elec_puiss_souscrite_3", obj[70]);
                }
                if (Objects.nonNull(obj[71])) {
                    result.put("cf_pevent_elec_puiss_souscrite_4", obj[71]);
                }
                if (Objects.nonNull(obj[72])) {
                    result.put("cf_pevent_elec_puiss_souscrite_5", obj[72]);
                }
                if (Objects.nonNull(obj[73])) {
                    result.put("cf_pevent_elec_puiss_souscrite_6", obj[73]);
                }
                if (Objects.nonNull(obj[74])) {
                    result.put("cf_pevent_elec_puiss_souscrite_7", obj[74]);
                }
                if (Objects.nonNull(obj[75])) {
                    result.put("cf_pevent_elec_puiss_souscrite_8", obj[75]);
                }
                if (Objects.nonNull(obj[76])) {
                    result.put("cf_pevent_elec_puiss_souscrite_classe_1", obj[76]);
                }
                if (Objects.nonNull(obj[77])) {
                    result.put("cf_pevent_elec_puiss_souscrite_classe_2", obj[77]);
                }
                if (Objects.nonNull(obj[78])) {
                    result.put("cf_pevent_elec_puiss_souscrite_classe_3", obj[78]);
                }
                if (Objects.nonNull(obj[79])) {
                    result.put("cf_pevent_elec_puiss_souscrite_classe_4", obj[79]);
                }
                if (Objects.nonNull(obj[80])) {
                    result.put("cf_pevent_elec_puiss_souscrite_classe_5", obj[80]);
                }
                if (Objects.nonNull(obj[81])) {
                    result.put("cf_pevent_elec_puiss_souscrite_classe_6", obj[81]);
                }
                if (Objects.nonNull(obj[82])) {
                    result.put("cf_pevent_elec_puiss_souscrite_classe_7", obj[82]);
                }
                if (Objects.nonNull(obj[83])) {
                    result.put("cf_pevent_elec_puiss_souscrite_classe_8", obj[83]);
                }
                if (Objects.nonNull(obj[84])) {
                    result.put("cf_pevent_type_flux_core", obj[84]);
                }
                if (Objects.nonNull(obj[85])) {
                    result.put("cf_pevent_profil", obj[85]);
                }
                // For example, indexClass "3" puts cf_pevent_elec_puiss_souscrite_3 and
                // cf_pevent_elec_puiss_souscrite_classe_3 from the entry, replacing the values
                // copied from obj[70] and obj[78]. These two puts have no null check, so a missing
                // entry value is stored as null. A null or empty indexClass skips the override.
                if (StringUtils.isNotEmpty((String) map.get("indexClass"))) {
                    result.put("cf_pevent_elec_puiss_souscrite_" + map.get("indexClass"), map.get("cf_pevent_elec_puiss_souscrite_" + map.get("indexClass")));
                    result.put("cf_pevent_elec_puiss_souscrite_classe_" + map.get("indexClass"), map.get("cf_pevent_elec_puiss_souscrite_classe_" + map.get("indexClass")));
                }

            });
            // The map carries only the non-null columns plus the overridden pair, keyed by column
            // name and including the id from obj[0] when present.
            customTableService.update("ct_pod_event", result);
            // Puts back the following job detached in execute, on the job instance held by the
            // result. Since this runs after every entry, later calls set the same value again.
            jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
        });

    }

    /**
     * Reports the mediation category.
     */
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }

    /**
     * Reads the folder path from the custom field cf_prv_pod_event_folder_path through
     * appProvider. A non-String value makes the cast throw, and null is passed back, which execute
     * treats as nothing to do.
     */
    private String retrieveFolderPath() {
        return (String) appProvider.getCfValue("cf_prv_pod_event_folder_path");
    }
}
