// Stand-in of the Cyberix platform: a configured job, with the job that follows it.
package org.cyberix.model.jobs;

public class JobInstance {

    private JobInstance followingJob;

    public JobInstance getFollowingJob() {
        return followingJob;
    }

    public void setFollowingJob(JobInstance followingJob) {
        this.followingJob = followingJob;
    }
}
