/*
 * Maps one countdown to a row of TABLE_COUNTDOWN through ORMLite, with each annotated field as a
 * column. The eager ForeignCollection pulls in the ImageEntity rows whose foreign "id" column
 * points back to this countdown. The accessors are plain get/set pairs over those fields, with no
 * checks or conversion. Column defaults live in the annotations, but a CountdownEntity built in
 * Java still starts with 0, false or null in every field until a setter runs or a row is loaded.
 */
package com.cg.android.countdown.cg.models;

import com.cg.android.countdown.database.ImageEntity;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This is our table countdown entity for all countdown setup
 */
@DatabaseTable(tableName = "TABLE_COUNTDOWN")
public class CountdownEntity {

    /**
     * The date is kept as a raw long with no conversion; COUNTDOWN_DATE has no column default.
     */
    public long getCountdownDate() {
        return countdownDate;
    }

    public void setCountdownDate(long countdownDate) {
        this.countdownDate = countdownDate;
    }

    /**
     * Boolean accessors use isX/setIsX names, but ORMLite reads and writes the annotated fields
     * directly rather than through these methods, so renaming them does not change the table.
     */
    public boolean isTypeCountdown() {
        return isTypeCountdown;
    }

    public void setIsTypeCountdown(boolean typeCountdown) {
        isTypeCountdown = typeCountdown;
    }

    public String getPhrase() {
        return phrase;
    }

    /**
     * PHRASE has no column default, so a new object returns null here until this setter runs.
     */
    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public boolean isRandom() {
        return isRandom;
    }

    public void setIsRandom(boolean random) {
        isRandom = random;
    }

    public boolean isYear() {
        return isYear;
    }

    public void setIsYear(boolean year) {
        isYear = year;
    }

    public boolean isMonth() {
        return isMonth;
    }

    public void setIsMonth(boolean month) {
        isMonth = month;
    }

    public boolean isWeek() {
        return isWeek;
    }

    public void setIsWeek(boolean week) {
        isWeek = week;
    }

    public boolean isDay() {
        return isDay;
    }

    public void setIsDay(boolean day) {
        isDay = day;
    }

    public boolean isHour() {
        return isHour;
    }

    public void setIsHour(boolean hour) {
        isHour = hour;
    }

    public boolean isMinute() {
        return isMinute;
    }

    public void setIsMinute(boolean minute) {
        isMinute = minute;
    }

    public boolean isSecond() {
        return isSecond;
    }

    public void setIsSecond(boolean second) {
        isSecond = second;
    }

    public boolean isHeartBeat() {
        return isHeartBeat;
    }

    public void setIsHeartBeat(boolean heartBeat) {
        isHeartBeat = heartBeat;
    }

    /**
     * HEART_BPM defaults to 70 in the table, alongside UNIT_HEARTBEAT, which defaults to false.
     */
    public int getHeartBpm() {
        return heartBpm;
    }

    public void setHeartBpm(int heartBpm) {
        this.heartBpm = heartBpm;
    }

