/*
 * A navigation image view whose drawing, open and close state and configuration live in native
 * code reached through static methods, while the Java side forwards calls and manages the bitmap
 * that native code draws into. Each constructor registers the instance with native code.
 * setLayoutParams forwards the size so that the next displaying render allocates a bitmap of that
 * size. The private render step asks native code whether the view should show, draws into a
 * width-by-height ARGB_8888 bitmap, and then either notifies the listener or toggles visibility
 * itself. The listener, the weak cache reference and the cache flag are static, so every instance
 * shares them.
 */
package com.ellaza.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 顶视图，用以显示转向图、实景图、路口放大图、底部信息栏等相关导航信息
 * <p>
 * 调用方必须负责此控件的显示。<br>
 * 此控件绑定方式有两种：绑定到 ImageView 或画到外部的 Bitmap上。<br>
 * <ul>
 * <li>如果绑定到 ImageView 调用方只需要关心 setListener，其它接口都可忽略；</li>
 * <li>如果使用 Bitmap，则 onShouldDisplay/onShouldHidden 两个接口会回调，用来判断
 * 何时该获取显示的 Bitmap 以及何时可以回收 Bitmap。调用 getBitmap 获得待显示
 * 的 Bitmap</li>
 * </ul>
 *
 * 调用方必须监听 onShouldDisplayOpenButton 回调，进而调用 open() 函数重新打开转向图
 *
 */
public class ExpandView extends ImageView {

    private static final String TAG = "[ExpandView]";

    /**显示此控件的 Listener*/
    private static Listener mListener = null;

    /**缓存 Bitmap */
    private static WeakReference<Bitmap> mCacheBitmapReference = null;
    /**是否启用 Bitmap 缓存*/
    private static boolean mEnableCacheBitmap = false;

    /**
     * 对图形的操作必须同步
     */
    public static Object SyncObject = new Object();

    /**是否已经通知实际显示此控件*/
    private boolean mShouldDisplay = false;
    /**宽度*/
    private int mWidth = 0;
    /**高度*/
    private int mHeight = 0;
    /**缓存 Bitmap*/
    private Bitmap mBitmap = null;
    /**控件 visibilty*/
    private int mVisiable = View.VISIBLE;
    /**是否需要重新调整布局*/
    private boolean mNeedResize = false;

    /**
     * Each constructor ends in init, so native code receives this instance whichever way the view
     * is created or inflated.
     */
    public ExpandView(Context context) {
        super(context);
        init();
    }

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private native static void nativeInit(ExpandView instance);

    /**
     * Receives the raw LayoutParams width and height from setLayoutParams, so callers must set
     * explicit pixel sizes: constants such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) would reach
     * native code and Bitmap.createBitmap unchanged, and createBitmap rejects zero or negative
     * sizes.
     */
    private native static void nativeResizeScreen(int width, int height);

    private native static void nativeCloseOnce();

    /**
     * 手动打开顶视图
     */
    private native static void nativeOpen();

    private native static boolean nativeShouldDisplayOpenButton();

    private native static boolean nativeShouldDisplay();

    private native static void nativeRender(Bitmap bitmap);

    private native static void nativeSetColor(int configId, boolean isNightModel,
            int color);

    private native static int nativeGetColor(int configId,
            boolean isNightModel);

    private native static int nativeSetSize(int configId, int value);

    private native static int nativeGetSize(int configId);

    private native static void nativeSetBooleanConfig(int configId,
            boolean isEnable);

    private native static boolean nativeGetBooleanConfig(int configId);

    /**
     * Changes only the native screen size; unlike setLayoutParams it does not set mNeedResize, so
     * the Java bitmap keeps its old size.
     */
    public static void resizeScreen(int w, int h) {

        nativeResizeScreen(w, h);
    }

    public static void closeOnce() {

        nativeCloseOnce();
    }

    public static void open() {

        nativeOpen();
    }

