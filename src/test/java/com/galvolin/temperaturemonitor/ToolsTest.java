/*
 * Tests the homepage's tools tab. openTools() selects tab 1 before each test. openArticle() checks
 * that a list row shows the expected title, then clicks it. Depending on the row, the click shows
 * the help text, a share dialog, or a web page in an article fragment. Back, the close button and
 * switching tabs must each return to the tools list, or detach it.
 */
package com.galvolin.temperaturemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ToolsTest extends AppTestBase {
	/**
	 * Shared by the helpers and the tests, and rebuilt before each test.
	 */
	ActivityController<DisplayHomepageActivity> homepage;
	FragmentManager fragments;

	@Before
	public void openTools() throws Exception {
		homepage = openHomepage();
		fragments = homepage.get().getSupportFragmentManager();
		ActionBar actionBar = homepage.get().getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(1));
		idle(0);
	}

	void openArticle(int position) {
		ListView list = ((ListFragment) fragments.findFragmentByTag("tools_tab")).getListView();
		// The row must show the expected tools1a title first, so a reordered list fails here
		// rather than opening the wrong entry.
		assertEquals(MyLibVar.tools1a[position],
				((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString());
		// Passes a null view, with the position doubling as the row id.
		list.performItemClick(null, position, position);
		idle(0);
	}

	boolean toolsShown() {
		Fragment article = fragments.findFragmentByTag("article_tools");
		// The tools list counts as shown when it is attached and the article fragment is either
		// gone or detached.
		return !fragments.findFragmentByTag("tools_tab").isDetached() && (article == null || article.isDetached());
	}

	@Test
	public void helpShowsGuideUntilClosed() {
		// Row 2 shows the help guide as text, with the web view hidden.
		openArticle(2);
		TextView article = (TextView) homepage.get().findViewById(R.id.article);
		assertEquals(View.VISIBLE, article.getVisibility());
		assertTrue(article.getText().toString().contains(app.getString(R.string.guide_feature12)));
		assertEquals(View.GONE, homepage.get().findViewById(R.id.mwebview).getVisibility());

		// A second tap before the first has taken effect closes it all the same.
		homepage.get().findViewById(R.id.button_submit_article).performClick();
		homepage.get().findViewById(R.id.button_submit_article).performClick();
		idle(0);
		assertTrue(toolsShown());
	}

	@Test
	public void shareOpensDialogAndChooser() {
		// Row 0 opens a dialog instead of an article, so the tools list stays in place.
		openArticle(0);
		assertTrue(toolsShown());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Share Temperature Monitor", title(dialog));
		// The positive button opens a chooser wrapping a text/plain intent.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void guideLoadsWebPageAndBackReturnsToTools() {
		// Row 1 loads toolsArticles[1] into the web view.
		openArticle(1);
		WebView webView = (WebView) homepage.get().findViewById(R.id.mwebview);
		assertEquals(MyLibVar.toolsArticles[1], shadowOf(webView).getLastLoadedUrl());

		// Back closes the article instead of finishing the homepage.
		homepage.get().onBackPressed();
		idle(0);
		assertTrue(toolsShown());
		assertTrue(!homepage.get().isFinishing());
	}

	@Test
	public void otherTabClosesOpenArticle() {
		openArticle(1);
		ActionBar actionBar = homepage.get().getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(0));
		idle(0);
		// Switching tabs removes the article fragment outright, rather than detaching it, and
		// detaches the tools list.
		assertNull(fragments.findFragmentByTag("article_tools"));
		assertTrue(fragments.findFragmentByTag("tools_tab").isDetached());
	}
}
