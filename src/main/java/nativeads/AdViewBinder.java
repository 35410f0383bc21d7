package nativeads;

/**
 * The layout of a native ad, whose root is a NativeAdView, and the ids of the views in it that show
 * the ad's parts. An id of 0 means the layout has no such view.
 */
public final class AdViewBinder {
    public final int layoutId;
    public final int iconId, titleId, descriptionId, ctaId, mediaId, closeId;
    /** Run when the close view is tapped; null leaves the close view without an action. */
    public final Runnable onClose;

    public AdViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.iconId = builder.iconId;
        this.titleId = builder.titleId;
        this.descriptionId = builder.descriptionId;
        this.ctaId = builder.ctaId;
        this.mediaId = builder.mediaId;
        this.closeId = builder.closeId;
        this.onClose = builder.onClose;
    }

    public static final class Builder {
        public final int layoutId;
        public int iconId, titleId, descriptionId, ctaId, mediaId, closeId;
        public Runnable onClose;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }
    }
}
