/*
 * Collects string keys as interface constants, so each field is implicitly public, static and
 * final and can be read as Fields.NAME or, by a class that implements Fields, without the prefix.
 * Several constants share one value, so reading or writing through either name uses the same key,
 * and changing one constant leaves its twin unchanged.
 */
package com.talvetra.gamesdk.contant;

public interface Fields {

    public static final String APPID = "appid";
    public static final String EVENTID = "eventid";
    public static final String TICKET = "ticket";
    public static final String TOKEN = "token";
    public static final String EVENTINFO = "eventinfo";
    public static final String MMID = "mmid";
    public static final String VERSION = "version";
    public static final String TIME = "time";
    public static final String USERIDS = "userids";
    /**
     * The constant name differs from its value; callers pass the value "session", not
     * "game_session".
     */
    public static final String GAME_SESSION = "session";
    /**
     * ERROR_TRADENO_INFO holds the same "data" string, so both names address one key.
     */
    public static final String DATA = "data";

    public static final String GROUPS = "groups";
    public static final String USERID = "userid";
    public static final String GROUPID = "groupid";

    public static final String ZODIAC = "zodiac";
    public static final String CONSTELLATION = "constellation";
    public static final String COUNT = "count";
    public static final String INDEX = "index";
    public static final String TYPEID = "typeid";
    /**
     * Mixed-case name kept as it stands; its value is all lower case.
     */
    public static final String VToken = "vtoken";

    public static final String PROFILEVERSION = "pversion";
    public static final String REMOTEID = "remoteid";
    public static final String LOGIN_TYPE = "logintype";

    /**
     * GROUPCREATIME below holds the same "create_time" value, so feed and group code read one key
     * under two names.
     */
    public static final String FEEDCREATETIME = "create_time";
    /**
     * Despite the ID suffix, the value is "callbackurl".
     */
    public static final String CALLBACKID = "callbackurl";
    public static final String APPNAME = "app_name";
    public static final String APPFEEDID = "feedid";

    public static final String GROUPCREATIME = "create_time";
    /**
     * PLAYER_LEVEL holds the same "level" string.
     */
    public static final String GROUPLEVEL = "level";
    public static final String GROUPMEMBERCOUNT = "member_count";
    public static final String GROUPMAXMEMBERCOUNT = "member_max";
    public static final String GROUPPROFILEVERSION = "group_profile_version";
    public static final String GROUPOWNERID = "owner";


    public static final String SUMM = "summ";
    public static final String AUTHTOKEN = "authtoken";
    public static final String GUESTTOKEN = "guest_token";
    public static final String GUESTID = "guestid";

    public static final String NOTICE_SWITCH = "notice_switch";
    public static final String NOTICE_TYPE = "notice_type";
    public static final String NOTICE_CONTENT = "notice_content";
    public static final String NOTICE_CONTENT2 = "notice_content2";
    public static final String ACTIVETIME = "active_time";

    public static final String TRADENUMBER = "trade_no";

    public static final String APPFEED = "app_feed";

    public static final String PLAYERS = "players";
    /**
     * Same value as GROUPLEVEL, so the two are interchangeable in any lookup.
     */
    public static final String PLAYER_LEVEL = "level";
    public static final String PLAYER_ROLE_ID = "role_id";
    public static final String PLAYER_ROLE_NAME = "role_name";

    /**
     * PUSHMESSAGEID also maps to "id", so an ad id and a push message id share one key string.
     */
    public static final String AD_ID = "id";
    public static final String AD_POS = "pos";
    /**
     * Same string as the Type constant further down.
     */
    public static final String AD_TYPE = "type";
    public static final String AD_TARGET_URL = "target_url";
    public static final String AD_ENDDATE = "enddate";
    public static final String AD_STARTDATE = "startdate";
    public static final String AD_ENDTIME = "endtime";
    public static final String AD_STARTTIME = "starttime";
    public static final String AD_INTERVAL = "interval";
    public static final String AD_FREQUENCY = "frequency";
    public static final String AD_CP_FRE = "cp_frequency";

    public static final String CLIENT = "client";
    /**
     * The constant is named REQUEST_URL, but its value is "redirect_uri".
     */
    public static final String REQUEST_URL = "redirect_uri";
    public static final String LOCATIONTYPE = "loctype";
    public static final String GEOLOC = "geoloc";
    public static final String FRIENDS = "friends";
    public static final String GET_PROFILE = "get_profile";

    public static final String POPULAR_MIN = "popular_min";
    public static final String POPULAR_MAX = "popular_max";
    /**
     * Name kept as spelled; it is the only constant holding "popular_level".
     */
    public static final String POPULSR_LEVEL = "popular_level";
    public static final String AGE_MIN = "age_min";
    public static final String AGE_MAX = "age_max";
    public static final String RELATION = "relation";
    public static final String BIG_R = "big_r";
    public static final String CPPARAM = "cpparam";

    public static final String URL = "url";
    public static final String TOTAL = "total";
    public static final String PICS = "pics";
    public static final String AGE = "age";
    /**
     * Maps to "list", not "arraylist".
     */
    public static final String ARRAYLIST = "list";
    /**
     * Plural name, singular value "photo".
     */
    public static final String PHOTOS = "photo";
    public static final String DISCUSS_STATE = "discuss";
    public static final String EDIT_STATE = "edit";
    public static final String IMAGE = "image";
    public static final String CONTENT = "content";
    public static final String LINK = "link";
    public static final String MOMOID = "momoid";
    public static final String NAME = "name";
    public static final String SIGN = "sign";
    public static final String SEX = "sex";
    public static final String REGTIME = "reg_time";
    public static final String REGSTATE = "regstate";
    public static final String BIRTHDAY = "birthday";
    public static final String CITY = "city";
    public static final String MOMO_VIPLEVEL = "vip";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";
    public static final String ACCURACY = "acc";
    /**
     * Named for time, but the value is "loc_timesec".
     */
    public static final String DISTANCETIME = "loc_timesec";
    public static final String DISTANCE = "distance";
    /**
     * The value "sname" does not follow the constant name.
     */
    public static final String PLACE = "sname";
    public static final String RANDOM = "random";
    /**
     * Short keys: "em" here and "ec" for ERRORCODE, both read together from an error reply.
     */
    public static final String ERRORMSG = "em";
    /**
     * Duplicates DATA; both constants resolve to "data".
     */
    public static final String ERROR_TRADENO_INFO = "data";
    public static final String REASON = "reason";
    public static final String ERRORCODE = "ec";
    /**
     * Same value as AD_ID.
     */
    public static final String PUSHMESSAGEID = "id";
    public static final String USER_AGENT = "ua";
    public static final String FAST_TOKEN = "fast_token";
    public static final String DESC = "desc";
    /**
     * Mixed-case twin of AD_TYPE, both "type".
     */
    public static final String Type = "type";
    public static final String ScoreType = "score_type";
    public static final String Score = "score";
    public static final String Rank = "rank";
    public static final String Areaid = "areaid";
    public static final String Area_name = "area_name";
    public static final String MUST = "must";

    public static final String REMAIN = "remain";
    public static final String CLIENT_ID = "client_id";

    public static final String SESSION_TOKEN = "session_token";

    /**
     * The value "is_auth" differs from the constant name.
     */
    public static final String Authorized = "is_auth";
    public static final String UNIONID = "unionid";
    public static final String EXTENDINFO = "extinfo";

    //检测更新字段
    public static final String UPDATE = "update";

}