    public int getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(int fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public boolean isShouldAutoPlay() {
        return shouldAutoPlay;
    }

    public void setShouldAutoPlay(boolean shouldAutoPlay) {
        this.shouldAutoPlay = shouldAutoPlay;
    }

    public ForeignCollection<ImageEntity> getImages() {
        return images;
    }

    public void setImages(ForeignCollection<ImageEntity> images) {
        this.images = images;
    }

    /**
     * Transition and animation speeds are returned and stored exactly as given, without range
     * checks.
     */
    public int getTransitionSpeed() {
        return transitionSpeed;
    }

    public void setTransitionSpeed(int transitionSpeed) {
        this.transitionSpeed = transitionSpeed;
    }

    public int getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(int animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    /**
     * Portrait and landscape each keep their own X/Y pair, and all four columns default to 0 in
     * the table.
     */
    public int getX_Portrait() {
        return X_Portrait;
    }

    public void setX_Portrait(int x_Portrait) {
        X_Portrait = x_Portrait;
    }

    public int getY_Portrait() {
        return Y_Portrait;
    }

    public void setY_Portrait(int y_Portrait) {
        Y_Portrait = y_Portrait;
    }

    public int getX_Landscape() {
        return X_Landscape;
    }

    public void setX_Landscape(int x_Landscape) {
        X_Landscape = x_Landscape;
    }

    public int getY_Landscape() {
        return Y_Landscape;
    }

    public void setY_Landscape(int y_Landscape) {
        Y_Landscape = y_Landscape;
    }

    /**
     * COUNTDOWN_ORDER has no column default, so its value is whatever the caller set, or 0 on an
     * object where it was never set.
     */
    public long getCountdownOrder() {
        return countdownOrder;
    }

    public void setCountdownOrder(long countdownOrder) {
        this.countdownOrder = countdownOrder;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setIsAnimation(boolean animation) {
        isAnimation = animation;
    }

    /**
     * Id is the generated key: ORMLite assigns it on insert, and ImageEntity rows refer to it
     * through their foreign column.
     */
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    /**
     * This flag is independent of the images collection; nothing here checks that any images exist
     * when it is true.
     */
    public boolean isSlideShowEnabled() {
        return isSlideShowEnabled;
    }

    public void setIsSlideShowEnabled(boolean slideShowEnabled) {
        isSlideShowEnabled = slideShowEnabled;
    }

    // This is a generated id column
    @DatabaseField(generatedId = true, columnName = "COUNTDOWN_ID")
    private int Id;

    @DatabaseField(defaultValue = "0", columnName = "LANDSCAPE_X")
    private int X_Landscape;

    @DatabaseField(defaultValue = "0", columnName = "LANDSCAPE_Y")
    private int Y_Landscape;

    @DatabaseField(defaultValue = "0", columnName = "PORTRAIT_X")
    private int X_Portrait;

    @DatabaseField(defaultValue = "0", columnName = "PORTRAIT_Y")
    private int Y_Portrait;

    /**
     * ANIMATION_SPEED defaults to 50 and TRANSITION_SPEED to 5 in the table.
     */
    @DatabaseField(defaultValue = "50", columnName = "ANIMATION_SPEED")
    private int animationSpeed;

    /**
     * IS_ANIMATION defaults to true in the table, yet the Java field still starts false on a newly
     * constructed object.
     */
    @DatabaseField(defaultValue = "true", columnName = "IS_ANIMATION")
    private boolean isAnimation;

    @DatabaseField(columnName = "ANIMATION_STYLE")
    private int animationStyle;

    @DatabaseField(defaultValue = "5", columnName = "TRANSITION_SPEED")
    private int transitionSpeed;

    /**
     * Eager loading brings the images in together with the countdown row, sorted descending on
     * ImageEntity's IS_DEFAULT_IMAGE column. It relies on that entity's foreign column named "id"
     * to link each image back here.
     */
    @ForeignCollectionField(eager = true, orderAscending = false, orderColumnName = "IS_DEFAULT_IMAGE")
    protected ForeignCollection<ImageEntity> images;

    @DatabaseField(defaultValue = "false", columnName = "SHOULD_AUTO_PLAY")
    private boolean shouldAutoPlay;

    /**
     * MUSIC and MUSIC_TITLE are free strings with no column default, so either may be null.
     */
    @DatabaseField(columnName = "MUSIC_TITLE")
    private String musicTitle;

    @DatabaseField(columnName = "MUSIC")
    private String music;

    /**
     * The colour and font columns store plain ints with no column default.
     */
    @DatabaseField(columnName = "BACKGROUND_COLOR")
    private int backgroundColor;

    @DatabaseField(columnName = "FONT_COLOR")
    private int fontColor;

    @DatabaseField(columnName = "FONT_FAMILY")
    private int fontFamily;

    @DatabaseField(columnName = "PHRASE")
    private String phrase;

    @DatabaseField(defaultValue = "true", columnName = "IS_TYPE_COUNTDOWN")
    private boolean isTypeCountdown;

    @DatabaseField(defaultValue = "false", columnName = "UNIT_RANDOM")
    private boolean isRandom;

    /**
     * The unit columns for year, month, day, hour, minute and second default to true. Week
     * defaults to false, and the random and heartbeat columns also default to false.
     */
    @DatabaseField(defaultValue = "true", columnName = "UNIT_YEAR")
    private boolean isYear;

    @DatabaseField(defaultValue = "true", columnName = "UNIT_MONTH")
    private boolean isMonth;

    @DatabaseField(defaultValue = "false", columnName = "UNIT_WEEK")
    private boolean isWeek;

    @DatabaseField(defaultValue = "true", columnName = "UNIT_DAY")
    private boolean isDay;

    @DatabaseField(defaultValue = "true", columnName = "UNIT_HOUR")
    private boolean isHour;

    @DatabaseField(defaultValue = "true", columnName = "UNIT_MINUTE")
    private boolean isMinute;

    @DatabaseField(defaultValue = "true", columnName = "UNIT_SECOND")
    private boolean isSecond;

    @DatabaseField(defaultValue = "false", columnName = "UNIT_HEARTBEAT")
    private boolean isHeartBeat;

    @DatabaseField(defaultValue = "70", columnName = "HEART_BPM")
    private int heartBpm;

    /**
     * The slideshow column defaults to false in the table.
     */
    @DatabaseField(defaultValue = "false", columnName = "IS_SLIDESHOW_ENABLED")
    private boolean isSlideShowEnabled;

    @DatabaseField(columnName = "COUNTDOWN_ORDER")
    private long countdownOrder;

    @DatabaseField(columnName = "COUNTDOWN_DATE")
    private long countdownDate;


}
