// Stand-in for RxHttp (com.github.liujingxing.rxhttp:rxhttp, not served by the registry): a form
// POST whose answer is read with Gson.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * A form POST: fields are added, then the request runs when the Observable is subscribed.
 */
public class RxHttpFormParam {

    private final HttpUrl url;
    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(HttpUrl url) {
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    /**
     * Sends the request on the io scheduler and parses the JSON body into the class; a status
     * other than 2xx is an error.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return Observable.fromCallable(() -> {
            try (Response response = RxHttp.client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " from " + url);
                }
                return new Gson().fromJson(response.body().charStream(), type);
            }
        }).subscribeOn(Schedulers.io());
    }
}
