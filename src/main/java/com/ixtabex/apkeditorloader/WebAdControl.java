/*
 * Overlays a web page on top of an activity's window, with a small "X" button in its top-right
 * corner. Either show overload turns its size arguments into pixels and hands off to showPx.
 * showPx builds the overlay, attaches it to the window's decor view and loads the URL. Any link
 * the page follows opens in an external activity and removes the overlay. The static mainLayout is
 * shared by every call and by the timer that keeps raising it.
 */
package com.ixtabex.apkeditorloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class WebAdControl {
    /**
     * Holds only the most recent overlay; each call overwrites it, while each close button or followed
     * link removes its own overlay.
     */
    static RelativeLayout mainLayout;
    /**
     * Scales dp by the display density and truncates the result, so 32 dp at density 2.0 gives 64
     * px and 22 dp at density 2.75 gives 60 px.
     */
    public static int dp2px(int dp, Context context){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,context.getResources().getDisplayMetrics());
    }
    public static void show(final Activity context, String url) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int windowsHeight = windowManager.getDefaultDisplay().getHeight();
        int windowsWidth = windowManager.getDefaultDisplay().getWidth();

        // Takes the full display size less 22 dp and pins the overlay to the top; for example, a
        // 1920 px tall display at density 3 gives a height of 1920 - 66 = 1854 px.
        showPx(context,url,windowsWidth,windowsHeight - dp2px(22, context),1);
    }
    /**
     *
     * @param context
     * @param url
     * @param adWidth_Dp
     * @param adHeight_Dp
     * @param adAlignment  adAlignment码说明：1顶端，0底端，3居中
     */
    public static void show(final Activity context, String url,int adWidth_Dp,int adHeight_Dp ,int adAlignment) {
        int width;
        // -1 is passed on unchanged because it equals MATCH_PARENT. Converting it would give a
        // negative pixel count with another meaning.
        if(adWidth_Dp==-1) width=-1;
        else width=dp2px(adWidth_Dp,context);

        int height;
        if(adHeight_Dp==-1) height=-1;
        else height=dp2px(adHeight_Dp,context);

        showPx(context,url,width,height,adAlignment);
    }

    /**
     * 显示一个网页广告(单位：像素)
     *
     * @param context
     * @param url
     * @param adWidth    广告宽度-1为全屏
     * @param adHeight   广告高度-1为全屏
     * @param adAlignment 广告摆放位置
     */
    public static void showPx(final Activity context, String url,int adWidth,int adHeight,int adAlignment) {
        // Any alignment other than 1 or 3, such as 0 or 2, keeps the bottom gravity.
        int position = Gravity.BOTTOM;
        if (adAlignment == 1)
            position = Gravity.TOP;
        if (adAlignment == 3)
            position = Gravity.CENTER;

        WebView webView = new WebView(context);

        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.addView(webView, new FrameLayout.LayoutParams(adWidth, adHeight));

        Button closeButton = new Button(context);
        // The button is 32 dp square. The two rules below pin it to the overlay's top-right
        // corner, so it sits over the page.
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                dp2px(32, context), dp2px(32, context));
        mp.setMargins(0, 0, 0, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setText("X");
        closeButton.setLayoutParams(lp);
        mainLayout.addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewGroup dw = (ViewGroup) context.getWindow()
                        .getDecorView();
                // v.getParent() is the overlay this button was added to. Each button therefore
                // removes its own overlay, even after mainLayout points to a newer one.
                dw.removeView((View) v.getParent());
            }
        });

        // The gravity only takes effect because the decor view is a FrameLayout. Together with the
        // size, it places the overlay at the top, bottom or centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight, position);
        if (mainLayout.getParent() != null) {
            return;
        }
        ViewGroup dw = (ViewGroup) context.getWindow().getDecorView();
        dw.addView(mainLayout, params);
        mainLayout.bringToFront();
        // For ten seconds, once a second, this raises whatever overlay mainLayout holds at that
        // moment, so views the activity adds later do not cover it. The callbacks read the static
        // field, so a later showPx call makes them raise the newer overlay.
        new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onFinish() {
                if (mainLayout != null) {
                    mainLayout.bringToFront();
                }
            }
            @Override
            public void onTick(long millisUntilFinished) {
                if (mainLayout != null) {
                    mainLayout.bringToFront();
                }
            }
        }.start();

        // Drops history, form data and the cache, including disk files, so the page starts fresh.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持 js 打开新窗口
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setBuiltInZoomControls(false); // 关闭内置缩放控件
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBlockNetworkImage(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setBlockNetworkImage(false);
        // Uses cached resources even when expired and fetches from the network only when nothing
        // is cached.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setNeedInitialFocus(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page attempts is sent to whichever activity handles
                // ACTION_VIEW for that URI. Returning true stops the WebView from loading it
                // itself. If no activity can handle the URI, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                ViewGroup dw = (ViewGroup) context.getWindow()
                        .getDecorView();
                // view.getParent() is the overlay that holds this WebView, so only that overlay is
                // removed.
                dw.removeView((View) view.getParent());
                return true;
            }
        });

        // Loading starts only after the overlay is attached and the client is set, so every
        // navigation the page attempts is intercepted.
        webView.loadUrl(url);
    }


}
