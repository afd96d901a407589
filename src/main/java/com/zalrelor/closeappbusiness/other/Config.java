/*
 * Builds every address the app uses to reach its backend, as plain strings; nothing here opens a
 * connection. The five public constants and appMainUrl() pass a fixed address through server(), so
 * one system property can point them all at another host. Each builder that starts from
 * appMainUrl() appends a script name and then name=value query pairs, each value first passed
 * through f.encrypt; in all of them but loginUrl the first argument goes under id. The remaining
 * methods return fixed strings that server() never touches.
 */
package com.zalrelor.closeappbusiness.other;

public class Config {
    /**
     * These five are computed once, when the class is initialised, so closeapp.server must already
     * be set by then; setting it later changes what appMainUrl() returns but leaves these
     * constants on their first value.
     */
    public static final String ADVERT_URL = server("http://clap.appvendor.example/advertise.php");
    public static final String OFFER_URL = server("http://loc.appvendor.example/offer.php");
    public static final String NEWSFEED_POST_URL = server("http://loc.appvendor.example/newsfeed.php");
    public static final String UPDATE_LOGO_URL = server("http://loc.appvendor.example/update_logo.php");
    public static final String FILE_UPLOAD_URL = server("http://loc.appvendor.example/send_file.php");
    /**
     * Created anew with each Config instance; every query value built below goes through its
     * encrypt method, and the result is placed in the query with no escaping added here.
     */
    Functions f = new Functions();

    // The closeapp.server setting (a base such as http://127.0.0.1:8080/) replaces the scheme and host of every address.
    static String server(String url){
        // Read on every call, not cached, so a change to the property takes effect on the next
        // builder call; an unset property leaves the address as it is.
        String base = System.getProperty("closeapp.server");
        return base == null ? url : url.replaceFirst("^https?://[^/]+/", base);
    }

    /**
     * A fixed store address, not passed through server(), so closeapp.server does not change it.
     */
    public String appDownloadUrl(){
        return "https://play.google.com/store/apps/details?id=com.zalrelor.closeapp";
    }

    /**
     * The only builder whose first argument goes into a pair other than id: username is sent under
     * pin and password under password.
     */
    public String loginUrl(String username, String password){
        return appMainUrl()+"login.php?pin="+f.encrypt(username)+"&password="+f.encrypt(password);
    }

    public String fileDownloadUrl(String filename){
        return server("http://appvendor.example/im_files/")+filename;
    }

    public String termsUrl(){
        return appMainUrl()+"terms.php";
    }

    public String policyUrl(){
        return appMainUrl()+"privacy.php";
    }

    public String companyInfoUrl(String session, String token){
        return appMainUrl()+"company.php?id="+f.encrypt(session)+"&cid="+f.encrypt(token);
    }

    /**
     * Builds the same address as service_categoriesUrl for the same session.
     */
    public String serviceCategoriesUrl(String session){
        return appMainUrl()+"service_categories.php?id="+f.encrypt(session);
    }

    /**
     * The coordinates arrive already as text and go through f.encrypt as given; the builders
     * further down that take doubles format them themselves.
     */
    public String companies_nearbyUrl(String session, String serviceToken, String latitude, String longitude){
        return appMainUrl()+"companies_nearby.php?id="+f.encrypt(session)+"&sid="+
                f.encrypt(serviceToken)+"&lat="+f.encrypt(latitude)+"&long="+f.encrypt(longitude);
    }

    public String business_categoriesUrl(String session){
        return appMainUrl()+"business_categories.php?id="+f.encrypt(session);
    }

    public String service_categoriesUrl(String session){
        return appMainUrl()+"service_categories.php?id="+f.encrypt(session);
    }

    public String load_servicesUrl(String session, String category){
        return appMainUrl()+"load_services.php?id="+f.encrypt(session)+"&cat="+f.encrypt(category);
    }

    /**
     * Calls change_password.php with the keys cpass, npass and cnpass; changePasswordUrl further
     * down calls changepassword.php with cp, np and cnp, so the two are not interchangeable.
     */
    public String change_passwordUrl(String session, String cpass, String npass, String cnpass){
        return appMainUrl()+"change_password.php?id="+f.encrypt(session)+"&cpass="+f.encrypt(cpass)+"&npass="+f.encrypt(npass)+"&cnpass="+f.encrypt(cnpass);
    }

