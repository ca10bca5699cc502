/*
 * Shows a web page from the intent's "url" extra in a WebView with JavaScript enabled, filling a
 * progress bar until loading reaches 100. After each page finishes, it runs a script that hands
 * the page's body HTML to the Java object registered as "handler", whose show method displays it
 * in a dialog on the UI thread. Back first steps through the WebView's history and, once none is
 * left, finishes with result code 20.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.zenvomex.littlesdk.R;

public class YeePay extends Activity {
    WebView yeepayView;
    ProgressBar pb;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ggodyeelayout);
        pb = (ProgressBar) findViewById(R.id.ggod_pb);
        pb.setMax(100);
        yeepayView = (WebView) findViewById(R.id.yeepaywebview);
        yeepayView.loadUrl(getIntent().getStringExtra("url"));
        yeepayView.getSettings().setJavaScriptEnabled(true);
        // Exposes a Handler instance to page scripts as window.handler.
        yeepayView.addJavascriptInterface(new Handler(), "handler");
        yeepayView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Toast.makeText(YeePay.this, "fsdfs", Toast.LENGTH_SHORT).show();
                // Calls back into Handler.show with the page's body markup.
                view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
                super.onPageFinished(view, url);
            }

        });
        yeepayView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        // Back is consumed only when the WebView has history; otherwise the activity sets result
        // 20, finishes and returns false.
        if (yeepayView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            yeepayView.goBack();
            back = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            this.setResult(20, intent);
            this.finish();
        }

        return back;

    }

    class Handler {
        @JavascriptInterface
        public void show(final String html) {
            // 由网页脚本在WebView的线程调用, 对话框要在UI线程创建
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(YeePay.this).setMessage(html).create().show();
                }
            });
        }
    }

}
