package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * The Y1 sign-in page, for a user whose username the server sends there.
 */
public class LoginExternalFragment extends Fragment {
	private static final String BUNDLE_KEY_URL = "bundle_key_url";

	/**
	 * The Y1 page asks for the username and keeps its own sign-in, so only the address is kept.
	 */
	public static LoginExternalFragment newInstance(String url, String username, boolean rememberMe) {
		LoginExternalFragment fragment = new LoginExternalFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_URL, url);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// The page's own links open here, not in the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString(BUNDLE_KEY_URL));

		return webView;
	}
}