    /**
     * <p>
     * 是否应该显示顶视图打开按钮
     * <p>
     *
     * @return
     */
    public static boolean shouldDisplayOpenButton() {

        return nativeShouldDisplayOpenButton();
    }

    /**
     * <p>
     * 是否应该显示顶视图
     * <p>
     *
     * @return
     */
    public static boolean shouldDisplay() {

        return nativeShouldDisplay();
    }

    /**
     * <p>
     * 获取当前待显示的顶视图
     * <p>
     *
     * @return
     */
    public static Bitmap getBitmap() {

        // Returns a bitmap only if a weak reference has been stored, native code still wants the
        // view shown, and the bitmap has been neither collected nor recycled; otherwise it returns
        // null, so callers must handle null. It does not lock SyncObject itself.
        if (mCacheBitmapReference != null) {
            Bitmap bitmap = mCacheBitmapReference.get();

            if (shouldDisplay() && bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }

        return null;
    }

    /**
     * <p>
     * 初始化
     * </p>
     */
    private void init() {

        nativeInit(this);
    }

    /**
     * Recycles only the view's own mBitmap; bitmaps given to the static render(Bitmap) are never
     * stored in mBitmap, so they are left to their owner.
     */
    @Override
    protected void finalize() throws Throwable {

        try {

            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }

            mBitmap = null;

        } finally {
            super.finalize();
        }
    }

    /**
     * Example: params of 400x300 set the native screen to 400x300 and set mNeedResize, so the next
     * displaying render replaces mBitmap with a new 400x300 bitmap.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);

        mWidth = params.width;
        mHeight = params.height;

        resizeScreen(mWidth, mHeight);

        mNeedResize = true;
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeated calls with the current value return early, so native open or close runs only on
        // a real change; mVisiable starts as VISIBLE.
        if (visibility != mVisiable) {

            switch (visibility) {
                case View.VISIBLE: {

                    // Becoming visible reopens the native view only when native code reports that
                    // an open button would be offered.
                    if (shouldDisplayOpenButton()) {
                        open();
                    }

                    break;
                }

                // INVISIBLE and GONE both end the current native display once if it is showing and
                // recycle the owned bitmap; mBitmap becomes null, so the next displaying render
                // allocates a new one.
                default: {

                    if (shouldDisplay()) {
                        closeOnce();
                    }

                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }

                    mBitmap = null;

                    break;
                }
            }

            mVisiable = visibility;

            super.setVisibility(visibility);
        }

    }

    /**
     * Writes the static field, so the latest call from any instance wins; passing null switches
     * render back to showing and hiding the view itself.
     */
    public void setListener(Listener listener) {

        mListener = listener;
    }

    /**
     * EVColor supplies the configId values for the color calls, EVSize for the size calls and
     * EVConfig for the boolean calls; every value goes to native code unchanged.
     */
    public static void setColorConfig(int configId, boolean isNightModel,
            int color) {

        nativeSetColor(configId, isNightModel, color);
    }

    public static int getColorConfig(int configId, boolean isNightModel) {

        return nativeGetColor(configId, isNightModel);
    }

    public static int setSizeConfig(int configId, int value) {

        return nativeSetSize(configId, value);
    }

    public static int getSizeConfig(int configId) {

        return nativeGetSize(configId);
    }

    public static void setOtherConfig(int configId, boolean isEnable) {

        nativeSetBooleanConfig(configId, isEnable);
    }

    public static boolean getOtherConfig(int configId) {

        return nativeGetBooleanConfig(configId);
    }

    /**
     * 开启 Bitmap 缓存
     *
     * @param enable
     *            是否开启
     */
    public static void enableCacheBitmap(boolean enable) {

        // Affects only later render calls; turning caching off leaves any existing weak reference
        // in place, so getBitmap can still return the last cached bitmap.
        mEnableCacheBitmap = enable;
    }

