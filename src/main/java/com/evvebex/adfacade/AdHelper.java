/*
 * Provides a static entry point to a single shared AdHandler plus a few Android screen and action
 * bar queries. getInstance lazily builds a stub handler, and setInstance swaps in another
 * implementation. Each static helper fetches the handler afresh, so a swap takes effect on the
 * next call. Event helpers build a name and pass it to logEvent, the show-ad checks combine stored
 * preference flags with isAdEnabled, and showAfterDelay schedules a ShowAdAction on the libGDX
 * stage. The instance methods need a Context supplied through create and read resources and
 * configuration from it.
 */
package com.evvebex.adfacade;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.support.v4.content.res.ConfigurationHelper;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evvebex.adview.AdActor;
import com.evvebex.adview.ExitAdActor;
import com.evvebex.oldad.AdConfig;
import com.evvebex.oldad.AdEventHandler;
import com.evvebex.oldad.AdManager;
import com.facebook.ads.R;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.ObjectCallback;
import p.sunmes.les.util.GameUtils;

@RestrictTo
public class AdHelper {
    /**
     * Shared by every static helper; it is null until the first getInstance, or again after
     * setInstance(null).
     */
    private static AdHandler instance;
    /**
     * Only the instance methods read it; the static helpers work without create ever being called.
     */
    private Context context;
    /**
     * The stub built here answers the two check methods by calling back true at once and hands
     * requestString its input back unchanged. isAvailable reports true while isReady and
     * isAdEnabled report false, and the other methods do nothing.
     */
    public static AdHandler getInstance() {
        if(instance==null){
            instance=new AdHandler(){

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void refresh() {
                }

                @Override
                public boolean isBannerShown() {
                    return false;
                }

                @Override
                public boolean isAdShowing() {
                    return false;
                }

                @Override
                public void playAction(Callback callback) {
                }

                @Override
                public boolean isAvailable() {
                    return true;
                }

                @Override
                public void logEvent(String event) {
                }

                @Override
                public void logEventWithId(String event, int id) {
                }

                @Override
                public void logEventWithCount(String event, int count) {
                }

                @Override
                public void logVideoEvent(String event) {
                }

                @Override
                public void resume() {
                }

                @Override
                public void pause() {
                }

                @Override
                public void destroy() {
                }

                @Override
                public boolean isAdEnabled() {
                    return false;
                }

                @Override
                public String[] getAdIds() {
                    return new String[]{"","","","","","","","","","","","","","","","","","","","",
                            "",""};
                }

                @Override
                public void checkVideoReady(ObjectCallback<Boolean> callback) {
                    callback.call(true);
                }

                @Override
                public void checkInterstitialReady(ObjectCallback<Boolean> callback) {
                    callback.call(true);
                }

                @Override
                public void requestString(String s, ObjectCallback<String> callback) {
                    callback.call(s);
                }

                @Override
                public void showAchievements() {
                }

                @Override
                public void showLeaderboard() {
                }

                @Override
                public void rateApp() {
                }

                @Override
                public void onHomeEnter() {
                }

                @Override
                public void setRewardCallback(ObjectCallback<Boolean> callback) {
                }
            };
        }
        return instance;
    }


    /**
     * Replaces the handler for all later calls; passing null makes the next getInstance build a
     * fresh stub.
     */
    public static void setInstance(AdHandler handler) {
        instance=handler;
    }


    public  static boolean isAdAvailable(){
        return getInstance().isAvailable();
    }

    /**
     * place is accepted but not forwarded, so only the event name reaches logEvent.
     */
    private static void sendEvent(String place,String event){
        getInstance().logEvent(event);
    }

    public static void checkVideoReady(String place, ObjectCallback<Boolean> callback){
        getInstance().checkVideoReady(callback);
    }

    public static void requestAdString(String action, ObjectCallback<String> callback){
        getInstance().requestString(action,callback);
    }


    public static void clickVideoButton(String place){
        sendEvent(place,"clickVideoBtn");
    }

    public static void onWatchVideoDone(String place){
        sendEvent(place,"watchVideoDone");
    }

    public static void passLevel(int level) {
        sendEvent("GameLayer", GameUtils.format("passLevel%d", new Object[]{level}));
    }

    public static void retryLevel(int level) {
        sendEvent("GameLayer", GameUtils.format("retryLevel%d", new Object[]{level}));
    }

    public static void useItem(int itemId) {
        sendEvent("GameLayer", GameUtils.format("useItem%d", new Object[]{itemId}));
    }

    public static void clickChargeButton(String place,int money) {
        sendEvent(place, GameUtils.format("clickChargeButtonId%d", new Object[]{money}));
    }

    public static void chargeDone(String place,int money) {
        sendEvent(place, GameUtils.format("chargeDoneId%d", new Object[]{money}));
    }

