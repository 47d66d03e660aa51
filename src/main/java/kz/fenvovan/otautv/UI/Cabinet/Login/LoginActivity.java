package kz.fenvovan.otautv.UI.Cabinet.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import kz.fenvovan.otautv.Model.User;
import kz.fenvovan.otautv.Networking.Api.ApiRequest;
import kz.fenvovan.otautv.Networking.Api.HouseholdRequest;
import kz.fenvovan.otautv.Networking.Helpers.FeaturedRequest;
import kz.fenvovan.otautv.Networking.Helpers.Waiter;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.StartActivity;
import kz.fenvovan.otautv.UI.Alerts;
import kz.fenvovan.otautv.UI.Cabinet.SignUp.SignUpActivity;
import kz.fenvovan.otautv.UI.Menu.MenuFragment;

/**
 * Login and password form, with the way to sign-up. A successful login reloads the data through
 * StartActivity.
 */
public class LoginActivity extends FragmentActivity {

    EditText login;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        OtauTV.getContext().setCurrentActivity(this);

        login = (EditText) findViewById(R.id.login_field);
        password = (EditText) findViewById(R.id.password_field);

        MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
        frag.setSelectedButton();
    }

    // Button clicked listener
    public void onButtonClick(View view) {

        switch (view.getId()) {
            case R.id.login_button:
                checkLogin();
                break;
            case R.id.register_button:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            default:

        }
    }

    /**
     * Stores the credentials and checks them with an authenticated request, which logs in first.
     * A failed login raises no alert of its own (the request just gets no data), so the result is
     * read from the user's auth status once the request has finished.
     */
    void checkLogin() {
        final User user = OtauTV.getContext().getUser_2();
        user.setInfo(login.getText().toString(), password.getText().toString());
        FeaturedRequest.store = null;

        Handler handler = new Handler();
        HouseholdRequest check = new HouseholdRequest(handler);
        check.execute();
        new Waiter(handler, new Runnable() {
            @Override
            public void run() {
                if (user.isLoggedIn()) {
                    startActivity(new Intent(LoginActivity.this, StartActivity.class));
                    finish();
                } else {
                    // 101 is the server's code for a wrong login or password.
                    Alerts.errorAlert(LoginActivity.this, 101);
                }
            }
        }).execute(new ApiRequest[]{check});
    }

    // function of clicking menu fragment
    public void menuClick (View v){
        String tag = String.valueOf(v.getTag());

        if(tag.equals("News"))
            return;

        MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
        frag.menuClick(tag);
    }
}