    /**
     * Shares change_username.php with changeUsernameUrl but sends username and cusername, where
     * that one sends nu and cnu.
     */
    public String change_usernameUrl(String session, String cpass, String username, String cusername){
        return appMainUrl()+"change_username.php?id="+f.encrypt(session)+"&cpass="+f.encrypt(cpass)+"&username="+f.encrypt(username)+"&cusername="+f.encrypt(cusername);
    }

    /**
     * Calls add_service.php with no company; addServiceUrl below adds the company under cid and
     * calls add_company_service.php.
     */
    public String add_serviceUrl(String session, String category, String service){
        return appMainUrl()+"add_service.php?id="+f.encrypt(session)+"&cat="+f.encrypt(category)+"&service="+f.encrypt(service);
    }

    public String walletUrl(String session) {
        return appMainUrl()+"wallet.php?id="+f.encrypt(session);
    }

    public String servicesUrl(String session, String category) {
        return appMainUrl()+"services.php?id="+f.encrypt(session)+"&cat="+f.encrypt(category);
    }

    public String advertUrl(String session, String token) {
        return appMainUrl()+"advert.php?id="+f.encrypt(session)+"&aid="+f.encrypt(token);
    }

    /**
     * Uses the same delete_service.php as delete_serviceUrl but also sends the company under cid;
     * both send the service under sid.
     */
    public String deleteCompanyServiceUrl(String session, String token, String service_id) {
        return appMainUrl()+"delete_service.php?id="+f.encrypt(session)+"&cid="+f.encrypt(token)+"&sid="+f.encrypt(service_id);
    }

    /**
     * The pairs follow the order id, fid, to, mid, mstatus rather than the parameter order, so
     * from goes under fid and mgs_id under mid.
     */
    public String updateMessageStatusUrl(String session, String mgs_id, String mgs_status, String from, String to) {
        return appMainUrl()+"update_message_status.php?id="+f.encrypt(session)+"&fid="+f.encrypt(from)+"&to="+f.encrypt(to)+"&mid="+f.encrypt(mgs_id)+"&mstatus="+f.encrypt(mgs_status);
    }

    public String allMessagesReadUrl(String session, String toid) {
        return appMainUrl()+"update_all_messages_read.php?id="+f.encrypt(session)+"&toid="+f.encrypt(toid);
    }

    public String addServiceUrl(String session, String category, String service, String token) {
        return appMainUrl()+"add_company_service.php?id="+f.encrypt(session)+"&cat="+
                f.encrypt(category)+"&service="+f.encrypt(service)+"&cid="+f.encrypt(token);
    }

    public String companyServicesUrl(String session, String token) {
        return appMainUrl()+"company_services.php?id="+f.encrypt(session)+"&cid="+f.encrypt(token);
    }

    public String companies_in_townUrl(String session, String token, String region, String town) {
        return appMainUrl()+"companies_in_town.php?id="+f.encrypt(session)+"&sid="+
                f.encrypt(token)+"&reg="+f.encrypt(region)+"&town="+f.encrypt(town);
    }

    public String companies_in_regionUrl(String session, String token, String region) {
        return appMainUrl()+"companies_in_region.php?id="+f.encrypt(session)+"&sid="+
                f.encrypt(token)+"&reg="+f.encrypt(region);
    }

    public String companies_in_countryUrl(String session, String token) {
        return appMainUrl()+"companies_in_country.php?id="+f.encrypt(session)+"&sid="+
                f.encrypt(token);
    }

    public String record_firebase_tokenUrl(String session, String token) {
        return appMainUrl()+"record_firebase_token.php?id="+f.encrypt(session)+"&fid="+f.encrypt(token);
    }

    /**
     * The firebase token travels under fid and the recipient under to, toname and toimage; all
     * seven values go through f.encrypt separately.
     */
    public String sendMessageUrl(String session, String firebase_token, String toid, String to_name, String to_image, String mgs, String mgs_id) {
        return appMainUrl()+"message.php?id="+f.encrypt(session)+"&fid="+f.encrypt(firebase_token)+"&to="+
                f.encrypt(toid)+"&toname="+f.encrypt(to_name)+"&toimage="+f.encrypt(to_image)+"&mgs="+
                f.encrypt(mgs)+"&mgs_id="+f.encrypt(mgs_id);
    }

    public String changePasswordUrl(String sessionToken, String cpass, String npass, String cnpass){
        return appMainUrl()+"changepassword.php?id="+f.encrypt(sessionToken)+"&cp="+f.encrypt(cpass)
                +"&np="+f.encrypt(npass)+"&cnp="+f.encrypt(cnpass);
    }

