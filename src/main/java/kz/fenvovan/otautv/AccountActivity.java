/*
 * Drives the account screen: it sizes its views from screen metrics held by the shared OtauTV
 * context, shows the login name, balance and member list, and routes clicks from its own buttons
 * and from the dialogs it opens. Balance and members are loaded by requests that are given a
 * Handler and a callback, so the text and the list adapter are filled when that callback runs, not
 * inline. Actions that edit or reveal account data are gated by the user's authToEdit flag. While
 * the flag is false, a ConfirmUserFragment asks for the password, and the confirm button sets the
 * flag by comparing it with the stored one. Logout, back and most menu clicks reset the flag.
 */
package kz.fenvovan.otautv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Networking.Api.ApiRequest;
import kz.fenvovan.otautv.Networking.Api.BalanceRequest;
import kz.fenvovan.otautv.Networking.Api.LogoutRequest;
import kz.fenvovan.otautv.Networking.Api.MemberListRequest;
import kz.fenvovan.otautv.Networking.Helpers.FeaturedRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.Networking.Helpers.Waiter;
import kz.fenvovan.otautv.UI.Cabinet.AccountButtonsFragment;
import kz.fenvovan.otautv.UI.Cabinet.AddMemberFragment;
import kz.fenvovan.otautv.UI.Cabinet.ConfirmUserFragment;
import kz.fenvovan.otautv.UI.Cabinet.MemberFragment;
import kz.fenvovan.otautv.UI.Cabinet.OrderHistoryActivity;
import kz.fenvovan.otautv.UI.Cabinet.PaymentFragment;
import kz.fenvovan.otautv.UI.Menu.MenuFragment;

public class AccountActivity extends FragmentActivity {

    AccountButtonsFragment accountButtons = new AccountButtonsFragment();

    TextView helloText;
    TextView balanceText;
    Button logout;
    Button payment;
    Button subscriptions;
    Button purchHistory;
    Button addMember;
    /**
     * Always this activity, kept so the anonymous listeners and adapters can reach it and cast it
     * back to AccountActivity.
     */
    Context context;

    ListView memberList;

    /**
     * Built in initFragment, either from cached members or in the member-list callback; it stays
     * null until then, so membersDatasetChanged must not run earlier.
     */
    ArrayAdapter<Member> membersAdapter;

    MemberFragment memberFragment;
    /**
     * Holds the last confirm dialog shown; the confirm_button case reads its password field, so
     * that case only works after one of the gated actions has opened it.
     */
    ConfirmUserFragment confUser;
    AddMemberFragment addMemberFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        context = this;

        // Registers this screen as the current activity in the shared OtauTV context before any
        // view is touched.
        OtauTV.getContext().setCurrentActivity(this);

