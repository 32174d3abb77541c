package com.smart.coders.SocNetwork.api;

import com.smart.coders.SocNetwork.models.CommentsModel;
import com.smart.coders.SocNetwork.models.PostsModel;
import com.smart.coders.SocNetwork.models.ResponseModel;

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
 * Posts, likes, comments and reports. Lists of posts arrive page by page, page 1 (the newest)
 * first; Liked tells whether the signed-in user likes the post.
 */
public interface PostsAPI {

    /**
     * The posts of the signed-in user and of their friends.
     */
    @GET("/posts/feed/{page}")
    void getPosts(@Path("page") int page,
                  Callback<RealmList<PostsModel>> callback);

    /**
     * The posts the signed-in user likes.
     */
    @GET("/posts/favorites/{page}")
    void getUserFavorites(@Path("page") int page,
                          Callback<RealmList<PostsModel>> callback);

    @GET("/posts/user/{userID}/{page}")
    void getUserPosts(@Path("userID") int userID,
                      @Path("page") int page,
                      Callback<RealmList<PostsModel>> callback);

    /**
     * A user's posts that carry a picture or a video.
     */
    @GET("/posts/gallery/{userID}/{page}")
    void getUserPostsGallery(@Path("userID") int userID,
                             @Path("page") int page,
                             Callback<RealmList<PostsModel>> callback);

    @GET("/posts/single/{FeedID}/{userID}")
    void getSinglePosts(@Path("FeedID") int feedID,
                        @Path("userID") int userID,
                        Callback<PostsModel> callback);

    /**
     * Privacy: 0 everyone, 1 friends, 2 only me. The place and the file may be null, and Retrofit
     * then leaves their parts out; the file is a picture (image/...) or a video (video/...).
     */
    @Multipart
    @POST("/posts/publish")
    void publishPost(@Part("FeedStatus") String status,
                     @Part("Privacy") int privacy,
                     @Part("Place") String place,
                     @Part("FeedFile") TypedFile file,
                     Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/posts/like")
    void LikePost(@Field("FeedID") int feedID,
                  Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/posts/unlike")
    void unLikePost(@Field("FeedID") int feedID,
                    Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/posts/edit")
    void editPost(@Field("FeedID") int feedID,
                  @Field("FeedStatus") String status,
                  Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/posts/delete")
    void deletePost(@Field("FeedID") int feedID,
                    @Field("holderID") int holderID,
                    Callback<ResponseModel> callback);

    @GET("/comments/{FeedID}")
    void getComments(@Path("FeedID") int feedID,
                     Callback<RealmList<CommentsModel>> callback);

    @FormUrlEncoded
    @POST("/comments/add")
    void addComment(@Field("FeedID") int feedID,
                    @Field("Comment") String comment,
                    Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/comments/edit")
    void editComment(@Field("CommentID") int commentID,
                     @Field("Comment") String comment,
                     Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/comments/delete")
    void deleteComment(@Field("CommentID") int commentID,
                       @Field("holderID") int holderID,
                       Callback<ResponseModel> callback);

    /**
     * Reports a comment.
     */
    @FormUrlEncoded
    @POST("/reports/comment")
    void insertNewReport(@Field("CommentID") int commentID,
                         @Field("Reason") String reason,
                         @Field("OtherReason") String otherReason,
                         Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/reports/post")
    void insertNewReportPost(@Field("FeedID") int feedID,
                             @Field("Reason") String reason,
                             @Field("OtherReason") String otherReason,
                             Callback<ResponseModel> callback);

}
