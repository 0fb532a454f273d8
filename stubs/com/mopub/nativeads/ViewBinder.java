// Stand-in for MoPub's com.mopub.nativeads.ViewBinder (no registry serves the SDK): the layout of
// a native ad and the ids of its asset views.
package com.mopub.nativeads;

/**
 * Collects a native ad's layout id and asset view ids through a chained Builder, whose build()
 * copies each value into the binder's final fields; any id never set stays 0.
 */
public class ViewBinder {

    /** Builds a ViewBinder for one layout. */
    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int iconImageId;
        private int mainImageId;
        private int callToActionId;
        private int privacyInformationIconImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }

    final int layoutId;
    final int titleId;
    final int textId;
    final int iconImageId;
    final int mainImageId;
    final int callToActionId;
    final int privacyInformationIconImageId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        iconImageId = builder.iconImageId;
        mainImageId = builder.mainImageId;
        callToActionId = builder.callToActionId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
    }
}
