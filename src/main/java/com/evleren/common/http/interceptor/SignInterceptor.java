/*
 * OkHttp interceptor that signs outgoing GET and POST requests and then adds common headers before
 * sending. The parameters are gathered into a sorted map and passed to SignUtils, which appends a
 * timestamp and a hashed signature. GET requests and non-form POSTs get a rebuilt signed URL. Form
 * POSTs instead get a rebuilt body holding the signature, and their URL loses its query. Other
 * methods get the headers but no signature, and the response is buffered and inspected but passed
 * back unchanged.
 */
package com.evleren.common.http.interceptor;

import android.text.TextUtils;

import com.evleren.common.http.utils.SignUtils;
import com.evleren.common.log.Logu;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class SignInterceptor implements Interceptor {
    private static final String TAG = SignInterceptor.class.getSimpleName();

    private static final String GET = "GET";
    private static final String POST = "POST";

    /**
     * Signing key: SignUtils puts it at the start of the string that is hashed, so the signature
     * depends on it.
     */
    public static final String KEY = "YOUR_SIGN_KEY";
    /**
     * Name of the signature parameter; GET and multipart requests whose query already holds it are
     * not signed again.
     */
    public static final String SIG_KEY = "sign";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String PARTTERN_RULE = "\"[a-z]*\"";
    /**
     * Finds the first double-quoted run of lowercase ASCII letters, e.g. name="title" in a
     * Content-Disposition value yields "title"; names with capitals or digits don't match.
     */
    private static final Pattern PARTTERN = Pattern.compile(PARTTERN_RULE);

    /**
     * Private, so instances come only from newInstance.
     */
    private SignInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();

        // Only exact GET and POST are signed; any other method is sent with the common headers but
        // no signature.
        if (GET.equals(method)) {
            request = doGetRequest(request);
        } else if (POST.equals(method)) {
            request = doPostRequest(request);
        }


        // Headers are added after signing, so every request gets them whatever its method.
        request = SignUtils.addHeaders(request);

        Response response = null;
        // Only failures from sending and reading the response are wrapped here; a signing failure
        // thrown by buildRequest above propagates as the RuntimeException it is.
        try {
            response = chain.proceed(request);
            return doParseResponse(response);

        } catch (Exception e) {
            Logu.e(e);
            // Rewrapped as IOException, the type Interceptor.intercept declares, keeping only the
            // message; the full stack trace is just logged.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Signs only when the query has parameters and none is named sign. The TreeMap keeps names
     * sorted, and a repeated name keeps just its first value because queryParameter returns the
     * first. E.g. ?b=2&a=1 becomes ?sign=<hash>&_expiretime=<ms>&a=1&b=2.
     */
    private Request doGetRequest(Request request) {
        HttpUrl httpUrl = request.url();
        Set<String> paramSets = httpUrl.queryParameterNames();

        if (null != paramSets && !paramSets.isEmpty() && !paramSets.contains(SIG_KEY)) {

            Map<String, String> paramsMap = new TreeMap<>();

            for (String key : paramSets) {
                paramsMap.put(key, httpUrl.queryParameter(key));
            }
            request = buildRequest(request, httpUrl, paramsMap, false);
        } else {
            // URLs with no parameters, or already signed, pass through unchanged and are only
            // logged.
            Logu.i(TAG, "httpUrl" + httpUrl);
        }
        return request;
    }

    /**
     * Collects URL parameters first, then branches on the body type. Multipart and other bodies
     * keep their body and get a signed URL that covers the URL parameters only. A form body has
     * its fields merged over the URL parameters, with a field winning on a clash, and the
     * signature goes into the body.
     */
    private Request doPostRequest(Request request) {
        HttpUrl httpUrl = request.url();
        RequestBody requestBody = request.body();

        Map<String, String> paramsMap = new TreeMap<>();
        Map<String, String> parseUrlPrarm = parseUrlParams(httpUrl);
        paramsMap.putAll(parseUrlPrarm);

        // Part values are not in the signature, only URL parameters and the timestamp; with no URL
        // parameters the URL is still signed over the timestamp alone.
        if (requestBody instanceof MultipartBody) {
            Set<String> paramSets = httpUrl.queryParameterNames();
            if (null != paramSets && !paramSets.contains(SIG_KEY)) {
                for (String key : paramSets) {
                    paramsMap.put(key, httpUrl.queryParameter(key));
                }
                request = buildRequest(request, httpUrl, paramsMap, true);
            }
            // Re-posting the original body keeps it on the request whether or not the URL was
            // rewritten.
            request = request.newBuilder()
                    .post(requestBody)
                    .build();

        } else if (requestBody instanceof FormBody){
            FormBody requestFormBody = (FormBody) requestBody;
            Map<String, String> parseBodyParams = parseBodyParams(requestFormBody);

            paramsMap.putAll(parseBodyParams);

            // With an empty base URL, signUrl returns just the query string "sign=<hash>&k=v...".
            // It also adds the _expiretime entry to paramsMap, so the loop below copies the
            // timestamp into the body.
            String toSignUrl = SignUtils.signUrl("",paramsMap,true);
            // The body takes the signed fields themselves: values may hold '&' or '=' or be empty.
            FormBody.Builder builder = new FormBody.Builder(Charset.forName("UTF-8"));
            // The first '&' piece is "sign=<hash>" because tosignUrl writes the signature ahead of
            // all fields; dropping "sign=" leaves the hash.
            builder.add(SIG_KEY, toSignUrl.split("&")[0].substring(SIG_KEY.length() + 1));
            for (Map.Entry<String, String> field : paramsMap.entrySet()) {
                builder.add(field.getKey(), field.getValue());
            }
            requestBody = builder.build();

            // The URL is rebuilt without its query, since those parameters now travel in the body.
            request = buildPostRequest(request,httpUrl,requestBody);

        } else{
            // Any other body type is sent as is; the signature covers URL parameters and the
            // timestamp only.
            request = buildRequest(request, httpUrl, paramsMap, true)
                    .newBuilder()
                    .post(requestBody)
                    .build();
        }
        return request;
    }




    /**
     * Returns an empty sorted map when the query is empty or already has sign, so an already
     * signed URL's parameters are not signed again.
     */
    private static Map<String, String> parseUrlParams(HttpUrl httpUrl) {
        Map<String, String> paramsMap = new TreeMap<>();
        Set<String> paramSets = httpUrl.queryParameterNames();
        if (null == paramSets || paramSets.isEmpty() || paramSets.contains(SIG_KEY)) {
            return paramsMap;

        }
        for (String key : paramSets) {
            paramsMap.put(key, httpUrl.queryParameter(key));
        }
        return paramsMap;
    }


    /**
     * Copies form fields into a sorted map; FormBody.name and value return decoded text, and a
     * repeated name keeps its last value.
     */
    private static Map<String, String> parseBodyParams(FormBody requestFormBody) {

        Map<String, String> paramsMap = new TreeMap<>();

        for (int i = 0; i < requestFormBody.size(); i++) {
            String name = requestFormBody.name(i);
            String value = requestFormBody.value(i);
            paramsMap.put(name, value);
        }
        return paramsMap;

    }


    /**
     * Unwraps a body that holds the real one in a field named delegate, declared on its own class,
     * and parses that as multipart or form. A missing field or any other reflection error is
     * logged and yields an empty map.
     */
    private static Map<String, String> parseCountingRequestBodyParams(RequestBody requestBody) {
        Map<String, String> paramsMap = new TreeMap<>();

        try {

            Field declaredField = requestBody.getClass().getDeclaredField("delegate");
            declaredField.setAccessible(true);
            Object fieldObj = declaredField.get(requestBody);

            if (fieldObj instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody) fieldObj;

                Map<String, String> multipartParams = parseMultipartBodyParams(multipartBody);

                paramsMap.putAll(multipartParams);

            } else if (fieldObj instanceof FormBody) {
                FormBody requestFormBody = (FormBody) fieldObj;

                Map<String, String> bodyParams = parseBodyParams(requestFormBody);
                paramsMap.putAll(bodyParams);


            } else {
                return paramsMap;
            }

        } catch (Exception e) {
            Logu.e(TAG, e.getMessage(), e);
        }

        return paramsMap;
    }


    /**
     * Turns each multipart part into a name/value pair by reading its headers and body fields by
     * reflection. A non-multipart argument or any exception ends the single try block, so the map
     * collected so far is returned.
     */
    private static Map<String, String> parseMultipartBodyParams(RequestBody multipartBody) {
        Map<String, String> paramsMap = new TreeMap<>();

        try {
            MultipartBody multipartBody1 = (MultipartBody) multipartBody;
            List<MultipartBody.Part> parts = multipartBody1.parts();

            for (MultipartBody.Part part : parts) {

                Field partFiled = part.getClass().getDeclaredField("headers");
                partFiled.setAccessible(true);

                Headers o = (Headers) partFiled.get(part);

                Map<String, List<String>> stringListMap = o.toMultimap();
                Set<String> strings = stringListMap.keySet();
                Iterator<String> iterator = strings.iterator();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    List<String> nameList = stringListMap.get(key);

                    // Every value of every header is scanned; for form-data; name="title" the
                    // pattern yields "title". A part named "file" is skipped, so its content is
                    // not read into a string.
                    for (String str : nameList) {
                        Matcher matcher = PARTTERN.matcher(str);

                        if (matcher.find()) {
                            String group = matcher.group();
                            String trimStr = group.trim().replaceAll("\"", "");

                            if ("file".equals(trimStr)) {
                                continue;
                            }

                            Field partBody = part.getClass().getDeclaredField("body");
                            partBody.setAccessible(true);
                            Object o2 = partBody.get(part);

                            if (o2 instanceof RequestBody) {
                                RequestBody requestBody = (RequestBody) o2;
                                // The whole part body is written out and read as UTF-8; if two
                                // headers yield the same name, the later value stays.
                                String value = bodyToString(requestBody);
                                paramsMap.put(trimStr, value);
                            }

                        }
                    }

                }

            }

        } catch (Exception e) {
            Logu.e(TAG, e.getMessage(), e);
        }

        return paramsMap;
    }


    /**
     * Reads the whole of an unencoded body into the source's own buffer, which leaves it readable
     * by later consumers; the same response object is returned on every path.
     */
    private Response doParseResponse(Response response) throws IOException {
        ResponseBody responseBody = response.body();

        long contentLength = responseBody.contentLength();

        // Bodies with a Content-Encoding such as gzip are not read, so compressed data is not
        // loaded here.
        if (HttpHeaders.hasBody(response) && !bodyEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            // Long.MAX_VALUE asks the source to buffer until end of stream, so a large body is
            // held fully in memory.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (null != contentType) {
                try {
                    contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    // A content type naming a charset the platform doesn't support ends the check
                    // early.
                    return response;
                }
            }

            if (!isPlaintext(buffer)) {

            }
        }
        return response;
    }

    /**
     * Looks at up to 16 code points from the first 64 bytes, copied so the buffer is not consumed.
     * Any control character other than whitespace marks the data as binary: "a\tb" passes, while a
     * leading 0x00 byte fails.
     */
    private boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();

                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * True for any Content-Encoding except identity, compared ignoring case; with no header it is
     * false.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }


    /**
     * A null body yields an empty string; a write failure yields the fixed text "did not work",
     * which then becomes the field value.
     */
    private static String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }


    private static Request buildRequest(Request request, HttpUrl httpUrl,
                                        Map<String, String> paramsMap, boolean isPost) {

        URL url = httpUrl.url();

        String port = "";
        // java.net.URL reports -1 when no port is written, so a default port stays out of the
        // rebuilt URL.
        if (url.getPort() > 0) {
            port = ":" + url.getPort();
        }

        String fromUrlStr = url.getProtocol() + "://" +
                url.getHost() + port + url.getPath();

        String methodStr = isPost ? POST : GET;

        String toUrlStr = SignUtils.signUrl(fromUrlStr, paramsMap, isPost);

        Logu.i(TAG,methodStr+"|url|"+toUrlStr + "\n post|params|" + paramsMap);


        // signUrl returns an empty string when it catches an exception, so an empty result means
        // signing failed.
        if (TextUtils.isEmpty(toUrlStr)) {
            throw new RuntimeException("签名url失败异常");
        }

        return request.newBuilder()
                .url(toUrlStr)
                .build();
    }

    /**
     * Keeps the same scheme, host, port and path but drops the query, and attaches the given body
     * as a POST.
     */
    private static Request buildPostRequest(Request request, HttpUrl httpUrl,
                                        RequestBody requestBody) {

        URL url = httpUrl.url();

        String port = "";
        if (url.getPort() > 0) {
            port = ":" + url.getPort();
        }

        String fromUrlStr = url.getProtocol() + "://" +
                url.getHost() + port + url.getPath();


        Request request1 = request.newBuilder()
                .post(requestBody)
                .url(fromUrlStr)
                .build();

        Logu.i(TAG,"post |url|"+fromUrlStr);

        return request1;
    }

    public static SignInterceptor newInstance() {
        return new SignInterceptor();
    }
}
