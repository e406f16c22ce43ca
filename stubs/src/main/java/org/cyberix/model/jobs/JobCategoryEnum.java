// Stand-in of the Cyberix platform: category of a job.
package org.cyberix.model.jobs;

public interface JobCategoryEnum {
}
