/*
 * Hosts the agreement screen as its own Activity. The static show() packs the parameters into
 * Intent extras and starts it; onCreate unpacks them, sets the phone or tablet layout, and runs
 * Eula in its Activity-content mode. Because the root passed to Eula is null, Eula.hide() finishes
 * this Activity once either button is clicked.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kz.fenvovan.otautv.MainActivity;
import kz.fenvovan.otautv.R;

public class EulaActivity extends Activity
{
    private long                mCppPointer = 0;
    private EulaCallback        mEulaCallback = null;
    private boolean             mIsPhone = false;
    private boolean             mAlreadyAgreed = false;
    private String              mEulaLink = null;
    /**
     * The MainActivity is handed over through this static rather than the Intent. It holds
     * whichever caller invoked show() most recently.
     */
    static private MainActivity       mLastMainActivity = null;
    static private EulaActivity mLastEulaActivity = null;
    private Eula                mEula = null;

    static public void show( MainActivity mainActivity,
                             long cppPointer,
                             EulaCallback eulaCallback,
                             boolean isPhone,
                             boolean alreadyAgreed,
                             String eulaLink )
    {
        EulaActivity.mLastMainActivity = mainActivity;

        Intent intent = new Intent( mainActivity, EulaActivity.class );

        // Values are stored boxed so that onCreate can read every extra back the same way, with
        // getSerializableExtra.
        intent.putExtra( "CppPointer", new Long( cppPointer ));
        intent.putExtra( "EulaCallback", eulaCallback );
        intent.putExtra( "IsPhone", new Boolean( isPhone ));
        intent.putExtra( "AlreadyAgreed", new Boolean( alreadyAgreed ));
        intent.putExtra( "EulaLink", eulaLink );

        mainActivity.startActivity( intent );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Unboxing into these primitive fields throws NullPointerException if an extra is absent.
        // This Activity must therefore be started through show(), which sets all five.
        this.mCppPointer = (Long) getIntent().getSerializableExtra( "CppPointer" );

        this.mEulaCallback = (EulaCallback) getIntent().getSerializableExtra( "EulaCallback" );

        this.mIsPhone = (Boolean) getIntent().getSerializableExtra( "IsPhone" );

        this.mAlreadyAgreed = (Boolean) getIntent().getSerializableExtra( "AlreadyAgreed" );

        this.mEulaLink = (String) getIntent().getSerializableExtra( "EulaLink" );

        // The content view must be set before Eula.show runs, because with a null root Eula finds
        // its widgets in this Activity's layout.
        if ( this.mIsPhone )
        {
            this.setContentView( R.layout.com_tangible_games_eula_phone );
        }
        else
        {
            this.setContentView( R.layout.com_tangible_games_eula );
        }

        this.mEula = new Eula( this, EulaActivity.mLastMainActivity );

        this.mEula.show( null, this.mEulaCallback, this.mIsPhone, this.mAlreadyAgreed, this.mEulaLink );
    }
}
