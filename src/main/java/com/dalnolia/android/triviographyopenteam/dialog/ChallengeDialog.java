/*
 * A non-cancelable dialog fragment for a challenge prompt. onCreateView inflates the layout, hides
 * the message panel and animates the 2x image. When that animation ends, showOptions reveals the
 * panel with a second animation. The accept and cancel buttons forward to mListener, which
 * onAttach takes from the host context and setListener can replace. onCreateDialog strips the
 * title and window background so only the layout shows.
 */
package com.dalnolia.android.triviographyopenteam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;

public class ChallengeDialog extends DialogFragment {

    /**
     * Public name for this dialog, available to callers as a fragment tag.
     */
    public static final String DIALOG_CHALLENGE = "DIALOG_CHALLENGE";
    private ImageView img_2x_challenge;
    private RelativeLayout lyt_challenge_message;

    /**
     * inAnimation chains into optionsAnimation through its end listener, so the panel appears only
     * after the image finishes.
     */
    private Animation inAnimation;
    private Animation optionsAnimation;

    public static ChallengeDialog newInstance() {
        ChallengeDialog dialog = new ChallengeDialog();

        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    public ChallengeDialog() {

    }

    /**
     * Assigned in onAttach on every attach, so a listener passed to setListener before attaching
     * is overwritten by the host.
     */
    ChallengeDialogCallback mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.gc();

        View view = inflater.inflate(R.layout.challenge_dialog, container, false);

        img_2x_challenge = (ImageView) view.findViewById(R.id.img_2x_challenge);

        lyt_challenge_message = (RelativeLayout) view.findViewById(R.id.lyt_challenge_message);
        // INVISIBLE rather than GONE keeps the panel's space in the layout, so revealing it later
        // does not shift the image.
        lyt_challenge_message.setVisibility(RelativeLayout.INVISIBLE);

        // The same resource is loaded twice, giving each view its own instance and listener.
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.challenge_anim_in);
        // Keeps the image in its end state after the animation, instead of snapping back to the
        // start.
        inAnimation.setFillAfter(true);

        // Starts the second stage, and only when the image animation ends.
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                showOptions();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        optionsAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.challenge_anim_in);
        // Same fill-after rule as the first animation, so the panel stays where it ends.
        optionsAnimation.setFillAfter(true);

        optionsAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        ImageButton btnCancel = (ImageButton) view.findViewById(R.id.challenge_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this fragment so the host can dismiss it, since back presses and outside
                // touches cannot.
                mListener.onChallengeCancelClick(ChallengeDialog.this);

            }
        });

        ImageButton btnSend = (ImageButton) view.findViewById(R.id.challenge_dialog_accept);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as cancel: the host decides what accepting does and whether to dismiss.
                mListener.onChallengeAcceptClick(ChallengeDialog.this);
            }
        });

        // Applies the font across the whole inflated tree starting from its root.
        FontUtils fontUtils = new FontUtils(getActivity(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts((ViewGroup) view.getRootView());

        // Called last because it needs img_2x_challenge and inAnimation, both set above.
        playAnimation();
        return view;
    }

    /**
     * Makes the panel visible before animating it, since it was hidden while the image played.
     */
    private void showOptions() {
        lyt_challenge_message.setVisibility(RelativeLayout.VISIBLE);
        lyt_challenge_message.startAnimation(optionsAnimation);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Must run before the fragment's view becomes the dialog content; window features can't be
        // requested after that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Together with the next line, this leaves the two buttons as the only way to close the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // A transparent window background lets the layout's own shape show with no default frame
        // behind it.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

    }


    private void playAnimation() {
        img_2x_challenge.startAnimation(inAnimation);

    }


    /**
     * Replaces the listener set in onAttach; needed if the callbacks should go somewhere other
     * than the host.
     */
    public void setListener(ChallengeDialogCallback listener) {
        mListener = listener;
    }

    /* Container Activity must implement this interface */
    public interface ChallengeDialogCallback {
        void onChallengeAcceptClick(DialogFragment dialog);

        void onChallengeCancelClick(DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrown with the context's name so the crash says which host lacks the interface.
            mListener = (ChallengeDialogCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ChallengeDialogCallback");
        }
    }
}
