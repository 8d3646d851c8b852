/*
 * Hosts a website in a WebView and shows a custom dialog filled from notification extras. onCreate
 * configures the WebView, loads the member-login page and fetches the Firebase messaging token
 * into dToken. The WebView client appends dToken to each in-domain link it intercepts. inContains
 * decides which URLs stay inside the WebView; other links go to other apps through ACTION_VIEW.
 * CustomAlert fills one reused dialog view from a title, description, link, image URL and button
 * text; both onCreate and onNewIntent call it, and its link button routes through
 * checkNotificationURL. A connectivity receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.telvorix.kongretipkitabevi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.telvorix.kongretipkitabevi.databinding.ActivityMainBinding;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    /**
     * Most recent dialog built by CustomAlert; the cancel and link buttons and the next
     * CustomAlert call cancel it.
     */
    AlertDialog dialog;
    /**
     * Inflated once in onCreate and reused for every dialog, so it has to be detached from the
     * previous dialog before it is set on a new one.
     */
    View alertCustomDialog;
    ActivityMainBinding binding;
    ImageButton cancelButton;
    TextView CTitle,CMessage;
    ImageView CImage;
    Button linkButton;
    ProgressDialog progressDialog;
    EditText eToken;
    /**
     * Firebase messaging token; null until the asynchronous getToken call in onCreate succeeds,
     * and it stays null if that call fails.
     */
    String dToken;
    Bundle extras;
    WebView webView;
    public View notWifi;
    TextView InfoTV;
    String webURL = "https://www.kongrekitabevi.com/uye-girisi/?app=android";
    BroadcastReceiver broadcastReceiver;
    /**
     * Created during construction on the main thread, so it posts to the main looper; FetchImage
     * uses it to touch views from its worker thread.
     */
    Handler mainHandler = new Handler();
    /**
     * Domain tested by inContains; it matches this host and any subdomain of it.
     */
    String containURL = "kongrekitabevi.com";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A tap on a notification from MyFirebaseMessagingService delivers the dialog fields under
        // the keys atitle, adesc, alink, aimage and btntext.
        extras = getIntent().getExtras();

        // Receives connectivity broadcasts once the next call registers it; onDestroy unregisters
        // it.
        broadcastReceiver = new NetworkChangeReceiver(this);
        registerNetworkBroadcastReciever();

        checkIntent(getIntent());
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        alertCustomDialog = inflater.inflate(R.layout.custom_dialog, null);
        cancelButton = alertCustomDialog.findViewById(R.id.cancelID);
        linkButton = alertCustomDialog.findViewById(R.id.link_bttn);
        CTitle = alertCustomDialog.findViewById(R.id.atitle);
        CMessage = alertCustomDialog.findViewById(R.id.amessage);
        CImage = alertCustomDialog.findViewById(R.id.aimage);
        eToken = findViewById(R.id.eToken);
        webView = findViewById(R.id.webview);
        notWifi = findViewById(R.id.notwifi);
        InfoTV = findViewById(R.id.infoTV);

        // The token field stays hidden; it only receives the token text at the end of onCreate.
        eToken.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        // Uses cached resources whenever present, even expired ones, and goes to the network only
        // on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webView.loadUrl(webURL);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (inContains(url)) {
                    super.onPageStarted(view, url, favicon);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (inContains(url)) {
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (inContains(url)) {
                    view.loadUrl(url + "&android_token=" + dToken);
                    return true;
                } else {
                    // Otherwise allow the OS to handle it; a link that no app handles is ignored
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // True in both branches, so an out-of-domain link never opens inside the
                    // WebView.
                    return true;
                }
            }
        });

        // Any launch extras trigger the dialog, not only those from a notification; a key that is
        // absent yields null.
        if(extras != null) {
                CustomAlert(extras.getString("atitle"), extras.getString("adesc"),
                        extras.getString("alink"), extras.getString("aimage"), extras.getString("btntext"));
        }

        // Asynchronous: dToken is set only when the task completes successfully, so any link
        // intercepted before then is rewritten while dToken is still null.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            String token = task.getResult();
            dToken = token;
            eToken.setText(token);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void checkNotificationURL(String url) {
        String finalURL = http(url);
        if (inContains(finalURL)) {
            webView.loadUrl(finalURL);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalURL)));
        }
    }

    public boolean inContains(String url){
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("https") && !scheme.equals("http")) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String domain = containURL.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls now return this intent rather than the one that launched the
        // activity.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        // Reads the keys title, body, link, image and btntext, which differ from the a-prefixed
        // keys that onCreate reads.
        if(extras != null) {
            CustomAlert(extras.getString("title"), extras.getString("body"),
                    extras.getString("link"), extras.getString("image"),extras.getString("btntext"));
        }
    }

    public void checkIntent(Intent intent) {
        intent.hasExtra("click_action");
    }

    public void CustomAlert(String atitle, String adesc,String alink ,String aimage, String textBttn) {
        // A parent means the view still belongs to the previous dialog, and Android throws
        // IllegalStateException when a view that has a parent is added again. The view is
        // therefore detached and that dialog cancelled first. dialog is non-null here because the
        // view only gains a parent through a dialog built below.
        if(alertCustomDialog.getParent() != null) {
            ((ViewGroup)alertCustomDialog.getParent()).removeView(alertCustomDialog);
            dialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertCustomDialog);

        dialog = builder.create();

        // A transparent window background lets the custom layout's own background show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The checks compare against "" only, and a null value takes the branch that shows the
        // field, except for the link: without one the link button is hidden.
        if(!Objects.equals(aimage, "")) {
            CImage.setVisibility(View.VISIBLE);
            // The download runs on a worker thread, and the image view is filled when it finishes,
            // which can be after the dialog appears.
            FetchImage fetchImage = new FetchImage(aimage);
            fetchImage.start();
        } else {
            CImage.setVisibility(View.INVISIBLE);
        }

        if (!Objects.equals(adesc, "")) {
            CMessage.setText(adesc);
            CMessage.setVisibility(View.VISIBLE);
        } else {
            CMessage.setVisibility(View.GONE);
        }

        if (!Objects.equals(atitle, "")) {
            CTitle.setText(atitle);
            CTitle.setVisibility(View.VISIBLE);
        } else {
            CTitle.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(alink)) {
            linkButton.setVisibility(View.GONE);
        }

        // The listener reads the dialog field, not a local copy, so it cancels whichever dialog is
        // newest.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        if (!TextUtils.isEmpty(alink)) {
            // A null textBttn gives a button with no text.
            linkButton.setText(textBttn);
            linkButton.setVisibility(View.VISIBLE);
            linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the link before cancelling, so an in-domain link loads in the WebView
                    // behind the closing dialog.
                    checkNotificationURL(alink);
                    dialog.cancel();
                }
            });
        }

        dialog.show();
    }

    /** Returns the url unchanged if it starts with http:// or https://,
     * otherwise the url prefixed with https://.
     * <b>Usage: </b>
     * http("google.com") returns "https://google.com"
     * @param url is the url to be managed.
     * @return the url with a scheme
     */
    public String http(String url) {
        // Throws NullPointerException on null; it is only reached through checkNotificationURL
        // with a non-empty link.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            return url;
        }
        return "https://" + url;
    }

    // Loads the dialog image from a URL
    class FetchImage extends Thread {
        /**
         * Written by the worker thread and read in the Runnable posted after it; it stays null
         * when the download or decoding fails.
         */
        Bitmap bitmap;
        String imageUrl;

        FetchImage(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            // Views may only be touched on the main thread, so the progress dialog is created
            // through mainHandler. Both posts run in order on the main looper, so the dialog is
            // shown before the second post dismisses it.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setMessage("Getting your pic....");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });

            try {
                // Network access stays on this worker thread, because on the main thread Android
                // throws NetworkOnMainThreadException. A null or malformed URL throws
                // MalformedURLException, which is an IOException, so it is caught and bitmap stays
                // null.
                InputStream stream = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // A null bitmap clears the image view.
                    CImage.setImageBitmap(bitmap);
                }
            });
        }
    }

    /** <b>For Internet Status</b>
     * <br>use <b><i>registerNetworkBroadcastReciever()</i></b>
     * in the <b><i>onCreate</i></b>
     */
    protected void registerNetworkBroadcastReciever() {

        // Registers on API 23 and above only; below that nothing is registered, and
        // unregisterNetwork then meets the IllegalArgumentException it catches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** <b>For Internet Status</b>
     * <br>use <b><i>unregisterNetwork()</i></b>
     * in the end of <b><i>onDestroy</i></b>
     */
    protected void unregisterNetwork() {
        try {
            // Throws IllegalArgumentException when the receiver was never registered; the
            // exception is logged and ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetwork();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history and leaves the activity only when no
        // history remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
