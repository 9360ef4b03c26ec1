/*
 * Supplies the production set of service endpoints behind ServerURL. URLFactory creates one
 * instance eagerly and returns it for "PRE环境" and for every profile it does not recognise. Its
 * REST roots keep the same application paths as InternalTestURL but use public hosts. The
 * remaining endpoints are identical between the two implementations.
 */
package com.bradedor.net.pension.net.url;

final class ProductionURL implements ServerURL {
    @Override
    public String getBaseUrl() {
        // Same value as URLFactory.BaseUrl, which BaseUrlV2 is built from.
        return "http://mtapi.realty.example/";
    }

    @Override
    public String getMPageUrl() {
        // The realty-app, taofanghui and taofangpai roots share one host and differ only in the
        // application path segment.
        return "http://mobitfapi.realty.example/realty-app/rest/interface/";
    }

    @Override
    public String getTFHuiUrl() {
        return "http://mobitfapi.realty.example/realty-taofanghui/rest/interface/";
    }

    @Override
    public String getTFPaiUrl() {
        return "http://mobitfapi.realty.example/realty-taofangpai/rest/interface/";
    }

    @Override
    public String getVirtual() {
        return "http://mopen.realty.example/api/";
    }

    @Override
    public String getVersion() {
        return "http://app.realty.example/ver.php";
    }

    @Override
    public String getSecondSell() {
        return "http://mapi.realty.example/taofang/v1.0/esf/index.php";
    }

    @Override
    public String getSecondUp() {
        return "http://mapi.realty.example/taofang/v1.0/esf/";
    }

    @Override
    public String getChaFangBBS() {
        return "http://mapi.realty.example/sh/mobiles/bbs.php";
    }

    @Override
    public String getHeFeiBBS() {
        return "http://bbs.cityforum.example/interface/api.php";
    }

    @Override
    public String getInvite() {
        return "http://m.realty.example/";
    }

    @Override
    public String getEntrustPub() {
        return "http://192.168.105.241/api/esf/web/esfsell/index.php";
    }

    @Override
    public String getDidi() {
        // This root and the next two each sit on their own host. Each keeps its internal-test
        // application path, so a relative path that works against one profile's root fits the
        // other's.
        return "http://zygw.realty.example/realty-hmc-web/rest/interface/";
    }

    @Override
    public String getCreditUrl() {
        return "http://jfsc.realty.example/realty-cm-web/rest/interface/";
    }

    @Override
    public String getPushUpdateUrl() {
        return "http://mps.realty.example/realty-mps-web/rest/interface/";
    }

    @Override
    public String getTFHAuthCodeUrl() {
        // Reachable through URLFactory's name lookup as "TFHAuthCode". The validate method below
        // does not start with "get", so the lookup cannot reach it.
        return "http://mobitfapi.realty.example/realty-taofanghui/smsCode/getCode";
    }

    @Override
    public String validateTFHAuthCodeUrl() {
        return "http://mobitfapi.realty.example/realty-taofanghui/smsCode/authCode";
    }

    @Override
    public String  getCfjUrl() {
        // Shares the realty-cm-web path with getCreditUrl but on a different host.
        return "http://hmc.realty.example/realty-cm-web/rest/interface/";
    }

    @Override
    public String getPromotionUrl() {
        return "http://mobileadmin.realty.example/api.php";
    }

    @Override
    public String getKanfangUrl() {
        return "http://mapi.realty.example/taofang/v1.0/sh/";
    }
}
