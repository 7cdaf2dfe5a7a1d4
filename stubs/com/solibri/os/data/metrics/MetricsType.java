// Stand-in for the host application's MetricsType, which no registry serves.
package com.solibri.os.data.metrics;

public enum MetricsType {
    EVENT,
    EXCEPTION
}