    public String changeUsernameUrl(String sessionToken, String cp, String nu, String cnu){
        return appMainUrl()+"change_username.php?id="+f.encrypt(sessionToken)+"&cp="+f.encrypt(cp)
                +"&nu="+f.encrypt(nu)+"&cnu="+f.encrypt(cnu);
    }

    public String homeFragmentUrl(String session){
        return appMainUrl()+"home.php?id="+f.encrypt(session);
    }

    public String profileFragmentUrl(String session){
        return appMainUrl()+"profile.php?id="+f.encrypt(session);
    }

    public String updateProfileUrl(String session, String about, String landmark, String direction, String phone, String alt_phone, String website){
        return appMainUrl()+"update_profile.php?id="+f.encrypt(session)+"&about="+f.encrypt(about)+
                "&landmark="+f.encrypt(landmark)+"&direction="+f.encrypt(direction)+"&phone="+
                f.encrypt(phone)+"&alt_phone="+f.encrypt(alt_phone)+"&website="+f.encrypt(website);
    }

    /**
     * The day number becomes text by string concatenation before f.encrypt, so day 3 is sent as
     * the encrypted form of 3.
     */
    public String recordOpeningHoursInfoUrl(String sessionToken, int day, String from, String to){
        return appMainUrl()+"record_opening_hrs.php?id="+f.encrypt(sessionToken)+"&day="+
                f.encrypt(""+day)+"&from="+f.encrypt(from)+"&to="+f.encrypt(to);
    }

    public String my_servicesUrl(String sessionToken){
        return appMainUrl()+"my_services.php?id="+f.encrypt(sessionToken);
    }

    public String delete_serviceUrl(String session, String id){
        return appMainUrl()+"delete_service.php?id="+f.encrypt(session)+"&sid="+f.encrypt(id);
    }

    public String openingHoursUrl(String sessionToken){
        return appMainUrl()+"opening_hrs.php?id="+f.encrypt(sessionToken);
    }

    public String getOfferCostUrl(String sessionToken){
        return appMainUrl()+"offer_cost.php?id="+f.encrypt(sessionToken);
    }

    public String wallet_balanceUrl(String sessionToken){
        return appMainUrl()+"wallet_balance.php?id="+f.encrypt(sessionToken);
    }

    /**
     * All nine values are added on every call whatever the vendor; the mobile money fields travel
     * under momo_name and momo_phone.
     */
    public String initiate_paymentUrl(String session, String amount, String vendor, String mobile_money_name, String mobile_money_phone, String kuulpay_phone, String kuulpay_token, String kuulpay_pin, String kuulpay_serial){
        return appMainUrl()+"top_up_wallet.php?id="+f.encrypt(session)+"&amount="+
                f.encrypt(amount)+"&vendor="+f.encrypt(vendor)+"&momo_name="+
                f.encrypt(mobile_money_name)+"&momo_phone="+f.encrypt(mobile_money_phone)+"&kuulpay_phone="+
                f.encrypt(kuulpay_phone)+"&kuulpay_token="+f.encrypt(kuulpay_token)+"&kuulpay_pin="+f.encrypt(kuulpay_pin)
                +"&kuulpay_serial="+f.encrypt(kuulpay_serial);
    }

    /**
     * This and payment_responseUrl take the same two values and differ only in the script they
     * name.
     */
    public String payment_statusUrl(String session, String trans_id) {
        return appMainUrl()+"payment_status.php?id="+f.encrypt(session)+"&trans_id="+f.encrypt(trans_id);
    }

    public String payment_responseUrl(String session, String trans_id) {
        return appMainUrl()+"payment_response.php?id="+f.encrypt(session)+"&trans_id="+f.encrypt(trans_id);
    }

    public String my_offersUrl(String session){
        return appMainUrl()+"my_offers.php?id="+f.encrypt(session);
    }

    public String my_jobsUrl(String session){
        return appMainUrl()+"jobs.php?id="+f.encrypt(session);
    }

    public String delOpeningHoursUrl(String session, String id){
        return appMainUrl()+"delete_opening_hrs.php?id="+f.encrypt(session)+"&tid="+f.encrypt(id);
    }

    public String activate_offerUrl(String session, String id){
        return appMainUrl()+"activate_offer.php?id="+f.encrypt(session)+"&fid="+f.encrypt(id);
    }

    public String pause_offerUrl(String session, String id){
        return appMainUrl()+"pause_offer.php?id="+f.encrypt(session)+"&fid="+f.encrypt(id);
    }

