/*
 * Holds constant path names and the request templates for the server. Each template is the shared
 * base plus an action name and its parameters, and is filled in with String.format.
 */
package cn.meldatro.config;

public class WebUrlInterface {

    public static class AppSetting {
        /**
         * Each name begins and ends with a slash.
         */
        public static final String WD_IMAGE_CACHE = "/wd_image_cache/";
        public static final String WD_DATA_CACHE = "/wd_data_cache/";
        public static final String WD_UPLOAD_TEMP = "/wd_upload_temp/";
        public static final String WD_TASK = "/wd_task/";
    }

    public static class UrlSet {
        /**
         * Every template starts with this base, so the host and script are changed in one place.
         */
        private static final String BASE = "http://www.wedding-service.example/s/m.aspx?action=";

        /**
         * Placeholders are positional: %1$d takes the first argument as an integer, so the
         * arguments must follow the numbering.
         */
        public static final String set_thumsup = BASE + "set_thumsup&member_id=%1$d&related_id=%2$d&type=%3$d&flag=%4$d";
        /**
         * %2$c needs a char or Character argument; passing a String there makes String.format
         * throw.
         */
        public static final String get_photo_id_tag = BASE + "get_photo_id_tag&id=%1$d&tag=%2$c";
        public static final String get_knowledge = BASE + "get_knowledge&channel_id=%1$d&page_index=%2$d&page_size=%3$d";
        public static final String get_pages_info = BASE + "get_pages_info&channel_id=%1$d";
        /**
         * For example, String.format(get_newsdetail, 5) gives the base followed by
         * get_newsdetail&id=5.
         */
        public static final String get_newsdetail = BASE + "get_newsdetail&id=%1$d";
        /**
         * %s values go in exactly as given, with no URL encoding.
         */
        public static final String member_login = BASE + "member_login&user_name=%1$s&password=%2$s&flag=%3$d";
        public static final String get_memberinfo_by_tele = BASE + "get_memberinfo_by_tele&tele=%1$s";
        public static final String member_register = BASE + "member_register&user_name=%1$s&tele=%2$s&password=%3$s&sex=%4$d&open_id=%5$s&access_token=%6$s&sns_flag=%7$d&head_icon=%8$s";
        public static final String exists_tele = BASE + "exists_tele&tele=%1$s";
        public static final String feed_back_user = BASE + "feed_back_user&content=%1$s&member_id=%2$d&flag=%3$d&tele=%4$s";
        public static final String get_appsetting = BASE + "get_appsetting&wed_code=%1$s";
        public static final String get_giverinfo = BASE + "get_giverinfo&wed_code=%1$s";
        public static final String get_wed_list_by_member_id = BASE + "get_wed_list_by_member_id&member_id=%1$d";
        public static final String save_invitation_card = BASE + "save_invitation_card&wed_code=%1$s&image_url=%2$s&member_id=%3$d&title=%4$s&content=%5$s&inscribe=%6$s&template=%7$d";
        public static final String get_invitationcard_list_by_wedcode = BASE + "get_invitationcard_list_by_wedcode&wed_code=%1$s&page_index=%2$d&page_size=%3$d&id=%4$d";
        public static final String get_invitation_template = BASE + "get_invitation_template&id=%1$d&page_index=%2$d&page_size=%3$d";
        /**
         * lat and lon are %s, so the caller decides their text form.
         */
        public static final String log_invitated_or_share = BASE + "log_invitated_or_share&wed_code=%1$s&member_id=%2$d&device=%3$s&invitation_id=%4$d&add_friends=%5$s&lat=%6$s&lon=%7$s";
    }
}
