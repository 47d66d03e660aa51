// Stand-in for the VK SDK's share dialog: it shows the text and link it was given; "Post" reports a new post id to the listener, "Cancel" the cancel.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Unlike the VK SDK's share dialog, which posts to the user's wall, this stub shows a plain alert
 * and contacts no server. "Post" gives the listener a made-up id, counted up from 1 and shared by
 * every dialog in the process.
 */
public class VKShareDialog extends DialogFragment {
    private static int sLastPostId;

    private CharSequence mText;
    private String mLinkTitle;
    private String mLinkUrl;
    private VKShareDialogListener mListener;

    public VKShareDialog setText(CharSequence text) {
        mText = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String title, String url) {
        mLinkTitle = title;
        mLinkUrl = url;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(mText + "\n" + mLinkTitle + ": " + mLinkUrl)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onVkShareComplete(++sLastPostId);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onVkShareCancel();
                        }
                    }
                })
                .create();
    }

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }
}
