/*
 * Builds and shows the app's modal dialogs through static helpers: no-internet and login prompts,
 * server error alerts, account redirects, subscription confirmations and a PIN prompt. Each helper
 * takes the host Activity, or for userCreatedAlert the current activity held by the OtauTV
 * context, and turns a button press into navigation or a call back into that screen. Every dialog
 * is set non-cancelable, so its buttons are the only way to close it. errorAlert maps numeric
 * codes to string resources and shares a showing flag on the OtauTV context so only one error
 * dialog is visible at a time. askPin derives a price and message from the program's price matrix,
 * then on OK matches the typed PIN against the household members and dispatches by host type.
 */
package kz.fenvovan.otautv.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import kz.fenvovan.otautv.AccountActivity;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Model.Program;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.StartActivity;
import kz.fenvovan.otautv.SubscriptionsActivity;
import kz.fenvovan.otautv.UI.Cabinet.Login.LoginActivity;
import kz.fenvovan.otautv.UI.InfoPages.ChannelInfo;
import kz.fenvovan.otautv.UI.InfoPages.VideoInfo;

public class Alerts
{
    Activity activity;
    /**
     * Action codes passed to askPin. The message choice compares the raw values 0 and 2, while the
     * OK handler compares against these constants, so renumbering them changes both places
     * differently.
     */
    public static final int ACTION_PLAY_PVR = 0;
    public static final int ACTION_ORDER_PVR = 1;
    public static final int ACTION_BUY_VOD = 2;

