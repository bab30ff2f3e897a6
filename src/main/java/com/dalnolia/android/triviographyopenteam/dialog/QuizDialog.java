/*
 * Runs one trivia question as a non-cancelable dialog fragment that reports the outcome to its
 * host activity. Quiz data comes in through the argument bundle and is read back in onCreate.
 * onCreateView builds the question, one radio button per option and the buttons, then plays an
 * opening frame sequence before the question grows into view. Accept checks the chosen option: an
 * early wrong answer shows a fading message and lowers the score in the title, while a final wrong
 * answer or a correct one fades the question out, plays a result sequence and then calls the host.
 * The running flag and actualAnimation hold the shared state that keeps these steps in order.
 */
package com.dalnolia.android.triviographyopenteam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnolia.android.bitmap.BitmapUtils;
import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.GameStatus;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.QuizOption;
import com.dalnolia.android.triviographyopenteam.sound.SoundUtils;
import com.dalnolia.android.widget.CustomAnimator;

import java.io.IOException;

/**
 * Implements the animator callback so each frame sequence ends in onAnimationCompleted, which
 * decides the next step from actualAnimation.
 */
public class QuizDialog extends DialogFragment implements CustomAnimator.CustomAnimatorCallback {

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface QuizDialogCallback {
        /**
         * gameStatus carries the quiz code, the code of the chosen option and the try number;
         * score is the value last shown in the title, which stays 0 in challenge mode because only
         * the non-challenge branches assign it.
         */
        void onOptionAnsweredClick(DialogFragment dialog,
                                   boolean answeredCorrect,
                                   GameStatus gameStatus,
                                   int score);

        /**
         * Only reachable from the cancel button, which is hidden in challenge mode and ignored
         * while an answer is being processed.
         */
        void onOptionCancelClick(DialogFragment dialog);
    }

    public static final String DIALOG_QUIZ = "DIALOG_QUIZ";
    /**
     * Bundle keys shared by newInstance and onCreate; changing one side without the other leaves
     * the field at its default.
     */
    public static final String DIALOG_QUIZ_QUIZ = "DIALOG_QUIZ_QUIZ";
    public static final String DIALOG_QUIZ_IS_ALREADY_OWNED = "DIALOG_QUIZ_IS_ALREADY_OWNED";
    public static final String DIALOG_QUIZ_ANSWER_TRY = "DIALOG_QUIZ_ANSWER_TRY";

    /**
     * Set when accept is pressed and cleared again only if the dialog stays open for another try,
     * so both buttons are ignored while the leaving animations play.
     */
    private boolean running = false;

    private RelativeLayout layoutQuizAnimation = null;
    private ImageView imgViewQuizAnimation = null;

    /**
     * Values for actualAnimation, which tells the fade-out listener which result sequence to start
     * and tells onAnimationCompleted what to do when a sequence ends.
     */
    private static final int NO_DIALOG_ANIMATION = 0;
    private static final int SHOWING_DIALOG_ANIMATION = 1;
    private static final int LEAVING_CORRECT_DIALOG_ANIMATION = 2;
    private static final int LEAVING_WRONG_DIALOG_ANIMATION = 3;

    QuizDialogCallback mListener;

    /**
     * Drawable ids handed to CustomAnimator in this order for the opening sequence; the two arrays
     * below are the sequences after a wrong and a correct final answer.
     */
    private int[] showQuizIds = {R.drawable.show_quiz_00014, R.drawable.show_quiz_00017, R.drawable.show_quiz_00020,
            R.drawable.show_quiz_00023, R.drawable.show_quiz_00026, R.drawable.show_quiz_00027,
            R.drawable.show_quiz_00030, R.drawable.show_quiz_00033, R.drawable.show_quiz_00036,
            R.drawable.show_quiz_00039, R.drawable.show_quiz_00042, R.drawable.show_quiz_00045,
            R.drawable.show_quiz_00048, R.drawable.show_quiz_00051, R.drawable.show_quiz_00054,
            R.drawable.show_quiz_00057, R.drawable.show_quiz_00060, R.drawable.show_quiz_00063};