        // first Text contains login of user
        helloText = (TextView) findViewById(R.id.hello_text);
        LinearLayout.LayoutParams helloParams = (LinearLayout.LayoutParams) helloText.getLayoutParams();
        helloParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.35f);
        helloText.setLayoutParams(helloParams);
        // Math.round is used here but not for the buttons below: with a text size of 21 px, 21 *
        // 1.5 = 31.5 rounds to 32, while the (int) casts on the buttons truncate it to 31.
        helloText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        // second Text contains user's money amount
        balanceText = (TextView) findViewById(R.id.balance_text);
        LinearLayout.LayoutParams balanceParams = (LinearLayout.LayoutParams) balanceText.getLayoutParams();
        balanceParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.3f);
        balanceText.setLayoutParams(balanceParams);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));

        // set text size of buttons
        logout = (Button) findViewById(R.id.logout_button);
        logout.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(OtauTV.getContext().getMetrics().getTextSize()*1.5f));

        subscriptions = (Button) findViewById(R.id.subscriptions_button);
        subscriptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(OtauTV.getContext().getMetrics().getTextSize()*1.5f));

        purchHistory = (Button) findViewById(R.id.purchase_history_button);
        purchHistory.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(OtauTV.getContext().getMetrics().getTextSize()*1.5f));

        payment = (Button) findViewById(R.id.payment_button);
        payment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(OtauTV.getContext().getMetrics().getTextSize()*1.5f));

        // set parameters of buttons layout
        LinearLayout.LayoutParams logoutParams = (LinearLayout.LayoutParams) logout.getLayoutParams();
        logoutParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        logoutParams.height = (int) (OtauTV.getContext().getMetrics().getTextSize()*2.5f);
        logout.setLayoutParams(logoutParams);

        // One LayoutParams object is handed to all three buttons, so a later change to it affects
        // subscriptions, purchase history and payment together.
        LinearLayout.LayoutParams buttonsParams = (LinearLayout.LayoutParams) subscriptions.getLayoutParams();
        buttonsParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.37f);
        subscriptions.setLayoutParams(buttonsParams);
        purchHistory.setLayoutParams(buttonsParams);
        payment.setLayoutParams(buttonsParams);

        // set parameters of members list layout
        memberList = (ListView) findViewById(R.id.members_list);
        LinearLayout.LayoutParams memberListParams = (LinearLayout.LayoutParams) memberList.getLayoutParams();
        memberListParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.63f);
        memberListParams.height = OtauTV.getContext().getMetrics().getProportionalHeight(0.55f);
        memberList.setLayoutParams(memberListParams);

        addMember = (Button) findViewById(R.id.add_member_button);
        addMember.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext().getMetrics().getTextSize() * 1.5f);
        LinearLayout.LayoutParams addMemberButtonParams = (LinearLayout.LayoutParams) addMember.getLayoutParams();
        addMemberButtonParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.63f);
        addMember.setLayoutParams(addMemberButtonParams);

        // Also called from onResume, so on first launch the balance request is sent from both
        // places.
        initFragment();

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list position indexes the user's member list directly, which matches the
                // adapter because the adapter was built over that same list.
                if(!OtauTV.getContext().getUser_2().getAuthToEdit()) {
                    confUser = new ConfirmUserFragment((AccountActivity) context, OtauTV.EDIT_MEMBER, OtauTV.getContext().getUser_2().getMembers().get(position));
                    confUser.show(getFragmentManager(), "confirmUser");
                }
                else {
                    setMemberFragment(OtauTV.getContext().getUser_2().getMembers().get(position));
                }

            }
        });

        MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
        // Marks this screen's entry in the shared menu fragment, found in the support fragment
        // manager, unlike the dialogs, which use the platform one.
        frag.setSelectedButton();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance is fetched again and the member list
        // is refreshed if the cache was cleared while away.
        initFragment();
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
        // The task is sent to the background instead of returning to a previous screen, and edit
        // rights are revoked so the password is asked again next time.
        moveTaskToBack(true);
        OtauTV.getContext().getUser_2().setAuthToEdit(false);
    }

    // Button clicked listener
    public void onButtonClick (View view) {

        switch (view.getId()) {
            case R.id.logout_button:
                // Edit rights are dropped and the shared dataset is flagged as changed before the
                // request is sent, whatever the server later answers.
                OtauTV.getContext().getUser_2().setAuthToEdit(false);
                OtauTV.getContext().setDatasetChanged(true);
                Handler h = new Handler();
                LogoutRequest lr = new LogoutRequest(h,
                        new Runnable() {
                            @Override
                            public void run() {
                                OtauTV.getContext().getUser_2().setInfo(null, null);
                                OtauTV.getContext().getUser_2().setMembers(null);
                                // The logout callback wipes the cached user info, members and the
                                // featured store, so the next login reloads them.
                                FeaturedRequest.store = null;
                            }
                        });
                lr.execute();
                Waiter logoutWaiter = new Waiter(h,
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                                startActivity(intent);
                            }
                        });
                // Opening StartActivity is handed to a Waiter over the logout request and the same
                // Handler, rather than started straight after execute.
                logoutWaiter.execute(new ApiRequest[]{lr});
                break;
            case R.id.subscriptions_button:
                // Subscriptions, purchase history and adding a member share one pattern: without
                // edit rights, a confirm dialog opens with the matching OtauTV action code; with
                // them, the target screen or dialog opens at once.
                if(!OtauTV.getContext().getUser_2().getAuthToEdit()) {
                    confUser = new ConfirmUserFragment((AccountActivity) context, OtauTV.SHOW_SUBSCRIPTIONS, null);
                    confUser.show(getFragmentManager(), "confirmUser");
                }
                else
                    startActivity(new Intent(context, SubscriptionsActivity.class));
                break;
            case R.id.payment_button:
                PaymentFragment pf = new PaymentFragment();
                pf.show(getFragmentManager(), "PaymentFragment");
                break;
            case R.id.purchase_history_button:
                if(!OtauTV.getContext().getUser_2().getAuthToEdit()) {
                    confUser = new ConfirmUserFragment((AccountActivity) context, OtauTV.SHOW_ORDER_HISTORY, null);
                    confUser.show(getFragmentManager(), "confirmUser");
                }
                else
                    startActivity(new Intent(context, OrderHistoryActivity.class));
                break;
            case R.id.add_member_button:
                if(!OtauTV.getContext().getUser_2().getAuthToEdit()) {
                    confUser = new ConfirmUserFragment((AccountActivity) context, OtauTV.ADD_MEMBER, null);
                    confUser.show(getFragmentManager(), "confirmUser");
                }
                else
                    setAddMemberFragment();
                break;
            // The ok and cancel buttons of the add-member and member dialogs are routed here, so
            // addMemberFragment or memberFragment must already be shown.
            case R.id.add_member_ok_button:
                addMemberFragment.setMember();
                break;
            case R.id.add_member_cancel_button:
                addMemberFragment.dismissFragment();
                break;
            case R.id.confirm_button:
                // The flag is set to the comparison result, so a wrong password actively sets it
                // to false instead of leaving an earlier true in place.
                OtauTV.getContext().getUser_2().setAuthToEdit(confUser.password.getText().toString().equals(OtauTV.getContext().getUser_2().getPassword()));
                break;
            case R.id.member_ok_button:
                memberFragment.editMember();
                break;
            case R.id.member_cancel_button:
                memberFragment.dismissFragment();
                break;
            default:

        }
    }

    // function of clicking menu fragment
    public void menuClick (View v){
        // String.valueOf turns a missing tag into the text "null" instead of throwing, so such a
        // view falls through to the menu fragment.
        String tag = String.valueOf(v.getTag());

        // Clicking News is ignored entirely and keeps the current edit rights; any other tag
        // revokes them before the menu fragment handles navigation.
        if(tag.equals("News"))
            return;

        OtauTV.getContext().getUser_2().setAuthToEdit(false);

        MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
        frag.menuClick(tag);
    }

    // function for initialize data of fragments
    public void initFragment() {
        Handler handler = new Handler();
        ValuedRunnable runnable = new ValuedRunnable() {
            @Override
            public void run() {
                // The result is cast to String, so the balance request must deliver text; the line
                // reads balance label, amount, currency label.
                balanceText.setText(getResources().getString(R.string.balance_text) + " " + (String)getResult() + " " + getResources().getString(R.string.tenge));
            }
        };
        new BalanceRequest(handler, runnable).execute();

        helloText.setText(getResources().getString(R.string.login) + ": " + OtauTV.getContext().getUser_2().getUsername());

        // A fetch is made only when no members are cached; an empty but non-null list also
        // triggers it, and the block below then builds an adapter over that empty list until the
        // callback replaces it.
        if(OtauTV.getContext().getUser_2().getMembers() == null || OtauTV.getContext().getUser_2().getMembers().isEmpty()) {
            MemberListRequest memberListRequest = new MemberListRequest(handler,
                    new ValuedRunnable<ArrayList<Member>>() {
                        @Override
                        public void run() {
                            // The fetched list is stored on the user first, so getView and the
                            // item click listener read the same list the adapter was built on.
                            OtauTV.getContext().getUser_2().setMembers(getResult());
                            membersAdapter = new ArrayAdapter<Member>(context, R.layout.member_item, OtauTV.getContext().getUser_2().getMembers()) {

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // convertView is not reused; each row gets a new centred
                                    // TextView showing the member's name.
                                    TextView memberName = new TextView(context);
                                    memberName.setText(OtauTV.getContext().getUser_2().getMembers().get(position).getName());
                                    memberName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
                                    memberName.setGravity(Gravity.CENTER_HORIZONTAL);

                                    return memberName;
                                }
                            };
                            membersAdapter.setDropDownViewResource(R.layout.spinner_item);
                            memberList.setAdapter(membersAdapter);


                        }
                    });
            memberListRequest.execute();
        }

        // Covers the cached case, such as a resume after members were loaded: the adapter is built
        // once over the stored list, without the centring used in the callback version.
        if(membersAdapter == null && OtauTV.getContext().getUser_2().getMembers() != null) {
            membersAdapter = new ArrayAdapter<Member>(context, R.layout.member_item, OtauTV.getContext().getUser_2().getMembers()) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView memberName = new TextView(context);
                    memberName.setText(OtauTV.getContext().getUser_2().getMembers().get(position).getName());
                    memberName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

                    return memberName;
                }
            };

            memberList.setAdapter(membersAdapter);
        }


    }

    public void updateMember(boolean result) {
        // Only a successful result is passed on; false is dropped, and memberFragment must have
        // been created by setMemberFragment first.
        if(result)
            memberFragment.updateMember(result);
    }

    public void setMemberFragment (Member member) {
        // The fragment is produced by calling newInstance on a throwaway instance and kept so the
        // member ok and cancel buttons and updateMember can reach it.
        memberFragment = new MemberFragment().newInstance (context, member);
        memberFragment.show(getFragmentManager(), "member");
    }

    public void setAddMemberFragment () {

        AddMemberFragment addMem = new AddMemberFragment();
        // Passes true and this activity to the add-member fragment's factory, then keeps the
        // result for the add_member ok and cancel buttons.
        addMemberFragment = addMem.newInstance (true, context);
        addMemberFragment.show(getFragmentManager(), "addMember");

    }

    public void membersDatasetChanged () {
        // Refreshes rows after the shared member list has changed in place; it must be called only
        // after initFragment has built the adapter.
        membersAdapter.notifyDataSetChanged();
    }

}
