package com.smart.coders.SocNetwork.api;

import com.smart.coders.SocNetwork.models.ConversationsModel;
import com.smart.coders.SocNetwork.models.MessagesModel;
import com.smart.coders.SocNetwork.models.ResponseModel;

import java.util.List;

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
 * Conversations and messages of the signed-in user. A conversation id of 0 stands for the
 * conversation with the recipient, which the server finds or, on the first message, opens.
 */
public interface ChatAPI {

    @GET("/conversations/{page}")
    void getConversationsList(@Path("page") int page,
                              Callback<RealmList<ConversationsModel>> callback);

    /**
     * Conversations whose recipient's name holds the query.
     */
    @FormUrlEncoded
    @POST("/conversations/search")
    void SearchConversation(@Field("query") String query,
                            Callback<RealmList<ConversationsModel>> callback);

    /**
     * Removes the conversation from the signed-in user's side only.
     */
    @FormUrlEncoded
    @POST("/conversations/delete")
    void deleteConversation(@Field("conversationID") int conversationID,
                            @Field("recipientID") int recipientID,
                            Callback<ResponseModel> callback);

    /**
     * The recipient comes before the conversation, oldest message first.
     */
    @GET("/messages/{recipientID}/{conversationID}")
    void getMessages(@Path("recipientID") int recipientID,
                     @Path("conversationID") int conversationID,
                     Callback<List<MessagesModel>> callback);

    /**
     * The picture may be null, and Retrofit then leaves its part out.
     */
    @Multipart
    @POST("/messages/add")
    void addMessage(@Part("reply") String reply,
                    @Part("image") TypedFile image,
                    @Part("conversationID") int conversationID,
                    @Part("recipientID") int recipientID,
                    Callback<ResponseModel> callback);

    /**
     * The sender deletes a message for both sides; anyone else only hides it from themselves.
     */
    @FormUrlEncoded
    @POST("/messages/delete")
    void deleteMessage(@Field("id") int id,
                       @Field("conversationID") int conversationID,
                       @Field("holderID") int holderID,
                       Callback<ResponseModel> callback);

    /**
     * Marks the messages the recipient sent in this conversation as seen.
     */
    @FormUrlEncoded
    @POST("/messages/seen")
    void updateStatusMessage(@Field("conversationID") int conversationID,
                             @Field("recipientID") int recipientID,
                             Callback<ResponseModel> callback);

}
