// Stand-in for the host application's UsageMetrics, which no registry serves: the metric record,
// holding the values that SolibriConnection.createMetrics passes, in that order.
package com.solibri.os.data.metrics;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public record UsageMetrics(MetricsType metricsType, BigDecimal timeNumOfStart, String eventCategory, String action, String errorType,
        String errorMessage, BigDecimal valueNum, String valueString, List<String> sequenceStrings, Map<String, Object> nameValuePairs,
        String source, String sourceDetail, boolean isAutorun, String sessionID, String companyUuid, String productEdition,
        String productLanguage, String productVersion, String productBuildNumber, String licenseKeyType, int hash, String projectUuid,
        String scoreUuid) {
}
