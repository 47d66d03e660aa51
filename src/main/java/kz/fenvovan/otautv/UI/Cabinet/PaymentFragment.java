/*
 * Shows a dialog offering two ways to pay. Each button opens a link from string resources through
 * a system chooser titled with the payment text, so the user picks which app handles the page.
 */
package kz.fenvovan.otautv.UI.Cabinet;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import kz.fenvovan.otautv.R;

public class PaymentFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(
                R.layout.fragment_payment, container, false);

        Button qiwiButton = (Button) root.findViewById(R.id.qiwi_button);
        // The title is set on the window that DialogFragment creates, so it appears only when this
        // fragment is shown as a dialog.
        getDialog().setTitle(getResources().getString(R.string.payment_variants));
        qiwiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is shown each time, even if a default app for the link exists.
                startActivity(Intent.createChooser(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.payment_qiwi))),
                        getString(R.string.payment)));
            }
        });

        Button kazkomButton = (Button) root.findViewById(R.id.kazkom_button);
        kazkomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Intent.createChooser(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.payment_kazkom))),
                        getString(R.string.payment)));
            }
        });

        return root;
    }
}
