/*
 * Declares the calls a host application uses to record user and internal events and errors, and to
 * set the params stamped on each record. Each trackEvent overload has a trackInternalEvent twin
 * with the same arguments. In SolibriConnection the tests expect the two to differ only in the
 * record's source.
 */
package mitera;

import java.util.List;
import java.util.Map;

/**
 * A connection through which the host application tracks user and internal events and errors.
 */
public interface AnalyticsConnection {

    /**
     * The tests expect connect to send nothing and to leave the startup params given at
     * construction in place.
     */
    void connect(AnalyticsStartupParams analyticsStartupParams);

    void trackEvent(String eventCategory);

    void trackEvent(String eventCategory, String action);

    void trackEvent(String eventCategory, String action, Throwable throwable);

    void trackEvent(String eventCategory, String action, double value);

    void trackEvent(String eventCategory, String action, List<String> sequenceStrings);

    void trackEvent(String eventCategory, String action, Map<String, String> nameValuePairs);

    void trackEvent(String eventCategory, String action, String valueString);

    void trackEventWithSourceView(String eventCategory, String action, String sourceDetail);

    void trackEventWithSourceView(String eventCategory, String action, Map<String, String> nameValuePairs, String sourceDetail);

    void trackInternalEvent(String eventCategory);

    void trackInternalEvent(String eventCategory, String action);

    void trackInternalEvent(String eventCategory, String action, Throwable throwable);

    void trackInternalEvent(String eventCategory, String action, double value);

    void trackInternalEvent(String eventCategory, String action, List<String> sequenceStrings);

    void trackInternalEvent(String eventCategory, String action, Map<String, String> nameValuePairs);

    void trackInternalEvent(String eventCategory, String action, String valueString);

    void disconnectSession();

    /**
     * Like setAnalyticsRuntimeParams, this takes effect from the next record onward.
     */
    void setAnalyticsStartupParams(AnalyticsStartupParams analyticsStartupParams);

    /**
     * Takes the error as two strings; the Throwable overload is the other way to report an error.
     */
    void trackEvent(String eventCategory, String action, String errorType, String errorMessage);

    void trackInternalEvent(String eventCategory, String action, String errorType, String errorMessage);

    void setAnalyticsRuntimeParams(AnalyticsRuntimeParams analyticsRuntimeParams);

    /**
     * Unlike the Map<String, String> overloads, any value type is accepted, so numbers go in as
     * they are.
     */
    void trackWithMetadata(String eventCategory, String action, Map<String, ?> nameValuePairs);

    void trackInternalWithMetadata(String eventCategory, String action, Map<String, ?> nameValuePairs);

    void trackWithMetadataAndSourceView(String eventCategory, String action, Map<String, ?> nameValuePairs, String sourceDetail);
}
