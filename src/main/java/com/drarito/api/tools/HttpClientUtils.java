/*
 * Builds Apache HttpClient objects: createHttpClient returns a configured DefaultHttpClient, and
 * createGet and createPost assemble requests with headers, URL query parameters or a UTF-8 form
 * body. The create methods delegate to the addHeaders, addQueryParams, setFormEntity and setUri
 * helpers, each of which changes and returns the same request object. Checked exceptions from URI
 * parsing and form encoding are rethrown undeclared through sneakyThrow.
 */
package com.drarito.api.tools;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HttpClient封装工具类
 */
public class HttpClientUtils {


    /**
     * 创建HttpClient实例
     *
     * @return DefaultHttpClient
     */
    public static DefaultHttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();

		/* 设置一些基本参数 */
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // 默认编码方式
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        // With expect-continue on, a request with a body first sends an "Expect: 100-continue"
        // header and waits for the server's reply before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

		/* 超时设置 */
        int REQUEST_TIMEOUT = 30 * 1000; // 设置请求超时30秒钟
        int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时30秒钟
        // The connection timeout bounds how long opening the connection may take, and the socket
        // timeout bounds each wait for data once connected; both are 30000 ms here.
        HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

		/* 设置我们的HttpClient支持HTTP和HTTPS两种模式 */
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		/* 注册HTTPS */
        try {
            // The trust store is created empty, because load is called with nulls. The custom
            // factory's overridden socket methods use the platform's default trust instead of this
            // store.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new DefaultTrustSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            // Registering into conMgr's registry adds https to the same schReg created above. If
            // any step in this block throws, the exception is only printed and the client can use
            // plain http alone.
            conMgr.getSchemeRegistry().register(new Scheme("https", sf, 443));

        }catch (Exception e){
            e.printStackTrace();
        }
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(conMgr, params);
        // Browser-compatible cookie handling and automatic redirect following apply to every
        // request sent through this client.
        defaultHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        defaultHttpClient.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
        return defaultHttpClient;
    }

    /**
     * 创建GET请求httpGET
     *
     * @param httpURL     请求URI地址
     * @param headerMap   请求的Header参数
     * @param queryParams 请求的URL参数 使用Map
     * @return HttpGet
     */
    public static HttpGet createGet(String httpURL, Map<String, String> headerMap,
                                    Map<String, String> queryParams) {
        // A null or empty URL leaves the request without a URI, but headers are still added.
        HttpGet httpGet = new HttpGet();
        if (null != httpURL && httpURL.length() > 0) {
            if (null == queryParams) { // 没有URL参数
                httpGet = setUri(httpGet, httpURL);
            } else { // 添加URL参数+URL
                // Any non-null map, even an empty one, goes through addQueryParams, so in that
                // case the URL always gains a "?".
                httpGet = addQueryParams(httpGet, httpURL, queryParams);
            }
        }
        if (null != headerMap) { // 添加HEADER
            httpGet = addHeaders(httpGet, headerMap);
        }
        return httpGet;
    }

    /**
     * 创建GET请求httpGET
     *
     * @param httpURL     请求URI地址
     * @param headerMap   请求的Header参数
     * @param queryParams 请求的URL参数 使用IdentityHashMap
     * @return HttpGet
     */
    public static HttpGet createGet(String httpURL, Map<String, String> headerMap,
                                    IdentityHashMap<String, String> queryParams) {
        // This overload is chosen when the argument's static type is IdentityHashMap, whose keys
        // compare by reference. Two distinct String objects that both equal "id" can therefore
        // carry values 1 and 2 and produce "id=1&id=2".
        HttpGet httpGet = new HttpGet();
        if (null != httpURL && httpURL.length() > 0) {
            if (null == queryParams) { // 没有URL参数
                httpGet = setUri(httpGet, httpURL);
            } else { // 添加URL参数+URL
                httpGet = addQueryParams(httpGet, httpURL, queryParams);
            }
        }

        if (null != headerMap) { // 添加HEADER
            httpGet = addHeaders(httpGet, headerMap);
        }
        return httpGet;
    }

    /**
     * 创建POST请求httpPOST
     *
     * @param httpURL      请求URI地址
     * @param headerMap    请求的Header参数
     * @param entityParams 请求的Form表单参数
     * @return HttpPost
     */
    public static HttpPost createPost(String httpURL, Map<String, String> headerMap,
                                      Map<String, String> entityParams) {
        // The HttpPost constructor parses the URL immediately, so a malformed URL throws here
        // instead of giving a request without a URI.
        HttpPost httpPost = new HttpPost(httpURL);
        if (null != headerMap) { // 添加HEADER
            httpPost = addHeaders(httpPost, headerMap);
        }
        if (null != entityParams) { // 添加Form表单参数
            httpPost = setFormEntity(httpPost, entityParams);
        }
        return httpPost;
    }

    /**
     * 添加httpPOST的header
     *
     * @param httpPost  POST请求
     * @param headerMap 请求的Header参数
     * @return HttpPost
     */
    private static HttpPost addHeaders(HttpPost httpPost, Map<String, String> headerMap) {
        // addHeader appends rather than replaces, so a header name already present on the request
        // ends up sent twice.
        for (String key : headerMap.keySet()) {
            httpPost.addHeader(new BasicHeader(key, headerMap.get(key)));
        }
        return httpPost;
    }

    /**
     * 设置httpPOST的Form表单参数
     *
     * @param httpPost     POST请求
     * @param entityParams 请求的Form表单参数
     * @return HttpPost
     */
    private static HttpPost setFormEntity(HttpPost httpPost, Map<String, String> entityParams) {
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        for (String key : entityParams.keySet()) {
            // The pairs follow the map's iteration order. UrlEncodedFormEntity encodes them as
            // application/x-www-form-urlencoded in UTF-8, so {"name":"a b"} becomes the body
            // name=a+b.
            postParams.add(new BasicNameValuePair(key, entityParams.get(key)));
        }
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParams, "UTF-8");
            httpPost.setEntity(formEntity);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset, but the checked exception is still rethrown unchecked
            // through sneakyThrow instead of being declared.
            throw sneakyThrow(e);
        }
        return httpPost;
    }


    /**
     * 添加httpGET的header
     *
     * @param httpGet   GET请求
     * @param headerMap 请求的Header参数
     * @return HttpGet
     */
    public static HttpGet addHeaders(HttpGet httpGet, Map<String, String> headerMap) {
        for (String key : headerMap.keySet()) {
            httpGet.addHeader(new BasicHeader(key, headerMap.get(key)));
        }
        return httpGet;
    }

    /**
     * 添加httpGET的URL参数
     *
     * @param httpGET     GET请求
     * @param httpURL     请求URI地址
     * @param queryParams 请求的URL参数
     * @return HttpGet
     */
    public static HttpGet addQueryParams(HttpGet httpGET, String httpURL,
                                         Map<String, String> queryParams) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (null != queryParams) {
            for (String key : queryParams.keySet()) {
                params.add(new BasicNameValuePair(key, queryParams.get(key)));
            }
        }
        // URLEncodedUtils form-encodes names and values, so {"q":"a b","n":"1"} on a base URL u
        // gives u?q=a+b&n=1, in the map's iteration order. An empty map leaves just u?.
        String param = URLEncodedUtils.format(params, "utf-8");
        httpURL = httpURL + "?" + param;
        httpGET = setUri(httpGET, httpURL);
        return httpGET;
    }

    /**
     * 添加httpGET的URL参数
     *
     * @param httpGET     GET请求
     * @param httpURL     请求URI地址
     * @param queryParams 请求的URL参数
     * @return HttpGet
     */
    public static HttpGet addQueryParams(HttpGet httpGET, String httpURL,
                                         IdentityHashMap<String, String> queryParams) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (null != queryParams) {
            // Iterating entries yields each pair directly, including several pairs whose keys are
            // equal strings but distinct objects.
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        String param = URLEncodedUtils.format(params, "utf-8");
        httpURL = httpURL + "?" + param;
        httpGET = setUri(httpGET, httpURL);
        return httpGET;
    }

    /**
     * 生成URI
     *
     * @param httpGet GET请求
     * @param httpURL 请求URI地址
     * @return HttpGet
     */
    private static HttpGet setUri(HttpGet httpGet, String httpURL) {
        try {
            // The URL must already be a valid URI string, which is why addQueryParams encodes the
            // query part before calling this.
            URI uri = new URI(httpURL);
            httpGet.setURI(uri);
        } catch (URISyntaxException e) {
            // A URISyntaxException escapes unchanged without being declared, so callers of
            // createGet and addQueryParams can receive it even though their signatures do not
            // mention it.
            throw sneakyThrow(e);
        }
        return httpGet;
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), which tells the compiler the flow ends there.
        throw (T) t;
    }
}
