/*
 * A single job type, GCM, tied to the fixed job id 1000.
 */
package app.auth;

public enum JobType {
    GCM(1000);

    private final Integer jobId;

    JobType(Integer jobId) {
        this.jobId = jobId;
    }

    public Integer getJobId() {
        return jobId;
    }
}