    /**
     * <p>
     * 绘制到 Bitmap
     * <p>
     *
     * @param bitmap
     */
    public static void render(Bitmap bitmap) {
        // With caching on, the drawing and the publication of the weak reference both happen under
        // SyncObject, so a reader that locks SyncObject sees a fully drawn bitmap. Only a weak
        // reference is kept, so the bitmap stays owned by the caller and can be collected once the
        // caller drops it.
        if (mEnableCacheBitmap) {
            synchronized (SyncObject) {
                nativeRender(bitmap);
                mCacheBitmapReference = new WeakReference<Bitmap>(bitmap);
            }
        } else {
            nativeRender(bitmap);
        }
    }

    /**绘制到控件自身的 Bitmap，并通知显示状态*/
    private void render() {
        if (shouldDisplay()) {

            // 根据实际情况重新生成缓存 bitmap
            if (mBitmap == null || mNeedResize) {
                // Uses mWidth and mHeight from setLayoutParams; at their default of 0 createBitmap
                // throws, so layout params must be set before the first displaying render.
                mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                        Bitmap.Config.ARGB_8888);
                setImageBitmap(mBitmap);
                mNeedResize = false;

                // The cache reference is replaced here only when a new bitmap is made; the check
                // after drawing refills it if it was cleared or never set, for example when
                // caching was enabled while a bitmap already existed.
                if(mEnableCacheBitmap){
                    mCacheBitmapReference = new WeakReference<Bitmap>(mBitmap);
                }
            }

            // 渲染到用于显示的 bitmap
            if (mEnableCacheBitmap) {
                // Only the native drawing is locked; the reference check below runs after the lock
                // is released.
                synchronized (SyncObject) {
                    nativeRender(mBitmap);
                }

                if (mCacheBitmapReference == null
                        || mCacheBitmapReference.get() == null) {
                    mCacheBitmapReference = new WeakReference<Bitmap>(mBitmap);
                }
            } else {
                nativeRender(mBitmap);
            }

            // Schedules a redraw so the newly drawn pixels appear on screen.
            invalidate();

            // With a listener set, the caller must show the view and fetch the bitmap through
            // getBitmap. Without one, the view makes itself visible, and through setVisibility
            // this may call open when native code reports the open-button state.
            if (mListener != null) {
                mListener.onShouldDisplay();
            } else {
                setVisibility(View.VISIBLE);
            }

            // Set even when no listener exists; it only gates onShouldHidden, so that callback
            // fires on the first hiding render after a displaying one and not again.
            mShouldDisplay = true;
        } else {
            // With a listener, the bitmap is recycled right after onShouldHidden returns, so the
            // listener must stop drawing the bitmap from getBitmap during that callback. Without a
            // listener, setVisibility(INVISIBLE) recycles it instead.
            if (mListener != null) {
                if (mShouldDisplay) {
                    mListener.onShouldHidden();
                }

                // 如果不显示了则回收
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }

                mBitmap = null;
            } else {
                setVisibility(View.INVISIBLE);
            }

