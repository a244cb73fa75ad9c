/*
 * Mutable holder for one certification query, filled by CertificationRequester and cached by
 * CertificationManager. Its fields are public and also read directly. A fresh instance has
 * resultCode 0, no message and both flags false.
 */
package com.kwai.opensdk.certification;

/**
 * Description：认证实名的结果
 */
public class CertificationResult {

    // 结果码，code=1表示认证成功，
    public int resultCode;

    // 认证错误信息
    public String errorMessage;

    // 是否认证
    public boolean certificated;

    //  是否成年
    public boolean adult;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setCertificated(boolean certificated) {
        this.certificated = certificated;
    }

    public boolean isCertificated() {
        return this.certificated;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isAdult() {
        return adult;
    }
}
