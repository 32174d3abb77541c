package com.smart.coders.SocNetwork.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit interfaces. The models travel as JSON keyed by their field names; the fields
 * Realm keeps in RealmObject and the fields marked @Ignore are neither read nor written.
 */
public class APIService {

    /**
     * Java system property that, when set (for example http://127.0.0.1:8089), replaces the scheme
     * and host of every base URL, so the app reaches a server on this machine.
     */
    public static final String BACKEND_PROPERTY = "socnetwork.backend";

    /**
     * Request header that carries the session token of the signed-in user.
     */
    public static final String TOKEN_HEADER = "Token";

    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getDeclaringClass().equals(RealmObject.class) || f.getAnnotation(Ignore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /**
     * The token goes as the Token header of every request; a null token (signed out) sends none.
     */
    public static <S> S createService(Class<S> serviceClass, final String token, String baseUrl) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint(baseUrl))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        if (token != null) {
                            request.addHeader(TOKEN_HEADER, token);
                        }
                    }
                })
                .build();
        return restAdapter.create(serviceClass);
    }

    /**
     * The base URL with its scheme and host replaced by the backend property when that is set;
     * the path (for example /Backend/) stays.
     */
    public static String endpoint(String baseUrl) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend == null || backend.length() == 0) {
            return baseUrl;
        }
        if (backend.endsWith("/")) {
            backend = backend.substring(0, backend.length() - 1);
        }
        int hostStart = baseUrl.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : baseUrl.indexOf('/', hostStart + 3);
        return backend + (pathStart < 0 ? "" : baseUrl.substring(pathStart));
    }
}
