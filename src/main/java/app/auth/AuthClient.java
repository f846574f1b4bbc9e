/*
 * Obtains and caches OAuth2 access tokens for a device registered with a server. A key built from
 * the Wi-Fi or Ethernet MAC address and the client id identifies the device, and the server
 * assigns a username for that key. The client then sets its own random password and exchanges
 * username and password for a token. Two static maps keyed by base URL plus client id hold the
 * file-backed property store and the current token, guarded by locking the store map. Every HTTP
 * call authenticates with clientId and clientSecret through the default Authenticator and sends a
 * User-Agent header.
 */
package app.auth;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.PasswordAuthentication;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {
    private static final Logger logger = Logger.getLogger(AuthClient.class.getName());
    private final String baseUrl;
    private final String clientId;
    private final String clientSecret;
    private final String cacheKey;
    /**
     * Shared with every AuthClient that has the same cacheKey, so a change made through one
     * instance is seen by all of them.
     */
    private final PropertyStore store;
    private final Context context;
    /**
     * An entry appears only after requestAccessToken succeeds, so while it is absent
     * getAccessToken runs the username and password-reset path first.
     */
    private static final Map<String, AccessToken> tokenCache = new HashMap<String, AccessToken>();
    /**
     * One PropertyStore per cacheKey, so instances never load separate copies of the same file;
     * this map is also the lock for token and store updates.
     */
    private static final Map<String, PropertyStore> storeCache = new HashMap<String, PropertyStore>();

    public AuthClient(Context context, String baseUrl, String clientId, String clientSecret, String secureStoragePath) throws IOException {
        this.baseUrl = baseUrl;
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        // Below API 14 the combined length of clientId and clientSecret must be at most 55, e.g.
        // 20 + 40 = 60 fails here before any file or network access; without a context the check
        // is skipped.
        if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int len = 0;
            if (clientId != null) {
                len += clientId.length();
            }
            if (clientSecret != null) {
                len += clientSecret.length();
            }
            if (len > 55) {
                throw new IOException("Android version smaller than 14 doesn't support clientId + clientSecret length longer than 55");
            }
        }

        // For baseUrl "base" and clientId "c1" this gives "base-c1"; clients differing in either
        // value get separate stores and tokens.
        this.cacheKey = baseUrl + "-" + clientId;
        synchronized (storeCache) {
            if (storeCache.containsKey(this.cacheKey)) {
                this.store = storeCache.get(this.cacheKey);
            } else {
                // The file is named after the clientId alone, e.g. ".c1" inside secureStoragePath,
                // so two base URLs with the same clientId load the same file into separate stores.
                this.store = new PropertyStore(new File(secureStoragePath, "." + clientId));
                storeCache.put(this.cacheKey, this.store);
            }
            // check whether key exists
            if (this.store.getProperty("key") == null) {
                // The key is set only in memory here; it reaches disk with the first saveToFile,
                // which is skipped while the username is "anonymous".
                String key = generateDeviceKey(context, clientId);
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.INFO, String.format("No key exists, create one: %s", key));
                }
                this.store.setProperty("key", key);
            }
        }
    }

    public AccessToken getAccessToken() throws IOException, ClientCredentialException, IncorrectUsernameOrPasswordException, JSONException {
        synchronized (storeCache) {
            // Taken on the first call per cacheKey, after refreshSession drops an anonymous user's
            // entry, and after an earlier call threw before caching a token.
            if (!tokenCache.containsKey(this.cacheKey)) {
                // Runs while no token has been cached for this client

                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.INFO, "Create new AuthClient instance");
                }

                // check whether key match current device
                String newKey = generateDeviceKey(context, clientId);
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.INFO, String.format("Device auth key = %s", newKey));
                }

                // request a username when the stored key matches this device or no username is stored yet
                if (this.store.getProperty("key").equals(newKey) || !this.store.containsKey("username")) {
                    String username = requestUsername(this.store.getProperty("key"));
                    if (username != null) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.INFO, String.format("Username = %s", username));
                        }
                        this.store.setProperty("username", username);
                    }
                }

                // Every first call replaces the password through changePassword, which uses the
                // stored password, or a pending newPassword, as the old one.
                this.store.setProperty("password", resetPassword());
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.INFO, String.format("Reset password"));
                }
                // Each saveToFile call in this class is skipped for the "anonymous" user, so those
                // credentials live only in memory.
                if (!"anonymous".equals(this.store.getProperty("username"))) {
                    this.store.saveToFile();
                }
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.INFO, "Use existing AuthClient instance");
                }
            }

            AccessToken accessToken = tokenCache.get(this.cacheKey);
            // A cached token is reused until isExpired reports true; refreshSession sets its
            // expiration to the current time.
            if (accessToken != null && !accessToken.isExpired()) {
                return accessToken;
            } else {
                if (accessToken == null) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.INFO, "Access token is null, renew.");
                    }
                }
                if (accessToken != null && accessToken.isExpired()) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.INFO, "Access token is expired, renew.");
                    }
                }
                try {
                    accessToken = requestAccessToken();
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.INFO, String.format("Access token got: %s", accessToken));
                    }
                } catch (IncorrectUsernameOrPasswordException e) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.INFO, "Incorrect username or password when renewing token.");
                    }
                    this.store.setProperty("password", resetPassword());

                    if (!"anonymous".equals(this.store.getProperty("username"))) {
                        this.store.saveToFile();
                    }
                    accessToken = requestAccessToken();
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.INFO, String.format("Access token got: %s", accessToken));
                    }
                }
                // Stored under the shared lock, so other instances with the same cacheKey reuse
                // this token.
                tokenCache.put(this.cacheKey, accessToken);
                return accessToken;
            }
        }
    }

    /**
     * Decodes the key to "MAC:hash" and returns the part before the first colon, e.g.
     * "AABBCCDDEEFF"; null when no key is stored or the decoded text has no colon.
     */
    public String getDeviceMac() {
        String key = store.getProperty("key");
        if (key == null) {
            return null;
        }
        String _key;
        try {
            _key = new String(Base64.decode(key, Base64.DEFAULT));
        } catch (NoClassDefFoundError e) {
            _key = new String(org.apache.commons.codec.binary.Base64.decodeBase64(key));
        }
        if (!_key.contains(":")) {
            return null;
        }
        // Every MAC source in generateDeviceKey strips colons, so element 0 is the whole address.
        return _key.split(":")[0];
    }

    public String getKey() {
        return this.store.getProperty("key");
    }

    public String getUsername() {
        return this.store.getProperty("username", null);
    }

    /**
     * For the anonymous user the username and cached token are dropped too, so the next
     * getAccessToken finds no username and requests one again.
     */
    void refreshSession() {
        synchronized (storeCache) {
            AccessToken accessToken = tokenCache.get(this.cacheKey);
            if (accessToken != null) {
                accessToken.setExpiration(new Date());
            }
            if ("anonymous".equals(this.store.getProperty("username"))) {
                this.store.remove("username");
                tokenCache.remove(this.cacheKey);
            }
        }
    }

    /**
     * This method might return null
     *
     * @param key Base64 encoded key
     * @return the username, or null if the server answers 403
     * @throws IOException
     * @throws ClientCredentialException
     */
    private String requestUsername(String key) throws IOException, ClientCredentialException {
        // The body carries only key=<url-encoded key>; the client itself is identified through
        // HTTP credentials supplied by CredentialAuthenticator.
        HttpURLConnection connection = (HttpURLConnection) new URL(this.baseUrl + "/user/username").openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // setDefault replaces the process-wide authenticator, so any connection in the process
        // that meets an authentication challenge gets these credentials after this call.
        Authenticator.setDefault(new CredentialAuthenticator());
        connection.setDoOutput(true);
        this.setUserAgent(connection);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
        wr.write("key=");
        wr.write(URLEncoder.encode(key, "utf-8"));
        wr.close();

        // 200 yields the JSON "username", 401 becomes ClientCredentialException, 403 yields null,
        // and any other status is an IOException.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
            String jsonString = StreamUtils.readStream(connection.getInputStream());
            try {
                JSONObject object = new JSONObject(jsonString);
                return object.getString("username");
            } catch (JSONException e) {
                throw new IOException(String.format("Incorrect server response: %s", jsonString), e);
            }
        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) { // 401
            throw new ClientCredentialException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) { // 403
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, String.format("Server responses 403, it means the username has already been taken."));
            }
            return null;
        } else {
            throw new IOException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
        }
    }

    /**
     * Draws an 8-character random password; a leftover "newPassword" from an earlier unfinished
     * change makes changePassword try that value as the current password first, and the store lock
     * keeps two resets from interleaving.
     */
    private String resetPassword() throws IOException, ClientCredentialException, IncorrectUsernameOrPasswordException {
        synchronized (this.store) {
            String newPass = StreamUtils.randomString(8);
            return changePassword(newPass, this.store.containsKey("newPassword"));
        }
    }

    private String changePassword(String newPassword, boolean useNewPassword) throws IOException, ClientCredentialException, IncorrectUsernameOrPasswordException {
        HttpURLConnection connection = (HttpURLConnection) new URL(this.baseUrl + "/user/password").openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        Authenticator.setDefault(new CredentialAuthenticator());
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        this.setUserAgent(connection);
        connection.setDoOutput(true);

        String oldPassword;
        StringBuilder sb = new StringBuilder();
        // Example: stored password p1 and pending p2 left by a change whose answer was lost; a
        // reset to p3 first sends old=p2, and on 400 or 403 the recursive call sends old=p1 and
        // records p3 as pending.
        if (useNewPassword) {
            oldPassword = this.store.getProperty("newPassword", "");
        } else {
            oldPassword = this.store.getProperty("password", "");
            // Written to disk before the request, so if the outcome is lost a later reset can try
            // this value as the old password.
            this.store.setProperty("newPassword", newPassword);
            if (!"anonymous".equals(this.store.getProperty("username"))) {
                this.store.saveToFile();
            }
        }
        sb.append("username=").append(URLEncoder.encode(this.store.getProperty("username", ""), "utf-8"));
        sb.append("&password=").append(URLEncoder.encode(oldPassword, "utf-8"));
        sb.append("&new_password=").append(URLEncoder.encode(newPassword, "utf-8"));

        connection.getOutputStream().write(sb.toString().getBytes());
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
        wr.write(sb.toString());

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
            // Removed only in memory; getAccessToken stores the returned password and saves the
            // file afterwards.
            this.store.remove("newPassword");
            return newPassword;
        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) { // 401
            throw new ClientCredentialException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN || connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) { // 403 or 400
            // A rejection on the pending-password attempt falls back once to the stored password;
            // that call passes false, so recursion stops after one level.
            if (!useNewPassword) {
                throw new IncorrectUsernameOrPasswordException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
            } else {
                return changePassword(newPassword, false);
            }
        } else {
            throw new IOException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
        }
    }

    final AccessToken requestAccessToken() throws IOException, ClientCredentialException, IncorrectUsernameOrPasswordException, JSONException {
        // OAuth2 password grant with the stored username and password; for non-200 answers the
        // body comes from the error stream so its JSON error code can be inspected.
        HttpURLConnection connection = (HttpURLConnection) new URL(this.baseUrl + "/user/oauth2/token").openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        Authenticator.setDefault(new CredentialAuthenticator());
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        this.setUserAgent(connection);
        connection.setDoOutput(true);

        String username = URLEncoder.encode(this.store.getProperty("username", ""), "utf-8");
        String password = URLEncoder.encode(this.store.getProperty("password", ""), "utf-8");
        connection.getOutputStream().write(("grant_type=password&username=" + username + "&password=" + password).getBytes());
        String responseContent;
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            responseContent = StreamUtils.readStream(connection.getInputStream());
        } else {
            responseContent = StreamUtils.readStream(connection.getErrorStream());
        }

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
            JSONObject object;
            try {
                object = new JSONObject(responseContent);
            } catch (JSONException e) {
                throw new IOException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
            }
            // getString throws JSONException when access_token is missing, and that propagates to
            // the caller.
            AccessToken accessToken = new AccessToken(this, object.getString("access_token"), null, null);
            if (!object.isNull("expires_in")) {
                // expires_in is in seconds: 3600 sets the expiration to now plus 3,600,000 ms.
                accessToken.setExpiration(new Date(System.currentTimeMillis() + (object.getInt("expires_in") * 1000L)));
            }
            if (!object.isNull("scope")) {
                accessToken.setScope(object.optString("scope"));
            }
            return accessToken;
        } else {
            String error = null;
            try {
                // A body that is not JSON leaves error null, so the answer falls through to the
                // 401/403 or generic branch.
                error = new JSONObject(responseContent).optString("error");
            } catch (JSONException e) {
            }
            // Only 400 with invalid_grant reports wrong credentials, the case getAccessToken
            // answers with a password reset and one retry.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST && "invalid_grant".equals(error)) { // 400
                throw new IncorrectUsernameOrPasswordException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED || connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // 401 or 403
                throw new ClientCredentialException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
            } else {
                throw new IOException(String.format("Server response: %s, %s", connection.getResponseCode(), connection.getResponseMessage()));
            }
        }
    }

    /**
     * Builds e.g. "name/1.0 (Android 9; pkg/2.1; en) Maker device" from the bundled properties
     * resource plus, when a context exists, OS release, package name and version, language and
     * device; if loading throws IOException it is logged and no header is set.
     */
    private void setUserAgent(HttpURLConnection connection) {
        try {
            Properties properties = new Properties();
            properties.load(this.getClass().getResourceAsStream("/krc.itv.auth.app.properties"));
            String product = String.format("%s/%s",
                    properties.getProperty("application.name"),
                    properties.getProperty("application.version"));
            UserAgent ua;
            if (this.context != null) {
                String info = null;
                // A failed package lookup leaves info null, and UserAgent then omits that part.
                try {
                    info = String.format("%s/%s",
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName,
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ua = new UserAgent(
                        product,
                        "Android " + Build.VERSION.RELEASE,
                        info,
                        Locale.getDefault().getLanguage(),
                        Build.MANUFACTURER + " " + Build.DEVICE
                );
            } else {
                ua = new UserAgent(
                        product,
                        null,
                        null,
                        null,
                        null
                );
            }
            connection.setRequestProperty("User-Agent", ua.toUserAgentString());
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Answers at most one authentication challenge per instance, then returns null; each request
     * installs a new instance, so each request gets a single attempt.
     */
    class CredentialAuthenticator extends Authenticator {
        private int attemptsLeft = 1;

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            if (attemptsLeft <= 0)
                return null;
            attemptsLeft--;
            return new PasswordAuthentication(
                    clientId,
                    clientSecret.toCharArray()
            );
        }
    }

    /**
     * A Properties map saved through a temp file: write and sync ".tmp", delete the original, then
     * rename the temp file into place.
     */
    private static class PropertyStore extends Properties {
        private final File file;
        private final File tempFile;

        public PropertyStore(File file) throws IOException {
            this.file = file;

            this.tempFile = new File(file.getAbsolutePath() + ".tmp");

            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                this.load(fis);
                fis.close();
            } else {
                // Only a temp file means a save stopped between delete and rename; its contents
                // are loaded and it is moved into place.
                if (this.tempFile.exists()) {
                    FileInputStream fis = new FileInputStream(this.tempFile);
                    this.load(fis);
                    fis.close();
                    this.tempFile.renameTo(file);
                }
            }
        }

        public void saveToFile() throws IOException {
            FileOutputStream fos = new FileOutputStream(this.tempFile);
            try {
                this.store(fos, "");
                fos.flush();
                // Syncing forces the bytes to storage before the original is deleted, so the temp
                // file is complete whenever it is the only copy.
                fos.getFD().sync();
            } finally {
                fos.close();
            }
            this.file.delete();
            this.tempFile.renameTo(this.file);
        }
    }

    private static String getWifiMacAddress() {
        // returns null if there is no wlan0 interface with a hardware address
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                byte[] macBytes = nif.getHardwareAddress();
                if (!(macBytes == null || macBytes.length == 0)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon: {0xAA, 0x0B}
                        // gives "AA:0B:", and the trailing colon is then removed.
                        stringBuilder.append(String.format("%02X:", b));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    String mac = stringBuilder.toString();
                    // Every interface with a hardware address is formatted, but only wlan0 is
                    // returned, with colons removed, e.g. "AA0B".
                    if (TextUtils.equals(nif.getName(), "wlan0")) {
                        mac = mac.replaceAll(":", "");
                        return mac;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Key = URL-safe, unwrapped Base64 of mac + ":" + md5Hex(clientId + ":" + md5Hex(mac + ":" +
     * clientId)); for mac "AABBCCDDEEFF" and clientId "c1" the inner digest is of
     * "AABBCCDDEEFF:c1" and the outer one of "c1:" plus that 32-digit hex string.
     */
    private static String generateDeviceKey(Context context, String clientId) throws IOException {
        // 1. get the wifi mac address, falling back to the ethernet one

        String macAddress = null;
        WifiManager wifiManager = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // From API 23 on, and whenever there is no context, the address comes from the interface
        // list instead of WifiInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || wifiManager == null) {
            // api >= 23, or no context: read the address from the network interfaces
            macAddress = getWifiMacAddress();
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress() == null ? null : wifiInfo.getMacAddress().replace(":", "");
        }

        // Polls every 500 ms for up to about 10 s, turning Wi-Fi on once if it was off; an
        // interrupt restores the interrupt flag and stops waiting, and Wi-Fi is not switched back
        // off.
        if (macAddress == null) {
            long start = System.currentTimeMillis();
            boolean enabled = wifiManager == null || wifiManager.isWifiEnabled();
            boolean turnOn = false;
            while ((macAddress = getWifiMacAddress()) == null) {
                // let wifi has enough time to get ready
                if (!enabled && !turnOn) {
                    wifiManager.setWifiEnabled(true);
                    turnOn = true;
                }
                if (System.currentTimeMillis() - start > 10000) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Read once more after the loop, so a timeout or interrupt still gets a last chance at
            // the wlan0 address.
            macAddress = getWifiMacAddress();
        }

        if (macAddress == null) {
            macAddress = getEthMacAddress();
        }
        if (macAddress == null) {
            throw new IOException("no get deviceId");
        }

        // 2. hash the mac address to get mac hash
        String macHash = md5Hex(clientId + ":" + md5Hex(macAddress + ":" + clientId));

        // 3. combine mac address and mac hash to get full mac
        // 4. base64 encode for server compatibility
        String key;
        try {
            key = Base64.encodeToString((macAddress + ":" + macHash).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (NoClassDefFoundError e) {
            key = org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString((macAddress + ":" + macHash).getBytes());
        }
        return key;
    }

    public static String getEthMacAddress() {
        try {
            StringBuffer buf = new StringBuffer(1000);
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            char[] buffer = new char[1024];
            int numRead;

            while ((numRead = reader.read(buffer)) != -1) {
                String readData = String.valueOf(buffer, 0, numRead);
                buf.append(readData);
            }
            reader.close();
            String macCode = buf.toString();
            // The first 17 characters are the six colon-separated octets: "aa:bb:cc:dd:ee:ff"
            // followed by a newline becomes "AABBCCDDEEFF"; a missing file gives null.
            return macCode.toUpperCase().substring(0, 17).replace(":", "");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 32 lowercase hex digits, or null if digesting throws.
     */
    private static String md5Hex(String text) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            md5 = toHex(digest.digest());
        } catch (Exception e) {
        }
        return md5;
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null)
            return null;

        StringBuilder hexBuf = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps a negative byte into 0-255, e.g. -1 becomes 255, "ff"; values below 16
            // get a leading zero so each byte yields two digits, e.g. 10 gives "0a".
            int n = bytes[i] & 0xFF;
            if (n < 16)
                hexBuf.append("0");
            hexBuf.append(Integer.toHexString(n));
        }
        return hexBuf.toString();
    }
}
