package com.project.verbosetech.bustracker.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit client of the app. The server's address is the system property
 * "bustracker.server", by default the server on this machine.
 */
public class ApiUtils {
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty("bustracker.server", "http://127.0.0.1:8080/");
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers reach the callers on the main thread, where they touch views.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    /**
     * The app serves one school, whose details come from the stored settings.
     */
    public static boolean isSingleSchool() {
        return true;
    }
}
