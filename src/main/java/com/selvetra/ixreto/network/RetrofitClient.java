/*
 * Holds the shared Retrofit setup. A static initializer builds one API client whose OkHttp stack
 * attaches the stored session headers and captures new session cookies, and the getters create
 * each service lazily under one shared lock. Image downloads use a separate client with another
 * base URL, longer timeouts and only the header-adding interceptor. toastNetError turns the
 * exceptions raised by the response checks into toasts for the user.
 */
package com.selvetra.ixreto.network;

import android.content.Context;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final Object monitor = new Object();
    private static NetworkService networkService;
    private static Retrofit retrofit;
    private static DownloadService downloadService;

    static {
        // ReadCookieInterceptor is added before SaveCookieInterceptor, so requests get the stored
        // session on the way out and responses are checked for a new SESSION cookie on the way
        // back. Only the connect timeout is set; the other timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ReadCookieInterceptor())
                .addInterceptor(new SaveCookieInterceptor())
                .connectTimeout(25, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder().client(client)
                .baseUrl(ServerUrl.of("https://api.example"))

                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private RetrofitClient() {
    }

    /**
     * The service is created once and then reused; monitor also guards downloadService, so the two
     * getters never run their creation at the same time.
     */
    public static NetworkService getNetworkService() {
        synchronized (monitor) {
            if (networkService == null) {
                networkService = retrofit.create(NetworkService.class);
            }
            return networkService;
        }
    }

    public static DownloadService getDownloadService() {
        synchronized (monitor) {
            if (downloadService == null) {
                // Without SaveCookieInterceptor, download responses never update the stored
                // session id.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .addInterceptor(new ReadCookieInterceptor())
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .callTimeout(60, TimeUnit.SECONDS)
                        ;
                downloadService = new Retrofit.Builder()
                        .client(builder.build())
                        .baseUrl(ServerUrl.of("https://images.example"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(DownloadService.class);
            }
            return downloadService;
        }
    }

    /**
     * A lost login shows no toast here, because ZrFunc already showed the server message and
     * opened login. Server errors show their own message, and anything not recognized falls back
     * to a generic network error.
     */
    public static void toastNetError(Context context, Throwable e) {
        if (e instanceof LoginLostException) {
            return;
        }
        if (e instanceof ZrNetworkException) {
            ToastManager.show(context, e.getMessage());
        } else if (e instanceof DataFormatException) {
            ToastManager.show(context, R.string.data_format_error);
        }  else if (e instanceof  SocketTimeoutException){
            ToastManager.show(context,R.string.net_time_out);
        } else {
            ToastManager.show(context, R.string.net_error);
        }
    }
}
