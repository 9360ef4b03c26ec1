/*
 * Contract for one environment's set of endpoint strings. URLFactory picks an implementation per
 * profile and can call, by reflection, any getter whose name has the form get<Name>Url.
 */
package com.bradedor.net.pension.net.url;

public interface ServerURL {

    String getBaseUrl();

    String getMPageUrl();

    String getTFHuiUrl();

    String getTFPaiUrl();

    String getVirtual();

    String getVersion();

    String getSecondSell();

    String getSecondUp();

    String getChaFangBBS();

    String getHeFeiBBS();

    String getInvite();

    String getEntrustPub();

    String getDidi();

    String getCreditUrl();

    String getPushUpdateUrl();

    String getTFHAuthCodeUrl();

    /**
     * Breaks the get…Url naming, so only a direct call reaches it.
     */
    String validateTFHAuthCodeUrl();

    String getCfjUrl();

    String getPromotionUrl();

    String getKanfangUrl();


}
