// Stand-in for RxHttp (com.github.liujingxing.rxhttp:rxhttp, not served by the registry): the
// request builder entry point. Requests go through OkHttp to the default domain.
package rxhttp.wrapper.param;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Starts requests. Relative paths resolve against the default domain, which the real library takes
 * from the app's {@code @DefaultDomain} field and this stand-in takes from {@link #init}.
 */
public class RxHttp {

    static final OkHttpClient client = new OkHttpClient();
    private static HttpUrl defaultDomain;

    /**
     * Sets the default domain, e.g. "http://localhost:8765/"; called once from the Application.
     */
    public static void init(String defaultDomain) {
        RxHttp.defaultDomain = HttpUrl.get(defaultDomain);
    }

    /**
     * A form-encoded POST to the path, relative to the default domain unless it is a full URL.
     */
    public static RxHttpFormParam postForm(String path) {
        HttpUrl url = HttpUrl.parse(path);
        return new RxHttpFormParam(url != null ? url : defaultDomain.resolve(path));
    }
}
