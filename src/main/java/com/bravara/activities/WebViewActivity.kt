/*
 * Both extras are copied into fields before the layout is inflated, because setupToolbar reads the
 * title field. After that the toolbar is set up and the web view is created.
 */
package com.bravara.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bravara.R
import com.bravara.views.ToolBar

/**
 * Shows the page from the "link" extra under a toolbar titled with the "title" extra.
 */

class WebViewActivity : BaseActivity() {

  private var title = ""
  private var link = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing extra becomes an empty string rather than null.
    title = intent.getStringExtra("title") ?: ""
    link = intent.getStringExtra("link") ?: ""
    setContentView(R.layout.activity_web_view)

    setupToolbar()

    val webView = findViewById<WebView>(R.id.webView)
    // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
    // another app.
    webView.webViewClient = WebViewClient()
    webView.loadUrl(link)

  }

  private fun setupToolbar() {
    val bar = findViewById<ToolBar>(R.id.toolbar)
    // The left button closes the activity with the cancel icon.
    bar.setLeftButton(View.OnClickListener { finish() }, R.drawable.ic_cancel, false)
    bar.setTitle(title)
  }

}
