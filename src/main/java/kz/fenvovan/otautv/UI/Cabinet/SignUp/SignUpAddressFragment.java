/*
 * Shows the address step of sign-up, where the user picks an area and then a town from two
 * spinners and ticks an agreement box. onCreateView sizes the views from the shared text-size
 * metrics and calls loadAreas, which fetches the areas of countryCode. Picking an area stores
 * areaCode and calls loadTowns for it, and picking a town stores townCode. The longer constructor
 * restores earlier choices: the saved codes preselect matching spinner rows once each list
 * arrives. showProgress swaps each spinner with its progress view while a request runs.
 */
package kz.fenvovan.otautv.UI.Cabinet.SignUp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fenvovan.otautv.Networking.Api.LoadAreasRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SignUpAddressFragment extends Fragment {

    /**
     * View references are found once in onCreateView, and loadAreas, loadTowns and showProgress
     * use them, so those methods need the view created first.
     */
    TextView ofertaText1, ofertaText2, ofertaText3;
    TextView areaText, areaSpacer, areaAsterisk;
    TextView townText, townSpacer, townAsterisk;
    Spinner areaSpinner, townSpinner;
    View progressThingyArea;
    View progressThingyTown;
    RelativeLayout townProgressAndSpinner;
    Button backButton, doneButton;
    CheckBox checkBox;

    /**
     * The hosting activity, used as the adapter context and passed to each request; only the
     * constructors set it.
     */
    SignUpActivity parent;

    /**
     * countryCode decides which areas load, and areaCode and townCode hold the current choice,
     * each taken from index 0 of a row.
     */
    String countryCode, areaCode, townCode;
    /**
     * Rows are two-element arrays: index 0 is the code that is stored or sent in the next request,
     * and index 1 is the name shown in the spinner.
     */
    ArrayList<String[]> areas, towns;
    ArrayAdapter<String[]> areaAdapter, townAdapter;
    /**
     * Initial state of the agreement checkbox; ticking the box later changes only the checkbox,
     * not this field.
     */
    boolean agree;

    /**
     * Leaves every field at its default; the other constructors supply the parent and the codes.
     */
    public SignUpAddressFragment() {}

    public SignUpAddressFragment(SignUpActivity parent, String countryCode) {
        this.parent = parent;
        this.countryCode = countryCode;
        agree = false;
    }

    /**
     * Restores an earlier pass through this step: areaCode and townCode are matched against the
     * loaded lists to preselect rows, and agree sets the checkbox.
     */
    public SignUpAddressFragment(SignUpActivity parent, String countryCode, String areaCode, String townCode, boolean agree) {
        this.parent = parent;
        this.countryCode = countryCode;
        this.areaCode = areaCode;
        this.townCode = townCode;
        this.agree = agree;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up_address, container, false);

        checkBox = (CheckBox) root.findViewById(R.id.sign_up_oferta_checkbox);
        checkBox.setChecked(agree);


        //OFERTA
        ofertaText1 = (TextView) root.findViewById(R.id.sign_up_oferta_text1);
        // Sizes are in pixels from the shared metrics: the agreement lines use the base size, and
        // the labels and buttons below use 1.5 times it, rounded, so 18 px becomes 27 px.
        ofertaText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext().getMetrics().getTextSize());
        ofertaText2 = (TextView) root.findViewById(R.id.sign_up_oferta_text2);
        ofertaText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext().getMetrics().getTextSize());
        // Only the middle agreement line is underlined.
        ofertaText2.setPaintFlags(ofertaText2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ofertaText3 = (TextView) root.findViewById(R.id.sign_up_oferta_text3);
        ofertaText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext().getMetrics().getTextSize());

        //AREA
        areaText = (TextView) root.findViewById(R.id.area_text);
        areaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        areaSpacer = (TextView) root.findViewById(R.id.sign_up_spacer_area);
        areaSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        areaAsterisk = (TextView) root.findViewById(R.id.asterisk5_area);
        areaAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        progressThingyArea = root.findViewById(R.id.sign_up_area_progress);
        areaSpinner = (Spinner) root.findViewById(R.id.area_spinner);
        // Each area pick records its code and starts a town request for it, so the town list
        // follows the area shown.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                areaCode = areas.get(position)[0];
                loadTowns(areas.get(position)[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //TOWN
        townText = (TextView) root.findViewById(R.id.town_text);
        townText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        townSpacer = (TextView) root.findViewById(R.id.sign_up_spacer_town);
        townSpacer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        townAsterisk = (TextView) root.findViewById(R.id.asterisk5_town);
        townAsterisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        townProgressAndSpinner = (RelativeLayout) root.findViewById(R.id.sign_up_town_spinner_and_progress);
        progressThingyTown = root.findViewById(R.id.sign_up_town_progress);
        townSpinner = (Spinner) root.findViewById(R.id.town_spinner);
        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // townCode follows the town picked here. It keeps a restored value until a town
                // is picked, and loadTowns clears it for an area with no towns.
                townCode = towns.get(position)[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        backButton = (Button) root.findViewById(R.id.back5_button);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        doneButton = (Button) root.findViewById(R.id.sign_up_done_button);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        // Both buttons are given a quarter of the width from the metrics, replacing the width set
        // in the layout.
        RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) doneButton.getLayoutParams();
        nextParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        doneButton.setLayoutParams(nextParams);
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        backParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.25f);
        backButton.setLayoutParams(backParams);

        // Areas start loading as soon as the view exists; towns load only after an area is
        // selected.
        loadAreas();

        return root;
    }

    /**
     * show=true hides the spinner and shows the progress view, and false does the reverse.
     * Visibility is set at once and set again when each fade ends. Because setListener replaces
     * the animator's earlier listener, the state of the most recent call is the one that remains.
     */
    public void showProgress(final boolean show, final View progressBar, final Spinner spinner) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        spinner.setVisibility(show ? View.GONE : View.VISIBLE);
        spinner.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                spinner.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void loadAreas() {
        showProgress(true, progressThingyArea, areaSpinner);

        // The Handler is created on the thread that calls loadAreas, and the callback is delivered
        // through it.
        new LoadAreasRequest(new Handler(), new ValuedRunnable<JSONArray>() {
            @Override
            public void run() {
                // A reply that arrives after the fragment is detached is ignored, so the views of
                // a screen that is gone are not touched.
                if (!isAdded()) return;
                // The list is rebuilt on every reply, and the adapter made below holds this list.
                areas = new ArrayList<>();
                for (int i = 0; i < getResult().length(); i++) {
                    String[] tmp = new String[2];
                    // An element missing either key throws before the add, so that row is skipped
                    // and the remaining rows still load.
                    try {
                        tmp[0] = ((JSONObject) getResult().get(i)).getString("CID21");
                        tmp[1] = ((JSONObject) getResult().get(i)).getString("CNAME21");
                        areas.add(tmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if ((areas != null) && (areas.size() > 0)) {
                    // getView inflates a new row on every call and shows the name at index 1 at
                    // 1.5 times the base size, truncated rather than rounded (21.3 px gives 31,
                    // not 32); the drop-down list uses the same view.
                    areaAdapter = new ArrayAdapter<String[]>(parent, R.layout.spinner_item, areas) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView tmp = (TextView) ((LayoutInflater) OtauTV.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item, parent, false);
                            tmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (OtauTV.getContext().getMetrics().getTextSize() * 1.5));
                            tmp.setText(areas.get(position)[1]);
                            return tmp;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView,
                                                    ViewGroup parent) {
                            return getView(position, convertView, parent);
                        }
                    };
                    areaSpinner.setAdapter(areaAdapter);
                    // Progress is hidden only when at least one area arrived; an empty or fully
                    // malformed reply leaves the progress view showing.
                    showProgress(false, progressThingyArea, areaSpinner);
                    // Selects the row whose code matches the saved areaCode. The loop does not
                    // stop at a match, so if a code repeats the last match wins. That selection
                    // then loads towns through the listener.
                    if ((areaCode != null) && (areaCode.length() > 0)) {
                        for (int i = 0; i < areas.size(); i++) {
                            if (areaCode.equals(areas.get(i)[0]))
                                areaSpinner.setSelection(i);
                        }
                    }
                }
            }
        }, parent, "http://" + OtauTV.getContext().getAppConstants().getString("serviceAddr") + "/GalamTv/Home/getrb21?cid20=" + countryCode).execute();

    }

    /**
     * Requests the towns of area id. The id is compared with areaCode when the reply comes back.
     */
    public void loadTowns(String id) {
        // The town row is made visible on every load, before its progress state is set.
        townProgressAndSpinner.setVisibility(View.VISIBLE);
        showProgress(true, progressThingyTown, townSpinner);
        // Earlier town requests are not cancelled; the response of an area that is no longer the
        // chosen one is dropped.
        new LoadAreasRequest(new Handler(), new ValuedRunnable<JSONArray>() {
            @Override
            public void run() {
                // Example: if area A is picked and then area B before A's reply arrives, A's reply
                // sees areaCode B and returns, and only B's reply fills the list.
                if (!isAdded() || !id.equals(areaCode)) return;
                towns = new ArrayList<>();
                for (int i = 0; i < getResult().length(); i++) {
                    String[] tmp = new String[2];
                    try {
                        // Town rows use their own key pair and the same rule as areas: a row whose
                        // keys are missing is skipped.
                        tmp[0] = ((JSONObject) getResult().get(i)).getString("CID8A");
                        tmp[1] = ((JSONObject) getResult().get(i)).getString("CNAME8A");
                        towns.add(tmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // For an area with no towns, no new adapter is set, the progress view stays shown
                // and no town is chosen.
                if ((towns != null) && (towns.size() > 0)) {
                    townAdapter = new ArrayAdapter<String[]>(parent, R.layout.spinner_item, towns) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView tmp = (TextView) ((LayoutInflater) OtauTV.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item, parent, false);
                            tmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (OtauTV.getContext().getMetrics().getTextSize() * 1.5));
                            tmp.setText(towns.get(position)[1]);
                            return tmp;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView,
                                                    ViewGroup parent) {
                            return getView(position, convertView, parent);
                        }
                    };
                    townSpinner.setAdapter(townAdapter);
                    showProgress(false, progressThingyTown, townSpinner);
                    // A townCode restored through the constructor preselects its town once this
                    // list arrives. A code that is absent from the new list selects nothing here,
                    // and the spinner's own selection then sets townCode through the listener.
                    if ((townCode != null) && (townCode.length() > 0)) {
                        for (int i = 0; i < towns.size(); i++) {
                            if (townCode.equals(towns.get(i)[0]))
                                townSpinner.setSelection(i);
                        }
                    }
                } else townCode = null;
            }
        }, parent, "http://" + OtauTV.getContext().getAppConstants().getString("serviceAddr") + "/GalamTv/Home/getrb8a?cid21=" + id).execute();
    }

}
