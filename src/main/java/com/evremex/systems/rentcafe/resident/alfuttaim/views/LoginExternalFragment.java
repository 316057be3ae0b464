package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;

/**
 * The Y1 sign-in page, for a user whose username the server sends there. The Y1 site signs the
 * resident in and ends at its post-back path with the access token, which signs in here the way
 * the password screen does.
 */
public class LoginExternalFragment extends LoginPasswordFragment {
	private static final String BUNDLE_KEY_URL = "bundle_key_url";
	// The path the profile screen's Y1 page ends on too.
	private static final String POST_BACK_PATH = "/MobileResidentEvremexOnePostback.aspx";

	public static LoginExternalFragment newInstance(String url, String username, boolean rememberMe) {
		LoginExternalFragment fragment = new LoginExternalFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_URL, url);
		args.putString(BUNDLE_KEY_USERNAME, username);
		args.putBoolean(BUNDLE_KEY_REMEMBER_ME, rememberMe);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mUsername = getArguments().getString(BUNDLE_KEY_USERNAME, "");
		mRememberMe = getArguments().getBoolean(BUNDLE_KEY_REMEMBER_ME);

		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// The page's own links open here, not in the browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String accessToken = Uri.parse(url).getQueryParameter("AccessToken");
				if (url.contains(POST_BACK_PATH) && accessToken != null && accessToken.length() > 0) {
					// Kept for the fingerprint sign-in, as LoginEmailFragment reads it.
					getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
							.putString(getString(R.string.pref_key_access_token), accessToken)
							.commit();
					signIn("", accessToken);
				}
			}
		});
		webView.loadUrl(getArguments().getString(BUNDLE_KEY_URL));

		return webView;
	}
}
