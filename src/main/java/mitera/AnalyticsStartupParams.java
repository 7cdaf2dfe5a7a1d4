/*
 * Holds the eight values fixed when the host application starts. They are set once in the
 * constructor and only read through getters, which SolibriConnection uses to stamp each record.
 */
package mitera;

/**
 * The params fixed when the host application starts, stamped on every metric record.
 */
public class AnalyticsStartupParams {

    private final String companyUuid;
    private final boolean isAutorun;
    private final String sessionID;
    private final String productEdition;
    private final String productLanguage;
    private final String productVersion;
    private final String productBuildNumber;
    private final String licenseKeyType;

    /**
     * Seven of the eight arguments are Strings, so swapped positions still compile. Callers must
     * keep this order, as the tests do with "company-1", true, "session-1", "pro", "en", "9.1",
     * "42", "floating".
     */
    public AnalyticsStartupParams(String companyUuid, boolean isAutorun, String sessionID, String productEdition, String productLanguage,
            String productVersion, String productBuildNumber, String licenseKeyType) {
        // No argument is checked, so nulls are kept; the tests pass nulls to connect.
        this.companyUuid = companyUuid;
        this.isAutorun = isAutorun;
        this.sessionID = sessionID;
        this.productEdition = productEdition;
        this.productLanguage = productLanguage;
        this.productVersion = productVersion;
        this.productBuildNumber = productBuildNumber;
        this.licenseKeyType = licenseKeyType;
    }

    public String getCompanyUuid() {
        return companyUuid;
    }

    /**
     * The getter is named getIsAutorun and not isAutorun, so callers look it up under that name.
     */
    public boolean getIsAutorun() {
        return isAutorun;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getProductEdition() {
        return productEdition;
    }

    public String getProductLanguage() {
        return productLanguage;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getProductBuildNumber() {
        return productBuildNumber;
    }

    public String getLicenseKeyType() {
        return licenseKeyType;
    }
}
