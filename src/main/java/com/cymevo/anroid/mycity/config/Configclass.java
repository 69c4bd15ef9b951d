/*
 * Holds app-wide constants in one place: string keys, two notification ids, a preference name and
 * the absolute endpoint addresses of the server API. Of these, only Detail_Url is read by the code
 * shown here, in the detail screen's background request.
 */
package com.cymevo.anroid.mycity.config;

public class Configclass {

    public static final String TOPIC_GLOBAL = "global";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String SHARED_PREF = "ah_firebase";

    /**
     * Each endpoint is a complete absolute address, so it can be handed straight to the HTTP
     * helper, as the detail request does with Detail_Url, without joining a base path.
     */
    public static final String ViewReadUrl="https://portal.example/Api/viewRead";
    public static final String ViewVedioUrl="https://portal.example/Api/viewVideo";
    public static final String submitFeedbackUrl="https://portal.example/Api/feedback";
    public static final String Detail_Url="https://portal.example/Api/CaseDetails";
    public static final String LoginUrl="https://portal.example/Api/UserLogin";
    public static final String HomeDetail="https://portal.example/Api/HomeDetail";
    public static final String DisplayList_Url="https://portal.example/Api/CaseList";
    public static final String DidYouKnow_Url="https://portal.example/Api/DidYouKnow";
    public static final String MoreGreatInfo_Url="https://portal.example/Api/MoreGreatInfo";
    public static final String ForgotPass_Url="https://portal.example/Api/ForgotPassword";
}
