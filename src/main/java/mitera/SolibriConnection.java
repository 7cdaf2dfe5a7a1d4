/*
 * Turns each tracking call into one UsageMetrics record and hands it straight to
 * BackendIntegration.sendDesktopUsageMetric, with no queueing or batching. Each public track
 * method picks a metrics type (EVENT, or EXCEPTION for the error-string overloads) and a source
 * tag of user or internal, and fills only its own payload slots, leaving the rest null.
 * createMetrics then adds the current time, the session and product values from the startup
 * params, and the project and score identifiers from the runtime params. The constructor does not
 * set the runtime params, so setAnalyticsRuntimeParams must be called before the first track call.
 * connect and disconnectSession do nothing.
 */
package mitera;

import com.solibri.os.data.metrics.MetricsType;
import com.solibri.os.data.metrics.UsageMetrics;
import com.solibri.smp.BackendIntegration;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Internal implementation of the {@link AnalyticsConnection} interface.
 * Communication with the backend is handled by {@link BackendIntegration}.
 */
public class SolibriConnection implements AnalyticsConnection {

    /**
     * Indicates that the source of an analytics call was an automatic, internal one
     */
    public static final String SOURCE_INTERNAL = "internal";

    /**
     * Indicates that the source of an analytics call was a user-initiated one
     */
    public static final String SOURCE_USER = "user";

    /**
     * Each track call makes one synchronous send through this object, and nothing here catches
     * errors, so any exception from the send reaches the caller.
     */
    BackendIntegration backendIntegration;
    /**
     * Read again on every createMetrics call, so replacing it affects only records built
     * afterwards. It must be non-null whenever a track method runs.
     */
    AnalyticsStartupParams startupParams;
    /**
     * Null after construction. Until setAnalyticsRuntimeParams supplies a value, createMetrics
     * throws NullPointerException at getProjectUuid.
     */
    AnalyticsRuntimeParams runtimeParams;

    public SolibriConnection(BackendIntegration backendIntegration, AnalyticsStartupParams startupParams) {
        this.startupParams = startupParams;
        this.backendIntegration = backendIntegration;
    }

    /**
     * Takes a single millisecond reading and uses it both as the record's time and inside the
     * Objects.hash value, so the two always agree. For example, two calls with the same session,
     * type and action in the same millisecond yield equal hash values.
     */
    private UsageMetrics createMetrics(MetricsType metricsType, String eventCategory, String action, BigDecimal valueNum, String valueString, List<String> sequenceStrings, Map<String, Object> nameValuePairs, String errorType, String errorMessage, String source, String sourceDetail) {
        long timeNumOfStart = System.currentTimeMillis();
        // Objects.hash depends on argument order and accepts a null action, which the
        // category-only overloads pass.
        return new UsageMetrics(metricsType, BigDecimal.valueOf(timeNumOfStart), eventCategory, action, errorType, errorMessage, valueNum,
                valueString, sequenceStrings, nameValuePairs, source, sourceDetail, startupParams.getIsAutorun(), startupParams.getSessionID(),
                startupParams.getCompanyUuid(), startupParams.getProductEdition(), startupParams.getProductLanguage(),
                startupParams.getProductVersion(), startupParams.getProductBuildNumber(),
                startupParams.getLicenseKeyType(), Objects.hash(startupParams.getSessionID(), metricsType, action, timeNumOfStart),
                runtimeParams.getProjectUuid(), runtimeParams.getScoreUuid());
    }

    /**
     * Sending goes through the BackendIntegration given to the constructor, so no setup is needed.
     * The passed params are ignored and do not replace startupParams.
     */
    @Override
    public void connect(AnalyticsStartupParams analyticsStartupParams) {
        // not required to do anything
    }

    /**
     * Category-only user event: action, values, metadata and error slots are all null.
     */
    @Override
    public void trackEvent(String eventCategory) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, null, null, null, null, null, null, null, SOURCE_USER, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackEvent(String eventCategory, String action) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, null, null, null, SOURCE_USER, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * Routed to the four-string overload, so the record becomes an EXCEPTION. The throwable's
     * message goes in as errorType and the stack frames, joined by Arrays.toString, go in as
     * errorMessage, e.g. "[A.run(A.java:10), B.main(B.java:3)]". The message may be null; a null
     * throwable throws NullPointerException.
     */
    @Override
    public void trackEvent(String eventCategory, String action, Throwable throwable) {
        trackEvent(eventCategory, action, throwable.getMessage(), Arrays.toString(throwable.getStackTrace()));
    }

