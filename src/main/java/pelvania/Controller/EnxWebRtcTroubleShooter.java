/*
 * Hosts a WebView fragment that loads a remote loader page and acts as a two-way bridge between
 * Java and that page's scripts. Java starts a pre-call test or a bitrate check by injecting a
 * javascript: call that carries a JSON argument. The page reports results through the object
 * registered as "Android", which parses them to JSONObject and forwards them to the listeners.
 * Navigation and permission requests are honoured only for the loader's origin; other links are
 * handed to the system. One shared instance lives in a static field, and the listeners must be set
 * before the page loads or reports back, because they are called without null checks.
 */
package pelvania.Controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltetro.pelvania.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EnxWebRtcTroubleShooter extends Fragment {
    public WebView webView;
    private EnxTroubleShooterObserver mEnxTroubleShooterObserver;
    /**
     * Shared instance returned by newInstance; removeFragment resets it to null so the next
     * newInstance creates a fresh fragment.
     */
    public static EnxWebRtcTroubleShooter enxWebRtcTroubleShooter = null;
    /**
     * Told when a page finishes loading and when a diagnosis or bitrate run ends; it must be set
     * through setFileListener before the loader page finishes loading.
     */
    private FileShareChannel mFileListener;
    private PreCallTestListener mPreCallTestListener;
    private ClientBitrateListener mClientBitrateListener;
    private static final String LOADER_URL = "https://www.rtc-loader.example/developer/wp-content/uploads/mobile/android_rtc_loader.html";

    public void setPreCallTestListener(PreCallTestListener preCallTestListener) {
        this.mPreCallTestListener = preCallTestListener;
    }
    public void setmClientBitrateListener(ClientBitrateListener clientBitrateListener) {
        this.mClientBitrateListener = clientBitrateListener;
    }


    /**
     * Creates the instance lazily, so repeated calls return the same object until removeFragment
     * clears the static field.
     */
    public static EnxWebRtcTroubleShooter newInstance() {
        if (enxWebRtcTroubleShooter == null)
            enxWebRtcTroubleShooter = new EnxWebRtcTroubleShooter();
        return enxWebRtcTroubleShooter;
    }

    public EnxWebRtcTroubleShooter() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.enx_troubleshooter_fragment, container, false);
        webView = rootView.findViewById(R.id.webView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered before the page is loaded, so the page's scripts can call the WebInterface
        // methods as Android.methodName(jsonString) from the first load.
        webView.addJavascriptInterface(new WebInterface(getActivity()), "Android");
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setAllowFileAccessFromFileURLs(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setAllowContentAccess(true);
        // Only the last setCacheMode call takes effect, so the page loads with LOAD_DEFAULT rather
        // than LOAD_CACHE_ELSE_NETWORK.
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        webView.setWebChromeClient( new MyWebChromeClient(getActivity()));


        // On versions below KitKat this replaces the hardware layer set just after the interface
        // was registered, falling back to software rendering on Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        // Loaded last, so that every setting, client and interface above already applies to the
        // first request.
        webView.loadUrl(LOADER_URL);

    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    // Whether the given address belongs to the origin of the loader page
    private static boolean isLoaderOrigin(Uri uri) {
        // A null address never matches, so navigate then drops the request instead of opening it.
        if (uri == null) {
            return false;
        }
        Uri loader = Uri.parse(LOADER_URL);
        // Scheme and host compare case-insensitively, but ports must be equal as returned, with -1
        // meaning no port was given; a link whose host matches the loader's and carries no port
        // matches, while the same host written with an explicit :443 does not.
        return loader.getScheme().equalsIgnoreCase(uri.getScheme())
                && loader.getHost() != null
                && loader.getHost().equalsIgnoreCase(uri.getHost())
                && loader.getPort() == uri.getPort();
    }

    // Loads pages of the loader origin here and hands other addresses to the system
    private void navigate(Context context, String url) {
        // Loader-origin pages stay in this WebView; any other address goes to whatever app handles
        // ACTION_VIEW, and if none does, the exception is only logged.
        Uri uri = url == null ? null : Uri.parse(url);
        if (isLoaderOrigin(uri)) {
            loadUrl(url);
            return;
        }
        if (uri == null || context == null) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage() + "");
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeForJsString(String text) {
        // Backslashes are doubled first so the ones added before quotes are not doubled again; for
        // example it's becomes it\'s and a\b becomes a\\b.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }


    protected void performPreCallTest(JSONObject preTestJson) {
        try {
            // Adds forMobile to the caller's own object, then passes the escaped JSON text as a
            // single-quoted argument to the page's performPreTestCall; any failure is logged
            // rather than thrown.
            preTestJson.put("forMobile", true);
            webView.loadUrl("javascript:performPreTestCall('" + escapeForJsString(preTestJson.toString()) + "')");
        } catch (Exception ex) {
            Log.e("Exception ", ex.getMessage() + " ================    ");

        }
    }

    protected void clientBitrate(JSONObject clientBitrate) {
        try {
            clientBitrate.put("forMobile", true);
            // Same pattern as performPreCallTest, but it calls the page function
            // performClientBitrate.
            webView.loadUrl("javascript:performClientBitrate('" + escapeForJsString(clientBitrate.toString()) + "')");
        } catch (Exception ex) {
            Log.e("Exception ", ex.getMessage() + " ================    ");

        }
    }


    /**
     * Methods called by page scripts; WebView runs them on its own background thread, not the UI
     * thread, so listeners receive results on that thread.
     */
    public class WebInterface {
        Context mcontext;

        public WebInterface(Context context) {
            this.mcontext = context;
        }

        @JavascriptInterface //Show a toast from the web page
        public void showToast(String toast) {
            try {
                Toast.makeText(mcontext, toast, Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(mcontext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void onClientDiagnosisFailed(String result) {
            try {
                // If the result is not valid JSON, the listener is not called and the file
                // listener is not told the run ended.
                mPreCallTestListener.onClientDiagnosisFailed(new JSONObject(result));
                mFileListener.onFragmentDestroyed();
            } catch (JSONException ex) {
                Log.e("Exception", ex.getMessage() + "");
            }

        }

        @JavascriptInterface
        public void onClientDiagnosisStopped(String result) {
            try {
                // Unlike the failure callback, this one catches every exception, so a missing
                // listener is logged instead of propagating.
                mPreCallTestListener.onClientDiagnosisStopped(new JSONObject(result));
                mFileListener.onFragmentDestroyed();
            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage() + "");
            }
        }

        @JavascriptInterface
        public void onClientDiagnosisFinished(String result) {
            try {
                // Any exception here, including invalid JSON, is swallowed without a log entry.
                Log.d("Finished", result.toString() + "");
                mPreCallTestListener.onClientDiagnosisFinished(new JSONObject(result));
                mFileListener.onFragmentDestroyed();
            } catch (Exception ex) {

            }
        }

        @JavascriptInterface
        public void onClientDiagnosisStatus(String result) {
            try {
                // Progress updates only; the file listener is not notified, because the run is
                // still going.
                mPreCallTestListener.onClientDiagnosisStatus(new JSONObject(result));
            } catch (Exception ex) {

            }
        }

        @JavascriptInterface
        public void onClientBitrateStatus(String result) {
            try {
                mClientBitrateListener.onClientBitrateStatus(new JSONObject(result));
            } catch (Exception ex) {

            }
        }

        @JavascriptInterface
        public void onClientBitrateFinished(String result) {
            try {
                mClientBitrateListener.onClientBitrateFinished(new JSONObject(result));
                // Ends a bitrate run, so the file listener is told, just as when a diagnosis run
                // ends.
                mFileListener.onFragmentDestroyed();
            } catch (Exception ex) {

            }
        }

    }

    public class CustomWebViewClient extends WebViewClient {

        Context mcontext;

        public CustomWebViewClient(Context context) {
            this.mcontext = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Fires for every page that finishes, including pages reached by navigation, so
            // onFragmentAvailable can be called more than once.
            mFileListener.onFragmentAvailable();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops WebView from loading the address itself; navigate either
            // reloads it here through loadUrl or hands it to the system.
            navigate(mcontext, url);
            return true;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same handling for the request-based overload used from Lollipop on.
            navigate(mcontext, request.getUrl().toString());
            return true;
        }
    }


    public class MyWebChromeClient extends WebChromeClient {
        Context mcontext;

        public MyWebChromeClient(Context con) {
            mcontext = con;
        }


        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // The decision is posted to the UI thread; if the fragment has no activity, nothing is
            // posted.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        // Every resource the page asks for, such as camera or microphone, is
                        // granted only when the requesting origin matches the loader; any other
                        // origin is denied outright.
                        if (isLoaderOrigin(request.getOrigin())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }

                    }
                });
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Mirrors the page's console output to logcat under the ConsoleMessage tag.
            Log.d("ConsoleMessage", consoleMessage.message().toString() + "");

            return super.onConsoleMessage(consoleMessage);
        }
    }

    /*Callback For Pre  Call test*/
    public interface PreCallTestListener {
        void onClientDiagnosisFailed(JSONObject clientDiagnosisFailedObj);

        void onClientDiagnosisStopped(JSONObject clientDiagnosisStoppedObj);

        void onClientDiagnosisFinished(JSONObject clientDiagnosisFinishedObj);

        void onClientDiagnosisStatus(JSONObject clientDiagnosisStatusObj);
    }

    /*Callback for Client Bitrate*/
    public interface ClientBitrateListener {
        void onClientBitrateFinished(JSONObject clientBitrateFinishedObj);

        void onClientBitrateStatus(JSONObject clientBitrateStatusObj);
    }


    /**
     * Must be called before the page loads, since onPageFinished uses this listener directly.
     */
    protected void setFileListener(FileShareChannel fileSharing) {
        this.mFileListener = fileSharing;

    }


    //callback for fragment availability and removal
    public interface FileShareChannel {
        void onFragmentAvailable();

        void onFragmentDestroyed();
    }

    /**
     * Removes the shared instance, not necessarily this object, and clears the static field.
     * commitAllowingStateLoss avoids an exception when state has already been saved.
     */
    protected void removeFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            if (enxWebRtcTroubleShooter != null) {
                ft.remove(enxWebRtcTroubleShooter);
                ft.commitAllowingStateLoss();
                enxWebRtcTroubleShooter = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removal runs while the fragment is being destroyed, so a later newInstance builds a new
        // fragment.
        super.onDestroy();
        removeFragment();
    }

}
