package app.auth;

/**
 * Builds "product (platform; appInfo; language) device", e.g. "App/1.0 (Android 4.4.4; pkg/2.0;
 * en) Maker dev". Null parts are skipped.
 */
public class UserAgent {
    private String device;
    private boolean parenOpened = false;
    private String platform;
    private String appInfo;
    private String language;
    private String product;

    /**
     *
     * @param product        Mozilla/5.0
     * @param platform       Android 4.4.4
     * @param appInfo        package name/version name
     * @param language       zh-CN
     * @param device         DOOV Z1 mini
     */
    public UserAgent(String product, String platform, String appInfo, String language, String device) {
        this.device = device;
        this.platform = platform;
        this.appInfo = appInfo;
        this.language = language;
        this.product = product;
    }

    // product (platform; appInfo; language) device
    public String toUserAgentString() {
        StringBuilder sb = new StringBuilder();
        parenOpened = false;
        sb.append(product);
        if (platform != null) {
            openParen(sb);
            sb.append(platform).append("; ");
        }

        if (appInfo != null) {
            openParen(sb);
            sb.append(appInfo).append("; ");
        }

        if (language != null) {
            openParen(sb);
            sb.append(language);
        }

        // Parentheses appear only if platform, appInfo or language is non-null. If all are null
        // the result is just the product plus the optional device.
        if (parenOpened) {
            if (sb.toString().endsWith("; ")) {
                sb.setLength(sb.length() - 2);
            }
            sb.append(")");
        }

        if (device != null) {
            sb.append(" ").append(device).append("");
        }

        return sb.toString();
    }

    /**
     * parenOpened stays true once set, so one string opens at most one parenthesis.
     */
    private void openParen(StringBuilder sb) {
        if (!parenOpened) {
            sb.append(" (");
            parenOpened = true;
        }
    }
}
