/*
 * Declares Retrofit calls for a place lookup, a map image address and the terms text, each
 * answering asynchronously through its callback.
 */
package com.smart.coders.SocNetwork.api;

import com.smart.coders.SocNetwork.models.LocationModel;
import com.smart.coders.SocNetwork.models.ResponseModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface GlobalAPI {

    /**
     * Longitude comes before latitude in the path, so callers must pass them in that order.
     */
    @GET("/place/{longitude}/{latitude}")
    void getCurrentPlace(@Path("longitude") double longitude,
                         @Path("latitude") double latitude,
                         Callback<LocationModel> callback);

    @FormUrlEncoded
    @POST("/map/get")
    void getMapImageUrl(@Field("place_name") String place_name,
                        Callback<ResponseModel> callback);

    @GET("/terms")
    void getTerms(Callback<ResponseModel> callback);

}
