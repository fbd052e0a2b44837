/*
 * Holds app-wide constants: server and storage addresses, recording limits, cache folder names,
 * and the integer codes that activities exchange when they start one another for a result.
 * Everything is static, so the values are set when the class loads. CodeMsg also maps the string
 * status codes a server reply carries to string resource IDs. DEBUG_MODE here is the single switch
 * that turns the Logger in App on or off.
 */
package cn.obdara;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    /**
     * Read by every App.Logger method; setting it to false silences all debug logs and toasts.
     */
    public static final boolean DEBUG_MODE = true;
    public static final String SERVER_ROOT_URL = "http://app-server.example";
    /**
     * SERVER_ROOT_URL has no trailing slash, so the path must start with "/". The storage URLs
     * below do end in "/", so a file name is appended directly, as NEW_VERSION_APK_URL does with
     * APK_NAME_FOR_UPGRADE.
     */
    public static final String VERSION_DETECTION_URL = SERVER_ROOT_URL + "/version.php";
    public static final String SERVER_STORAGE_UPLOAD_URL = "http://upload-storage.example/";
    public static final String SERVER_STORAGE_PRODUCT_URL = "http://product-storage.example/3g.qq.com/";
    public static final String VOICE_STORAGE_URL = "http://voice-storage.example/";
    public static final String APK_NAME_FOR_UPGRADE = "StartCity.apk";

    /**
     * Built by string concatenation when the class loads, so a change to either part takes effect
     * here without further edits.
     */
    public static final String NEW_VERSION_APK_URL = SERVER_STORAGE_PRODUCT_URL + APK_NAME_FOR_UPGRADE;

    /**
     * The two int limits and the float minimum share the same unit. MIN_RECORD_TIME is a float so
     * it can hold a fraction such as 0.4.
     */
    public static final int REMIND_TIME = 50;
    public static final int MAX_RECORD_TIME = 60;
    public static final float MIN_RECORD_TIME = 0.4f;

    /**
     * Not final, unlike most fields here, so code can change it at run time. It has the same value
     * as AppSession.SQUARE_ORG_ID, but the two are separate fields.
     */
    public static int OFFICIAL_ORG_ID = 1;

    /**
     * Both roots are resolved once, when AppConfig is first loaded, and never refreshed
     * afterwards.
     */
    public static final String EXT_STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String INT_STORAGE_ROOT = Environment.getDataDirectory().getAbsolutePath();

    /**
     * These are bare folder names with no separators; path separators must be added wherever they
     * are joined to a storage root.
     */
    public static final String CACHE_ROOT_NAME = "startcity";
    public static final String CACHE_PIC_ROOT_NAME = "pics";
    public static final String CACHE_AUDIO_ROOT_NAME = "audios";
    public static final String CACHE_DOC_ROOT_NAME = "docs";

    public static final String SAVED_PIC_FOLDER_NAME = "saved_pic";
    public static final String THUMB_PIC_FOLDER_NAME = "thumb_pic";
    public static final String ORIGINAL_PIC_FOLDER_NAME = "original_pic";
    public static final String AVATAR_PIC_FOLDER_NAME = "avatar";
    
    public static final boolean FOR_YDFH = false;

    public static class ActionCode {
        /**
         * ACTION_KEY is not final, while the codes are final. The codes run from 50 to 59, so they
         * do not overlap the RequestCode range of 10 to 32.
         */
        public static String ACTION_KEY = "action";
        public static final int CREATE_NEW_WEIBO = 50;
        public static final int TRANSPOND_WEIBO = 51;
        public static final int COMMENT_WEIBO = 52;
        public static final int PUBLISH_SUPPLY = 53;
        public static final int PUBLISH_DEMAND = 54;
        public static final int COMMENT_SUPPLY_DEMAND = 55;
        public static final int COMMENT_ACTIVITY = 56;
        public static final int CHOOSE_MEMBERS_FOR_CREATE = 57;
        public static final int CHOOSE_MEMBERS_FOR_ADD = 58;
        public static final int CHOOSE_MEMBERS_FOR_SHARE = 59;
    }

    /**
     * Key and value pairs for authenticating requests; each _KEY names the parameter and the
     * _VALUE next to it is what is sent.
     */
    public static class AuthParam {

        public static final String PARAM_AUI_CODE_KEY = "aui_code";
        public static final String PARAM_AUI_CODE_VALUE = "YOUR_AUI_CODE";
        public static final String PARAM_AUI_CERT_KEY = "aui_cert";
        public static final String PARAM_AUI_CERT_VALUE = "YOUR_AUI_CERT";
    }

    //消息码
    public static class CodeMsg {
        /**
         * Codes are compared as strings, so the leading zeros count: "00001" and "1" are different
         * codes.
         */
        public static final String CODE_SUCCESS = "00000";
        public static final String CODE_FAILURE = "09999";
        public static final String CODE_USER_NOT_EXIST = "00001";
        public static final String CODE_LIMIT_ACCESS = "00101";
        public static final String CODE_USER_NOTINIT = "00102";
        public static final String CODE_ERROR_PASSWORD = "00103";
        public static final String CODE_ERROR_USERNAME = "00002";
        public static final String CODE_ERROR_EMAIL_EXIST = "00004";
        public static final String CODE_ERROR_COMPANYNAME = "00005";
        public static final String CODE_ERROR_COMPANYNAME_LENGTH = "00006";
        public static final String CODE_ERROR_SHORTNAME = "00007";
        public static final String CODE_ERROR_SHORTNAME_LENGTH = "00008";
        public static final String CODE_ERROR_CREATECOMPONY = "00009";
        public static final String CODE_ERROR_COMPANY_APPLY = "00010";
        public static final String CODE_ERROR_COMPANY_SENDAPPLY = "00011";
        public static final String CODE_ERROR_COMPANY_EXIST = "00012";
        public static final String CODE_ERROR_VERIFY = "00013";
        public static final String CODE_PHONE_NUMBER_ALREADY_EXIST = "00014";
        public static final String CODE_USER_NAME_EXIST = "00015";
        public static final String CODE_AUTH_ERROR = "10004";
        public static final String CODE_AUTH_EXPIRE = "10005";

        /**
         * Keyed by the code strings above, with string resource IDs as values. A code missing from
         * the map returns null from get.
         */
        public static final Map<String, Integer> codeMsgMap = new HashMap<String, Integer>();

        static {
            // Success maps to the app name resource rather than to a message string.
            codeMsgMap.put(CodeMsg.CODE_SUCCESS, R.string.app_name);
            // Failure maps to 0, which is not a resource ID, so a caller must check for 0 before
            // it looks up a string.
            codeMsgMap.put(CodeMsg.CODE_FAILURE, 0);
            codeMsgMap.put(CodeMsg.CODE_USER_NOT_EXIST, R.string.msg_account_not_exists);
            codeMsgMap.put(CodeMsg.CODE_LIMIT_ACCESS, R.string.msg_limit_access);
            codeMsgMap.put(CodeMsg.CODE_USER_NOTINIT, R.string.msg_user_not_init);
            codeMsgMap.put(CodeMsg.CODE_ERROR_PASSWORD, R.string.msg_error_password);
            codeMsgMap.put(CodeMsg.CODE_ERROR_USERNAME, R.string.msg_account_error);
            codeMsgMap.put(CodeMsg.CODE_ERROR_EMAIL_EXIST, R.string.msg_email_occupied);
            codeMsgMap.put(CodeMsg.CODE_ERROR_COMPANYNAME, R.string.msg_full_org_name_needed);
            codeMsgMap.put(CodeMsg.CODE_ERROR_COMPANYNAME_LENGTH, R.string.msg_full_org_name_length);
            codeMsgMap.put(CodeMsg.CODE_ERROR_SHORTNAME, R.string.msg_short_org_name_needed);
            codeMsgMap.put(CodeMsg.CODE_ERROR_SHORTNAME_LENGTH, R.string.msg_short_org_name_length);
            codeMsgMap.put(CodeMsg.CODE_ERROR_CREATECOMPONY, R.string.msg_create_org_failure);
            codeMsgMap.put(CodeMsg.CODE_ERROR_COMPANY_APPLY, R.string.opreation_failure);
            codeMsgMap.put(CodeMsg.CODE_ERROR_COMPANY_SENDAPPLY, R.string.msg_apply_company_failure);
            codeMsgMap.put(CodeMsg.CODE_ERROR_COMPANY_EXIST, R.string.msg_org_name_occupied);
            codeMsgMap.put(CodeMsg.CODE_ERROR_VERIFY, R.string.msg_verification_code_invalid);
            codeMsgMap.put(CodeMsg.CODE_PHONE_NUMBER_ALREADY_EXIST, R.string.msg_phone_number_exists);
            codeMsgMap.put(CodeMsg.CODE_USER_NAME_EXIST, R.string.msg_name_or_nick_exists);
            // Both auth codes, "10004" and "10005", map to the same auth_expire message, so the
            // user sees one text for either.
            codeMsgMap.put(CodeMsg.CODE_AUTH_ERROR, R.string.auth_expire);
            codeMsgMap.put(CodeMsg.CODE_AUTH_EXPIRE, R.string.auth_expire);
        }
    }

    /**
     * Codes an activity passes when it starts another activity for a result; they are matched
     * against the request code that comes back with the reply.
     */
    public static class RequestCode {
        public static final int TRANSPOND_WEIBO = 10;
        public static final int COMMENT_WEIBO = 11;
        public static final int ADD_IMAGE_FROM_CAMARE = 12;
        public static final int ADD_IMAGE_FROM_FILESYSTEM = 13;
        public static final int ADD_AT = 14;
        public static final int ADD_TOPIC = 15;
        public static final int CHOOSE_POST_TYPE = 16;
        public static final int CHOOSE_SUPPLY_DEMAND_TYPE = 17;
        public static final int COMMENT_SUPPLY_DEMAND = 18;
        public static final int COMMENT_SUPPLY_DEMAND_DETAIL = 19;
        public static final int COMMENT_ACTIVITY = 20;
        public static final int COMMENT_ACTIVITY_DETAIL = 21;
        public static final int COMMENT_RECRUITMENT = 22;
        public static final int COMMENT_RECRUITMENT_DETAIL = 23;
        public static final int COMMENT_POLICY = 24;
        public static final int COMMENT_POLICY_DETAIL = 25;
        public static final int BROWSE_CHANCE_DETAIL = 26;
        public static final int SHOW_PL_MSG_MEMBERS_LIST= 27;
        public static final int ADD_MEMBER_TO_PL_MESSAGE= 28;
        public static final int SHOW_PERSONAL_LETTER_LIST = 29;
        public static final int SHOW_WEIBO_DETAIL = 30;
        public static final int CROP_IMAGE = 31;
        public static final int SYNC_TO = 32;
    }

    /**
     * Result codes run from 30 to 47 and overlap the request codes from 30 to 32. For example, 32
     * is both SYNC_TO and CHOOSE_TOPIC_OK, so a number alone does not tell which class it came
     * from.
     */
    public static class ResultCode {
        public static final int CHOOSE_TOPIC_OK = 32;
        public static final int TRANSPOND_WEIBO_OK = 30;
        public static final int COMMENT_WEIBO_OK = 31;
        public static final int CHOOSE_AT_OK = 33;
        public static final int WEIBO_HAS_DELETED = 34;
        public static final int CHOOSE_POST_TYPE_OK = 35;
        public static final int CHOOSE_SUPPLY_DEMAND_TYPE_OK = 36;
        public static final int COMMENT_SUPPLY_DEMAND_OK = 37;
        public static final int COMMENT_SUPPLY_DEMAND_DETAIL_OK = 38;
        public static final int COMMENT_ACTIVITY_OK = 39;
        public static final int COMMENT_ACTIVITY_DETAIL_OK = 40;
        public static final int COMMENT_RECRUITMENT_OK = 41;
        public static final int COMMENT_RECRUITMENT_DETAIL_OK = 42;
        public static final int COMMENT_POLICY_OK = 43;
        public static final int COMMENT_POLICY_DETAIL_OK = 44;
        public static final int ADD_MEMBERS_TO_PL_MSG_OK = 45;
        public static final int CROP_IMAGE_OK = 46;
        public static final int CHOOSE_SYNC_LIST_OK = 47;
    }
}