    /**
     * When a banner is already shown nothing is scheduled and callback is never called. Otherwise
     * a throwaway actor waits the given seconds, runs ShowAdAction, then removes itself.
     * GameUtils.stage must be set and acted on each frame for the delay to elapse.
     */
    public static void showAfterDelay(float second,String action,Callback callback){
        if(!getInstance().isBannerShown()){
            Actor actor=new Actor();
            actor.addAction(Actions.sequence(
                    Actions.delay(second),
                    new ShowAdAction(callback,action),
                    Actions.removeActor()
            ));
            GameUtils.stage.addActor(actor);
        }
    }

    public static void openStoreLink(){
        // Both branches open AdConfig.storeUrl through Gdx.net, so the result is the same on every
        // platform.
        if(Gdx.app.getType()==Application.ApplicationType.Android){
            Gdx.net.openURI(AdConfig.storeUrl);
        }else {
            Gdx.net.openURI(AdConfig.storeUrl);
        }
    }

    public static boolean isHomeIconAdShown(){
        // A missing preference defaults to "true", so the ad counts as shown whenever the handler
        // reports ads enabled; the stub handler reports false.
        return "true".equals(AdManager.getPreferences().getString("showHomeIconAd","true"))
                &&getInstance().isAdEnabled();
    }

    public static boolean isInGameIconAdShown(){
        return "true".equals(AdManager.getPreferences().getString("showInGameIconAd","true"))
                &&getInstance().isAdEnabled();
    }

    public static boolean isInGameFullAdShown(){
        return "true".equals(AdManager.getPreferences().getString("showInGameFullAd","true"))
                &&getInstance().isAdEnabled();
    }

    /**
     * Returns null when the showHomeFullAd flag is not "true" or ads are disabled, so callers must
     * check; otherwise the returned actor is already on the stage.
     */
    public static AdActor createHomeFullAd(String action){
        AdActor ad=null;
        if("true".equals(AdManager.getPreferences().getString("showHomeFullAd","true"))
                &&getInstance().isAdEnabled()){
            ad = new AdActor(action);
            GameUtils.stage.addActor(ad);
        }
        return ad;
    }

    public static ExitAdActor createExitAd(){
        // Unlike the other creators, the exit ad is added to the stage without any preference or
        // isAdEnabled check.
        final ExitAdActor ad=new ExitAdActor("ExitGame");
        GameUtils.stage.addActor(ad);
        AdEventHandler handler=AdConfig.eventHandler;
        ad.setCallback(new ObjectCallback(){
            @Override
            public void call(Object obj) {
                if(false){
                    AdConfig.eventHandler.onAdOpened();
                }
            }
        });
        return ad;
    }

    /**
     * Only the instance methods below use this Context; create leaves the shared handler
     * untouched.
     */
    public static AdHelper create(Context context) {
        return new AdHelper(context);
    }

    private AdHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns a size class (2 to 5) for the current screen, based on its dp dimensions.
     */
    public int getScreenType() {
        final Resources res = context.getResources();
        final int width = ConfigurationHelper.getScreenWidthDp(res);
        final int height = ConfigurationHelper.getScreenHeightDp(res);
        final int smallestWidth = ConfigurationHelper.getSmallestScreenWidthDp(res);

        // Tests run from largest class to smallest. With width 400dp, height 700dp and smallest
        // width 400dp, no size-5 or size-4 test passes, and width >= 360 gives 3. Any width above
        // 600dp yields 5 at once.
        return smallestWidth > 600
                || width > 600
                || (width > 960 && height > 720)
                || (width > 720 && height > 960) ? 5 :

                width >= 500
                        || (width > 640 && height > 480)
                        || (width > 480 && height > 640) ? 4 :

                        width >= 360 ? 3 :

                                2;
    }

    public boolean needsNavigationBarSpace() {
        // From KitKat on the answer is always true; earlier versions need the space only when the
        // device has no permanent menu key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return !ViewConfigurationCompat.hasPermanentMenuKey(ViewConfiguration.get(context));
    }

    public int getHalfScreenWidth(){
        // Integer division drops the odd pixel, so a width of 1081 pixels gives 540.
        return  context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    public boolean embedsActionBarTabs() {
        return context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
    }

    public int getActionBarHeight(){
        // Reads the height from the ActionBar style resolved through actionBarStyle, using 0 when
        // it is not set.
        final TypedArray array = context.obtainStyledAttributes(
                null,
                R.styleable.ActionBar,
                R.attr.actionBarStyle,
                0);
        int height = array.getLayoutDimension(R.styleable.ActionBar_height, 0);

        final Resources r = context.getResources();
        // When tabs are not embedded, the height is capped at the stacked maximum height.
        if (!embedsActionBarTabs()) {
            height = Math.min(height,
                    r.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        // The TypedArray must be recycled after use, which happens only after all reads are done.
        array.recycle();
        return height;
    }

    public boolean isLegacyTargetSdk(){
        // True for apps targeting an API level below Ice Cream Sandwich.
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }


    public int getActionBarTabMaxWidth(){
        return context.getResources().getDimensionPixelSize(
                R.dimen.abc_action_bar_stacked_tab_max_width);
    }

}
