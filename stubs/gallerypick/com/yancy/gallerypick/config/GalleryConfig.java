// Stand-in for the GalleryPick library (not served here): only what this app calls.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one picking, made with the Builder.
 */
public class GalleryConfig {

    ImageLoader imageLoader;
    IHandlerCallBack iHandlerCallBack;
    boolean multiSelect;
    boolean crop;
    float aspectRatioX;
    float aspectRatioY;
    int maxWidth;
    int maxHeight;
    String provider;
    boolean openCamera;
    boolean showCamera;
    List<String> pathList = new ArrayList<>();

    private GalleryConfig() {
    }

    public static class Builder {
        private final GalleryConfig config = new GalleryConfig();

        public Builder imageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            config.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        /**
         * With false only one picture is handed back.
         */
        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        /**
         * Each chosen picture is cut, around its centre, to aspectRatioX:aspectRatioY (left as it
         * is when either is 0) and scaled down to fit maxWidth x maxHeight.
         */
        public Builder crop(boolean crop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) {
            config.crop = crop;
            config.aspectRatioX = aspectRatioX;
            config.aspectRatioY = aspectRatioY;
            config.maxWidth = maxWidth;
            config.maxHeight = maxHeight;
            return this;
        }

        /**
         * Authority of the app's FileProvider, through which the camera writes its photo.
         */
        public Builder provider(String provider) {
            config.provider = provider;
            return this;
        }

        /**
         * true goes straight to the camera instead of choosing a picture.
         */
        public Builder isOpenCamera(boolean openCamera) {
            config.openCamera = openCamera;
            return this;
        }

        /**
         * true offers the camera next to the picture apps when choosing.
         */
        public Builder isShowCamera(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        /**
         * The list that records the chosen pictures' paths; new picks are added to it (a single
         * pick replaces its contents) and it is what onSuccess receives.
         */
        public Builder pathList(List<String> pathList) {
            config.pathList = pathList;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
