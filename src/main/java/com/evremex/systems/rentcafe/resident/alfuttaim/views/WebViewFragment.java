package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;

/**
 * Shows a web page of the resident's site. It can run a script once the page has loaded, and it
 * tells its target fragment when the page's flow ends: when the site reaches the post-back path, or,
 * without one, when the page is closed.
 */
public class WebViewFragment extends Fragment implements Common.OnBackClickListener, BlankActivity.WebServiceListener {

    /**
     * Implemented by the target fragment that wants to know when the page's flow has ended.
     */
    public interface WebViewFragmentCallback {
        void onWebViewCompleted();
    }

    private WebView mWebView;
    // The post-back script runs on the first finished page only.
    private boolean mDidRunScript = false;

    public static WebViewFragment newInstance(String url, String title, boolean canGoBack, boolean showCancel,
                                              String postBackScript, Common.WebViewType webViewType, String postData,
                                              String fragmentName, String postBackPath) {
        Bundle args = new Bundle();
        args.putString("bundle_key_url", url);
        args.putString("bundle_key_title", title);
        args.putBoolean("bundle_key_can_go_back", canGoBack);
        args.putBoolean("bundle_key_show_cancel", showCancel);
        args.putString("bundle_key_post_back_script", postBackScript);
        // The type and the caller's name are kept as the callers give them (the drawer sets the
        // type too), though nothing reads them yet: no page differs by type, and the caller is the
        // root of its activity, on no back stack entry of that name, so one pop returns to it.
        // Every caller passes "" as postData, so pages are loaded, never posted.
        args.putString("bundle_key_web_view_type", webViewType.name());
        args.putString("bundle_key_fragment_name", fragmentName);
        args.putString("bundle_key_post_back_path", postBackPath);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(requireArguments().getBoolean("bundle_key_show_cancel"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String url = args.getString("bundle_key_url", "");
        String postBackPath = args.getString("bundle_key_post_back_path", "");
        String script = args.getString("bundle_key_post_back_script", "");

        mWebView = new WebView(requireContext());
        // The page is added over the calling screen, which must not show through.
        mWebView.setBackgroundColor(0xFFFFFFFF);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                if (postBackPath.length() > 0 && pageUrl != null && pageUrl.contains(postBackPath)) {
                    if (getTargetFragment() instanceof WebViewFragmentCallback)
                        ((WebViewFragmentCallback) getTargetFragment()).onWebViewCompleted();
                    onCancelRequest();
                } else if (!mDidRunScript && script.length() > 0) {
                    mDidRunScript = true;
                    view.evaluateJavascript(script, null);
                }
            }
        });

        if (args.getBoolean("bundle_key_force_iframe_content")) {
            // Pages that refuse to be the top document open inside a full-size frame.
            mWebView.loadData("<html><body style=\"margin:0\"><iframe src=\"" + url
                    + "\" style=\"border:0;width:100%;height:100%\"></iframe></body></html>", "text/html", "UTF-8");
        } else {
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = requireArguments().getString("bundle_key_title", "");
        if (title.length() > 0)
            Common.setCustomTitle(getActivity(), title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, android.R.id.closeButton, Menu.NONE, R.string.cancel)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.closeButton) {
            onCancelRequest();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackClicked() {
        // Back walks the page's own history first when the caller allows it.
        if (requireArguments().getBoolean("bundle_key_can_go_back") && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Leaves the page: back to the screen under it, or out of the activity when it is the first.
     */
    @Override
    public void onCancelRequest() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0)
            getParentFragmentManager().popBackStack();
        else if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Without a post-back path the flow ends when the page is closed (cancel, up or back), and
        // the target fetches again what the page may have changed. isRemoving() leaves out the
        // activity finishing or being re-created.
        if (isRemoving() && requireArguments().getString("bundle_key_post_back_path", "").length() == 0
                && getTargetFragment() instanceof WebViewFragmentCallback)
            ((WebViewFragmentCallback) getTargetFragment()).onWebViewCompleted();
        super.onDestroy();
    }

    @Override
    public void refreshRequest() {
        // Nothing asks a page to reload.
    }

}