            mShouldDisplay = false;
        }

        // Checked on every render, in both branches and outside SyncObject.
        if (shouldDisplayOpenButton() && mListener != null) {
            mListener.onShouldDisplayOpenButton();
        }
    }

    /**
     * Non-static inner classes that only hold int ids: 1 to 10 for colors here, 16 to 20 in EVSize
     * and 33 to 36 in EVConfig.
     */
    public class EVColor {

        /**
         * 标题栏的背景色, 也用作扩大的十字路口背景色
         */
        public static final int titleBar = 1;

        /**
         * 进度条颜色
         */
        public static final int progressBar = 2;

        /**
         * 标题栏的文字颜色，
         */
        public static final int titleBarText = 3;

        /**
         * 普通模式的高亮弯道箭头的轮廓线所使用的颜色
         */
        public static final int expandViewArrowOutline = 4;

        /**
         * 普通模式的高亮弯道箭头的高亮线
         */
        public static final int expandViewArrowFirst = 5;

        /**
         * 普通模式的高亮弯道箭头的箭头第一层颜色
         */
        public static final int expandViewArrowSecond = 6;

        /**
         * 实景图的高亮弯道箭头的箭头第一层颜色
         */
        public static final int realViewArrowSecond = 7;

        /**
         * 路况牌的高亮弯道箭头箭头第一层颜色
         */
        public static final int boardViewArrowSecond = 8;

        /**
         * 路网图背景色
         */
        public static final int roadNetBackground1 = 9;

        /**
         * 路网图背景色第二种
         */
        public static final int roadNetBackground2 = 10;
    }

    /**
     * Ids for setSizeConfig and getSizeConfig.
     */
    public class EVSize {

        /**
         * 扩大图和实景图的左边标题栏的左边距, 十字路口下边的黑色部分的高 也用作路网图的标题栏的上下左右四个边距
         */
        public static final int titleBarHeight = 16;

        /**
         * dpi 的放大倍率
         */
        public static final int dpiFactor = 17;

        /**
         * 实景图箭头动画首尾点帧间隔时间
         */
        public static final int arrowAnimFrameDuration = 18;

        /**
         * 实景图箭头启示点相对于最中心的偏移量 x 轴
         */
        public static final int arrowAnimOffsetX = 19;

        /**
         * 实景图箭头启示点相对于最中心的偏移量 y 轴
         */
        public static final int arrowAnimOffsetY = 20;
    }

    /**
     * Ids for setOtherConfig and getOtherConfig, each a boolean switch.
     */
    public class EVConfig {

        /**
         * 导航扩大图和路况牌（红绿灯，路口距离）给出的剩余距离的单位格式化是显示 千米 （米）还是 公里（米）
         */
        public static final int showUnitInHZ = 33;

        /**
         *不参与网路规划的道路颜色和参与网络规划的一致开关
         */
        public static final int drawIrrelevantRoads = 34;

        /**
         * 隐藏或显示扩大图左上角的组合标题栏，这里说的标题栏，是但指扩大图的标题栏。
         */
        public static final int hideTitleBar = 35;

        /**
         * 隐藏或显示车道信息
         */
        public static final int hideLaneBoard = 36;
    }

    /**
     * onShouldDisplay fires on every displaying render, not just the first, while onShouldHidden
     * fires only on the first hiding render after a display; all calls come from render on the
     * thread that runs it.
     */
    public interface Listener {

        /**
         * <p>
         * 通知外部应该显示了，外部需要在 {@link #onShouldDisplay()} 回调时调
         * {@link ExpandView#getBitmap()} 来开始显示<br>
         * 如果外部使用树形结构显示和隐藏控件，本方法应该是隐藏/显示对应的控件<br>
         * 并在本方法被调用时，调用 {@link ExpandView#getBitmap()} 获取缓存 Bitmap显示
         * </p>
         */
        public void onShouldDisplay();

        /**
         * <p>
         * 通知外部应该停止显示了。<br>
         * 外部通知在本回调方法中回收 bitmap 即可。仅当之前回调过 {@link #onShouldDisplay()} 时该方法才会回调<br>
         * 如果外部使用树形结构显示和隐藏控件，本方法应该是隐藏对应的控件
         * <p>
         */
        public void onShouldHidden();

        /**
         * <p>
         * 通知外部应该显示 "打开扩大视图" 按钮<br>
         * 外部调用 {@link ExpandView#open()} 来打开。此时应显示一个类似“恢复导航”的按钮<br>
         * 但除了按钮的显示之外，不应该有其它额外的操作。<br>
         * 此方法回调时如果不想显示“恢复导航”按钮，应当调用
         * {@link ExpandView#closeOnce()} 方法，完全关闭本次扩大视图显示。<br>
         * 本方法回调时，内部的同步对象 SyncObject 不会上锁<br>
         * </p>
         */
        public void onShouldDisplayOpenButton();
    }
}
