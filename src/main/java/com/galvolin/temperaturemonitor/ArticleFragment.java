/*
 * Displays one tools article chosen by a position index, and restores that position after
 * recreation. Position 0 swaps the "article_tools" fragment out for "tools_tab" and opens a share
 * dialog. Position 2 shows HTML text from MyLibVar.toolsArticles with a submit button that removes
 * "article_tools". Any other position loads MyLibVar.toolsArticles[position] as a URL into a
 * WebView, with a progress wheel. The position arrives through fragment arguments or saved state
 * and is saved again in onSaveInstanceState.
 */
package com.galvolin.temperaturemonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

@SuppressLint("NewApi")
public class ArticleFragment extends Fragment {
	/**
	 * The same key names the position both in the fragment arguments and in the saved-state
	 * bundle.
	 */
	final static String ARG_POSITION = "position";
    /**
     * Static, so it is shared by every instance; it is set only on the WebView branch of
     * updateArticleView.
     */
    static WebView mWebView;
	/**
	 * -1 means no position is known yet, and onStart then shows nothing.
	 */
	int mCurrentPosition = -1;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The bundle is null on first creation, so the position comes only from arguments then.
		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
		}
		
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.frag_article, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// During startup, check if arguments are passed to the fragment.
		// onStart is a good place to do this because the layout has already been applied to the fragment.
		Bundle args = getArguments();
		// Arguments win over a restored position: with argument 1 and saved position 3, article 1
		// is shown.
		if (args != null) {
			// Set article based on argument passed in
			updateArticleView(args.getInt(ARG_POSITION));
		} else if (mCurrentPosition != -1) {
			// Set article based on saved instance state defined during onCreateView
			updateArticleView(mCurrentPosition);
		}
	}
	
	public void updateArticleView(int position) {
		mCurrentPosition = position;
		
		final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// Position 0 commits this transaction at once; position 2's submit button commits a new one
		// at each click, as a transaction can be committed only once.
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// Position 0 puts no article content in this layout; it only switches fragments and
		// prompts for a share.
		if (position == 0) {
			fragmentTransaction.detach(getActivity().getSupportFragmentManager().findFragmentByTag("article_tools"));
			fragmentTransaction.attach(getActivity().getSupportFragmentManager().findFragmentByTag("tools_tab"));
			fragmentTransaction.commit();
			// The dialog is built on the activity context, so it stays tied to the activity rather
			// than to this fragment's views.
			showShareDialog(getActivity());
		} else if (position == 2) {
			TextView article = (TextView) getActivity().findViewById(R.id.article);
			article.setMovementMethod(new ScrollingMovementMethod());
			// Html.fromHtml turns the array entry into styled text, so this entry is HTML markup,
			// not a URL.
			article.setText(Html.fromHtml(MyLibVar.toolsArticles[position]));
			// The web view and all progress views are hidden, so only the text and the submit
			// button show.
			getActivity().findViewById(R.id.article).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.mwebview).setVisibility(View.GONE);
			getActivity().findViewById(R.id.ProgressBarSpinWheel).setVisibility(View.GONE);
			getActivity().findViewById(R.id.ProgressBarHorizontal).setVisibility(View.GONE);
			getActivity().findViewById(R.id.ProgressBarText).setVisibility(View.GONE);
			Button button = (Button) getActivity().findViewById(R.id.button_submit_article);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// Unlike position 0, which detaches the fragment, this removes it from the
					// manager.
					fragmentTransaction.remove(getActivity().getSupportFragmentManager().findFragmentByTag("article_tools"));
					fragmentTransaction.attach(fragmentManager.findFragmentByTag("tools_tab"));
					fragmentTransaction.commit();
				}
			});
		} else {
	    	// Configure and enable WebView
	        mWebView = (WebView) getActivity().findViewById(R.id.mwebview);
	        // Gives the WebView focus so it can take touch and key input at once.
	        mWebView.requestFocusFromTouch();
	        
	        final TextView progressText = (TextView) getActivity().findViewById(R.id.ProgressBarText);
	        final ProgressBar progressWheel = (ProgressBar) getActivity().findViewById(R.id.ProgressBarSpinWheel);
	        
			// Shows the wheel and text while loading. For example, progress 40 with the wheel gone
			// makes both visible and sets 40; progress 100 hides both again.
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// The progress meter will automatically disappear when we reach 100%
					if (progress < 100 && progressWheel.getVisibility() == ProgressBar.GONE) {
						progressWheel.setVisibility(ProgressBar.VISIBLE);
						progressText.setVisibility(TextView.VISIBLE);
					}
					progressWheel.setProgress(progress);
					if (progress == 100) {
						progressWheel.setVisibility(ProgressBar.GONE);
						progressText.setVisibility(TextView.GONE);
					}
				}
			});
	        
	        mWebView.setWebViewClient(new WebViewClient() {
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	    // Each link is loaded inside this same WebView.
	        	    view.loadUrl(url);
	        	    return super.shouldOverrideUrlLoading(view, url);
	        	}
	        	
	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);
	            }
	        
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                // Hides only the wheel; the progress text is hidden by the chrome client once
	                // it reports 100.
	                progressWheel.setVisibility(ProgressBar.GONE);
	            }
	        
	            @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	                super.onReceivedError(view, errorCode, description, failingUrl);
	            }
	        });
	   	    // CookieManager is a process-wide singleton, so this setting applies to every WebView
	   	    // in the app.
	   	    CookieManager.getInstance().setAcceptCookie(true);
	        WebSettings webSettings = mWebView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setPluginState(WebSettings.PluginState.ON);
	        webSettings.setBuiltInZoomControls(true);
	        webSettings.setDisplayZoomControls(false);
	        webSettings.setLoadWithOverviewMode(true);
	        webSettings.setUseWideViewPort(true);
	        // For this branch, the array entry at the same index is treated as a URL.
	        mWebView.loadUrl(MyLibVar.toolsArticles[position]);
		}
	}
	
	/**
	 * Static and takes only a Context, so any screen can show the dialog without a fragment
	 * instance.
	 */
	public static void showShareDialog(final Context context) {
		AlertDialog.Builder shareDialog = new AlertDialog.Builder(context);
		shareDialog.setTitle("Share " + context.getString(R.string.app_name));
		shareDialog.setMessage("Thank you for using " + context.getString(R.string.app_name) + ". To help us maintain this app and keep it 100% free, please help share this app with your friends on Facebook, Twitter, etc.\n\nThanks for your kind support!");
		shareDialog.setPositiveButton("Share now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent share_intent_main = new Intent(android.content.Intent.ACTION_SEND);
				share_intent_main.setType("text/plain");
				String sharedTextMain = "Hi,\n\nThink this app is good. Try it out.\n\n(" + context.getString(R.string.app_name) + " - Monitor the temperature of your mobile phone/tablet and protect your mobile device from overheating today, https://play.google.com/store/apps/details?id=com.galvolin.temperaturemonitor)";
				share_intent_main.putExtra(android.content.Intent.EXTRA_TEXT, sharedTextMain);
				// Wrapping the share intent in a chooser lets the user pick the target app on each
				// share.
				context.startActivity(Intent.createChooser(share_intent_main, "Share " + context.getString(R.string.app_name)));
			}
		});
		// Both "Not now" and cancel do nothing, so the dialog just closes.
		shareDialog.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		shareDialog.create().show();
	}


	@Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saved here so that onCreateView can read it back after recreation.
        out.putInt(ARG_POSITION, mCurrentPosition);
    }
	
}
