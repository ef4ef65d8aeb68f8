/*
 * Two-method callback telling a share's caller whether the share succeeded.
 */
package com.velsavan.social.share;

/**
 * Outcome of a share, reported by the share provider; a cancel counts as a failure.
 */
public interface ShareListener {
    void shareSuccessCallback();

    void shareFailedCallback();
}
