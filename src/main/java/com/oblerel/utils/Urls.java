/*
 * Holds the server hosts and the relative request paths of the tracker client as constants. A full
 * request address is one host string followed by one path, and several paths already carry a query
 * string, so any further parameters must be joined with an ampersand. Most data paths name an
 * action segment (create, read, update, delete) and then pick the data through the ca, sb and tg
 * parameters, while session actions use .do paths and bracelet calls put the action itself in ca.
 */
package com.oblerel.utils;

public interface Urls {

    /**
     * Alternative base hosts; each path below is appended directly, so none of these ends with a
     * slash.
     */
    String serverDomainName = "http://locate.example";
    String serverDomainNameforVodafone="http://carrier.example";
    String serverDomainNameDeveloper = "http://dev.example/location";
    String serverDomainNameforGpsLocate = "http://gpslocate.example";
    String serverDomainNameforMexico = "http://mexico.example";
    String serverDomainNameInternal = "http://test.example";
    /**
     * Operation tags with no leading slash, so they name the two geocoding directions rather than
     * server paths.
     */
    String TRANSLATE_ADDRESS_TO_LATLNG = "TRANSLATE_ADDRESS_TO_LATLNG";
    String TRANSLATE_LATLNG_TO_ADDRESS = "TRANSLATE_LATLNG_TO_ADDRESS";

    String READ_CSRF_TOKEN = "/token";

    /** login section **/
    String LOGIN = "/app/login.do";
    String CHECK_ACCOUNT = "/check?ca=member&sb=account&tg=user";
    String CREATE_ACCOUNT = "/app/register.do";
    String FORGET_PASSWORD = "/app/reqpass.do";
    String AUTHENTICATE_AGAIN = "/app/reqauth.do";

    String ADD_TRACKER = "/create?ca=tracker&sb=device&tg=running";
    String DELETE_TRACKER = "/delete?ca=tracker&sb=device&tg=running";
    String READ_TRACKER_BRIEF = "/read?ca=tracker&sb=device&tg=brief";
    String READ_TRACKER_DETAILED = "/read?ca=tracker&sb=device&tg=detailed";
    /**
     * Ends with the parameter name, so the tracker id is appended as-is to complete the query.
     */
    String READ_TRACKER_AVATAR = "/avatar?tid=";
    //Upload tracker avatar image
    String UPLOAD_AVATAR_IMG = "/service.do?ca=tracker&sb=device&tg=avatar";
    String UPDATE_TRACKER_DETAILED = "/update?ca=tracker&sb=device&tg=detailed";

    String READ_TRACKER_LATEST_LOCATIONS = "/read?ca=tracker&sb=device&tg=location";
    String READ_TRACKER_HISTORY_LOCATIONS = "/read?ca=tracker&sb=device&tg=historical";

    String CREATE_INVITEES_SMS = "/create?ca=tracker&sb=invitee&tg=sms";
    String READ_INVITEES_SMS = "/read?ca=tracker&sb=invitee&tg=sms";
    String UPDATE_INVITEES_SMS = "/update?ca=tracker&sb=invitee&tg=sms";
    String DELETE_INVITEES_SMS = "/delete?ca=tracker&sb=invitee&tg=sms";
    String CREATE_INVITEES_MEM = "/create?ca=tracker&sb=invitee&tg=member";
    String READ_INVITEES_MEMBER = "/read?ca=tracker&sb=invitee&tg=member";
    String UPDATE_INVITEES_MEM = "/update?ca=tracker&sb=invitee&tg=member";
    String DELETE_INVITEES_MEM = "/delete?ca=tracker&sb=invitee&tg=member";
    String READ_INVITED_EVENT = "/read?ca=invitation&sb=invited&tg=summary";
    String READ_INVITING_EVENT = "/read?ca=invitation&sb=inviting&tg=summary";
    /**
     * Invitation status is updated through the tracker device category, not the invitation
     * category used by the two summary reads above.
     */
    String UPDATE_INVITATION_STATUS = "/update?ca=tracker&sb=device&tg=invitation";
    String READ_USER_ID = "/read?ca=member&sb=account&tg=user";

    /**
     * Binding and unbinding share one endpoint and differ only in the binding value, 1 or 0.
     */
    String DEVICE_BIND = "/app/bind.do?binding=1";
    String DEVICE_UNBIND = "/app/bind.do?binding=0";
    String LOG_OUT = "/app/logout.do";
    String READ_ACCOUNT_DETAILED = "/read?ca=member&sb=account&tg=detailed";
    String UPDATE_ACCOUNT_INFO = "/update?ca=member&sb=account&tg=brief";
    String UPDATE_ACCCOUNT_EMAIL = "/update?ca=member&sb=account&tg=email";
    String UPDATE_ACCCOUNT_PASSWORD = "/update?ca=member&sb=account&tg=password";

    String READ_UNREAD_ALERTS = "/read?ca=alert&sb=device&tg=summary";
    String READ_TRACKER_LATEST_ALERTS = "/read?ca=alert&sb=device&tg=location";

    /*More Items*/
    String COMMAND_LINE = "/command?ca=tracker";

    /*User guard location zone*/
    String READ_TRACKER_RANGE = "/read?ca=tracker&sb=device&tg=geofence";
    String DELETE_TRACKER_RANGE = "/delete?ca=tracker&sb=device&tg=geofence";
    String UPDATE_TRACKER_RANGE = "/update?ca=tracker&sb=device&tg=geofence";

    String READ_TRACKER_MODEL = "/read?ca=tracker&sb=device&tg=model";
    String CLEAR_PENDING_ALERT = "/update?ca=tracker&sb=alert&tg=clear";

    /*read tracker location days*/
    String READ_TRACKER_LOCATION_DAYS = "/read?ca=tracker&sb=device&tg=days";

    /*Bracelet definition*/
    String BIND_BEACN = "/beacon?ca=bind&sb=device";
    /**
     * Unbinding a bracelet sends only ca, with no sb parameter, unlike the other bracelet paths.
     */
    String UNBIND_BEACN = "/beacon?ca=unbind";
    String ADD_BEACON_OWNER = "/beacon?ca=create&sb=owner";
    String ADD_BEACON_REF = "/beacon?ca=create&sb=reference";
    String READ_BEACON_BRIEF = "/beacon?ca=read&sb=brief";
    String READ_BEACON_MODEL = "/beacon?ca=read&sb=model";
    String SEARCH_BEACON_REFERENCE = "/beacon?ca=read&sb=reference";
    String UPDTATE_BEACON_INFO = "/beacon?ca=update&sb=info";
    String UPDTATE_BEACON_MODE = "/beacon?ca=update&sb=mode";
    String READ_BEACON_MODE = "/beacon?ca=read&sb=mode";
    String DELETE_BEACON = "/beacon?ca=delete&sb=owner";

    /*Beacon define end*/
}