    private int[] wrongAnswerIds = {R.drawable.wrong_answer_00000, R.drawable.wrong_answer_00008, R.drawable.wrong_answer_00016,
            R.drawable.wrong_answer_00024, R.drawable.wrong_answer_00032, R.drawable.wrong_answer_00040,
            R.drawable.wrong_answer_00048, R.drawable.wrong_answer_00056, R.drawable.wrong_answer_00064,
            R.drawable.wrong_answer_00072, R.drawable.wrong_answer_00080, R.drawable.wrong_answer_00088,
            R.drawable.wrong_answer_00096, R.drawable.wrong_answer_00112};

    private int[] correctAnswerIds = {R.drawable.correct_answer_00000, R.drawable.correct_answer_00004, R.drawable.correct_answer_00008,
           R.drawable.correct_answer_00012, R.drawable.correct_answer_00016, R.drawable.correct_answer_00020,
           R.drawable.correct_answer_00024, R.drawable.correct_answer_00028, R.drawable.correct_answer_00032,
           R.drawable.correct_answer_00036, R.drawable.correct_answer_00040, R.drawable.correct_answer_00044,
           R.drawable.correct_answer_00048, R.drawable.correct_answer_00052, R.drawable.correct_answer_00056,
           R.drawable.correct_answer_00060, R.drawable.correct_answer_00064, R.drawable.correct_answer_00068,
           R.drawable.correct_answer_00072, R.drawable.correct_answer_00076, R.drawable.correct_answer_00080,
           R.drawable.correct_answer_00084, R.drawable.correct_answer_00088, R.drawable.correct_answer_00092,
           R.drawable.correct_answer_00096, R.drawable.correct_answer_00104, R.drawable.correct_answer_00112,
           R.drawable.correct_answer_00116, R.drawable.correct_answer_00120, R.drawable.correct_answer_00124,
           R.drawable.correct_answer_00128, R.drawable.correct_answer_00132, R.drawable.correct_answer_00136,
           R.drawable.correct_answer_00140,R.drawable.correct_answer_00144, R.drawable.correct_answer_00146};

    /**
     * Replaced by a new animator for each sequence, with this fragment set as its listener every
     * time.
     */
    private CustomAnimator customAnimator = null;

    private int actualAnimation = NO_DIALOG_ANIMATION;

    private TextView questions_dialog_title;

    private Animation inAnimation;
    private Animation outAnimation;
    private Animation fadeOutAnimation;
    private AnimationDrawable locationAnimation;
    private RelativeLayout quizContainer;
    private LinearLayout lyt_error;
    private TextView txt_error_message;

    private Quiz quiz;
    private boolean isAlreadyOwned;
    private int answerTry;

    /**
     * Score for the current try; set by setQuizDialogTitle and updateQuizDialogTitle, then passed
     * to the host with the result.
     */
    private int score = 0;
    private boolean isChallenge = false;
    /**
     * Counts wrong answers in challenge mode, where per-quiz counts are not stored through the
     * helper.
     */
    private int challengeTriesControl = 0;

    private GameStatus gameStatus;

    private ImageView imageViewQuizAnim;


    /**
     * Quiz goes through putSerializable, so it must be Serializable; the arguments survive
     * fragment recreation, unlike fields set directly.
     */
    public static QuizDialog newInstance(Quiz quiz, boolean isAlreadyOwned, int answerTry) {
        QuizDialog dialog = new QuizDialog();
        // Supply the quiz data as arguments.
        Bundle args = new Bundle();
        args.putSerializable(DIALOG_QUIZ_QUIZ, quiz);
        args.putBoolean(DIALOG_QUIZ_IS_ALREADY_OWNED, isAlreadyOwned);
        args.putInt(DIALOG_QUIZ_ANSWER_TRY, answerTry);
        dialog.setArguments(args);
        return dialog;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quiz = (Quiz) getArguments().getSerializable(DIALOG_QUIZ_QUIZ);
        // A quiz with a parent code is a challenge: no cancel button, no score in the title and
        // its own wrong-answer counter.
        isChallenge = quiz.getParentCode() != null;
        isAlreadyOwned = getArguments().getBoolean(DIALOG_QUIZ_IS_ALREADY_OWNED);
        answerTry = getArguments().getInt(DIALOG_QUIZ_ANSWER_TRY);

        // Reset on each creation, so a recreated dialog starts counting challenge tries again.
        challengeTriesControl = 0;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        System.gc();

        // Inflated with attachToRoot false; the fragment machinery adds the returned view itself.
        View view = inflater.inflate(R.layout.game_questions_dialog, container, false);


        quizContainer = (RelativeLayout) view.findViewById(R.id.quiz_container);

        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.growing_anim_in);

