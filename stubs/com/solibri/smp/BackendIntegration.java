// Stand-in for the host application's BackendIntegration, which no registry serves: in place of
// sending each metric to the backend server, it keeps them, in order, in sentMetrics.
package com.solibri.smp;

import com.solibri.os.data.metrics.UsageMetrics;

import java.util.ArrayList;
import java.util.List;

public class BackendIntegration {

    public final List<UsageMetrics> sentMetrics = new ArrayList<>();

    public void sendDesktopUsageMetric(UsageMetrics usageMetrics) {
        sentMetrics.add(usageMetrics);
    }
}
