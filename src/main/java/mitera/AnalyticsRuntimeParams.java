package mitera;

/**
 * The params of the host application's current work, stamped on every metric record.
 */
public class AnalyticsRuntimeParams {

    private final String projectUuid;
    private final String scoreUuid;

    /**
     * Must be set on SolibriConnection before the first track call, or tracking throws
     * NullPointerException.
     */
    public AnalyticsRuntimeParams(String projectUuid, String scoreUuid) {
        this.projectUuid = projectUuid;
        this.scoreUuid = scoreUuid;
    }

    public String getProjectUuid() {
        return projectUuid;
    }

    public String getScoreUuid() {
        return scoreUuid;
    }
}
