/*
 * Holds the full detail of one course: its two-level classification, pricing, cover images, access
 * settings, counts, rating data and several URLs, each with a plain getter and setter. Every field
 * except maibei_num is a String, so numbers and one-or-zero switches stay as text and are compared
 * as strings, for example "1".equals(getIs_open()). maibei_num is an int, so it reads 0 rather
 * than null when never set. Setters store values as given, with no validation or conversion, and
 * no field is derived from another.
 */
package com.star.livecloud.bean;

/**
 * 课程详情
 */
public class DetailCorseBean extends BaseBean {

    /**
     * The id is text, so compare ids with equals, not with ==.
     */
    private String id;
    private String title;
    private String label1;// 直播一级类型
    /**
     * The code and its name are separate fields, so setting label1 leaves label1_name unchanged;
     * the same holds for label2 and label2_name.
     */
    private String label1_name;
    private String label2;// 直播二级类型
    private String label2_name;
    private String videoType;// 免费0，收费1
    /**
     * needpay is stored apart from videoType, and nothing here keeps the two consistent.
     */
    private String needpay;
    /**
     * The price is text, so any arithmetic needs parsing first, and no currency symbol is added
     * here.
     */
    private String price;// 价格
    private String cover;// 封面地址
    private String res_pwd;// 直播间口令
    private String is_open;// 是否开放 1是0否
    private String is_privacy;
    private String liveintro;
    /**
     * liveintro and liveintro_json are independent strings, and this class neither parses nor
     * builds the JSON form.
     */
    private String liveintro_json;
    private String starttime;
    private String screen_type;// 屏幕比例
    /**
     * This is the only primitive field, so an unset value is 0 and cannot be told apart from a
     * real 0.
     */
    private int maibei_num;// 脉呗数
    private String readings;// 阅读数
    private String likes;// 课程点赞数
    private String cantry;
    private String canseetime;
    /**
     * The score is text, so a value such as "4.5" must be parsed before it is compared with the
     * full score.
     */
    private String avg_score;// 评价分数（5为满分）
    private String evaluate_num;// 评价人数
    private String evaluate_url;// 评价链接
    /**
     * All ids are held in one string, and this class does not split it.
     */
    private String maibei_ids;// 脉呗
    private String default_cover;
    private String status;
    private String share_url;
    private String rtmpUrl;
    private String manage_url;
    /**
     * The accessor is spelled getVideourl with a lowercase u, which differs from getRtmpUrl and
     * from CorseBean's getVideoUrl.
     */
    private String videourl;
    /**
     * The state codes arrive as strings, so test them as "2".equals(getRes_status()) rather than
     * parsing them.
     */
    private String res_status;// 1初始化，2使用中，3失效
    private String share_intro;
    private String show_intro_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getNeedpay() {
        return needpay;
    }

    public void setNeedpay(String needpay) {
        this.needpay = needpay;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getRes_pwd() {
        return res_pwd;
    }

    public void setRes_pwd(String res_pwd) {
        this.res_pwd = res_pwd;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getIs_privacy() {
        return is_privacy;
    }

    public void setIs_privacy(String is_privacy) {
        this.is_privacy = is_privacy;
    }

    public String getLiveintro() {
        return liveintro;
    }

    public void setLiveintro(String liveintro) {
        this.liveintro = liveintro;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getScreen_type() {
        return screen_type;
    }

    public void setScreen_type(String screen_type) {
        this.screen_type = screen_type;
    }

    /**
     * This returns the primitive, so callers never have to handle null here.
     */
    public int getMaibei_num() {
        return maibei_num;
    }

    public void setMaibei_num(int maibei_num) {
        this.maibei_num = maibei_num;
    }

    public String getReadings() {
        return readings;
    }

    public void setReadings(String readings) {
        this.readings = readings;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getCantry() {
        return cantry;
    }

    public void setCantry(String cantry) {
        this.cantry = cantry;
    }

    public String getCanseetime() {
        return canseetime;
    }

    public void setCanseetime(String canseetime) {
        this.canseetime = canseetime;
    }

    public String getAvg_score() {
        return avg_score;
    }

    public void setAvg_score(String avg_score) {
        this.avg_score = avg_score;
    }

    public String getEvaluate_num() {
        return evaluate_num;
    }

    public void setEvaluate_num(String evaluate_num) {
        this.evaluate_num = evaluate_num;
    }

    public String getEvaluate_url() {
        return evaluate_url;
    }

    public void setEvaluate_url(String evaluate_url) {
        this.evaluate_url = evaluate_url;
    }

    public String getMaibei_ids() {
        return maibei_ids;
    }

    public void setMaibei_ids(String maibei_ids) {
        this.maibei_ids = maibei_ids;
    }

    public String getDefault_cover() {
        return default_cover;
    }

    public void setDefault_cover(String default_cover) {
        this.default_cover = default_cover;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLabel1_name() {
        return label1_name;
    }

    public void setLabel1_name(String label1_name) {
        this.label1_name = label1_name;
    }

    public String getLabel2_name() {
        return label2_name;
    }

    public void setLabel2_name(String label2_name) {
        this.label2_name = label2_name;
    }

    public String getLiveintro_json() {
        return liveintro_json;
    }

    public void setLiveintro_json(String liveintro_json) {
        this.liveintro_json = liveintro_json;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getManage_url() {
        return manage_url;
    }

    public void setManage_url(String manage_url) {
        this.manage_url = manage_url;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getRes_status() {
        return res_status;
    }

    public void setRes_status(String res_status) {
        this.res_status = res_status;
    }

    public String getShare_intro() {
        return share_intro;
    }

    public void setShare_intro(String share_intro) {
        this.share_intro = share_intro;
    }

    public String getShow_intro_url() {
        return show_intro_url;
    }

    public void setShow_intro_url(String show_intro_url) {
        this.show_intro_url = show_intro_url;
    }
}
