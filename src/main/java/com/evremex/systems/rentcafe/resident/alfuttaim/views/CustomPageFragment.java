package com.evremex.systems.rentcafe.resident.alfuttaim.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.alfuttaim.classes.CustomPage;

/**
 * Shows the address of the CustomPage in argument "custom_page_detail" in a web view.
 */
public class CustomPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open in this view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        CustomPage page = (CustomPage) requireArguments().getSerializable("custom_page_detail");
        webView.loadUrl(page.getUrl());
        return webView;
    }
}
