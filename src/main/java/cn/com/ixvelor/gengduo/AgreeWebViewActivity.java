/*
 * Shows the terms agreement page, loaded from the URL in the private_note string resource, with
 * the title bar's back area and menu button hidden. Agreeing writes true under "isChecked" in the
 * private preferences file of the same name, opens RegisterActivity and closes this screen.
 * Refusing writes false and only closes it. MyWebViewClient only logs page and resource events.
 */
package cn.com.ixvelor.gengduo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvelor.ssp.luan.BaseActivity;
import cn.com.ixvelor.ssp.luan.R;

public class AgreeWebViewActivity extends BaseActivity {
    /**
     * The log tag is WebView's simple class name, "WebView", not the name of this activity.
     */
    private static final String tag = WebView.class.getSimpleName();

    private WebView webView;
    private Button btn_agree;
    private Button btn_refuse;
    LinearLayout llBack;
    ImageButton imbMenu;
    TextView txtTitle;
    SharedPreferences isChecked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 该Activity需要自己自定义Title
        setContentView(R.layout.agree_webview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        llBack=(LinearLayout) findViewById(R.id.lefttitlebar);
        imbMenu=(ImageButton) findViewById(R.id.set_title_saveButton);
        txtTitle=(TextView)findViewById(R.id.set_titleTextView);
        llBack.setVisibility(View.GONE);
        imbMenu.setVisibility(View.GONE);
        txtTitle.setText("条款协议");
        webView = (WebView) findViewById(R.id.webview);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_refuse = (Button) findViewById(R.id.btn_refuse);
        // The preferences file and the boolean key inside it are both named "isChecked".
        isChecked = getSharedPreferences("isChecked", MODE_PRIVATE);
        webView.loadUrl(getString(R.string.private_note));
        // 设置Web视图
        webView.setWebViewClient(new MyWebViewClient());

        btn_agree.setOnClickListener(new View.OnClickListener() {    //同意按钮监听事件
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = isChecked.edit();
                editor.putBoolean("isChecked", true);
                // commit writes synchronously, so the flag is saved before RegisterActivity
                // starts.
                editor.commit();
                Intent itIntent = new Intent(AgreeWebViewActivity.this,RegisterActivity.class);
                startActivity(itIntent);
                // Finishing takes the agreement screen off the back stack, so Back from
                // registration does not return here.
                finish();
            }
        });



        btn_refuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = isChecked.edit();
                editor.putBoolean("isChecked", false);
                editor.commit();
              // Refusing does not open registration; this screen just closes.
              finish();
            }
        });
    }



    //记录页面加载过程的WebViewClient
    private class MyWebViewClient extends WebViewClient{
        /**
         * Each callback logs and then calls WebViewClient's default, so loading behaves as it
         * would with a plain client.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d(tag, "onLoadResource: url=" + url);

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(tag, "onPageFinished: url=" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(tag, "onPageStarted: url=" + url);
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Log.d(tag, "onReceivedError: errorCode=" + errorCode
                    + ", desc=" + description
                    + ", failingUrl=" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Back first walks the WebView history; only when there is no history does it finish the
        // screen and pass the key on. Any other key is only passed on.
        if(webView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK){
            webView.goBack();
        }
        else{
      if(keyCoder == KeyEvent.KEYCODE_BACK) finish();
            return super.onKeyDown(keyCoder, event);
        }
        // true consumes the Back press after going back one page.
        return true;
    }

}