        // fillAfter keeps the grown state until the end listener clears the animation, so the
        // container does not jump back to its start transform.
        inAnimation.setFillAfter(true);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                quizContainer.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.growing_anim_out);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        // The fade-out end is where a result sequence starts, so this listener links the answer
        // check to the final callback.
        fadeOutAnimation.setAnimationListener(fadeOutAnimationListener);

        lyt_error = (LinearLayout) view.findViewById(R.id.lyt_error);
        txt_error_message = (TextView) view.findViewById(R.id.txt_error_message);

        txt_error_message.setText("");
        // The error layout stays invisible until animateErrorMessage shows it for a wrong answer.
        lyt_error.setVisibility(View.INVISIBLE);

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

        String imageName = quiz.getImage();
        Bitmap originalBitmap = null;
        // On a cache read failure, or a null result, the image view keeps what the layout gives
        // it.
        try{
            originalBitmap = BitmapFileCache.INSTANCE.get(imageName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (originalBitmap != null){
            // Show the quiz image with a rounded border
            ImageView imageView = (ImageView) view.findViewById(R.id.question_dialog_image);

            TypedValue typedValue = new TypedValue();
            getResources().getValue(R.dimen.game_quiz_dialog_image_width_multiplier, typedValue, true);
            float widthMultiplier = typedValue.getFloat();

            typedValue = new TypedValue();
            getResources().getValue(R.dimen.game_quiz_dialog_image_height_multiplier, typedValue, true);
            float heightMultiplier = typedValue.getFloat();

            int dstWidth = metrics.widthPixels;
            int dstHeight = metrics.widthPixels;

            int colorBorder = ContextCompat.getColor(getActivity(), R.color.img_border_color);


            imageView.setImageBitmap(BitmapUtils.getSquareRoundedShape(originalBitmap,
                    originalBitmap.getWidth(),
                    originalBitmap.getHeight(),
                    16,
                    4,
                    colorBorder));
        }

        float factor = getTextScaleFactor(quiz);

        TextView questionTextView = (TextView) view.findViewById(R.id.questions_goes_here);
        questionTextView.setText(quiz.getDescription());

        // getDimension returns pixels; dividing by density turns them back into dp, which are then
        // used as sp scaled by the length factor.
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getActivity().getResources().getDimension(R.dimen.game_quiz_dialog_description_size) / metrics.density * factor);


        RadioGroup questionsAnswers = (RadioGroup) view.findViewById(R.id.questions_answers_group);
        // Computed once for all options, so every option uses the same size, shrunk by the
        // combined length of question and options.
        float textSizeOption = getActivity().getResources().getDimension(R.dimen.game_quiz_dialog_options_size) / metrics.density * factor;
        for (QuizOption option : quiz.getOptions()) {
            AppCompatRadioButton newRadioButton = new AppCompatRadioButton(getActivity());


            // The option code becomes the button id, so the group's checked id is the option code
            // read in processQuizDialogAccept.
            newRadioButton.setId(option.getCode());
            newRadioButton.setText(option.getDescription());
            newRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeOption);
            newRadioButton.setTextColor(getActivity().getResources().getColor(R.color.text_group_color));
            newRadioButton.setButtonDrawable(R.drawable.custom_radio);
            newRadioButton.setPadding(16,0,0,0);
            questionsAnswers.addView(newRadioButton);
        }

        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.questions_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running)
                mListener.onOptionCancelClick(QuizDialog.this);
            }
        });

        if (isChallenge){
            cancelButton.setVisibility(View.INVISIBLE);
        }

        ImageButton acceptButton = (ImageButton) view.findViewById(R.id.questions_dialog_accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running){
                    running = true;
                    processQuizDialogAccept();
                }

            }
        });

        questions_dialog_title = (TextView) view.findViewById(R.id.questions_dialog_title);
        setQuizDialogTitle();

        FontUtils font = new FontUtils(getActivity(), "fonts/OpenSans-CondLight.ttf");
        ViewGroup rootView = (ViewGroup) view.getRootView();
        // Sets one font for the whole tree first; the title and error message get theirs
        // afterwards, so those later calls are the last ones on those views.
        font.updateFonts(rootView);

        font = new FontUtils(getActivity(), "fonts/OpenSans-ExtraBold.ttf");
        font.updateFonts(questions_dialog_title);

        font = new FontUtils(getActivity(), "fonts/OpenSans-Bold.ttf");
        font.updateFonts(txt_error_message);

        layoutQuizAnimation = (RelativeLayout) view.findViewById(R.id.layout_quiz_animation);
        imgViewQuizAnimation = (ImageView) view.findViewById(R.id.image_quiz_animation);
        // Clears any image before the animator starts setting frames into this view.
        imgViewQuizAnimation.setImageDrawable(null);
        layoutQuizAnimation.setVisibility(View.VISIBLE);

        // Starts the opening sequence; the question container appears only once it completes, in
        // onAnimationCompleted.
        playShowQuizAnimation();
        running = false;

        return view;

    }



    /**
     * Challenge titles show a fixed string; otherwise answerTry picks the score: 1 uses getScore,
     * 2 uses getScoreSecondTry and any other value, including 0 or 3, uses getScoreThirdTry.
     */
    private void setQuizDialogTitle() {

        if (isChallenge) {
            String title = getActivity().getString(R.string.quiz_challenge_title);
            questions_dialog_title.setText(title);
        } else {

            score = 0;

            if (answerTry == 1) {
                score = quiz.getScore();
            } else if (answerTry == 2) {
                score = quiz.getScoreSecondTry();
            } else {
                score = quiz.getScoreThirdTry();
            }
            String title = getActivity().getString(R.string.questions_dialog_title) + " " + String.valueOf(score);
            questions_dialog_title.setText(title);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close the dialog, so it ends only through the host
        // callbacks.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // A transparent window background lets the layout's own shapes and the frame animation
        // show without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is used as an embedded view rather than shown as a
        // dialog, and then no sound is played.
        if (getDialog() == null)
            return;

        SoundUtils.playSound(getActivity(), R.raw.open);
    }

    @Override
    public void onAttach(Context context) {
        // Casting the host fails fast at attach time if it does not implement QuizDialogCallback.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the QuizDialogCallback so we can send events to the host
            mListener = (QuizDialogCallback) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement QuizDialogCallback");
        }
    }


    /**
     * Runs when the question has faded out after a final answer: hides the container and plays the
     * wrong or correct sequence chosen by actualAnimation, whose end triggers the host callback.
     */
    private Animation.AnimationListener fadeOutAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationEnd(Animation animation)
        {
            quizContainer.clearAnimation();
            quizContainer.setVisibility(View.INVISIBLE);

            if (actualAnimation == LEAVING_WRONG_DIALOG_ANIMATION) {

                customAnimator = new CustomAnimator(imgViewQuizAnimation, wrongAnswerIds, 1, ImageView.ScaleType.CENTER_CROP);

            } else if (actualAnimation == LEAVING_CORRECT_DIALOG_ANIMATION) {

                customAnimator = new CustomAnimator(imgViewQuizAnimation, correctAnswerIds, 1, ImageView.ScaleType.CENTER_CROP);

            }

            customAnimator.setListener(QuizDialog.this);
            layoutQuizAnimation.setVisibility(View.VISIBLE);

            customAnimator.playAnimation();
        }
        public void onAnimationRepeat(Animation animation)
        {
        }
        public void onAnimationStart(Animation animation)
        {
        }

    };


    private void processQuizDialogAccept() {
        // Looked up through the dialog because no reference to the group is kept from
        // onCreateView.
        RadioGroup questionsAnswers = (RadioGroup) getDialog().findViewById(R.id.questions_answers_group);
        int checkedRadioButtonId = questionsAnswers.getCheckedRadioButtonId();
        // RadioGroup reports -1 when nothing is checked; running is cleared so the user can choose
        // an option and press accept again.
        if (checkedRadioButtonId == -1) {
            running = false;
            return;
        }

        gameStatus = new GameStatus();
        gameStatus.setQuizCode(quiz.getCode());
        gameStatus.setQuizOptionSelected(checkedRadioButtonId);

        // The validation is done by the helper; this method only routes the result to the wrong or
        // correct branch.
        boolean answeredCorrect = GameEngineHelper.validateAnswer(quiz, checkedRadioButtonId);

        if (!answeredCorrect) {
            processQuizAnsweredWrong();

        } else {
            processQuizAnsweredCorrect();
        }

    }

    private void processQuizAnsweredWrong() {

        int answerControlCount = 0;
        if (!isChallenge){
            // The count comes from the helper after its increment call, so it is kept per quiz
            // outside this dialog; values 1 and 2 keep the dialog open and 3 or more end it.
            GameEngineHelper.incQuizAnswerControl(quiz);
            answerControlCount = GameEngineHelper.getQuizAnswerControlCount(quiz);
            if (answerControlCount < 3) {
                String answer = null;
                if (answerControlCount == 1) {
                    SoundUtils.playSound(getActivity(), R.raw.error_fst);
                    answer = getActivity().getString(R.string.quiz_answered_wrong_first_time);
                } else {
                    SoundUtils.playSound(getActivity(), R.raw.error_snd);
                    answer = getActivity().getString(R.string.quiz_answered_wrong_second_time);
                }
                // Only on this path does the dialog stay open: the message fades, the title shows
                // the next try's score, and running is cleared for another answer.
                txt_error_message.setText(answer);
                updateQuizDialogTitle(answerControlCount);
                animateErrorMessage();
                running = false;
            } else {
                // The try number recorded for a final wrong answer is the count itself, for
                // example 3 after the third miss.
                gameStatus.setAnsweredOnTry(answerControlCount);
                playAnswerWrongAnimation();
            }
        } else {
            challengeTriesControl++;
            if (challengeTriesControl < 1) {
                String answer = null;
                if (challengeTriesControl == 1) {
                    SoundUtils.playSound(getActivity(), R.raw.error_fst);
                    answer = getActivity().getString(R.string.quiz_answered_wrong_first_time);
                }
                txt_error_message.setText(answer);
                animateErrorMessage();
                running = false;
            } else {
                // In challenge mode the try number is the local counter, since the helper is not
                // used for challenges.
                gameStatus.setAnsweredOnTry(challengeTriesControl);
                playAnswerWrongAnimation();
            }


        }

    }

    /**
     * The try number is wrong answers so far plus one: two misses then a correct answer record try
     * 3; a correct first answer records 1.
     */
    private void processQuizAnsweredCorrect() {

        int answerControlCount = 0;
        if (!isChallenge){
            answerControlCount = GameEngineHelper.getQuizAnswerControlCount(quiz);
        } else {
            answerControlCount = challengeTriesControl;
        }

        gameStatus.setAnsweredOnTry(answerControlCount + 1);
        playAnswerCorrectAnimation();

    }

    /**
     * Called after a wrong answer with the new count: 1 shows the second-try score and 2 shows the
     * third-try score, and score keeps that value for the callback.
     */
    private void updateQuizDialogTitle(int answerControlCount) {

        if (!isChallenge) {
            score = 0;

            if (answerControlCount == 1) {
                score = quiz.getScoreSecondTry();
            } else {
                score = quiz.getScoreThirdTry();
            }
            String title = getActivity().getString(R.string.questions_dialog_title) + " " + String.valueOf(score);
            questions_dialog_title.setText(title);
        }

    }

    /**
     * Shows the error layout while a fade from full to zero opacity runs after a 2000 ms offset
     * for 400 ms; the end listener hides the layout so it does not reappear at full opacity.
     */
    private void animateErrorMessage() {

        final AlphaAnimation blinkAnimation = new AlphaAnimation( 1.0f, 0.0f );
        blinkAnimation.setStartOffset( 2000 );
        blinkAnimation.setDuration( 400 );
        blinkAnimation.setAnimationListener( new Animation.AnimationListener() {
            public void onAnimationEnd( Animation animation ) {
                lyt_error.setVisibility( View.INVISIBLE );
            }

            public void onAnimationRepeat( Animation animation ) {
            }

            public void onAnimationStart( Animation animation ) {
                lyt_error.setVisibility( View.VISIBLE );
            }
        } );

        lyt_error.startAnimation(blinkAnimation);
    }

    /**
     * Only entry point for SHOWING_DIALOG_ANIMATION; the animator plays the frames once each into
     * the overlay image.
     */
    private void playShowQuizAnimation() {

        actualAnimation = SHOWING_DIALOG_ANIMATION;

        customAnimator = new CustomAnimator(imgViewQuizAnimation, showQuizIds,1, ImageView.ScaleType.CENTER_CROP);
        customAnimator.setListener(this);
        layoutQuizAnimation.setVisibility(View.VISIBLE);

        customAnimator.playAnimation();

    }


    /**
     * Sets the state before starting the fade, because the fade-out listener reads it to choose
     * the result sequence.
     */
    private void playAnswerWrongAnimation() {

        actualAnimation = LEAVING_WRONG_DIALOG_ANIMATION;

        SoundUtils.playSound(getActivity(), R.raw.error);
        quizContainer.startAnimation(fadeOutAnimation);

    }

    private void playAnswerCorrectAnimation() {

        actualAnimation = LEAVING_CORRECT_DIALOG_ANIMATION;

        SoundUtils.playSound(getActivity(), R.raw.correct_answer);
        quizContainer.startAnimation(fadeOutAnimation);

    }

    /**
     * Reached at the end of each frame sequence: after the opening one the question grows in, and
     * after a result one the overlay is hidden and the host is told whether the answer was right.
     */
    @Override
    public void onAnimationCompleted() {

        if (actualAnimation == SHOWING_DIALOG_ANIMATION) {

            layoutQuizAnimation.setVisibility(View.INVISIBLE);
            // The container is made visible only after starting the grow animation so the first
            // frame drawn is already animated.
            quizContainer.startAnimation(inAnimation);
            quizContainer.setVisibility(View.VISIBLE);

        } else if (actualAnimation == LEAVING_WRONG_DIALOG_ANIMATION) {

            layoutQuizAnimation.setVisibility(View.INVISIBLE);
            mListener.onOptionAnsweredClick(QuizDialog.this, false, gameStatus, score);

        } else if (actualAnimation == LEAVING_CORRECT_DIALOG_ANIMATION) {

            layoutQuizAnimation.setVisibility(View.INVISIBLE);
            mListener.onOptionAnsweredClick(QuizDialog.this, true, gameStatus, score);

        }

    }


    /**
     * Scales text linearly by total length; with example values min 0.8, max 1.2, minChars 100,
     * maxChars 300 and 200 characters, the factor is 0.8 + 100 * 0.4 / 200 = 1.0.
     */
    private float getTextScaleFactor(Quiz q) {

        float minSize;
        float maxSize;
        int minChars;
        int maxChars;

        // get max scale factor
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.game_quiz_dialog_text_max_multiplier, typedValue, true);
        maxSize = typedValue.getFloat();

        // get min scale factor
        typedValue = new TypedValue();
        getResources().getValue(R.dimen.game_quiz_dialog_text_min_multiplier, typedValue, true);
        minSize = typedValue.getFloat();

        // get min chars
        typedValue = new TypedValue();
        getResources().getValue(R.dimen.game_quiz_dialog_text_min_chars, typedValue, true);
        // The character limits are stored as float dimension values and truncated to int.
        minChars = (int) typedValue.getFloat();

        // get max chars
        typedValue = new TypedValue();
        getResources().getValue(R.dimen.game_quiz_dialog_text_max_chars, typedValue, true);
        maxChars = (int) typedValue.getFloat();

        // get number of characters of the text
        int lenChars = getTextLen(q);

        // start from the max scale factor
        float factorSize = maxSize;

        // is the size exceeded?
        if (lenChars > minChars) {
            // is size out of range?
            if (lenChars >= maxChars) {
                factorSize = minSize;
            } else {
                // proportional reduction size
                factorSize = minSize + ((maxChars - lenChars) * (maxSize - minSize) / (maxChars - minChars));
            }
        }

        return factorSize;
    }

    /**
     * Adds the lengths of the question and every option description, treating null texts and a
     * null option list as zero.
     */
    private int getTextLen(Quiz q) {

        int lenChars = 0;

        if (q.getDescription() != null) {
            lenChars += q.getDescription().length();
        }

        if (q.getOptions() != null) {
            for (QuizOption option : q.getOptions()) {
                if (option.getDescription() != null) {
                    lenChars += option.getDescription().length();
                }
            }
        }

        return lenChars;

    }




}
