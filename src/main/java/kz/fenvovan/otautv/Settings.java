/*
 * Settings screen. It sizes a side column of buttons and a main frame from screen metrics, marks
 * the menu's selected button and opens the about page in the frame. settClick swaps the frame
 * between the about and language fragments, restyling the two buttons so the active one is white
 * with black text, or starts the help screen. menuClick passes menu taps on to the menu fragment,
 * and sendMail and openSite start chooser intents.
 */
package kz.fenvovan.otautv;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kz.fenvovan.otautv.UI.About.AboutProgramFragment;
import kz.fenvovan.otautv.UI.About.ChangeLangFragment;
import kz.fenvovan.otautv.UI.Menu.MenuFragment;

public class Settings extends FragmentActivity {

    public LinearLayout menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Registered so that OtauTV.showError can show alerts on this screen.
        OtauTV.getContext().setCurrentActivity(this);

        LinearLayout settingsButtons = (LinearLayout) findViewById(R.id.sett_buttons);
        // Buttons take 20% of the proportional width; the main frame below takes 80% of the width
        // and 80% of the height.
        int btnWdth = OtauTV.getContext().getMetrics().getProportionalWidth(.2f);
        RelativeLayout.LayoutParams buttonsParams = (RelativeLayout.LayoutParams) settingsButtons.getLayoutParams();
        buttonsParams.width = btnWdth;
        settingsButtons.setLayoutParams(buttonsParams);

        // The menu fragment must be declared in the layout under R.id.menu; otherwise frag is null
        // at the next call.
        MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
        frag.setSelectedButton();

        View settMainFrame = findViewById(R.id.sett_main_frame);
        RelativeLayout.LayoutParams settMainFrameParams = (RelativeLayout.LayoutParams) settMainFrame.getLayoutParams();
        settMainFrameParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(.8f);
        settMainFrameParams.height = OtauTV.getContext().getMetrics().getProportionalHeight(.8f);
        settMainFrame.setLayoutParams(settMainFrameParams);

        // The about page is the first content, matching the styling settClick gives the about
        // button.
        AboutProgramFragment aboutFrag = new AboutProgramFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.sett_main_frame, aboutFrag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void menuClick(View v){
        String tag;
        // String.valueOf turns a missing tag into "null", which is then passed to the menu like
        // any other tag.
        tag = String.valueOf(v.getTag());

        // A tap on the Settings entry is ignored, since this screen is already open.
        if(!tag.equals("Settings")){
            MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
            frag.menuClick(tag);
        }
    }

    /**
     * The recipient, subject and chooser title all come from string resources.
     */
    public void sendMail(View v){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.email) });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }

    public void openSite(View v){
        String site = "";
        String bannerStr = "";

        // Each known button id picks its site address and the chooser title.
        switch (v.getId()){
            case R.id.vk:
                site = getString(R.string.www_vk);
                bannerStr = getString(R.string.open_vk);
                break;
            case R.id.fb:
                site = getString(R.string.www_fb);
                bannerStr = getString(R.string.open_fb);
                break;
            case R.id.site:
                site = getString(R.string.www_site);
                bannerStr = getString(R.string.open_site);
                break;
            case R.id.oferta_button:
                site = getString(R.string.oferta_www);
                bannerStr = getString(R.string.oferta);
                break;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
        startActivity(Intent.createChooser(i, bannerStr));
    }

    public void settClick(View v){
        Button abt = (Button) findViewById(R.id.about_button);
        Button chngLng = (Button) findViewById(R.id.change_lang_button);

        AboutProgramFragment aboutFrag;
        ChangeLangFragment langFrag;
        FragmentTransaction ft;
        // The fragment now in the frame; each branch below uses it to skip replacing a page that
        // is already shown.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.sett_main_frame);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) abt.getLayoutParams();

        switch (v.getId()){
            case R.id.change_lang_button:
                // Only when the language page is not already shown: the language button becomes
                // active and the about button reverts to the border style.
                if(!(f instanceof ChangeLangFragment)){
                    chngLng.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rect));
                    chngLng.setTextColor(Color.BLACK);

                    abt.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                    abt.setTextColor(Color.WHITE);

                    langFrag = new ChangeLangFragment();
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.sett_main_frame, langFrag);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                break;
            case R.id.about_button:
                // The mirror of the language branch: the about page is shown, its button becomes
                // active and the language button reverts.
                if(!(f instanceof AboutProgramFragment)){
                    abt.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rect));
                    abt.setTextColor(Color.BLACK);

                    chngLng.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                    chngLng.setTextColor(Color.WHITE);

                    aboutFrag = new AboutProgramFragment();
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.sett_main_frame, aboutFrag);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                break;
            case R.id.help_button:
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                // The settings screen finishes after the help screen starts.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        moveTaskToBack(true);
    }
}
