/*
 * Picks a ServerURL implementation from a profile name and resolves single endpoints by calling
 * get<Name>Url on it through reflection. Results are cached per profile in static state shared by
 * every caller: a profile change empties the cache before the next lookup. The class also exposes
 * fixed endpoint constants.
 */
package com.bradedor.net.pension.net.url;

import java.lang.reflect.Method;
import java.util.HashMap;

public class URLFactory {

  public static final String BaseUrl = "http://mtapi.realty.example/";

  /**
   * BaseUrl ends with a slash, so this is the root plus "v2", with no trailing slash.
   */
  public static final String BaseUrlV2 = BaseUrl + "v2";

  public static final String SecondUrl = "http://mapi.realty.example/taofang/v1.0/esf/index.php";
  public static final String SecondUpUrl = "http://mapi.realty.example/taofang/v1.0/esf/";
  public static final String ReserveCodeUrl = "http://mapi.realty.example/taofang/v1.0/xf/";
  public static final String ChafangBBSUrl = "http://mapi.realty.example/sh/mobiles/bbs.php";
  public static final String HelunBBSUrl = "http://bbs.cityforum.example/interface/api.php";

  public static final String InviteUrl = "http://m.realty.example/";
  public static final String EntrustPublishUrl = "http://192.168.105.241/api/esf/web/esfsell/index.php";//委托发布的后台接口
  public static final String EntrustListUrl = "http://mls-api.realty.example/index.php?c=entrust&m=get_entrust_list&fid=123&city=hf";
  public static final String CustomerUrl = "http://guanjia.realty.example/api/index/getCustomerListByCid/"; //客户列表

  //认证码测试接口
  public static final String TfhAuthCodeUrl = "http://192.168.105.28:8181/realty-taofanghui/smsCode/getCode";
  public static final String ValidateTFHAuthCodeUrl = "http://192.168.105.28:8181/realty-taofanghui/smsCode/authCode";

  public static final String OnlineUrl = "http://mobile.realty.example:8282/im-server/session_api.do";
  public static final String NewsCommentUrl = "http://mapi.realty.example/cms/mobile_news.php";
  public static final String VirtualUrl = "http://mopen.realty.example/api/";
  public static final String MainPageUrl = "http://192.168.105.28:8183/realty-app/rest/interface/";
  public static final String TaofangPaiUrl = "http://192.168.105.28:8182/realty-taofangpai/rest/interface/";
  public static final String TaofanghuiUrl = "http://192.168.105.28:8181/realty-taofanghui/rest/interface/";
  public static final String VersionUrl = "http://app.realty.example/ver.php";
  public static final String DidiUrl = "http://192.168.105.28:8185/realty-hmc-web/rest/interface/";
  public static final String PushUpdateUrl = "http://192.168.105.28:8682/realty-mps-web/rest/interface/";
  public static final String CreditUrl = "http://192.168.105.28:8188/realty-cm-web/rest/interface/";

  /**
   * Refers to a field declared below it. URL is a compile-time constant and is inlined, so Urlstr
   * gets the full value rather than null.
   */
  public static String Urlstr = URLFactory.URL;
  public static final String URL = "http://m.realty.example/";

  /**
   * Created only on the first request for the internal-test profile; productionURL is built when
   * the class loads.
   */
  private static InternalTestURL internalTestURL;
  private static ProductionURL productionURL = new ProductionURL();
  /**
   * Maps a method-name fragment to its resolved URL for currentChannel only.
   */
  private static HashMap<String, String> urlCache = new HashMap<>();
  private static String currentChannel;

  /**
   * Any unrecognised profile, including null, falls through to production, and "PRE环境" maps there
   * too.
   */
  public static ServerURL produceUrl(String currentProfile) {
    ServerURL serverURL;
    if ("测试内网".equals(currentProfile)) {
      if (internalTestURL == null) {
        internalTestURL = new InternalTestURL();
      }
      serverURL = internalTestURL;
    } else if ("PRE环境".equals(currentProfile)) {
      serverURL = productionURL;

    } else {
      serverURL = productionURL;
    }
    return serverURL;
  }

  public static String produceUrl(String currentProfile, String aMethodName) {
    // switching profile invalidates cached urls
    if (!currentProfile.equals(currentChannel)) {
      urlCache.clear();
      currentChannel = currentProfile;
    }
    String url;
    // A null result from a failed lookup is cached as well. Repeating that name then returns null
    // with no new reflective call until the profile changes.
    if (urlCache.containsKey(aMethodName)) {
      url = urlCache.get(aMethodName);
    } else {
      // Example: "Base" becomes getBaseUrl and returns the profile's base root. "Virtual" becomes
      // getVirtualUrl, which no implementation declares, so the result is null.
      url = methodInvoke(produceUrl(currentProfile), "get" + aMethodName + "Url");
      urlCache.put(aMethodName, url);
    }
    return url;
  }

  private static String methodInvoke(ServerURL serverURL, String methodName) {
    Object invokeResult = null;
    try {
      // Looked up on the concrete class with no parameter types. A missing method throws
      // NoSuchMethodException, which is printed here, so the method returns null.
      Method method = serverURL.getClass().getMethod(methodName);
      invokeResult = method.invoke(serverURL);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return invokeResult != null ? invokeResult.toString() : null;
  }

}
