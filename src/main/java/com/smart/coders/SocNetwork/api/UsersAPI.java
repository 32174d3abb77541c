package com.smart.coders.SocNetwork.api;

import com.smart.coders.SocNetwork.models.LoginModel;
import com.smart.coders.SocNetwork.models.ResponseModel;
import com.smart.coders.SocNetwork.models.UsersModel;

import io.realm.RealmList;
import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * Users, their profiles and the friend relations, seen from the signed-in user (the token that
 * APIService sends). Lists arrive page by page, page 1 first.
 */
public interface UsersAPI {

    /**
     * The flags of the answer (Mine, Friends, Pending, PendingRequest, Blocked, BlockedRequest)
     * describe the user as the signed-in user sees them.
     */
    @GET("/users/{userID}")
    void getUserInfo(@Path("userID") int userID,
                     Callback<UsersModel> callback);

    /**
     * An unknown or inactive user name answers a user whose id is 0.
     */
    @GET("/users/mention/{UserName}")
    void getUserInfoByMention(@Path("UserName") String username,
                              Callback<UsersModel> callback);

    /**
     * Each argument goes as its own multipart part; Retrofit leaves out the null ones, so a
     * picture that was not picked keeps the old one and an empty password keeps the old password.
     */
    @Multipart
    @POST("/users/update")
    void updateProfile(@Part("UserName") String username,
                       @Part("UserEmail") String useremail,
                       @Part("UserPassword") String userpassword,
                       @Part("UserImage") TypedFile userimage,
                       @Part("UserCover") TypedFile usercover,
                       @Part("FullName") String fullname,
                       @Part("UserJob") String userjob,
                       @Part("UserAddress") String useraddress,
                       Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/users/search")
    void searchUsers(@Field("name") String name,
                     Callback<RealmList<UsersModel>> callback);

    @FormUrlEncoded
    @POST("/users/status/online")
    void updateUserStatusOnline(@Field("userID") int userID,
                                Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/users/status/offline")
    void updateUserStatusOffline(@Field("userID") int userID,
                                 Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/users/deactivate")
    void deactivateAccount(@Field("userID") int userID,
                           Callback<ResponseModel> callback);

    /**
     * Keeps the push registration id of the signed-in user.
     */
    @FormUrlEncoded
    @POST("/users/regid")
    void updateRegID(@Field("RegID") String regid,
                     Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/rating")
    void setRating(@Field("UserName") String username,
                   @Field("Rating") String rating,
                   @Field("Message") String message,
                   Callback<LoginModel> callback);

    @GET("/friends/list/{page}")
    void getFriendsList(@Path("page") int page,
                        Callback<RealmList<UsersModel>> callback);

    @GET("/users/{userID}/friends/{page}")
    void getUserFriendsList(@Path("userID") int userID,
                            @Path("page") int page,
                            Callback<RealmList<UsersModel>> callback);

    @GET("/friends/chat/{page}")
    void getFriendsChatList(@Path("page") int page,
                            Callback<RealmList<UsersModel>> callback);

    /**
     * Requests other users sent to the signed-in user.
     */
    @GET("/friends/requests/{page}")
    void getNewRequestsList(@Path("page") int page,
                            Callback<RealmList<UsersModel>> callback);

    /**
     * Requests the signed-in user sent.
     */
    @GET("/friends/sent/{page}")
    void getSentRequestsList(@Path("page") int page,
                             Callback<RealmList<UsersModel>> callback);

    @GET("/friends/blocked/{page}")
    void getBlockedFriendsList(@Path("page") int page,
                               Callback<RealmList<UsersModel>> callback);

    @FormUrlEncoded
    @POST("/friends/request")
    void sentRequestFriend(@Field("userID") int userID,
                           Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/friends/cancel")
    void cancelRequestFriend(@Field("userID") int userID,
                             Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/friends/accept")
    void acceptRequestFriend(@Field("userID") int userID,
                             Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/friends/decline")
    void DeclineRequestFriend(@Field("userID") int userID,
                              Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/friends/remove")
    void UnFriend(@Field("userID") int userID,
                  Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/friends/block")
    void BlockRequestFriend(@Field("userID") int userID,
                            Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/friends/unblock")
    void UnBlockRequestFriend(@Field("userID") int userID,
                              Callback<ResponseModel> callback);

}
