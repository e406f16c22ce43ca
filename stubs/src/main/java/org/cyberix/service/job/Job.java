// Stand-in of the Cyberix platform: base class of the jobs; the host runs one through execute(jobInstance).
package org.cyberix.service.job;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.base.BaseService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Job {

    protected Logger log = LoggerFactory.getLogger(getClass());

    protected Provider appProvider;

    protected abstract void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException;

    public abstract JobCategoryEnum getJobCategory();

    /** Runs the job in a transaction, with the application provider loaded, as the host does. */
    public JobExecutionResultImpl execute(JobInstance jobInstance) {
        JobExecutionResultImpl result = new JobExecutionResultImpl(jobInstance);
        BaseService.inTransaction(() -> {
            appProvider = BaseService.currentEntityManager().createQuery("select p from Provider p order by p.id", Provider.class)
                    .setMaxResults(1).getSingleResult();
            execute(result, jobInstance);
            return null;
        });
        return result;
    }
}
