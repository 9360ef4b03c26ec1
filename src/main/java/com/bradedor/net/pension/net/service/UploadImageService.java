/*
 * Uploads a user avatar as a multipart POST and returns a BaseRoot.
 */
package com.bradedor.net.pension.net.service;

import com.bradedor.net.pension.net.model.BaseRoot;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface UploadImageService {

    /**
     * Each map key names one form part, and its RequestBody supplies that part's bytes.
     */
    @Multipart
    @POST("/platform-web/users/modifyUserAvatar")
    rx.Observable<BaseRoot> uploadImage(@PartMap Map<String, RequestBody> maps);

}