    @Override
    public void trackEvent(String eventCategory, String action, double value) {
        // BigDecimal.valueOf(double) keeps the double's shortest decimal form, so 0.1 stays 0.1.
        // NaN or infinite values throw NumberFormatException.
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, BigDecimal.valueOf(value), null, null, null, null, null, SOURCE_USER, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * The list is passed on as given, not copied, unlike the map overloads.
     */
    @Override
    public void trackEvent(String eventCategory, String action, List<String> sequenceStrings) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, sequenceStrings, null, null, null, SOURCE_USER, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * The map is copied before sending, so later changes by the caller do not reach the record. A
     * null map throws NullPointerException in the HashMap constructor.
     */
    @Override
    public void trackEvent(String eventCategory, String action, Map<String, String> nameValuePairs) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, copyMap(nameValuePairs), null, null, SOURCE_USER, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackEvent(String eventCategory, String action, String valueString) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, valueString, null, null, null, null, SOURCE_USER, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * Same as the two-argument user event, but also fills sourceDetail.
     */
    @Override
    public void trackEventWithSourceView(String eventCategory, String action, String sourceDetail) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, null, null, null, SOURCE_USER, sourceDetail);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackEventWithSourceView(String eventCategory, String action, Map<String, String> nameValuePairs, String sourceDetail) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, copyMap(nameValuePairs), null, null, SOURCE_USER, sourceDetail);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * The internal overloads mirror the user ones one for one and differ only in the
     * SOURCE_INTERNAL tag.
     */
    @Override
    public void trackInternalEvent(String eventCategory) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, null, null, null, null, null, null, null, SOURCE_INTERNAL, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackInternalEvent(String eventCategory, String action) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, null, null, null, SOURCE_INTERNAL, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * Like the user variant, this becomes an EXCEPTION record with the message as errorType and
     * the stack trace as errorMessage, but tagged internal.
     */
    @Override
    public void trackInternalEvent(String eventCategory, String action, Throwable throwable) {
        trackInternalEvent(eventCategory, action, throwable.getMessage(), Arrays.toString(throwable.getStackTrace()));
    }

    @Override
    public void trackInternalEvent(String eventCategory, String action, double value) {
        // Same decimal conversion as the user variant. NaN and infinity throw before anything
        // is sent.
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, BigDecimal.valueOf(value), null, null, null, null, null, SOURCE_INTERNAL, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackInternalEvent(String eventCategory, String action, List<String> sequenceStrings) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, sequenceStrings, null, null, null, SOURCE_INTERNAL, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackInternalEvent(String eventCategory, String action, Map<String, String> nameValuePairs) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, copyMap(nameValuePairs), null, null, SOURCE_INTERNAL, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackInternalEvent(String eventCategory, String action, String valueString) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, valueString, null, null, null, null, SOURCE_INTERNAL, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * The connection keeps no session of its own, so there is nothing to release, and later track
     * calls still send.
     */
    @Override
    public void disconnectSession() {
        // not required to do anything
    }

    /**
     * createMetrics reads the new params from the next call on. Records built earlier keep the
     * values they were built with.
     */
    @Override
    public void setAnalyticsStartupParams(AnalyticsStartupParams analyticsStartupParams) {
        this.startupParams = analyticsStartupParams;
    }

    /**
     * Unlike the other user overloads, this sends MetricsType.EXCEPTION, and the two strings fill
     * the error slots rather than the value slots.
     */
    @Override
    public void trackEvent(String eventCategory, String action, String errorType, String errorMessage) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EXCEPTION, eventCategory, action, null, null, null, null, errorType, errorMessage, SOURCE_USER, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackInternalEvent(String eventCategory, String action, String errorType, String errorMessage) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EXCEPTION, eventCategory, action, null, null, null, null, errorType, errorMessage, SOURCE_INTERNAL, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * Supplies projectUuid and scoreUuid for every later record and must be called before any
     * track call.
     */
    @Override
    public void setAnalyticsRuntimeParams(AnalyticsRuntimeParams analyticsRuntimeParams) {
        this.runtimeParams = analyticsRuntimeParams;
    }

    /**
     * Accepts maps with any value type. copyMap widens them to Map<String, Object>, as it does for
     * the String-valued overloads.
     */
    @Override
    public void trackWithMetadata(String eventCategory, String action, Map<String, ?> nameValuePairs) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, copyMap(nameValuePairs), null, null, SOURCE_USER, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    @Override
    public void trackInternalWithMetadata(String eventCategory, String action, Map<String, ?> nameValuePairs) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, copyMap(nameValuePairs), null, null, SOURCE_INTERNAL, null);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * Combines the metadata copy with sourceDetail, tagged as user-initiated.
     */
    @Override
    public void trackWithMetadataAndSourceView(String eventCategory, String action, Map<String, ?> nameValuePairs, String sourceDetail) {
        UsageMetrics sourceMessage = createMetrics(MetricsType.EVENT, eventCategory, action, null, null, null, copyMap(nameValuePairs), null, null, SOURCE_USER, sourceDetail);
        backendIntegration.sendDesktopUsageMetric(sourceMessage);
    }

    /**
     * Shallow HashMap copy that also turns Map<String, T> into the Map<String, Object> that
     * UsageMetrics takes. The original's entry order is not kept, and a null argument throws
     * NullPointerException.
     */
    private static <T> Map<String, Object> copyMap(Map<String, T> original) {
        return new HashMap<String, Object>(original);
    }
}
