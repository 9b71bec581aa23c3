package vn.dordevia.noleanback.ui;

import android.view.View;

/**
 * Fits the video size into the measure specs while keeping its ratio. measure returns one shared
 * MeasuredSize that is overwritten on every call.
 */
public class AspectRatioMeasurer {
    private int videoWidth;
    private int videoHeight;
    private MeasuredSize size = new MeasuredSize();

    public boolean hasVideoSize() {
        return videoWidth > 0 && videoHeight > 0;
    }

    protected MeasuredSize measure(int widthSpec, int heightSpec) {
        // Without a video size, the spec size is used, or 0 when the spec is UNSPECIFIED.
        int width = View.getDefaultSize(videoWidth, widthSpec);
        int height = View.getDefaultSize(videoHeight, heightSpec);
        if (hasVideoSize()) {
            int widthMode = View.MeasureSpec.getMode(widthSpec);
            int widthSize = View.MeasureSpec.getSize(widthSpec);
            int heightMode = View.MeasureSpec.getMode(heightSpec);
            int heightSize = View.MeasureSpec.getSize(heightSpec);
            if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                // Compute the largest size that fits within the given width and height.

                if (videoWidth * heightSize < widthSize * videoHeight) {
                    width = heightSize * videoWidth / videoHeight;
                    height = heightSize;
                } else if (videoWidth * heightSize > widthSize * videoHeight) {
                    height = widthSize * videoHeight / videoWidth;
                    width = widthSize;
                } else {
                    height = heightSize;
                    width = widthSize;
                }
            } else if (widthMode == View.MeasureSpec.EXACTLY) {
                // Only the width is fixed. Adjust the height to match the aspect ratio if possible.
                height = widthSize * videoHeight / videoWidth;
                if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
                    // Too tall: clamp the height to the available space.
                    height = heightSize;
                }
                width = widthSize;
            } else if (heightMode == View.MeasureSpec.EXACTLY) {
                // Only the height is fixed. Adjust the width to match the aspect ratio if possible.
                width = heightSize * videoWidth / videoHeight;

                if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
                    // Too wide: clamp the width to the available space.
                    width = widthSize;
                }
                height = heightSize;
            } else {
                // Neither the width nor the height are fixed. Try to fit the video within the available space while maintaining its aspect ratio.
                width = videoWidth;
                height = videoHeight;
                if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
                    height = heightSize;
                    width = heightSize * videoWidth / videoHeight;
                }
                if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
                    width = widthSize;
                    height = widthSize * videoHeight / videoWidth;
                }
            }
        }
        this.size.width = width;
        this.size.height = height;
        return this.size;
    }

    /**
     * A zero or negative dimension turns aspect fitting off, because hasVideoSize then returns
     * false.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    static class MeasuredSize {
        int width;
        int height;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

    }

}