    public String job_categoriesUrl(String session){
        return appMainUrl()+"job_categories.php?id="+f.encrypt(session);
    }

    /**
     * Several keys are shorter than the parameter names: requirement goes under req, qualification
     * under qual, how_to_apply under how_to, duedate under date and agency under agent.
     */
    public String add_jobUrl(String session, String cat, String title, String desc, String requirement, String qualification, String how_to_apply, String duedate, String agency){
        return appMainUrl()+"add_job.php?id="+f.encrypt(session)+"&cat="+f.encrypt(cat)+"&title="+f.encrypt(title)+
                "&desc="+f.encrypt(desc)+"&req="+f.encrypt(requirement)+"&qual="+f.encrypt(qualification)+"&how_to="+
                f.encrypt(how_to_apply)+"&date="+f.encrypt(duedate)+"&agent="+f.encrypt(agency);
    }

    public String pause_jobUrl(String session, String id){
        return appMainUrl()+"pause_job.php?id="+f.encrypt(session)+"&fid="+f.encrypt(id);
    }

    public String search_job_candidatesUrl(String session, String code){
        return appMainUrl()+"job_candidates.php?id="+f.encrypt(session)+"&job="+f.encrypt(code);
    }

    public String resume_jobUrl(String session, String id){
        return appMainUrl()+"resume_job.php?id="+f.encrypt(session)+"&fid="+f.encrypt(id);
    }

    public String delete_jobUrl(String session, String id){
        return appMainUrl()+"delete_job.php?id="+f.encrypt(session)+"&fid="+f.encrypt(id);
    }

    public String resume_offerUrl(String session, String id){
        return appMainUrl()+"resume_offer.php?id="+f.encrypt(session)+"&fid="+f.encrypt(id);
    }

    public String delete_offerUrl(String session, String id){
        return appMainUrl()+"delete_offer.php?id="+f.encrypt(session)+"&fid="+f.encrypt(id);
    }

    public String searchUrl(String session, String query){
        return appMainUrl()+"search.php?id="+f.encrypt(session)+"&query="+f.encrypt(query);
    }

    public String advertsUrl(String session){
        return appMainUrl()+"adverts.php?id="+f.encrypt(session);
    }

    public String pause_advertUrl(String session, String id){
        return appMainUrl()+"pause_advert.php?id="+f.encrypt(session)+"&ad="+f.encrypt(id);
    }

    public String resume_advertUrl(String session, String id){
        return appMainUrl()+"resume_advert.php?id="+f.encrypt(session)+"&ad="+f.encrypt(id);
    }

    public String delete_advertUrl(String session, String id){
        return appMainUrl()+"delete_advert.php?id="+f.encrypt(session)+"&ad="+f.encrypt(id);
    }

    /**
     * Unlike the pause, resume and delete builders, activation also sends the amount, as given.
     */
    public String activate_advertUrl(String session, String id, String amount){
        return appMainUrl()+"activate_advert.php?id="+f.encrypt(session)+"&ad="+f.encrypt(id)+
                "&amount="+f.encrypt(amount);
    }

    public String ad_clickedUrl(String session, String id){
        return appMainUrl()+"ad_clicked.php?id="+f.encrypt(session)+"&ad="+f.encrypt(id);
    }

    /**
     * The doubles become text through Double.toString, so 5.6037 is sent as 5.6037, but a value
     * below 0.001 in size, such as 0.0001, becomes 1.0E-4 before f.encrypt.
     */
    public String nearby_offersUrl(String session, double lat, double lon){
        return appMainUrl()+"nearby_offers.php?id="+f.encrypt(session)+"&lat="+f.encrypt((""+lat).trim())+
                "&long="+f.encrypt((""+lon).trim());
    }

    /**
     * Formats the coordinates exactly as nearby_offersUrl does and differs only in the script
     * name.
     */
    public String offers_in_countryUrl(String session, double lat, double lon){
        return appMainUrl()+"offers_in_country.php?id="+f.encrypt(session)+"&lat="+f.encrypt((""+lat).trim())+
                "&long="+f.encrypt((""+lon).trim());
    }

    public String subscribed_offersUrl(String session){
        return appMainUrl()+"subscribed_offers.php?id="+f.encrypt(session);
    }

    public String subscribe_to_offerUrl(String session, String userid){
        return appMainUrl()+"subscribe_to_offer.php?id="+f.encrypt(session)+"&tid="+f.encrypt(userid);
    }

    public String unsubscribe_to_offerUrl(String session, String userid){
        return appMainUrl()+"unsubscribe_to_offer.php?id="+f.encrypt(session)+"&tid="+f.encrypt(userid);
    }

