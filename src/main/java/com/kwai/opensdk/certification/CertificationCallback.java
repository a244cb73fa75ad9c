/*
 * Callback for real-name certification: success carries no data, failure carries a code and
 * message.
 */
package com.kwai.opensdk.certification;

/**
 * Description：实名认证结果的回调
 */
public interface CertificationCallback {

    void onCertificationSuccess();

    void onCertificationFailure(int code, String msg);
}
