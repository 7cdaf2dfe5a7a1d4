/*
 * Sets up a connection to a backend with fixed startup params and then runtime params. It sends a
 * user event, an internal error and a user event with metadata and a source view. It then prints
 * each record the backend kept, in the order it was sent.
 */
import com.solibri.os.data.metrics.UsageMetrics;
import com.solibri.smp.BackendIntegration;
import mitera.AnalyticsRuntimeParams;
import mitera.AnalyticsStartupParams;
import mitera.SolibriConnection;

import java.util.Map;

/**
 * Does the host application's part: creates the connection, makes a few tracking calls and prints
 * each metric that the backend received.
 */
public class TrackingExample {

    public static void main(String[] args) {
        BackendIntegration backend = new BackendIntegration();
        AnalyticsStartupParams startupParams =
                new AnalyticsStartupParams("company-1", false, "session-1", "pro", "en", "9.1", "42", "floating");
        SolibriConnection connection = new SolibriConnection(backend, startupParams);
        // Runtime params must be set before any tracking call, because the tests expect a
        // connection without them to throw NullPointerException.
        connection.setAnalyticsRuntimeParams(new AnalyticsRuntimeParams("project-1", "score-1"));

        connection.trackEvent("view", "zoom", 0.1);
        connection.trackInternalEvent("io", "autosave", new IllegalStateException("disk full"));
        connection.trackWithMetadataAndSourceView("checking", "run", Map.of("rules", 12), "results view");

        for (UsageMetrics metrics : backend.sentMetrics) {
            System.out.println(metrics);
        }
    }
}
