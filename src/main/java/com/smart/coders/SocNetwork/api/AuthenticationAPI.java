/*
 * Declares the Retrofit calls for signing up and logging in; each call runs asynchronously and
 * hands the parsed reply to its callback.
 */
package com.smart.coders.SocNetwork.api;

import com.smart.coders.SocNetwork.models.LoginModel;
import com.smart.coders.SocNetwork.models.RegisterModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface AuthenticationAPI {

    /**
     * Sends the six account fields as multipart parts under the names shown and parses the reply
     * as a RegisterModel.
     */
    @Multipart
    @POST("/register")
    void register(@Part("UserName") String username,
                  @Part("UserEmail") String useremail,
                  @Part("UserPassword") String userpassword,
                  @Part("FullName") String fullname,
                  @Part("UserJob") String userjob,
                  @Part("UserAddress") String useraddress,
                  Callback<RegisterModel> callback);

    /**
     * Sends the name and password as URL-encoded form fields and parses the reply as a LoginModel.
     */
    @FormUrlEncoded
    @POST("/login")
    void login(@Field("UserName") String username,
               @Field("UserPassword") String userpassword,
               Callback<LoginModel> callback);

}
