/*
 * Holds image, API and H5 page roots, plus full H5 page links built from them. Each page link is
 * getH5Url() followed by a fixed path. Every link is computed once, when the class is initialised.
 */
package com.bradedor.net.pension.net.url;

//服务器
public class Links {

  //静态资源
  public static final String HTTP_IMG_INNER_TEST_URL = "http://172.16.36.199:7080";
  public static final String HTTP_IMG_PRODUCT_URL    = "http://203.0.113.20:7087";
  public static final String HTTP_INNER_TEST_URL     = "http://172.16.36.199:6080";
  public static final String HTTP_PRODUCT_URL        = "https://yl.cloudhost.example:6080";
  public static final String HTTP_PRODUCT_H5_URL        = "http://yl.cloudhost.example:4080";

  /**
   * 区分产品环境还是测试环境
   */
  private static final boolean production = true;

  /**
   * getH5Url returns a compile-time constant, so this static initialiser already sees the full
   * value. These two fields are non-final and may be reassigned after loading, while the rest stay
   * fixed.
   */
  public static String      HTTP_USE_AGREEMENT_URL   = getH5Url() + "/h5/SupportCure/htmls/userAgree.html";
  public static String      HTTP_ORDER_AGREEMENT_URL = getH5Url()  + "/h5/SupportCure/htmls/order-agree.html";
  public static final String USER_MANI_URL       = getH5Url() + "/h5/lxy-project/userAgree.html";
  public static final String HTTP_ORDER_DETAIL_URL = getH5Url()  + "/h5/SupportCure/htmls/orderInfo.html";
  public static final String HTTP_TRIP_URL         = getH5Url()  + "/h5/SupportCure/htmls/tripDetail.html";
  public static final String HTTP_INTENT_DETAIL_URL         = getH5Url()  + "/h5/convalesce/intent-info.html";

  public static final String HTTP_PROJECT_DETAIL_URL = getH5Url() + "/h5/SupportCure/htmls/place/projectDetails.html";

  public static final String HTTP_ABOUT_URL = getH5Url() + "/h5/convalesce/introduce.html";
  public static final String HTTP_HEALTH_URL = getH5Url() + "/h5/convalesce/health-data.html";

  /**
   * Ends in "guid=", so the identifier value is appended directly after this string.
   */
  public static final String SHARE_URL = getH5Url() + "/h5/lxy-project/index.html?guid=";

  /**
   * 【正式环境】
   */
  public static String getH5Url() {
    return HTTP_PRODUCT_H5_URL;
  }

  /**
   * 【正式环境】
   */
  public static String getHttpUrl() {
    // Always returns the production API root, never the inner-test root declared above.
    return HTTP_PRODUCT_URL;
  }

}
