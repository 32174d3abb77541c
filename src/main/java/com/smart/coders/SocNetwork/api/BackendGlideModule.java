package com.smart.coders.SocNetwork.api;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Glide module (declared in the manifest) that sends the pictures Glide loads over HTTP to the
 * backend of the socnetwork.backend property too: their URLs get the scheme and host that
 * APIService gives its base URLs. Without the property the URLs stay as they are.
 */
public class BackendGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
                        return new HttpUrlFetcher(new GlideUrl(APIService.endpoint(url.toStringUrl())));
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
