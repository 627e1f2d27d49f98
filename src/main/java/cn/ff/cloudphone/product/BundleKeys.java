/*
 * Collects, in one place, the string keys used to pass values between screens in Bundles and
 * Intent extras, plus one shared request code. The private constructor allows only static use. Any
 * code that writes a Bundle with string literals must match these values exactly.
 */
package cn.ff.cloudphone.product;

public class BundleKeys {
    /**
     * Private and empty, so the class cannot be instantiated and serves only as a holder for
     * constants.
     */
    private BundleKeys() {

    }

    /**
     * Both the code that starts a request and the code that checks the result must use this same
     * value, or the result will not be matched.
     */
    public static final int requestCode = 1110;
    /**
     * Bundle keys are case-sensitive, and these mix upper-case values such as "ID" with lower-case
     * ones such as "order". A reader must use the exact constant, not a re-cased copy.
     */
    public static final String idKey = "ID";
    public static final String orderKey = "order";
    public static final String qcOrderKey = "qc_order";
    public static final String payTypeKey = "pay_type";
    /**
     * These keys have the same values as the literal strings BottomPopupDialog uses for its
     * arguments. Changing one without the other breaks that hand-off.
     */
    public static final String xpDeviceIdKey = "xp_device_id";
    public static final String xpSessionIdKey = "xp_session_id";
    public static final String xpPackageNameKey = "xp_package_name";
    public static final String xpAppNameKey = "xp_app_name";
    public static final String xpFilePathKey = "xp_file_path";
    public static final String xpIndexKey = "xp_index";
    public static final String xpCountKey = "xp_count";
    public static final String xpAapkKey = "xp_aapk";
    public static final String costKey = "COST";
    public static final String deviceNameKey = "DEVICE_NAME";
    public static final String deviceIdKey = "DEVICE_ID";
    public static final String errorDescKey = "error_desc";
    public static final String expirationTimeKey = "EXPIRATION_TIME";
    public static final String isNormalKey = "is_normal";
    public static final String numberKey = "NUMBER";

    public static final String opeTypeKey = "ope_type";
    public static final String orderTypeKey = "order_type";
    public static final String productNameKey = "PRODUCT_NAME";
    public static final String unitPriceKey = "UNIT_PRICE";
    /**
     * The stored key string is exactly "vpn_amout". Writers and readers must both use this
     * constant to agree.
     */
    public static final String vpnAmountKey = "vpn_amout";
    public static final String vpnNameKey = "vpn_name";
    public static final String vpnTimeKey = "VPN_TIME";
}