    /**
     * Stores a host activity on an instance. Every helper below is static and takes its activity
     * as a parameter instead of reading this field.
     */
    Alerts(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Shows the no-internet error. OK starts StartActivity with FLAG_ACTIVITY_REORDER_TO_FRONT,
     * which brings an existing instance in the task forward instead of stacking a new one. Cancel
     * only closes the dialog and leaves the user on the current screen.
     */
    public static void noInternet(final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.error))
                .setMessage(activity.getResources().getString(R.string.no_inet))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent intent = new Intent(activity, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(intent);
                                dialog.cancel();
                            }
                        });
        builder.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the not-logged-in error. OK brings LoginActivity forward with the same reorder flag;
     * Cancel just closes the dialog.
     */
    public static void notLoggedIn(final Activity activity)
    {
        // Runs before the dialog is built, so the user is marked as logged out even when they
        // press Cancel.
        OtauTV.getContext().getUser_2().notifyAuthStatus(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.error))
                .setMessage(activity.getResources().getString(R.string.not_logged_in_message))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(intent);
                                dialog.cancel();
                            }
                        });
        builder.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for a member PIN before playing, ordering or buying content. The price shown and the
     * free-or-paid decision come from program.priceMatrix, and only when the host is ChannelInfo.
     * The OK handler then finds the member by PIN and calls back into VideoInfo or ChannelInfo.
     * program and url may be null for other hosts, but a ChannelInfo host reads program both here
     * and in the handler, so it must pass one.
     */
    public static void askPin(final Activity activity, final int action, @Nullable final Program program, @Nullable final String url)
    {
        // The numeric input type and a LengthFilter of 4 cap the PIN at four digits; the filter
        // drops extra characters as they are typed.
        final EditText pinInput = new EditText(activity);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(4);
        pinInput.setFilters(fArray);
        // Stays empty when no positive PVR price exists, and is then shown as "0" in the order
        // message.
        String pricePvr = "";
        final boolean forFree;
        ArrayList<Pair<String, Integer>> priceWhatever = new ArrayList<>();
        // A null second value means no paid non-PVR price was found. That null drives forFree,
        // serviceBkey and the "0" in the play message.
        Pair<String, Integer> finalPrice = new Pair<>(null, null);
        // Non-ChannelInfo hosts skip the price scan. Both price holders stay empty, so the dialog
        // shows a price of 0 and forFree becomes true.
        if (activity instanceof ChannelInfo)
        {
            pinInput.setHint(activity.getResources().getString(R.string.pin_code));
            // Only entries with a positive price count. A "PVR" entry sets pricePvr, and a later
            // "PVR" entry overwrites an earlier one; every other positive entry goes to
            // priceWhatever. Example: [("PVR",50), ("A",0), ("B",200), ("C",200)] gives pricePvr
            // "50", skips A, and collects B and C.
            if (!(program.priceMatrix == null) && (program.priceMatrix.size() > 0))
                for (int i = 0; i < program.priceMatrix.size(); i++)
                    if (program.priceMatrix.get(i).second > 0)
                        if(program.priceMatrix.get(i).first.equals("PVR"))
                            pricePvr = String.valueOf(program.priceMatrix.get(i).second);
                        else
                            priceWhatever.add(program.priceMatrix.get(i));

        }
        // Picks the highest-priced non-PVR entry. Because the comparison is strict, ties keep the
        // earlier entry: with B and C both at 200, finalPrice is ("B",200).
        if (priceWhatever.size() > 0)
        {
            finalPrice = priceWhatever.get(0);
            for (int i = 1; i < priceWhatever.size(); i++)
                if (priceWhatever.get(i).second > finalPrice.second)
                    finalPrice = priceWhatever.get(i);
        }

        // ACTION_PLAY_PVR (0) shows the highest non-PVR price, and ACTION_BUY_VOD (2) shows only
        // the enter-PIN text. Any other value, including ACTION_ORDER_PVR, shows the PVR price. A
        // missing price prints "0" in both price branches.
        final String message;

        if (action == 0)
            message = activity.getResources().getString(R.string.pvr_price) + " " + ((finalPrice.second == null) ? "0" : String.valueOf(finalPrice.second)) + " " + activity.getResources().getString(R.string.tg_symbol);
        else if (action == 2)
            message = activity.getResources().getString(R.string.enter_pin);
        else message = activity.getResources().getString(R.string.pvr_price) + " " + ((pricePvr.equals("")) ? "0" : pricePvr) + " " + activity.getResources().getString(R.string.tg_symbol);


        // Only ChannelInfo hosts get an enter-PIN title; other hosts get an empty title, and for
        // them the message carries the prompt.
        final String title;
        {
            if (activity instanceof ChannelInfo)
                title = activity.getResources().getString(R.string.enter_pin);
            else title = "";

        }

        // The service key sent with a paid play order is the name of the winning non-PVR price
        // entry, or empty when none exists.
        final String serviceBkey = (finalPrice.second == null) ? "" : finalPrice.first;
        new Toast(activity);
        // Built once up front and shown each time OK is pressed with an empty field.
        final Toast noPin = Toast.makeText(activity, activity.getResources().getString(R.string.enter_pin), Toast.LENGTH_SHORT);
        // True when no positive non-PVR price was found. The play branch then starts playback
        // directly instead of placing an order.
        forFree = finalPrice.second == null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setView(pinInput)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            // Runs when OK is pressed. It reads the typed PIN, scans the members
                            // held by the OtauTV user object, and acts for the first member whose
                            // PIN matches.
                            public void onClick(DialogInterface dialog, int id)
                            {
                                boolean foundIt = false;
                                String pin = pinInput.getText().toString();
                                // An empty PIN shows the toast and returns before the member
                                // search and before dialog.cancel().
                                if ((pin == null) || (pin.equals("")))
                                {
                                    noPin.show();
                                    return;
                                }
                                // Members are checked in list order and the loop breaks at the
                                // first match. If two members share a PIN, the earlier one is
                                // used.
                                for (int i = 0; i < OtauTV.getContext().getUser_2().getMembers().size(); i++)
                                {
                                    // Compares exact strings, so the typed digits must equal the
                                    // stored PIN character for character.
                                    if (pin.equals(OtauTV.getContext().getUser_2().getMembers().get(i).getPin()))
                                    {
                                        foundIt = true;
                                        // The branch order matters here. The parental check runs
                                        // before the play and order branches, so those branches
                                        // only run when the member's parent control is at least
                                        // program.prLevel, or is -1 (all). A ChannelInfo host
                                        // with ACTION_BUY_VOD matches none of the branches, so a
                                        // correct PIN does nothing further.
                                        if (activity instanceof VideoInfo)
                                            ((VideoInfo) activity).checkAndBuy(OtauTV.getContext().getUser_2().getMembers().get(i).getId());
                                        else if (activity instanceof SubscriptionsActivity)
                                        {

                                        } else if (activity instanceof ChannelInfo && OtauTV.getContext().getUser_2().getMembers().get(i).getParentControl() != -1 && OtauTV.getContext().getUser_2().getMembers().get(i).getParentControl() < program.prLevel)
                                        {
                                            new Toast(activity);
                                            Toast.makeText(activity, activity.getResources().getString(R.string.parental_control_limit_error), Toast.LENGTH_SHORT).show();
                                        } else if (activity instanceof ChannelInfo && action == ACTION_PLAY_PVR && (OtauTV.getContext().getUser_2().getMembers().get(i).getParentControl() >= program.prLevel || OtauTV.getContext().getUser_2().getMembers().get(i).getParentControl() <= 0))
                                        {
                                            // A free program plays at once with the given url. A
                                            // paid one goes through orderPvr with the chosen
                                            // service key and a true flag, while the
                                            // ACTION_ORDER_PVR branch below always uses the fixed
                                            // key "PVR" with a false flag.
                                            if (forFree)
                                            {
                                                ((ChannelInfo) activity).playPvr(program, url, null);
                                            } else
                                                ((ChannelInfo) activity).orderPvr(program.id, OtauTV.getContext().getUser_2().getMembers().get(i).getId(), serviceBkey, true);
                                        } else if (activity instanceof ChannelInfo && action == ACTION_ORDER_PVR)
                                        {
                                            ((ChannelInfo) activity).orderPvr(program.id, OtauTV.getContext().getUser_2().getMembers().get(i).getId(), "PVR", false);
                                        }
                                        break;
                                    }

                                }
                                // Reached only when no member's PIN matched; a matched member
                                // never shows this toast, even if no branch acted for it.
                                if (!foundIt)
                                {
                                    new Toast(activity);
                                    Toast.makeText(activity, activity.getResources().getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
                                }
                                // Closes the dialog after a match or a mismatch alike, so a wrong
                                // PIN means reopening the prompt to try again.
                                dialog.cancel();
                            }
                        });
        builder.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shows an error dialog whose text comes from a numeric code. Unknown codes fall to the
     * general error text. Codes 4 and 106 also offer a retry through StartActivity on OK.
     */
    public static void errorAlert(final Activity activity, final int errorCode)
    {
        // No screen has registered yet, so there is none to show the alert on.
        if (activity == null) return;
        String message;
        // Several codes share one message: 418, 419 and 420 give household-not-found; 1001, 1002
        // and 1004 give the general billing error; 201 and 1005 give not-enough-money; 514 and
        // 1008 give the unsubscription-blocked text. Adding a code means adding a case here, or it
        // shows general_error.
        switch (errorCode)
        {
            case 4:
                message = activity.getResources().getString(R.string.no_inet);
                break;
            case 101:
                message = activity.getResources().getString(R.string.wrong_username_or_password_error);
                break;
            case 102:
                message = activity.getResources().getString(R.string.household_inactive_error);
                break;
            case 105:
                message = activity.getResources().getString(R.string.double_mac_address_error);
                break;
            case 106:
                Log.v("!!!>.<###", "Tvayumat'");
                message = activity.getResources().getString(R.string.general_error);
                break;
            case 107:
                message = activity.getResources().getString(R.string.no_active_services_error);
                break;
            case 108:
                message = activity.getResources().getString(R.string.terminal_amount_limit_error);
                break;
            case 110:
                message = activity.getResources().getString(R.string.no_main_member_error);
                break;
            case 111:
                message = activity.getResources().getString(R.string.device_not_supported_error);
                break;
            case 201:
                message = activity.getResources().getString(R.string.not_enough_money_error);
                Log.v("!!!", "caught \"not enough money\"");
                break;
            case 204:
                message = activity.getResources().getString(R.string.spending_limit_error);
                break;
            case 400:
                message = activity.getResources().getString(R.string.terminal_not_found_error);
                break;
            case 401:
                message = activity.getResources().getString(R.string.asset_not_found_error);
                break;
            case 402:
                message = activity.getResources().getString(R.string.category_not_found_error);
                break;
            case 403:
                message = activity.getResources().getString(R.string.service_price_not_found_error);
                break;
            case 404:
                message = activity.getResources().getString(R.string.program_not_found_error);
                break;
            case 406:
                message = activity.getResources().getString(R.string.service_not_found_error);
                break;
            case 407:
                message = activity.getResources().getString(R.string.member_not_found_error);
                break;
            case 408:
                message = activity.getResources().getString(R.string.channel_pack_not_found_error);
                break;
            case 409:
                message = activity.getResources().getString(R.string.service_pack_not_found_error);
                break;
            case 410:
                message = activity.getResources().getString(R.string.rental_period_not_found_error);
                break;
            case 411:
                message = activity.getResources().getString(R.string.parental_rating_not_found_error);
                break;
            case 413:
                message = activity.getResources().getString(R.string.channel_not_found_error);
                break;
            case 415:
                message = activity.getResources().getString(R.string.tariff_plan_not_found_error);
                break;
            case 418:
                message = activity.getResources().getString(R.string.household_not_found_error);
                break;
            case 419:
                message = activity.getResources().getString(R.string.household_not_found_error);
                break;
            case 420:
                message = activity.getResources().getString(R.string.household_not_found_error);
                break;
            case 421:
                message = activity.getResources().getString(R.string.series_not_found_error);
                break;
            case 422:
                message = activity.getResources().getString(R.string.rental_price_not_found_error);
                break;
            case 500:
                message = activity.getResources().getString(R.string.parental_control_limit_error);
                break;
            case 501:
                message = activity.getResources().getString(R.string.program_order_limit_error);
                break;
            case 502:
                message = activity.getResources().getString(R.string.service_order_limit_error);
                break;
            case 503:
                message = activity.getResources().getString(R.string.member_edit_limit_error);
                break;
            case 504:
                message = activity.getResources().getString(R.string.order_rollback_limit_error);
                break;
            case 510:
                message = activity.getResources().getString(R.string.program_started_error);
                break;
            case 511:
                message = activity.getResources().getString(R.string.program_not_started_error);
                break;
            case 512:
                message = activity.getResources().getString(R.string.another_member_order_error);
                break;
            case 513:
                message = activity.getResources().getString(R.string.service_subscription_blocked_error);
                break;
            case 514:
                message = activity.getResources().getString(R.string.service_unsubscription_blocked_error);
                break;
            case 600:
                message = activity.getResources().getString(R.string.same_pin);
                break;
            case 601:
                message = activity.getResources().getString(R.string.double_member_name_error);
                break;
            case 602:
                message = activity.getResources().getString(R.string.double_service_subscription_error);
                break;
            case 603:
                message = activity.getResources().getString(R.string.double_household_name_error);
                break;
            case 604:
                message = activity.getResources().getString(R.string.double_vod_ticket_error);
                break;
            case 605:
                message = activity.getResources().getString(R.string.double_service_unsubscription_error);
                break;
            case 1001:
                message = activity.getResources().getString(R.string.general_billing_error);
                break;
            case 1002:
                message = activity.getResources().getString(R.string.general_billing_error);
                break;
            case 1003:
                message = activity.getResources().getString(R.string.auth_billing_error);
                break;
            case 1004:
                message = activity.getResources().getString(R.string.general_billing_error);
                break;
            case 1005:
                message = activity.getResources().getString(R.string.not_enough_money_error);
                break;
            case 1006:
                message = activity.getResources().getString(R.string.transaction_pending_error);
                break;
            case 1007:
                message = activity.getResources().getString(R.string.too_many_devices_error);
                break;
            case 1008:
                message = activity.getResources().getString(R.string.service_unsubscription_blocked_error);
                break;
            case 1009:
                message = activity.getResources().getString(R.string.password_expired_error);
                break;
            case 1010:
                message = activity.getResources().getString(R.string.login_attempts_error);
                break;
            case 1011:
                message = activity.getResources().getString(R.string.account_blocked_error);
                break;
            // Covers any code without a case, including negative or zero values.
            default: message = activity.getResources().getString(R.string.general_error);
        }
        // The dialog is always built, but it is shown only when no other error dialog is marked as
        // showing (see the guard below).
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.error))
                .setMessage(message)
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // For codes 4 and 106, OK retries. A StartActivity host repeats
                                // its request in place; any other host brings StartActivity
                                // forward with the reorder flag. Other codes only close the
                                // dialog.
                                if(errorCode == 4 || errorCode == 106)
                                {
                                    if(activity instanceof StartActivity)
                                    {
                                        ((StartActivity)activity).makeRequest();
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(activity, StartActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        activity.startActivity(intent);
                                    }
                                }

                                // Clears the shared flag before closing so the next errorAlert
                                // call can show again. Both buttons must do this, because the
                                // dialog is non-cancelable and they are the only way it closes.
                                OtauTV.getContext().setDialogueShowing(false);
                                dialog.cancel();
                            }
                        });
        builder.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        OtauTV.getContext().setDialogueShowing(false);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        // One error dialog at a time: while the flag is set, later calls build a dialog and drop
        // it without showing, so an error raised during that time is not shown. The flag is set
        // before show() so a nested call sees it.
        if (!OtauTV.getContext().isDialogueShowing())
        {
            OtauTV.getContext().setDialogueShowing(true);
            alert.show();
        }
    }

    /**
     * Shows a given message. On OK it goes to AccountActivity when isLoggedIn is true, or to
     * LoginActivity when false, using the reorder flag. Cancel just closes the dialog.
     */
    public static void accountRedirectAlert(final Activity activity, String message, final boolean isLoggedIn)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.error))
                .setMessage(message)
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent intent;
                                if (isLoggedIn)
                                    intent = new Intent(activity, AccountActivity.class);
                                else
                                    intent = new Intent(activity, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(intent);
                                dialog.cancel();
                            }
                        });
        builder.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Announces that an account was created. Unlike the other helpers it takes no activity and
     * uses the current activity held by the OtauTV context, so that activity must be set when this
     * is called. There is no Cancel button; OK is the only way out and leads to login.
     */
    public static void userCreatedAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(OtauTV.getContext().getCurrentActivity());
        builder.setTitle(OtauTV.getContext().getCurrentActivity().getResources().getString(R.string.account_created_success))
                .setMessage(OtauTV.getContext().getCurrentActivity().getResources().getString(R.string.account_created_success_text))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Looks up the current activity again at click time, so the login
                                // screen starts from whichever activity is current then, not the
                                // one the dialog was built on.
                                Intent intent = new Intent(OtauTV.getContext().getCurrentActivity(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                OtauTV.getContext().getCurrentActivity().startActivity(intent);
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Warns before unsubscribing. OK calls the screen's unsubscribe(); Cancel leaves the
     * subscription unchanged.
     */
    public static void unsubscribeAlert(final SubscriptionsActivity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.warning))
                .setMessage(activity.getResources().getString(R.string.subscription_alert_no_refund))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                activity.unsubscribe();
                                dialog.cancel();
                            }
                        });
        builder.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Confirms a subscription price. The cost string goes between the pvr_price and tg_symbol
     * strings with single spaces, so cost "1500" yields that price label, a space, 1500, a space,
     * then the symbol. OK calls the screen's subscribe(); Cancel does nothing more.
     */
    public static void subscribeAlert(final SubscriptionsActivity activity, String cost)
    {
        String message = activity.getResources().getString(R.string.pvr_price) + " " + cost + " " + activity.getResources().getString(R.string.tg_symbol);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("")
                .setMessage(message)
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                activity.subscribe();
                                dialog.cancel();
                            }
                        });
        builder.setNegativeButton(R.string.cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
