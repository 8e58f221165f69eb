/*
 * Stand-in for the Adam banner view (an ad service, not rebuilt here). There is no ad server, so
 * once the view is shown it reports a failed request to its OnAdFailedListener, posted on the main
 * thread, and never shows an ad.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {

    public interface OnAdClickedListener {
        void OnAdClicked();
    }

    public interface OnAdFailedListener {
        void OnAdFailed(AdError error, String message);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded();
    }

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(String url);
    }

    public interface OnAdClosedListener {
        void OnAdClosed();
    }

    public enum AnimationType {
        FLIP_HORIZONTAL
    }

    private OnAdFailedListener mFailedListener;

    private final Runnable mReportFailure = new Runnable() {
        @Override
        public void run() {
            if (mFailedListener != null) {
                mFailedListener.OnAdFailed(AdError.NO_AD_SERVER, "no ad server");
            }
        }
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            post(mReportFailure);
        }
    }

    /**
     * This and the other setters below, except the failure one, drop what they are given, so no
     * click, load or close callback fires, unlike the Adam SDK, which reports those events.
     */
    public void setOnAdClickedListener(OnAdClickedListener listener) {
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        mFailedListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
    }

    public void setOnAdClosedListener(OnAdClosedListener listener) {
    }

    public void setClientId(String clientId) {
    }

    public void setRequestInterval(int seconds) {
    }

    public void setAdCache(boolean useCache) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeCallbacks(mReportFailure);
        mFailedListener = null;
    }
}
