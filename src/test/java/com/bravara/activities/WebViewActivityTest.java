/*
 * Opens the web view screen with a title and a link to the stub's help page, then checks that the
 * toolbar shows the title, that the WebView last loaded that link and that the toolbar's left
 * button finishes the activity.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.views.ToolBar;

import org.junit.Test;

public class WebViewActivityTest extends AppTestBase {

    @Test
    public void showsTheTitleLoadsTheLinkAndCancelCloses() {
        // url() already ends in a slash, and GET /pages/help is answered by the stub with its HTML
        // help page.
        String link = stub.url() + "pages/help";
        Intent intent = new Intent(app(), WebViewActivity.class)
                .putExtra("title", "Scanner help")
                .putExtra("link", link);
        WebViewActivity activity = start(intent);
        ToolBar toolBar = activity.findViewById(R.id.toolbar);

        assertEquals("Scanner help", ((TextView) toolBar.getTextSwitcher().getCurrentView()).getText().toString());
        assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        toolBar.getBtnLeft().performClick();
        assertTrue(activity.isFinishing());
    }
}
