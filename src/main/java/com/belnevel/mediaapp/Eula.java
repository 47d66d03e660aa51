/*
 * Shows a licence-agreement screen with a localized title, a web page loaded from a given link,
 * and agree and cancel buttons, then reports the user's choice through an EulaCallback. show()
 * works in two modes picked by its root argument. With a ViewGroup it inflates its own layout and
 * adds it to that root; with null it looks up the same view IDs in the host Activity, which must
 * already have that layout set. hide() undoes whichever mode was used by removing the view or
 * finishing the Activity, and onClick fires the callback before hiding. The mIsShown flag pairs
 * show with hide, so a second show before a hide is refused.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import kz.fenvovan.otautv.MainActivity;
import kz.fenvovan.otautv.R;

class Eula implements android.view.View.OnClickListener
{
    private boolean             mIsShown = false;
    private Activity            mActivity = null;
    private MainActivity        mMainActivity = null;
    /**
     * Null means Activity-content mode. hide() uses this field to choose between removing the view
     * and finishing the Activity.
     */
    private ViewGroup           mRoot = null;
    /**
     * Inflated at most once and kept across show/hide cycles. A later show reuses it, so isPhone
     * has no effect after the first inflation.
     */
    private View                mMainView = null;
    private TextView            mEulaHeaderText = null;
    private WebView             mWebView = null;
    private Button              mAgreeButton = null;
    private Button              mCancelButton = null;
    private EulaCallback        mEulaCallback = null;

    public Eula( Activity activity, MainActivity mainActivity )
    {
        mActivity = activity;
        mMainActivity = mainActivity;
    }



    /**
     * Returns false and changes nothing if the screen is already showing, otherwise true.
     * alreadyAgreed gives a read-only mode: the agree button is hidden and the cancel button is
     * labelled as close and takes focus.
     */
    public boolean show( ViewGroup root, EulaCallback eulaCallback, boolean isPhone, boolean alreadyAgreed, String eulaLink )
    {
        if ( this.mIsShown )
        {
            return( false );
        }

        this.mRoot = root;

        this.mEulaCallback = eulaCallback;

        if ( this.mRoot != null )
        {
            LayoutInflater inflater = this.mActivity.getLayoutInflater();

            if ( this.mMainView == null )
            {
                if ( isPhone )
                {
                    this.mMainView = inflater.inflate( R.layout.com_tangible_games_eula_phone, null );
                }
                else
                {
                    this.mMainView = inflater.inflate( R.layout.com_tangible_games_eula, null );
                }
            }
        }

        if ( this.mRoot != null )
        {
            this.mRoot.addView( this.mMainView );
        }

        // Eula header text

        if ( this.mRoot != null )
        {
            // Each lookup below tolerates a missing view: a null result skips that widget's setup
            // and nothing else.
            this.mEulaHeaderText = (TextView) this.mMainView.findViewById( R.id.com_tangible_games_eula_header_text );
        }
        else
        {
            this.mEulaHeaderText = (TextView) this.mActivity.findViewById( R.id.com_tangible_games_eula_header_text );
        }

        if ( this.mEulaHeaderText != null )
        {
            this.mEulaHeaderText.setText( this.mMainActivity.getLocalizedString( "subscription_rules_title" ));
        }

        // Web view

        if ( this.mRoot != null )
        {
            this.mWebView = (WebView) this.mMainView.findViewById( R.id.com_tangible_games_eula_webview );
        }
        else
        {
            this.mWebView = (WebView) this.mActivity.findViewById( R.id.com_tangible_games_eula_webview );
        }

        if ( this.mWebView != null )
        {
            // Every URL the page tries to open is loaded in this same WebView. Returning true
            // tells the WebView the navigation was handled, so link clicks stay inside the
            // agreement screen.
            WebViewClient client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading( WebView view, String url )
                {
                    view.loadUrl( url );
                    return( true );
                }
            };

            this.mWebView.setWebViewClient( client );
            this.mWebView.loadUrl( eulaLink );
        }

        // Agree button

        if ( this.mRoot != null )
        {
            this.mAgreeButton = (Button) this.mMainView.findViewById( R.id.com_tangible_games_eula_button_agree );
        }
        else
        {
            this.mAgreeButton = (Button) this.mActivity.findViewById( R.id.com_tangible_games_eula_button_agree );
        }

        if ( this.mAgreeButton != null )
        {
            this.mAgreeButton.setText( this.mMainActivity.getLocalizedString( "subscription_rules_agree" ));
            this.mAgreeButton.setOnClickListener( this );
        }

        // Cancel button

        if ( this.mRoot != null )
        {
            this.mCancelButton = (Button) this.mMainView.findViewById( R.id.com_tangible_games_eula_button_cancel );
        }
        else
        {
            this.mCancelButton = (Button) this.mActivity.findViewById( R.id.com_tangible_games_eula_button_cancel );
        }

        if ( this.mCancelButton != null )
        {
            // The button label is the only difference here; its click handling is the same in both
            // modes.
            if ( alreadyAgreed )
            {
                this.mCancelButton.setText( this.mMainActivity.getLocalizedString( "subscription_rules_close" ));
            }
            else
            {
                this.mCancelButton.setText( this.mMainActivity.getLocalizedString( "subscription_rules_cancel" ));
            }

            this.mCancelButton.setOnClickListener( this );
        }

        // GONE removes the agree button from the layout entirely, not just from view, because in
        // read-only mode there is nothing to accept.
        if ( alreadyAgreed )
        {
            if ( this.mAgreeButton != null )
            {
                this.mAgreeButton.setVisibility( View.GONE );
            }
        }

        // Set focus

        if ( alreadyAgreed )
        {
            if ( this.mCancelButton != null )
            {
                this.mCancelButton.requestFocus();
            }
        }
        else
        {
            if ( this.mAgreeButton != null )
            {
                this.mAgreeButton.requestFocus();
            }
        }

        // Set only after all setup has finished. hide() does nothing until this flag is true.
        this.mIsShown = true;

        return( true );
    }

    public void hide()
    {
        if ( !mIsShown )
        {
            return;
        }

        // In root mode only the inflated view is detached, and mMainView survives for reuse. In
        // Activity mode the whole host Activity is closed.
        if ( this.mRoot != null )
        {
            this.mRoot.removeView( mMainView );
        }
        else
        {
            this.mActivity.finish();
        }

        this.mIsShown = false;
    }

    /**
     * Clicks from views other than the two buttons are ignored. The callback runs before hide(),
     * so it sees the screen still marked as shown. With a null callback the screen is still
     * hidden.
     */
    @Override
    public void onClick( View v )
    {
        if ( v == this.mAgreeButton )
        {
            if ( this.mEulaCallback != null )
            {
                this.mEulaCallback.onEulaAgree();
            }

            hide();
        }
        else
        if ( v == this.mCancelButton )
        {
            if ( this.mEulaCallback != null )
            {
                this.mEulaCallback.onEulaCancel();
            }

            hide();
        }
    }
}
