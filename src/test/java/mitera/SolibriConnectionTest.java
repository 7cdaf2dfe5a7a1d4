/*
 * Checks SolibriConnection against a BackendIntegration that appends each record to sentMetrics in
 * order. Each test makes tracking calls and then reads the records back by index. The tests check
 * the record type and source, the field that holds each kind of value, and the stamped params.
 * They also check when nothing is sent.
 */
package mitera;

import com.solibri.os.data.metrics.MetricsType;
import com.solibri.os.data.metrics.UsageMetrics;
import com.solibri.smp.BackendIntegration;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SolibriConnectionTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty backend,
     * and sent(0) is that test's first record.
     */
    private final BackendIntegration backend = new BackendIntegration();
    private final AnalyticsStartupParams startupParams =
            new AnalyticsStartupParams("company-1", true, "session-1", "pro", "en", "9.1", "42", "floating");
    private final SolibriConnection connection = new SolibriConnection(backend, startupParams);

    /**
     * Runs before each test, because tracking without runtime params throws NullPointerException,
     * as failingCallsSendNothing shows.
     */
    @Before
    public void setRuntimeParams() {
        connection.setAnalyticsRuntimeParams(new AnalyticsRuntimeParams("project-1", "score-1"));
    }

    private UsageMetrics sent(int index) {
        return backend.sentMetrics.get(index);
    }

    /**
     * Checks every record, so it passes without checking anything if nothing was sent; callers
     * that need a record count assert it separately.
     */
    private void assertEach(MetricsType metricsType, String source) {
        for (UsageMetrics metrics : backend.sentMetrics) {
            assertEquals(metricsType, metrics.metricsType());
            assertEquals(source, metrics.source());
            assertEquals("category", metrics.eventCategory());
        }
    }

    @Test
    public void userEventSendsOneStampedRecordPerCallWithTheValueInItsField() {
        // The start time is read before the first call and compared with the clock after the
        // calls, so the record's time must fall between the two.
        long before = System.currentTimeMillis();
        connection.trackEvent("category");
        connection.trackEvent("category", "open");
        connection.trackEvent("category", "zoom", 0.1);
        connection.trackEvent("category", "name", "text");
        connection.trackEvent("category", "steps", List.of("a", "b"));
        connection.trackEvent("category", "pairs", Map.of("k", "v"));

        assertEquals(6, backend.sentMetrics.size());
        assertEach(MetricsType.EVENT, SolibriConnection.SOURCE_USER);
        // The one-argument overload leaves action null and does not use an empty string.
        assertNull(sent(0).action());
        assertEquals("open", sent(1).action());
        // The expected value is exactly 0.1 with scale 1, the double's short decimal form, and not
        // its full binary expansion.
        assertEquals(new BigDecimal("0.1"), sent(2).valueNum());
        assertEquals("text", sent(3).valueString());
        assertEquals(List.of("a", "b"), sent(4).sequenceStrings());
        assertEquals(Map.of("k", "v"), sent(5).nameValuePairs());

        UsageMetrics metrics = sent(1);
        // longValueExact throws if the time has a fraction, so this also checks that it is a whole
        // number of milliseconds.
        long time = metrics.timeNumOfStart().longValueExact();
        assertTrue(time >= before && time <= System.currentTimeMillis());
        // The hash expected is Objects.hash of session ID, metrics type, action and start time, in
        // that order.
        assertEquals(Objects.hash("session-1", MetricsType.EVENT, "open", time), metrics.hash());
        assertEquals(List.of("company-1", "session-1", "pro", "en", "9.1", "42", "floating", "project-1", "score-1"),
                List.of(metrics.companyUuid(), metrics.sessionID(), metrics.productEdition(), metrics.productLanguage(),
                        metrics.productVersion(), metrics.productBuildNumber(), metrics.licenseKeyType(), metrics.projectUuid(),
                        metrics.scoreUuid()));
        assertTrue(metrics.isAutorun());
    }

    @Test
    public void userErrorSendsAnExceptionRecordFromTextOrThrowable() {
        Throwable throwable = new IllegalStateException("broken");
        connection.trackEvent("category", "save", "IOException", "disk full");
        connection.trackEvent("category", "load", throwable);

        assertEach(MetricsType.EXCEPTION, SolibriConnection.SOURCE_USER);
        assertEquals("IOException", sent(0).errorType());
        assertEquals("disk full", sent(0).errorMessage());
        // From a Throwable, the test expects the message ("broken") as errorType and the stack
        // trace, joined by Arrays.toString, as errorMessage.
        assertEquals("broken", sent(1).errorType());
        assertEquals(Arrays.toString(throwable.getStackTrace()), sent(1).errorMessage());
    }

    @Test
    public void sourceViewIsRecordedAsSourceDetail() {
        connection.trackEventWithSourceView("category", "click", "3D view");
        connection.trackEventWithSourceView("category", "click", Map.of("k", "v"), "tree");
        // This call takes a Map<String, ?> value, so the Integer 1 is kept as an Integer in the
        // record.
        connection.trackWithMetadataAndSourceView("category", "click", Map.of("n", 1), "table");

        assertEach(MetricsType.EVENT, SolibriConnection.SOURCE_USER);
        assertEquals("3D view", sent(0).sourceDetail());
        assertEquals(Map.of("k", "v"), sent(1).nameValuePairs());
        assertEquals("tree", sent(1).sourceDetail());
        assertEquals(Map.of("n", 1), sent(2).nameValuePairs());
        assertEquals("table", sent(2).sourceDetail());
    }

    @Test
    public void internalEventsAreRecordedWithSourceInternal() {
        connection.trackInternalEvent("category");
        connection.trackInternalEvent("category", "autosave");
        connection.trackInternalEvent("category", "memory", 0.5);
        connection.trackInternalEvent("category", "name", "text");
        connection.trackInternalEvent("category", "steps", List.of("a"));
        connection.trackInternalEvent("category", "pairs", Map.of("k", "v"));

        assertEquals(6, backend.sentMetrics.size());
        assertEach(MetricsType.EVENT, SolibriConnection.SOURCE_INTERNAL);
        assertEquals("autosave", sent(1).action());
        assertEquals(new BigDecimal("0.5"), sent(2).valueNum());
        assertEquals("text", sent(3).valueString());
        assertEquals(List.of("a"), sent(4).sequenceStrings());
        assertEquals(Map.of("k", "v"), sent(5).nameValuePairs());
    }

    @Test
    public void internalErrorSendsAnExceptionRecordWithSourceInternal() {
        Throwable throwable = new RuntimeException("lost");
        connection.trackInternalEvent("category", "sync", "Timeout", "no answer");
        connection.trackInternalEvent("category", "sync", throwable);

        assertEach(MetricsType.EXCEPTION, SolibriConnection.SOURCE_INTERNAL);
        assertEquals("Timeout", sent(0).errorType());
        assertEquals("no answer", sent(0).errorMessage());
        assertEquals("lost", sent(1).errorType());
        assertEquals(Arrays.toString(throwable.getStackTrace()), sent(1).errorMessage());
    }

    @Test
    public void metadataPairsOfAnyValueTypeAreRecorded() {
        // The map mixes an Integer and a String; both records must hold an equal map, with the
        // only difference being the source.
        Map<String, Object> metadata = Map.of("count", 3, "name", "model");
        connection.trackWithMetadata("category", "check", metadata);
        connection.trackInternalWithMetadata("category", "check", metadata);

        assertEquals(metadata, sent(0).nameValuePairs());
        assertEquals(SolibriConnection.SOURCE_USER, sent(0).source());
        assertEquals(metadata, sent(1).nameValuePairs());
        assertEquals(SolibriConnection.SOURCE_INTERNAL, sent(1).source());
    }

    @Test
    public void replacedParamsAreStampedOnTheNextRecord() {
        // Both param sets are replaced after construction, and the next record must carry only the
        // new values.
        connection.setAnalyticsStartupParams(new AnalyticsStartupParams("company-2", false, "session-2", "lite", "fi", "10", "7", "node"));
        connection.setAnalyticsRuntimeParams(new AnalyticsRuntimeParams("project-2", "score-2"));
        connection.trackEvent("category");

        assertEquals("company-2", sent(0).companyUuid());
        assertEquals("session-2", sent(0).sessionID());
        assertEquals("project-2", sent(0).projectUuid());
        assertEquals("score-2", sent(0).scoreUuid());
    }

    @Test
    public void connectAndDisconnectSendNothingAndChangeNothing() {
        // connect gets different params, yet the later record still has "company-1", so connect
        // must not replace the startup params.
        connection.connect(new AnalyticsStartupParams("other", false, "other", null, null, null, null, null));
        connection.disconnectSession();
        assertTrue(backend.sentMetrics.isEmpty());

        connection.trackEvent("category");
        assertEquals("company-1", sent(0).companyUuid());
    }

    @Test
    public void failingCallsSendNothing() {
        // This connection never had setAnalyticsRuntimeParams called, because @Before only sets
        // params on the field connection.
        SolibriConnection withoutRuntimeParams = new SolibriConnection(backend, startupParams);
        assertThrows(NullPointerException.class, () -> withoutRuntimeParams.trackEvent("category"));
        // BigDecimal has no NaN, so the expected exception is the one BigDecimal gives for a
        // non-finite double.
        assertThrows(NumberFormatException.class, () -> connection.trackEvent("category", "zoom", Double.NaN));
        // Both failures share one backend, so an empty list shows that neither call sent a partial
        // record.
        assertTrue(backend.sentMetrics.isEmpty());
    }

    @Test
    public void pairsAreCopiedSoLaterChangesAreNotSeen() {
        // A mutable copy is used because Map.of is immutable and would reject the later put.
        Map<String, String> pairs = new HashMap<>(Map.of("k", "v"));
        connection.trackEvent("category", "pairs", pairs);
        // The change comes after the call, so the record must hold its own copy of the pairs and
        // not this map.
        pairs.put("k", "changed");
        assertEquals(Map.of("k", "v"), sent(0).nameValuePairs());
    }
}
