package nativeads;

/**
 * AppsFragment's name for NativeAdRenderer.
 */
public final class AdRenderer extends NativeAdRenderer {
    public AdRenderer(AdViewBinder binder) {
        super(binder);
    }
}
