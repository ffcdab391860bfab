/*
 * Instances are built only through the nested Builder, reached from newBuilder or new Builder(),
 * which fills one hidden object field by field. Any field never set stays null.
 */
package com.brirator.core.common.share;

import java.util.Map;

/**
 * Content of a share: platform, link or local image, title and description.
 */
public class ShareObject {
    private String sharePlatform;
    private String shareUrl;
    private String title;
    private String des;
    private String imgPath;
    private Map<String, String> extra;

    private ShareObject() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSharePlatform() {
        return sharePlatform;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getImgPath() {
        return imgPath;
    }

    public static class Builder {
        /**
         * This is a shared target. build hands out this same object without copying, so calling
         * build twice yields one instance. Reusing the builder after build also changes the
         * objects it already returned.
         */
        private final ShareObject target = new ShareObject();

        public Builder() {
        }

        public Builder sharePlatform(String sharePlatform) {
            target.sharePlatform = sharePlatform;
            return this;
        }

        public Builder shareUrl(String shareUrl) {
            target.shareUrl = shareUrl;
            return this;
        }

        public Builder title(String title) {
            target.title = title;
            return this;
        }

        public Builder des(String des) {
            target.des = des;
            return this;
        }

        public Builder imgPath(String imgPath) {
            target.imgPath = imgPath;
            return this;
        }

        /**
         * The map is kept by reference, so later changes the caller makes to it show through in
         * the share object.
         */
        public Builder extra(Map<String, String> extra) {
            target.extra = extra;
            return this;
        }

        public ShareObject build() {
            return target;
        }
    }
}
