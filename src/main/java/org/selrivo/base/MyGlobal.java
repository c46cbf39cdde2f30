/*
 * Application subclass holding process-wide state that the base screens read: the logged-in user,
 * third-party login fields, the last server state and message, screen size, and the room lists.
 * onCreate stores the application context for static access through getContext, resets the fields
 * with Initialize, then configures the global ImageLoader and starts the QbSdk X5 environment.
 * attachBaseContext installs MultiDex before onCreate runs. recycle empties the existing user and
 * room lists, whereas Initialize replaces them with new objects.
 */
package org.selrivo.base;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.mob.MobApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;

import org.selrivo.items.AppBaseInfo;
import org.selrivo.items.RoomItem;
import org.selrivo.items.UserItem;
import org.selrivo.net.NetConfiguration;

public class MyGlobal extends MobApplication {
    public         String      thirdIcon;
    public         String      thirdNName;
    public         String      thirdOpenId;
    public         String      thirdPlatform;
    public         String      thirdSecret;
    public         String      thirdSex;
    public         String      thirdToken;

    public         UserItem      user = null;
    public         AppBaseInfo   appBaseInfo = null;

    /**
     * Static, so it is shared across instances, and Initialize leaves it unchanged; the base
     * screens call MyUtil.setCachePath when it is null or empty.
     */
    public  static String        cache_path = "";
    public  int                  loginType = 0;
    /**
     * The fragment base compares retState with "10104" and "-11" and shows retMsg when it is not
     * empty.
     */
    public  String               retState = "";
    public  String               retMsg = "";
    public  boolean              isMore = true;

    public  int SCR_WIDTH       = 0;
    public  int SCR_HEIGHT      = 0;
    public  float SCR_DENSITY   = 0.0f;

    public  ArrayList<RoomItem>  arrayRoom1 = null;
    public  ArrayList<RoomItem>  arrayRoomReplay =  null;
    public  ArrayList<RoomItem>  arrayRoomVideo = null;

    public  String PHPSESSID = "";

    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static Context mContext;

    public static Context getContext(){
        return mContext;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Initialize();

        initImageLoader(mContext);
        initX5WebView();
    }

    private void initX5WebView() {
        // Both callbacks are empty, so the initialisation results are not acted on.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * Clears the login type and most third-party fields, creates a new empty user, app info and
     * room lists, and stores the app version code in NetConfiguration.VERSION_VALUE; thirdIcon and
     * thirdSex are left as they are.
     */
    public void Initialize() {
        loginType = 0;
        thirdPlatform = "";
        thirdOpenId = "";
        thirdToken = "";
        thirdSecret = "";
        thirdNName = "";

        user = new UserItem();
        appBaseInfo = new AppBaseInfo();

        arrayRoom1 = new ArrayList<RoomItem>();
        arrayRoomReplay = new ArrayList<RoomItem>();
        arrayRoomVideo = new ArrayList<RoomItem>();

        NetConfiguration.VERSION_VALUE = MyUtil.getAppVersionCode(this);
    }

    public void recycle() {

        if(user != null) {
            user.recycle();
        }

        if(arrayRoom1 != null) {
            arrayRoom1.clear();
        }

        if(arrayRoomReplay != null) {
            arrayRoomReplay.clear();
        }

        if(arrayRoomVideo != null) {
            arrayRoomVideo.clear();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext makes classes in secondary dex files loadable
        // before onCreate runs.
        MultiDex.install(this);
    }

    public static void initImageLoader(Context context){
        // Image loading runs one step below normal thread priority and keeps one size per image in
        // memory. Disk cache file names are MD5 hashes. The newest queued task runs first (LIFO),
        // and decoded images in memory are bounded by 480 by 800.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(480, 800)
                .build();
        ImageLoader.getInstance().init(config);
    }

}