    public String subscribe_to_newsfeedUrl(String session, String userid){
        return appMainUrl()+"subscribe_to_newsfeed.php?id="+f.encrypt(session)+"&tid="+f.encrypt(userid);
    }

    public String unsubscribe_to_newsfeedUrl(String session, String userid){
        return appMainUrl()+"unsubscribe_to_newsfeed.php?id="+f.encrypt(session)+"&tid="+f.encrypt(userid);
    }

    public String subscribed_newsfeedUrl(String session){
        return appMainUrl()+"subscribed_newsfeed.php?id="+f.encrypt(session);
    }

    public String getAdvertCostUrl(String session){
        return appMainUrl()+"advert_cost.php?id="+f.encrypt(session);
    }

    /**
     * The int target becomes text first, so 2 is sent as the encrypted form of 2; the other fields
     * go through f.encrypt as given.
     */
    public String validate_advert_formUrl(String session, String amount, String title, String desc, String image, String website, String more, int target){
        return appMainUrl()+"validate_advert_form.php?id="+f.encrypt(session)+"&amount="+f.encrypt(amount)+
                "&title="+f.encrypt(title)+"&desc="+f.encrypt(desc)+"&image="+f.encrypt(image)+"&website="+
                f.encrypt(website)+"&more="+f.encrypt(more)+"&target="+f.encrypt((""+target).trim());
    }

    public String member_offersUrl(String session, String id){
        return appMainUrl()+"member_offers.php?id="+f.encrypt(session)+"&mid="+f.encrypt(id);
    }

    public String newsfeedUrl(String session, String userid){
        return appMainUrl()+"newsfeeds.php?id="+f.encrypt(session)+"&userid="+f.encrypt(userid);
    }

    public String my_newsfeedUrl(String session){
        return appMainUrl()+"my_newsfeeds.php?id="+f.encrypt(session);
    }

    public String delete_newsfeedUrl(String session, String token){
        return appMainUrl()+"delete_newsfeed.php?id="+f.encrypt(session)+"&tid="+f.encrypt(token);
    }

    public String validate_offer_formUrl(String session, String title, String desc, String image_path, int target){
        return appMainUrl()+"validate_offer_form.php?id="+f.encrypt(session)+"&title="+f.encrypt(title)+
                "&desc="+f.encrypt(desc)+"&image="+f.encrypt(image_path)+"&target="+
                f.encrypt((""+target).trim());
    }

    public String announcementsUrl(String session){
        return appMainUrl()+"announcements.php?id="+f.encrypt(session);
    }

    public String feedbackUrl(String session, String feedback, String suggestion){
        return appMainUrl()+"feedback.php?id="+f.encrypt(session)+"&feedback="+f.encrypt(feedback)+"&suggestion="+f.encrypt(suggestion);
    }

    public String helpUrl(String session){
        return appMainUrl()+"help.php?id="+f.encrypt(session);
    }

    public String business_cornerUrl(String session){
        return appMainUrl()+"business_corner.php?id="+f.encrypt(session);
    }

    /**
     * Takes a single value, named id, and sends it under id, where the other builders send the
     * session.
     */
    public String logoutUrl(String id){
        return appMainUrl()+"logout.php?id="+f.encrypt(id);
    }

    /**
     * Every builder above adds its script to this result, and since server() reads the property on
     * each call, setting closeapp.server redirects them all at once. The pattern accepts both http
     * and https, so with a base set the scheme comes from the base.
     */
    public String appMainUrl(){
        return server("https://loc.appvendor.example/");
    }

    /**
     * Not routed through server(), so the closeapp.server setting never changes it.
     */
    public String networkUrl(){
        return "http://google.com";
    }

    /**
     * Fixed text, the same on every call and untouched by closeapp.server.
     */
    public String encryptionIV() {
        return "YOUR_IV_16_CHARS";
    }

    public String encryptionKey() {
        return "YOUR_KEY_16CHARS";
    }

    public String encryptKey() {
        return "YOUR_PASSWORD";
    }

    /**
     * Region and town lookups follow the same pattern; townJsonUrl adds the region code under
     * region.
     */
    public String regionJsonUrl(String id) {
        return appMainUrl()+"regions.php?id="+f.encrypt(id);
    }

    public String townJsonUrl(String id, String regionCode) {
        return appMainUrl()+"towns.php?id="+f.encrypt(id)+"&region="+f.encrypt(regionCode);
    }
}
