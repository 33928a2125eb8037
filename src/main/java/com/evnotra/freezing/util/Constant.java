/*
 * Shared constants: environment and debug switches, timeouts, intent extra keys, channel names,
 * payment sources, error codes, hormone result levels, lab units and hormone screen types. Nothing
 * here computes; the values are compared against server replies or used as keys, so changing one
 * changes what matches.
 */
package com.evnotra.freezing.util;

import android.graphics.Color;

public class Constant {

    /**
     * These four fields are public and not final, so any code can reassign them at runtime and
     * readers see the current value.
     */
    public static int ENV_MODE = 1;
    public static boolean DEBUG_MODE = false;

    public static int LOCAL_ERROR_CODE = 6767;
    public static int PORT_SECONDARY = 8888;

    /**
     * Color.rgb packs the value as an ARGB int with full alpha.
     */
    public static final int THEME_COLOR = Color.rgb(146, 39, 89);

    /**
     * The trailing l makes the last factor long, so the product is a long boxed as Long: 300000 ms
     * here and 3600000 ms below.
     */
    public static final Long TIMEOUT_5_MIN = 1000 * 60 * 5l;
    public static final Long TIMEOUT_1_HOUR = 1000 * 60 * 60l;

    /**
     * Keys for intent extras; sender and receiver must use the same string.
     */
    public static class EXTRA {
        public static final String TAG = "extra_tag";
        public static final String FLAG = "extra_flag";
        public static final String DATA = "extra_data";
        public static final String DATA_2 = "extra_data_2";
        public static final String DATA_3 = "extra_data_3";
        public static final String DATA_4 = "extra_data_4";
        public static final String DATA_5 = "extra_data_5";
        public static final String URL = "extra_url";
        public static final String BOOLEAN = "extra_boolean";
    }

    /**
     * 渠道
     */
    public static final class QuDao {
        /**
         * Channel names are plain strings, matched with equals.
         */
        public static final String QUDAO_ANZHI = "anzhi";
        public static final String QUDAO_GOOGLE_PLAY = "googleplay";
        public static final String QUDAO_NDUO = "nduoa";
        public static final String QUDAO_SAMSUNG = "samsung";
        public static final String QUDAO_M10086 = "m10086";
        public static final String QUDAO_BAIDU = "baidu";
        public static final String QUDAO_SOGOU = "sogou";
        public static final String QUDAO_VIVO = "vivo";
    }

    /**
     * 支付来源
     */
    public static final class PayFrom {
        /**
         * UNKNOWN, 0, matches the default value of an int field that was never set.
         */
        public static final int UNKNOWN = 0;
        public static final int BSCAN = 1;
        public static final int REWARD = 2;
        public static final int SONGZILINGMIAO = 3;
        /**
         * 普通支付
         */
        public static final int COMMON = 4;
    }

    public static class ErrorCode {
        /**
         * The values must equal the codes the server returns; SUCCESS is 0 and the two network
         * cases are negative.
         */
        public static final int SUCCESS = 0;
        public static final int CAN_NOT_CONTECT_TO_SERVER = -999;// 网络异常
        public static final int NO_NETWORK_AVAILABLE = -9998;// 没有网络连接
        public static final int UNLOGIN = 1000;// 没有登录
        public static final int COLLECTION_NO_DATA	= 1005;

        public static final int ACCESSTOKEN_INVALUEABLE = 8002;
        public static final int ACCESSTOKEN_OVERTIME	= 8003;
        public static final int UNEXISTS				= 5000;
        public static final int NO_BINDED_HARDWARE = 8004;
        public static final int CONFLICT_NOT_RESOLVED = 8005;
    }

    public static final class HTTP_ERROR_CODE {
        /**
         * These codes, 1701 to 1705, overlap neither ErrorCode nor LOCAL_ERROR_CODE, so a single
         * int can be checked against all of them.
         */
        public static final int CONNECT_TIMEOUT = 1701;
        public static final int UNKNOWN_HOST = 1702;
        public static final int NOHTTP_RESPONSE = 1703;
        public static final int NO_HEADER_EXISTS = 1704;
        public static final int DATA_FORMAT_ERROR = 1705;

    }

    public static final class HORMONE_LEVEL{
        /**
         * The numbers do not follow severity, for example LOW is 2 and TOO_LOW is 8, so levels
         * must be compared by equality, not by range.
         */
        public static final int UNKNOW = 0;
        public static final int NORMAL = 1;
        public static final int LOW = 2;
        public static final int LITTLE_HEIGHT = 3;
        public static final int HEIGHT = 4;
        public static final int TOO_HEIGHT = 5;
        public static final int GOOD =  6;
        public static final int LACK =  7;
        public static final int TOO_LOW =  8;
        public static final int LITTLE_LOW = 9;
        public static final int TOO_MUCH = 10;
        public static final int EXCEPTION_HEIGHT = 11;
        public static final int EXCEPTION_LOW = 12;
        public static final int LITTLE_LESS = 13;
        public static final int LITTLE_MORE = 14;
        public static final int TOO_LESS = 15;
    }


    public static final class UNIT{
        /**
         * Each label is the exact text shown or compared, case included.
         */
        public static final String MIU_L = "mIU/L";
        public static final String MIU_ML = "mIU/mL";
        public static final String IU_ML = "IU/mL";
        public static final String IU_L = "IU/L";
        public static final String NMOL_L = "nmol/L";
        public static final String NG_DL = "ng/dL";
        public static final String PMOL_L = "pmol/L";
        public static final String UIU_ML = "uIU/mL";
        public static final String NG_ML = "ng/mL";
        public static final String PG_ML = "pg/ml";
        public static final String μg_L = "μg/L";
    }

    public static final class HormoneType{

        /**
         * The type ids run 1 to 6 out of declaration order; HORMONE_TYPE is the extra key that
         * carries one of them.
         */
        public static final int TYPE_REST_REPORT = 2;
        public static final int TYPE_SEMEN= 3;
        public static final int TYPE_OVARIAN_RESERVE= 1;
        public static final int TYPE_THYROID = 4;
        public static final int TYPE_SEX_HORMONE = 5;
        public static final int TYPE_EARLY_PREGNANCY = 6;
        public static final String HORMONE_TYPE = "hormone_type";
    }
    public static final class HormoneIntentFrom{

        /**
         * HORMONE_FROM is the extra key that carries one of these source codes.
         */
        public static final int FROM_MAIN = 1;
        public static final int FROM_HORMONE_LIST= 2;
        public static final int FROM_ADD_AND_MODIFY= 3;
        public static final int FROM_ADD_REPORT= 4;
        public static final String HORMONE_FROM = "hormone_from";
    }

}
