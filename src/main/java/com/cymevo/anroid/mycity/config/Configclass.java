package com.cymevo.anroid.mycity.config;

public class Configclass {

    public static final String TOPIC_GLOBAL = "global";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String SHARED_PREF = "ah_firebase";

    public static final String ViewReadUrl="http://portal.example/Api/viewRead";
    public static final String ViewVedioUrl="http://portal.example/Api/viewVideo";
    public static final String submitFeedbackUrl="http://portal.example/Api/feedback";
    public static final String Detail_Url="http://portal.example/Api/CaseDetails";
    public static final String LoginUrl="http://portal.example/Api/UserLogin";
    public static final String HomeDetail="http://portal.example/Api/HomeDetail";
    public static final String DisplayList_Url="http://portal.example/Api/CaseList";
    public static final String DidYouKnow_Url="http://portal.example/Api/DidYouKnow";
    public static final String MoreGreatInfo_Url="http://portal.example/Api/MoreGreatInfo";
    public static final String ForgotPass_Url="http://portal.example/Api/ForgotPassword";
}
