// Stand-in for AgentWeb (com.just.agentweb), written from this project's calls.
// The page client the app may extend; by default every link opens in the same WebView.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
